package com.pelririo;

/**
 * Java implementation of a Win32 callback, using the specified Java method as a callback.
 * 
 */
public class JCallback
{
	/** Calling convention - standard call */
	public static int CC_stdcall = 0;
	/** Calling convention - C declaration */
	public static int CC_cdecl = 1;
	/**
	 * Base address of the native callback block; 0 means no callback has been built or it has been
	 * released.
	 */
	private int pCallback;

	/** Name of the called method */
	public String method = null;
	/** Number of arguments for the callback */
	public int argc;
	/** Calling convention for the callback */
	public int cc;

	private Object privateData = null;

	private Object _this = null;

	/**
	 * Set the method used as the callback, its number of arguments and the calling convention.
	 * Clears the private data.
	 *
	 * @param method Name of the method to call.
	 * @param argc Number of parameters for the method.
	 * @param cc {@link #CC_stdcall} for standard call or {@link #CC_cdecl} for C-declaration.
	 */
	public final void setCallback(String method, int argc, int cc)
	{
		this.method = method;
		this.argc = argc;
		this.cc = cc;
		// Private data is cleared here, so setPrivateData must be called after setCallback.
		privateData = null;
	}

	/**
	 * Set the method used as the callback and its number of arguments, using standard call.
	 *
	 * @param method Name of the method to call.
	 * @param argc Number of parameters for the method.
	 */
	public final void setCallback(String method, int argc)
	{
		setCallback(method, argc, CC_stdcall);
	}

	/**
	 * Store some variable, which can be later used by the callback method.
	 *
	 * @param privateData Some "Object" variable, which can hold the private data.
	 */
	public final void setPrivateData(Object privateData)
	{
		this.privateData = privateData;
	}

	/**
	 * Get the value of the private variable set by the "setPrivateData" method.
	 *
	 * @return "Object"
	 */
	public final Object getPrivateData()
	{
		return privateData;
	}

	/**
	 * Set the object, based on which the callback will be called.
	 *
	 * @param _this This "Object" or "null" if you want the callback to be static.
	 */
	public final void setThis(Object _this)
	{
		this._this = _this;
	}

	/**
	 * Get the object, based on which the callback will be called.
	 *
	 * @return Returns the "Object" set by the "setThis" method.
	 */
	public final Object getThis()
	{
		return _this;
	}

	/**
	 * Create the 32-bit code for the callback and return its pointer.
	 *
	 * @return Pointer to the 32-bit callback.
	 * @exception java.lang.NoSuchMethodError If that method does not exist.
	 */
	public final int asWin32Callback() throws NoSuchMethodError
	{
		// The native code is built only once. Later changes to method, argc or cc take effect only
		// after release().
		if (pCallback != 0) return(pCallback + Coroutine.intArrayFromPtr(pCallback, 3)[1]);
		pCallback = new Coroutine().BuildCallback(this, method, argc, cc);
		// the second value of the callback header is the offset of the entry point
		int[] na = Coroutine.intArrayFromPtr(pCallback, 3);
		// The entry point is the base address plus the offset stored in the second int of the
		// header.
		return(pCallback + na[1]);
	}

	/**
	 * Release the callback.
	 */
	public final void release()
	{
		if (pCallback == 0) return;
		new Coroutine().ReleaseCallback(pCallback);
		// Resetting to 0 makes a repeated release a no-op and lets the next asWin32Callback build
		// a fresh callback.
		pCallback = 0;
	}
}
