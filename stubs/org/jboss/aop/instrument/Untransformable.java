// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop.instrument;

/**
 * Marks a class that the weaver leaves alone.
 */
public interface Untransformable
{
}
