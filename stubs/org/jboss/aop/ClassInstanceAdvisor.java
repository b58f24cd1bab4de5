// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

import java.util.Arrays;

import org.jboss.aop.advice.Interceptor;

/**
 * The instance advisor of one object of an advised class.
 */
public class ClassInstanceAdvisor
	implements InstanceAdvisor
{
	public volatile boolean hasInstanceAspects;
	private Interceptor[] instanceInterceptors = new Interceptor[0];

	public ClassInstanceAdvisor(Object instance)
	{
	}

	public synchronized void appendInterceptor(Interceptor interceptor)
	{
		instanceInterceptors = Arrays.copyOf(instanceInterceptors, instanceInterceptors.length + 1);
		instanceInterceptors[instanceInterceptors.length - 1] = interceptor;
		hasInstanceAspects = true;
	}

	/**
	 * The class chain followed by this instance's interceptors.
	 */
	public synchronized Interceptor[] getInterceptors(Interceptor[] classChain)
	{
		if (classChain == null)
		{
			return instanceInterceptors;
		}
		Interceptor[] merged = Arrays.copyOf(classChain, classChain.length + instanceInterceptors.length);
		System.arraycopy(instanceInterceptors, 0, merged, classChain.length, instanceInterceptors.length);
		return merged;
	}
}
