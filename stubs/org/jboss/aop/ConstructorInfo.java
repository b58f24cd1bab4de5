// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

import java.lang.reflect.Constructor;

import org.jboss.aop.advice.Interceptor;

/**
 * A constructor's join point.
 */
public class ConstructorInfo
	extends JoinPointInfo
{
	private final Constructor<?> constructor;

	public ConstructorInfo(Interceptor[] interceptors, Constructor<?> constructor)
	{
		super(interceptors);
		this.constructor = constructor;
	}

	public Constructor<?> getConstructor()
	{
		return constructor;
	}
}
