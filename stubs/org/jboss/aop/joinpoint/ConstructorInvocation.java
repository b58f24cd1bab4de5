// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop.joinpoint;

import java.lang.reflect.Constructor;

import org.jboss.aop.advice.Interceptor;

/**
 * A constructor call through its chain.
 */
public abstract class ConstructorInvocation
	extends Invocation
{
	protected Constructor<?> constructor;

	public ConstructorInvocation(Interceptor[] interceptors)
	{
		this.interceptors = interceptors;
	}

	public void setConstructor(Constructor<?> constructor)
	{
		this.constructor = constructor;
	}
}
