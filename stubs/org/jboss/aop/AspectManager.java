// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one ClassAdvisor per advised class.
 */
public class AspectManager
{
	private static final AspectManager INSTANCE = new AspectManager();
	private final Map<Class<?>, ClassAdvisor> advisors = new HashMap<>();

	public static AspectManager instance()
	{
		return INSTANCE;
	}

	public synchronized ClassAdvisor getAdvisor(Class<?> clazz)
		throws Exception
	{
		ClassAdvisor advisor = advisors.get(clazz);
		if (advisor == null)
		{
			advisor = new ClassAdvisor(clazz);
			advisors.put(clazz, advisor);
		}
		return advisor;
	}
}
