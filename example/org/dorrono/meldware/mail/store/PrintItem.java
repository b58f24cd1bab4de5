package org.dorrono.meldware.mail.store;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The library's example caller: holds the file named on the command line as one item of an
 * in-memory store, and prints the item's bytes through a BlobInputStream from the start index and
 * with the page size given.
 * Usage: PrintItem FILE START_INDEX PAGE_SIZE
 */
public class PrintItem
{
	public static void main(String[] args)
		throws Exception
	{
		byte[] item = Files.readAllBytes(Paths.get(args[0]));
		StoreMBean store = new StoreMBean()
		{
			public ByteBuffer getBuffer(long pid, long position, int pageSize)
			{
				int from = (int)Math.min(position, item.length);
				return ByteBuffer.wrap(Arrays.copyOfRange(item, from, (int)Math.min(item.length, position + pageSize)));
			}

			public int read(long pid, long position, byte[] b, int off, int len)
			{
				int from = (int)Math.min(position, item.length);
				int count = Math.min(len, item.length - from);
				System.arraycopy(item, from, b, off, count);
				return count;
			}
		};
		StoreItemMetaData meta = new StoreItemMetaData(1, Integer.parseInt(args[2]), Long.parseLong(args[1]));
		try (InputStream in = BlobInputStream.BlobInputStream_new_$aop(store, meta))
		{
			in.transferTo(System.out);
		}
		System.out.flush();
	}
}
