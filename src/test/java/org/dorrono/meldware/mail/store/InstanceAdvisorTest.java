/*
 * Checks that an interceptor appended to one stream's instance advisor runs only around that
 * stream's advised calls, inside the transaction those calls run in, and that an interceptor can
 * change a call's arguments by handing on a copy of the invocation.
 */
package org.dorrono.meldware.mail.store;

import static org.dorrono.meldware.mail.store.BlobInputStreamTest.current;
import static org.dorrono.meldware.mail.store.BlobInputStreamTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transaction;

import org.dorrono.meldware.mail.store.BlobInputStreamTest.ItemStore;
import org.jboss.aop.Advised;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.junit.Test;

public class InstanceAdvisorTest
{
	@Test
	public void anAppendedInterceptorRunsAroundItsOwnStreamsCallsInsideTheTransaction()
		throws Exception
	{
		ItemStore store = new ItemStore(30);
		Advised advised = open(store, 4, 0);
		BlobInputStream other = open(store, 4, 0);
		List<Transaction> seen = new ArrayList<>();
		// Appended after the class's transaction interceptor, so current() inside it already sees
		// the transaction.
		advised._getInstanceAdvisor().appendInterceptor(invocation ->
		{
			seen.add(current());
			return invocation.invokeNext();
		});

		// The other stream reads without the interceptor, so the advisor is per instance.
		assertEquals(0, other.read());
		assertEquals(0, seen.size());

		assertEquals(0, ((BlobInputStream)advised).read());
		// read() and the loadBuffer it calls, both in the page's transaction
		assertEquals(List.of(store.pageTransaction, store.pageTransaction), seen);
	}

	@Test
	public void anInterceptorThatShortensLenThroughACopyShortensTheRead()
		throws Exception
	{
		ItemStore store = new ItemStore(30);
		BlobInputStream in = open(store, 4, 0);
		in._getInstanceAdvisor().appendInterceptor(invocation ->
		{
			Object[] arguments = ((MethodInvocation)invocation).getArguments();
			// Calls without arguments, such as read(), go on unchanged.
			if (arguments == null)
			{
				return invocation.invokeNext();
			}
			// Cloning leaves the caller's argument array as it was; the shortened len reaches the
			// stream only through the copy.
			arguments = arguments.clone();
			arguments[2] = Math.min((Integer)arguments[2], 5);
			MethodInvocation copy = (MethodInvocation)((MethodInvocation)invocation).copy();
			copy.setArguments(arguments);
			return copy.invokeNext();
		});

		byte[] b = new byte[10];
		// len 10 is cut to 5, so only b[0..4] are filled.
		assertEquals(5, in.read(b, 0, 10));
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 0, 0, 0, 0, 0 }, b);
	}
}
