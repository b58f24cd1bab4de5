// Stand-in for the JBoss aspect library, which Maven Central does not serve.
package org.jboss.aspects.tx;

public enum TxType
{
	/** Join the caller's transaction, or begin one when there is none. */
	REQUIRED
}
