// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop.joinpoint;

import java.lang.reflect.Method;

import org.jboss.aop.Advisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;

/**
 * A method call through its chain, with its arguments.
 */
public abstract class MethodInvocation
	extends Invocation
{
	protected Object[] arguments;
	protected Object[] marshalledArguments;
	protected long methodHash;
	protected Method advisedMethod;
	protected Method unadvisedMethod;

	public MethodInvocation(MethodInfo info, Interceptor[] interceptors)
	{
		this(interceptors, info.hash, info.advisedMethod, null, info.advisor);
	}

	public MethodInvocation(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
	{
		this(interceptors);
		this.methodHash = hash;
		this.advisedMethod = advisedMethod;
		this.unadvisedMethod = unadvisedMethod;
		this.advisor = advisor;
	}

	public MethodInvocation(Interceptor[] interceptors)
	{
		this.interceptors = interceptors;
	}

	public MethodInvocation()
	{
	}

	public Object[] getArguments()
	{
		return marshalledArguments != null ? marshalledArguments : arguments;
	}

	public void setArguments(Object[] arguments)
	{
		this.arguments = arguments;
	}

	/**
	 * An invocation that resumes at the same point in the chain.
	 */
	public abstract Invocation copy();
}
