// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

import org.jboss.aop.advice.Interceptor;

/**
 * A join point of an advised class and the interceptors bound to it, null while none are.
 */
public abstract class JoinPointInfo
{
	private final Interceptor[] interceptors;

	protected JoinPointInfo(Interceptor[] interceptors)
	{
		this.interceptors = interceptors;
	}

	public Interceptor[] getInterceptors()
	{
		return interceptors;
	}
}
