/*
 * Checks the transaction rules that the stream's advised calls follow. A read with no current
 * transaction runs getBuffer and read in one transaction that is begun for it and committed. A
 * read inside the caller's transaction joins that transaction and leaves it active. A failing
 * store rolls the begun transaction back, and construction itself runs in a transaction. Each test
 * leaves no transaction on the thread.
 */
package org.dorrono.meldware.mail.store;

import static org.dorrono.meldware.mail.store.BlobInputStreamTest.assertFailsWith;
import static org.dorrono.meldware.mail.store.BlobInputStreamTest.current;
import static org.dorrono.meldware.mail.store.BlobInputStreamTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.dorrono.meldware.mail.store.BlobInputStreamTest.ItemStore;
import org.jboss.aspects.tx.TxInterceptor;
import org.junit.Test;

public class TransactionTest
{
	private final TransactionManager transactionManager = TxInterceptor.getTransactionManager();

	@Test
	public void aReadRunsInOneTransactionBegunForItAndCommitted()
		throws Exception
	{
		ItemStore store = new ItemStore(30);
		// Ten bytes over four-byte pages make the stream call both getBuffer and read, so their
		// transactions can be compared.
		assertEquals(10, open(store, 4, 0).read(new byte[10], 0, 10));
		assertNotNull(store.pageTransaction);
		assertSame(store.pageTransaction, store.readTransaction);
		assertEquals(Status.STATUS_COMMITTED, store.completedStatus);
		assertNull(current());
	}

	@Test
	public void aReadJoinsTheCallersTransactionAndLeavesItActive()
		throws Exception
	{
		transactionManager.begin();
		Transaction callers = transactionManager.getTransaction();
		try
		{
			ItemStore store = new ItemStore(30);
			assertEquals(10, open(store, 4, 0).read(new byte[10], 0, 10));
			assertSame(callers, store.pageTransaction);
			assertSame(callers, store.readTransaction);
			// -1 shows the joined transaction did not complete during the read.
			assertEquals(-1, store.completedStatus);
			assertEquals(Status.STATUS_ACTIVE, callers.getStatus());
			assertSame(callers, current());
		}
		finally
		{
			// Rolled back so the thread holds no transaction for later tests.
			transactionManager.rollback();
		}
	}

	@Test
	public void aStoreFailureRollsTheBegunTransactionBack()
		throws Exception
	{
		ItemStore store = new ItemStore(30);
		store.readFailure = "read lost";
		assertFailsWith("read lost", open(store, 4, 0), 10);
		assertEquals(Status.STATUS_ROLLEDBACK, store.completedStatus);
		assertNull(current());
	}

	@Test
	public void theStreamIsBuiltInATransaction()
		throws Exception
	{
		Transaction[] seen = new Transaction[1];
		StoreItemMetaData meta = new StoreItemMetaData(7, 4, 3)
		{
			public int getPageSize()
			{
				// Called while the stream is built, so this records the construction's
				// transaction.
				seen[0] = current();
				return super.getPageSize();
			}
		};
		BlobInputStream in = BlobInputStream.BlobInputStream_new_$aop(new ItemStore(30), meta);
		assertNotNull(seen[0]);
		assertNull(current());
		// Start index 3 makes the first byte 3.
		assertEquals(3, in.read());
	}
}
