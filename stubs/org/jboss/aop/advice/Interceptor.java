// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop.advice;

import org.jboss.aop.joinpoint.Invocation;

/**
 * Runs around a join point; it goes on with invocation.invokeNext().
 */
public interface Interceptor
{
	Object invoke(Invocation invocation)
		throws Throwable;
}
