// Stand-in for the JBoss aspect library, which Maven Central does not serve.
package org.jboss.aspects.tx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs the member within a transaction of the given type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Tx
{
	TxType value();
}
