package org.dorrono.meldware.mail.store;

import java.nio.ByteBuffer;

/**
 * The store that a BlobInputStream reads one item from. The library's caller hands it in.
 */
public interface StoreMBean
{
	/**
	 * Returns the page of at most pageSize bytes of the item from position, to be read from
	 * position 0 to its limit. The limit is the count fetched, and 0 at or past the item's end.
	 */
	ByteBuffer getBuffer(long pid, long position, int pageSize)
		throws StoreException;

	/**
	 * Copies up to len bytes of the item from position straight into b at off and returns how
	 * many, 0 or -1 at or past the item's end.
	 */
	int read(long pid, long position, byte[] b, int off, int len)
		throws StoreException;
}
