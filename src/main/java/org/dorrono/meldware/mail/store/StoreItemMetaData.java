package org.dorrono.meldware.mail.store;

/**
 * What a BlobInputStream needs to know of the item it reads.
 */
public class StoreItemMetaData
{
	private final long pid;
	private final int pageSize;
	private final long startIndex;

	public StoreItemMetaData(long pid, int pageSize, long startIndex)
	{
		this.pid = pid;
		this.pageSize = pageSize;
		this.startIndex = startIndex;
	}

	public long getPid()
	{
		return pid;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public long getStartIndex()
	{
		return startIndex;
	}
}
