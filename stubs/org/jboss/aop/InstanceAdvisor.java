// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

import org.jboss.aop.advice.Interceptor;

/**
 * The advisor of one advised object.
 */
public interface InstanceAdvisor
{
	/**
	 * Adds an interceptor that runs around this object's advised calls, after the class's own.
	 */
	void appendInterceptor(Interceptor interceptor);
}
