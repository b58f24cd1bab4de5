/*
 * Runs one BlobInputStream construction through its interceptors, each invokeNext handing on to
 * the next, and builds the stream from arg0 and arg1 once all have run, so both must be set before
 * the first call.
 */
package org.dorrono.meldware.mail.store;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.ConstructorInvocation;

/**
 * Invocation for the constructor. The arg fields hold its arguments, and the chain's end
 * constructs the stream.
 */
public class BlobInputStream_0OptimizedConstructorInvocation
   extends ConstructorInvocation
   implements Untransformable
{
   public StoreMBean arg0;
   public StoreItemMetaData arg1;
   public Object invokeNext() throws Throwable
   {
      if (currentInterceptor < interceptors.length)
      {
         try
         {
            return interceptors[currentInterceptor++].invoke(this);
         }
         finally
         {
            // Steps back whether the interceptor returned or threw, so a later invokeNext resumes
            // at the same place in the chain.
            currentInterceptor--;
         }
      }
      else
      {
         return new BlobInputStream(arg0, arg1);
      }
   }

   public BlobInputStream_0OptimizedConstructorInvocation(Interceptor[] interceptors)
   {
      super(interceptors);
   }

}
