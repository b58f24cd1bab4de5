// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

import java.lang.reflect.Method;

import org.jboss.aop.advice.Interceptor;

/**
 * A method's join point; a MethodInvocation takes its hash, method and advisor.
 */
public class MethodInfo
	extends JoinPointInfo
{
	public final long hash;
	public final Method advisedMethod;
	public final Advisor advisor;

	public MethodInfo(Interceptor[] interceptors, long hash, Method advisedMethod, Advisor advisor)
	{
		super(interceptors);
		this.hash = hash;
		this.advisedMethod = advisedMethod;
		this.advisor = advisor;
	}
}
