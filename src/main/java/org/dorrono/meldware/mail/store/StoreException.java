package org.dorrono.meldware.mail.store;

/**
 * A failure of the store.
 */
public class StoreException
	extends Exception
{
	public StoreException(String message)
	{
		super(message);
	}
}
