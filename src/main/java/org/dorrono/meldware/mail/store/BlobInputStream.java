/*
 * Streams the bytes of one stored item out of a StoreMBean as a java.io.InputStream, fetching a
 * page at a time, with every read routed through JBoss AOP interception. The public read methods
 * and the private doRead and loadBuffer each check whether any class or instance interceptors
 * apply. If none do, they call the plain body directly; otherwise they build a per-call invocation
 * object whose invokeNext walks the interceptor chain and then calls that body. The bodies share
 * the current ByteBuffer page and a long position into the item, which both loadBuffer and doRead
 * move forward by the bytes they fetch. The class advisor is looked up once when the class loads,
 * and BlobInputStream_new_$aop sends construction through constructor interceptors when any exist.
 */
package org.dorrono.meldware.mail.store;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.AspectManager;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.ConstructorInfo;
import org.jboss.aop.InstanceAdvisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;

public class BlobInputStream
	extends InputStream implements Advised
{         
	protected static final int DEFAULT_BUFFER_SIZE = 1024;
     
	/**
	 * Page last fetched by loadBuffer; null until the first read, and its remaining bytes are
	 * served before another page is requested.
	 */
	private ByteBuffer buffer = null;
	/**
	 * Number of bytes asked of the store for each page, fixed from the item metadata at
	 * construction.
	 */
	private int pageSize;
	/**
	 * Offset in the item of the next byte not yet fetched from the store, so it runs ahead of what
	 * callers have consumed while a page is only partly read.
	 */
	private long position;
	private StoreMBean store;
	/**
	 * Supplies the item id passed to every store call.
	 */
	private StoreItemMetaData meta;
	/**
	 * Shared by all instances and set once in the static initializer below.
	 */
	private static ClassAdvisor aop$classAdvisor$aop = null;
	/**
	 * Created lazily under the instance lock; transient, so a deserialized stream starts without
	 * one.
	 */
	protected transient ClassInstanceAdvisor _instanceAdvisor = null;
	// Join point infos, filled in by the AOP framework through reflection
	private static WeakReference aop$MethodInfo_read7185478378342678703;
	private static WeakReference aop$MethodInfo_read7587243480072713686;
	private static WeakReference aop$MethodInfo_doRead3031172050744626815;
	private static WeakReference aop$MethodInfo_loadBuffer_N_1335051867086815911;
	private static WeakReference aop$constructorInfo_0;
	static
	{
		try
		{
			// A failure here is rethrown as-is, so the class fails to initialize rather than
			// running with a null advisor.
			aop$classAdvisor$aop = AspectManager.instance().getAdvisor(BlobInputStream.class);
		}
		catch (Throwable thrown) { throw rethrow(thrown); }
	}
	
	@Tx(TxType.REQUIRED)
	public BlobInputStream(StoreMBean store, StoreItemMetaData meta)
		throws StoreException
	{
		this.store = store;
		this.meta = meta;
		this.pageSize = meta.getPageSize();
		// Reading begins at the metadata start index, e.g. start index 0 and page size 1024 make
		// the first page request ask for up to 1024 bytes from offset 0.
		this.position = meta.getStartIndex();
	}

	// Unadvised method bodies; the advised wrappers below dispatch to these
	@Tx(TxType.REQUIRED)
	public int org$buni$meldware$mail$store$BlobInputStream$read$aop()
		throws IOException 
	{
		boolean endOfStream = false;
		// A new page is fetched only when there is none yet or the current one is used up.
		if (this.buffer == null || !this.buffer.hasRemaining()) {
			// A page whose limit is 0 marks the end of the item.
			endOfStream = loadBuffer() == 0;
		}

		if (endOfStream) {
			return -1;
		} else {
			// Masking turns the signed byte into 0..255, so a stored 0xFF byte returns 255 and
			// cannot be mistaken for the -1 end marker.
			return this.buffer.get() & 0xFF;
		}
	}

	@Tx(TxType.REQUIRED)
	public int org$buni$meldware$mail$store$BlobInputStream$read$aop(byte[] b, int off, int len)
		throws IOException 
	{
		int doReadCount, bufferCount = 0;

		if (this.buffer == null || !this.buffer.hasRemaining()) {
			// The result is ignored; emptiness is judged from the page itself on the next line.
			loadBuffer();
		}
		if (this.buffer.hasRemaining()) {
			// Copies from the page first, e.g. 300 bytes left and len 1000 gives bufferCount 300.
			bufferCount = Math.min(this.buffer.remaining(), len);
			this.buffer.get(b, off, bufferCount);

			if (bufferCount < len) {
				// The shortfall goes straight to the store without buffering, e.g. 700 more bytes
				// into b at off + 300; a store return of 500 makes the call return 800. The page
				// stays exhausted, so the next read loads a fresh page from the advanced position.
				doReadCount = doRead(b, off + bufferCount, len - bufferCount);

				// A count below 1 from the store at the item's end adds nothing to what was copied.
				return bufferCount + Math.max(doReadCount, 0);
			} else {
				// With len 0 and bytes left in the page this returns 0 and consumes nothing.
				return bufferCount;
			}
		} else {
			// Reached when the page just loaded is empty, meaning the item has no bytes left.
			return -1;
		}
	}
  
	@Tx(TxType.REQUIRED)
	private int org$buni$meldware$mail$store$BlobInputStream$doRead$aop(byte[] b, int off, int len)
		throws IOException 
	{
		try {
			int numBytes = store.read(meta.getPid(), this.position, b, off, len);
			// Zero or negative counts leave the position unchanged.
			if (numBytes > 0) {
				this.position += numBytes;
			}
			return numBytes;
		} catch (StoreException e) {
			// Only the store's message is carried into the IOException.
			throw new IOException(e.getMessage());
		}
	}

	@Tx(TxType.REQUIRED)
	private int org$buni$meldware$mail$store$BlobInputStream$loadBuffer$aop()
		throws IOException 
	{
		try {
			// The new page replaces the old one, whose unread bytes, if any, are dropped.
			this.buffer = store.getBuffer(meta.getPid(), this.position, pageSize);
			// Advancing by the limit keeps the position at the first byte after this page; a 0
			// limit returned here tells read() the item has ended.
			this.position += this.buffer.limit();
			return this.buffer.limit();
		} catch (StoreException e) {
			throw new IOException(e.getMessage());
		}
	}

public Advisor _getAdvisor()
{
   // Same advisor for every instance.
   return BlobInputStream.aop$classAdvisor$aop;
}

public InstanceAdvisor _getInstanceAdvisor()
{
   synchronized(this)
   {
      // Checked and created under the lock so concurrent callers share a single instance advisor.
      if (_instanceAdvisor == null) _instanceAdvisor = new ClassInstanceAdvisor(this);
      return _instanceAdvisor;
   }
}

public void _setInstanceAdvisor(InstanceAdvisor ia)
{
   synchronized(this)
   {
      // The argument must be a ClassInstanceAdvisor or the cast throws ClassCastException.
      this._instanceAdvisor = (ClassInstanceAdvisor)ia;
   }
}

   @Tx(TxType.REQUIRED)
   public int read()
      throws IOException
   {
      try
      {
         MethodInfo info = (MethodInfo)aop$MethodInfo_read7185478378342678703.get();
         ClassInstanceAdvisor instanceAdvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         // Fast path: with no class interceptors and no instance aspects the body runs with no
         // invocation object.
         if (interceptors == null && (instanceAdvisor == null || !instanceAdvisor.hasInstanceAspects)) return org$buni$meldware$mail$store$BlobInputStream$read$aop();
         
         if (instanceAdvisor != null)
            interceptors = instanceAdvisor.getInterceptors(interceptors);
         BlobInputStream.read_7185478378342678703 invocation = new BlobInputStream.read_7185478378342678703(info, interceptors);
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(aop$classAdvisor$aop);
         // The chain's result comes back boxed and is unboxed to the int return value.
         return (Integer)invocation.invokeNext();
      }
      catch (Throwable throwable) { throw rethrow(throwable); }
   }

   @Tx(TxType.REQUIRED)
   public int read(byte[] b,int off,int len)
      throws IOException
   {
      try
      {
         MethodInfo info = (MethodInfo)aop$MethodInfo_read7587243480072713686.get();
         ClassInstanceAdvisor instanceAdvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         // Same dispatch as read(), with the three arguments copied into typed fields so
         // interceptors can read or replace them.
         if (interceptors == null && (instanceAdvisor == null || !instanceAdvisor.hasInstanceAspects)) return org$buni$meldware$mail$store$BlobInputStream$read$aop(b, off, len);
         
         if (instanceAdvisor != null)
            interceptors = instanceAdvisor.getInterceptors(interceptors);
         BlobInputStream.read_7587243480072713686 invocation = new BlobInputStream.read_7587243480072713686(info, interceptors);
         invocation.arg0 = b;
         invocation.arg1 = off;
         invocation.arg2 = len;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(aop$classAdvisor$aop);
         return (Integer)invocation.invokeNext();
      }
      catch (Throwable throwable) { throw rethrow(throwable); }
   }

   @Tx(TxType.REQUIRED)
   private int doRead(byte[] b,int off,int len)
      throws IOException
   {
      try
      {
         MethodInfo info = (MethodInfo)aop$MethodInfo_doRead3031172050744626815.get();
         ClassInstanceAdvisor instanceAdvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         // doRead is private but still dispatched through interceptors when read(byte[], int, int)
         // calls it.
         if (interceptors == null && (instanceAdvisor == null || !instanceAdvisor.hasInstanceAspects)) return org$buni$meldware$mail$store$BlobInputStream$doRead$aop(b, off, len);
         
         if (instanceAdvisor != null)
            interceptors = instanceAdvisor.getInterceptors(interceptors);
         BlobInputStream.doRead_3031172050744626815 invocation = new BlobInputStream.doRead_3031172050744626815(info, interceptors);
         invocation.arg0 = b;
         invocation.arg1 = off;
         invocation.arg2 = len;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(aop$classAdvisor$aop);
         return (Integer)invocation.invokeNext();
      }
      catch (Throwable throwable) { throw rethrow(throwable); }
   }

   @Tx(TxType.REQUIRED)
   private int loadBuffer()
      throws IOException
   {
      try
      {
         MethodInfo info = (MethodInfo)aop$MethodInfo_loadBuffer_N_1335051867086815911.get();
         ClassInstanceAdvisor instanceAdvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         // Same dispatch for page loads; both read methods reach the store for pages only through
         // here.
         if (interceptors == null && (instanceAdvisor == null || !instanceAdvisor.hasInstanceAspects)) return org$buni$meldware$mail$store$BlobInputStream$loadBuffer$aop();
         
         if (instanceAdvisor != null)
            interceptors = instanceAdvisor.getInterceptors(interceptors);
         BlobInputStream.loadBuffer_N1335051867086815911 invocation = new BlobInputStream.loadBuffer_N1335051867086815911(info, interceptors);
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(aop$classAdvisor$aop);
         return (Integer)invocation.invokeNext();
      }
      catch (Throwable throwable) { throw rethrow(throwable); }
   }

   public static BlobInputStream BlobInputStream_new_$aop(StoreMBean store,StoreItemMetaData meta)
      throws StoreException
   {
      try
      {
         ConstructorInfo info = (ConstructorInfo)aop$constructorInfo_0.get();
         Interceptor[] interceptors = info.getInterceptors();
         // Only constructor interceptors decide the path here; instance advisors do not exist
         // before the object does.
         if (interceptors != null)
         {
            BlobInputStream_0OptimizedConstructorInvocation invocation = new BlobInputStream_0OptimizedConstructorInvocation(interceptors);
            invocation.setConstructor(info.getConstructor());
            invocation.arg0=store;
            invocation.arg1=meta;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (BlobInputStream)invocation.invokeNext();
         }
         else
            return new BlobInputStream(store,meta);
      }
      catch (Throwable throwable) { throw rethrow(throwable); }
   }

/**
 * Carries one call of read() through the interceptor chain.
 */
public static class read_7185478378342678703
   extends MethodInvocation
   implements Untransformable
{
   public BlobInputStream typedTargetObject;
   public Object invokeNext() throws Throwable
   {
      // Each interceptor receives this same object and continues the chain by calling invokeNext
      // again.
      if (currentInterceptor < interceptors.length)
      {
         try
         {
            // The index moves past this interceptor before it runs, e.g. with two interceptors the
            // first call runs interceptor 0, its invokeNext runs interceptor 1, and that one's
            // invokeNext reaches index 2 and calls the body.
            return interceptors[currentInterceptor++].invoke(this);
         }
         finally
         {
            // Restoring the index on the way out lets an interceptor call invokeNext more than
            // once and reach the same next step each time.
            currentInterceptor--;
         }
      }
      else
      {
         return typedTargetObject.org$buni$meldware$mail$store$BlobInputStream$read$aop();
      }
   }
   public Invocation copy()
   {
      // The copy shares the arguments array and metadata with this one and resumes at the same
      // interceptor index.
      BlobInputStream.read_7185478378342678703 invocation = new BlobInputStream.read_7185478378342678703(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = arguments;
      invocation.metadata = metadata;
      invocation.currentInterceptor = currentInterceptor;
      invocation.instanceResolver = instanceResolver;
      invocation.typedTargetObject = typedTargetObject;
      invocation.targetObject = targetObject;
      return invocation;
   }

   public read_7185478378342678703(MethodInfo info, Interceptor[] interceptors)
   {
      super(info, interceptors);
   }
   public read_7185478378342678703(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
   {
      super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
   }

   public read_7185478378342678703(Interceptor[] interceptors)
   {
      super(interceptors);
   }

   public read_7185478378342678703()
   {
      super();
   }

}

/**
 * Carries one call of read(byte[], int, int) through the interceptor chain.
 */
public static class read_7587243480072713686
   extends MethodInvocation
   implements Untransformable
{
   /**
    * Typed copies of the buffer, offset and length, which the body receives.
    */
   public byte[] arg0;
   public int arg1;
   public int arg2;
   public BlobInputStream typedTargetObject;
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
            currentInterceptor--;
         }
      }
      else
      {
         // The body gets the typed fields, so an interceptor that changes arguments must do so
         // through setArguments.
         return typedTargetObject.org$buni$meldware$mail$store$BlobInputStream$read$aop(arg0, arg1, arg2);
      }
   }
   /**
    * Expects three elements: a byte[] and two Integers; a null Integer fails when unboxed.
    */
   public void setArguments(Object[] newArgs)
   {
      this.arguments = newArgs;
      arg0 = (byte[])newArgs[0];
      arg1 = (Integer)newArgs[1];
      arg2 = (Integer)newArgs[2];
   }
   public Object[] getArguments()
   {
      // Marshalled arguments take priority: the superclass unpacks them and they are pushed into
      // the typed fields.
      if (this.marshalledArguments != null) {
         Object[] res = super.getArguments();
         setArguments(res);
         return res;
      }
      // The array is built once from the typed fields and then cached, so later direct field
      // changes do not show in it.
      if (this.arguments != null) return this.arguments;
      this.arguments = new Object[3];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      this.arguments[2] = arg2;
      return this.arguments;
   }

   public Invocation copy()
   {
      BlobInputStream.read_7587243480072713686 invocation = new BlobInputStream.read_7587243480072713686(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = arguments;
      invocation.metadata = metadata;
      invocation.currentInterceptor = currentInterceptor;
      invocation.instanceResolver = instanceResolver;
      invocation.typedTargetObject = typedTargetObject;
      invocation.targetObject = targetObject;
      invocation.arg0 = arg0;
      invocation.arg1 = arg1;
      invocation.arg2 = arg2;
      return invocation;
   }

   public read_7587243480072713686(MethodInfo info, Interceptor[] interceptors)
   {
      super(info, interceptors);
   }
   public read_7587243480072713686(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
   {
      super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
   }

   public read_7587243480072713686(Interceptor[] interceptors)
   {
      super(interceptors);
   }

   public read_7587243480072713686()
   {
      super();
   }

}

/**
 * Carries one call of doRead through the interceptor chain, with the same argument handling as the
 * read invocation above.
 */
public static class doRead_3031172050744626815
   extends MethodInvocation
   implements Untransformable
{
   public byte[] arg0;
   public int arg1;
   public int arg2;
   public BlobInputStream typedTargetObject;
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
            currentInterceptor--;
         }
      }
      else
      {
         // The body reads from the store into arg0 and moves the stream's position.
         return typedTargetObject.org$buni$meldware$mail$store$BlobInputStream$doRead$aop(arg0, arg1, arg2);
      }
   }
   public void setArguments(Object[] newArgs)
   {
      this.arguments = newArgs;
      arg0 = (byte[])newArgs[0];
      arg1 = (Integer)newArgs[1];
      arg2 = (Integer)newArgs[2];
   }
   public Object[] getArguments()
   {
      if (this.marshalledArguments != null) {
         Object[] res = super.getArguments();
         setArguments(res);
         return res;
      }
      if (this.arguments != null) return this.arguments;
      this.arguments = new Object[3];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      this.arguments[2] = arg2;
      return this.arguments;
   }

   public Invocation copy()
   {
      BlobInputStream.doRead_3031172050744626815 invocation = new BlobInputStream.doRead_3031172050744626815(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = arguments;
      invocation.metadata = metadata;
      invocation.currentInterceptor = currentInterceptor;
      invocation.instanceResolver = instanceResolver;
      invocation.typedTargetObject = typedTargetObject;
      invocation.targetObject = targetObject;
      invocation.arg0 = arg0;
      invocation.arg1 = arg1;
      invocation.arg2 = arg2;
      return invocation;
   }

   public doRead_3031172050744626815(MethodInfo info, Interceptor[] interceptors)
   {
      super(info, interceptors);
   }
   public doRead_3031172050744626815(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
   {
      super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
   }

   public doRead_3031172050744626815(Interceptor[] interceptors)
   {
      super(interceptors);
   }

   public doRead_3031172050744626815()
   {
      super();
   }

}

/**
 * Carries one call of loadBuffer through the interceptor chain; it has no arguments.
 */
public static class loadBuffer_N1335051867086815911
   extends MethodInvocation
   implements Untransformable
{
   public BlobInputStream typedTargetObject;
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
            currentInterceptor--;
         }
      }
      else
      {
         // The body replaces the stream's page and returns its limit.
         return typedTargetObject.org$buni$meldware$mail$store$BlobInputStream$loadBuffer$aop();
      }
   }
   public Invocation copy()
   {
      BlobInputStream.loadBuffer_N1335051867086815911 invocation = new BlobInputStream.loadBuffer_N1335051867086815911(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = arguments;
      invocation.metadata = metadata;
      invocation.currentInterceptor = currentInterceptor;
      invocation.instanceResolver = instanceResolver;
      invocation.typedTargetObject = typedTargetObject;
      invocation.targetObject = targetObject;
      return invocation;
   }

   public loadBuffer_N1335051867086815911(MethodInfo info, Interceptor[] interceptors)
   {
      super(info, interceptors);
   }
   public loadBuffer_N1335051867086815911(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
   {
      super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
   }

   public loadBuffer_N1335051867086815911(Interceptor[] interceptors)
   {
      super(interceptors);
   }

   public loadBuffer_N1335051867086815911()
   {
      super();
   }

}

   // Rethrows any throwable without having to declare it
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
   {
      // The cast to T is erased, so the original throwable is thrown as-is while callers need not
      // declare it; the RuntimeException return type only lets them write throw rethrow(...).
      throw (T)t;
   }

}
