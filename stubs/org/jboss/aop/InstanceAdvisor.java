// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

/**
 * The advisor of one advised object.
 */
public interface InstanceAdvisor
{
}
