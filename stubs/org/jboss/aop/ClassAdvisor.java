// Stand-in for the JBoss AOP runtime, which Maven Central does not serve.
package org.jboss.aop;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.invoke.MethodType;
import java.lang.ref.WeakReference;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxInterceptor;

/**
 * Fills an advised class's static join point fields with their infos, and binds each join point's
 * interceptor chain, which is null while nothing is bound to it.
 */
public class ClassAdvisor
	extends Advisor
{
	private static final Interceptor[] TX_CHAIN = { new TxInterceptor() };
	// The class keeps its infos only through WeakReferences, so the advisor holds them strongly.
	private final List<JoinPointInfo> infos = new ArrayList<>();

	public ClassAdvisor(Class<?> clazz)
		throws Exception
	{
		for (Method method : clazz.getDeclaredMethods())
		{
			long hash = methodHash(method);
			String name = "aop$MethodInfo_" + method.getName() + (hash < 0 ? "_N_" + -hash : String.valueOf(hash));
			fill(clazz, name, new MethodInfo(chain(method), hash, method, this));
		}
		Constructor<?>[] constructors = clazz.getDeclaredConstructors();
		for (int i = 0; i < constructors.length; i++)
		{
			fill(clazz, "aop$constructorInfo_" + i, new ConstructorInfo(chain(constructors[i]), constructors[i]));
		}
	}

	/**
	 * A member that carries @Tx runs within the transaction interceptor; nothing else is bound.
	 */
	private Interceptor[] chain(AnnotatedElement member)
	{
		return member.isAnnotationPresent(Tx.class) ? TX_CHAIN : null;
	}

	private void fill(Class<?> clazz, String name, JoinPointInfo info)
		throws IllegalAccessException
	{
		for (Field field : clazz.getDeclaredFields())
		{
			if (field.getName().equals(name))
			{
				field.setAccessible(true);
				field.set(null, new WeakReference<>(info));
				infos.add(info);
			}
		}
	}

	/**
	 * The first eight bytes, little-endian, of the SHA-1 digest of the method's name and JVM
	 * descriptor written as UTF.
	 */
	private static long methodHash(Method method)
		throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(method.getName() + MethodType.methodType(method.getReturnType(), method.getParameterTypes()).toMethodDescriptorString());
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes.toByteArray());
		long hash = 0;
		for (int j = 0; j < 8; j++)
		{
			hash += (long)(digest[j] & 0xFF) << (8 * j);
		}
		return hash;
	}
}
