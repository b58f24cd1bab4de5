/*
 * Checks how a BlobInputStream reads an item from a StoreMBean. Single-byte reads page through
 * getBuffer from the start index. Bulk reads drain the current page, then call the store's read
 * straight into the caller's array. Store failures come back as IOExceptions with the store's
 * message. ItemStore records the pages fetched, the last direct read's position and offset, and
 * the transaction each call ran in; the other test classes reuse it through open, current and
 * assertFailsWith.
 */
package org.dorrono.meldware.mail.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import org.jboss.aspects.tx.TxInterceptor;
import org.junit.Test;

public class BlobInputStreamTest
{
	/**
	 * One item in memory, whose byte at i is (byte)i, read straight with -1 at its end; it fails
	 * with the messages set, and keeps the transactions that its calls ran in and the status they
	 * completed with.
	 */
	static class ItemStore
		implements StoreMBean
	{
		byte[] item;
		String pageFailure, readFailure;
		/**
		 * lastReadOff, like lastReadPosition, stays -1 until a direct read succeeds.
		 */
		int pages, lastReadOff = -1;
		long lastReadPosition = -1;
		Transaction pageTransaction, readTransaction;
		/**
		 * Stays -1 until a transaction the store registered with completes.
		 */
		int completedStatus = -1;

		ItemStore(int length)
		{
			item = new byte[length];
			for (int i = 0; i < length; i++)
			{
				item[i] = (byte)i;
			}
		}

		public ByteBuffer getBuffer(long pid, long position, int pageSize)
			throws StoreException
		{
			pageTransaction = seen();
			if (pageFailure != null)
			{
				throw new StoreException(pageFailure);
			}
			pages++;
			// Clamping from to the item's length makes a page at or past the end empty, as
			// StoreMBean asks.
			int from = (int)Math.min(position, item.length);
			return ByteBuffer.wrap(Arrays.copyOfRange(item, from, Math.min(item.length, from + pageSize)));
		}

		public int read(long pid, long position, byte[] b, int off, int len)
			throws StoreException
		{
			readTransaction = seen();
			if (readFailure != null)
			{
				throw new StoreException(readFailure);
			}
			lastReadPosition = position;
			lastReadOff = off;
			int from = (int)Math.min(position, item.length);
			int count = Math.min(len, item.length - from);
			System.arraycopy(item, from, b, off, count);
			// Gives -1 rather than 0 when nothing is left; the interface allows either.
			return count > 0 ? count : -1;
		}

		private Transaction seen()
		{
			Transaction transaction = current();
			try
			{
				// With no current transaction, transaction is null and this throws
				// NullPointerException, which is wrapped in IllegalStateException like any other
				// failure.
				transaction.registerSynchronization(new Synchronization()
				{
					public void beforeCompletion()
					{
					}

					public void afterCompletion(int status)
					{
						completedStatus = status;
					}
				});
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			return transaction;
		}
	}

	static Transaction current()
	{
		try
		{
			// Null when the calling thread has no transaction.
			return TxInterceptor.getTransactionManager().getTransaction();
		}
		catch (SystemException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static BlobInputStream open(ItemStore store, int pageSize, long startIndex)
		throws StoreException
	{
		return BlobInputStream.BlobInputStream_new_$aop(store, new StoreItemMetaData(7, pageSize, startIndex));
	}

	@Test
	public void readHandsOutEveryByteFromTheStartIndexAcrossPages()
		throws Exception
	{
		ItemStore store = new ItemStore(256);
		BlobInputStream in = open(store, 7, 100);
		// Bytes 100 to 255 are 156; at 7 a page that makes 22 full pages and one of 2, the 23
		// counted below.
		for (int expected = 100; expected <= 255; expected++)
		{
			assertEquals(expected, in.read());
		}
		assertEquals(-1, in.read());
		// 23 pages of bytes, then the empty one that ends the stream
		assertEquals(24, store.pages);
	}

	@Test
	public void bulkReadDrainsThePageThenReadsTheRestStraightFromTheStore()
		throws Exception
	{
		ItemStore store = new ItemStore(100);
		BlobInputStream in = open(store, 10, 0);
		// Fetches the page of positions 0 to 9 and consumes byte 0, leaving 9 buffered.
		assertEquals(0, in.read());

		byte[] b = new byte[40];
		// Nine bytes come from the page into b[5..13], and the store is asked for the other 21
		// from position 10 into offset 14, so 30 in all.
		assertEquals(30, in.read(b, 5, 30));
		assertEquals(10, store.lastReadPosition);
		assertEquals(14, store.lastReadOff);
		assertArrayEquals(Arrays.copyOfRange(store.item, 1, 31), Arrays.copyOfRange(b, 5, 35));

		// The bulk read moved the position to 31.
		assertEquals(31, in.read());
		b = new byte[100];
		// Only bytes 32 to 99 remain, 68 of them, so a request for 100 gives 68.
		assertEquals(68, in.read(b, 0, 100));
		assertArrayEquals(Arrays.copyOfRange(store.item, 32, 100), Arrays.copyOf(b, 68));
		assertEquals(-1, in.read(b, 0, 10));

		// the last page is shorter than len, and the store's direct read at the end gives -1
		assertEquals(10, open(store, 30, 90).read(b, 0, 20));
	}

	@Test
	public void storeFailuresSurfaceAsIOExceptionsWithTheStoresMessage()
		throws Exception
	{
		ItemStore store = new ItemStore(20);
		store.pageFailure = "page lost";
		// With no page held, even a one-byte read calls getBuffer first, so its failure is the one
		// reported.
		assertFailsWith("page lost", open(store, 4, 0), 1);

		store.pageFailure = null;
		store.readFailure = "read lost";
		// Ten bytes exceed the four-byte page, so the rest goes to the failing direct read.
		assertFailsWith("read lost", open(store, 4, 0), 10);
	}

	/**
	 * Passes only when the bulk read throws an IOException with exactly this message; a runtime
	 * exception propagates and fails the test.
	 */
	static void assertFailsWith(String message, BlobInputStream in, int len)
	{
		try
		{
			in.read(new byte[len], 0, len);
			fail("no IOException");
		}
		catch (IOException e)
		{
			assertEquals(message, e.getMessage());
		}
	}
}
