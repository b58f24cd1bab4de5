// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

/**
 * An advised object: it has an instance advisor of its own.
 */
public interface Advised
{
	InstanceAdvisor _getInstanceAdvisor();
}
