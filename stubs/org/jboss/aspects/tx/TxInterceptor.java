// Stand-in for the JBoss aspect library, which Maven Central does not serve.
package org.jboss.aspects.tx;

import javax.transaction.TransactionManager;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;

/**
 * Gives @Tx(TxType.REQUIRED) its meaning over Geronimo's in-memory transaction manager: the rest of
 * the chain runs in the thread's transaction, or in one begun for it, committed when it returns
 * and rolled back when it throws.
 */
public class TxInterceptor
	implements Interceptor
{
	private static final TransactionManager TRANSACTION_MANAGER = newTransactionManager();

	private static TransactionManager newTransactionManager()
	{
		try
		{
			return new TransactionManagerImpl();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The transaction manager that advised calls run under; callers begin their own through it.
	 */
	public static TransactionManager getTransactionManager()
	{
		return TRANSACTION_MANAGER;
	}

	public Object invoke(Invocation invocation)
		throws Throwable
	{
		if (TRANSACTION_MANAGER.getTransaction() != null)
		{
			return invocation.invokeNext();
		}
		TRANSACTION_MANAGER.begin();
		Object result;
		try
		{
			result = invocation.invokeNext();
		}
		catch (Throwable thrown)
		{
			TRANSACTION_MANAGER.rollback();
			throw thrown;
		}
		TRANSACTION_MANAGER.commit();
		return result;
	}
}
