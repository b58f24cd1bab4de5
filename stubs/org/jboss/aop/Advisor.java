// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

/**
 * Gives a class its join point infos; invocations carry it.
 */
public abstract class Advisor
{
}
