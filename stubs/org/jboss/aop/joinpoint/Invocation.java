// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop.joinpoint;

import org.jboss.aop.Advisor;
import org.jboss.aop.advice.Interceptor;

/**
 * One call through a join point's interceptor chain; currentInterceptor is the next to run.
 */
public abstract class Invocation
{
	protected Interceptor[] interceptors;
	protected int currentInterceptor;
	protected Object metadata;
	protected Object instanceResolver;
	protected Object targetObject;
	protected Advisor advisor;

	public void setTargetObject(Object targetObject)
	{
		this.targetObject = targetObject;
	}

	public void setAdvisor(Advisor advisor)
	{
		this.advisor = advisor;
	}

	public abstract Object invokeNext()
		throws Throwable;
}
