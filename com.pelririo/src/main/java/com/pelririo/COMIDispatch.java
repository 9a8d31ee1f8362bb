/*
 * Wraps a COM object's dispatch interface: each call is a Coroutine built on the interface pointer
 * and a vtable slot, with arguments marshalled as raw byte arrays and outputs read back by
 * parameter index. Name-based calls first resolve a DISPID through GetIDsOfNames (slot 5) and then
 * go through Invoke (slot 6). The PropertyPut, PropertyPutRef and PropertyGet helpers turn failing
 * HRESULTs into COMException. Invoke, GetIDsOfNames and GetTypeInfoCount each overwrite
 * lastResult, and Invoke also replaces lastIDispatchError, so these fields describe only the
 * latest such call on this instance. The AttachDispatch and AttachToActiveObject methods obtain an
 * object from a class factory, a running instance or a remote class object, and fill this wrapper
 * through QueryInterface.
 */
package com.pelririo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class COMIDispatch extends COMIUnknown {
	
	/**
	 * Locale used when no other is chosen; the static defaultLocale starts from this value.
	 */
	public static int LOCALE_SYSTEM_DEFAULT = 0x0800;
	public static int DISPID_VALUE = 0;
	public static int DISPID_UNKNOWN = -1;
	public static int DISPID_PROPERTYPUT = -3;
	public static int DISPATCH_PROPERTYPUT = 4;
	public static int DISPATCH_PROPERTYPUTREF = 8;
	public static int DISPATCH_METHOD = 1;
	public static int DISPATCH_PROPERTYGET = 2;
	public static final long DISP_E_PARAMNOTFOUND = 0x80020004L; // Return this SCODE if an optional argument is unspecified.
	/**
	 * Replaced by a fresh COMExcepInfo at the start of every dispid-based Invoke, and filled only
	 * when that call returns DISP_E_EXCEPTION.
	 */
	COMExcepInfo lastIDispatchError = null;
	/**
	 * Null until the first Invoke, GetIDsOfNames or GetTypeInfoCount call; then holds that call's
	 * HRESULT, or the Coroutine error result when the native call itself could not be made.
	 */
	COMHResult lastResult = null;
	public Object axcontainer;
	
	/**
	 * Static, so SetDefaultLocale changes the locale used by every helper method on every
	 * instance, not just this one.
	 */
	public static int defaultLocale = LOCALE_SYSTEM_DEFAULT;
	
	public static void SetDefaultLocale(int locale){ defaultLocale = locale; }
	
	@Override
	public final String IID(){ return Coroutine.s5109(strings[6]); }
	
	/**
	 * Returns 0 when the Coroutine call reports failure; otherwise returns the call's integer
	 * answer.
	 */
	public static int GetSystemDefaultLocale(){
		
		Coroutine cc = new Coroutine(Coroutine.s5109(strings[5]), Coroutine.s5109(strings[4]));
		if( cc.invoke() != 0 ) return 0;
		return cc.answerAsInteger();
		
	}
	
	public COMIDispatch(){ super(); }
	public COMIDispatch(int ptr) { super(ptr); }
	public COMIDispatch(COMIUnknown obj){ super(obj); }
	/**
	 * Shares the other wrapper's interface pointer, narrowed to int for the int constructor.
	 */
	public COMIDispatch(COMIDispatch obj){ super((int)obj.ifPtr()); }
	
	public COMHResult 
				Invoke(String name, 
						 int locale, 
						 int flags, 
						 COMDispParams params, 
						 COMVariant answer)
	{
		
		// A one-slot array receives the DISPID; if the lookup fails, its HRESULT is returned and
		// Invoke is never reached.
		int[] dispids = new int[1];
		COMHResult sc = GetIDOfName(name, locale, dispids);
		if( sc.success() )
			sc = Invoke(dispids[0], locale, flags, params, answer);
		
		return sc;
		
	}
	
	public COMHResult 
				Invoke(int dispid, 
					  int locale, 
					  int flags, 
					  COMDispParams params, 
					  COMVariant answer)
	{
		// Passes a null COMExcepInfo, so exception details are kept only in lastIDispatchError.
		return Invoke(dispid, locale, flags, params, answer, null);		
	}
	
	public COMHResult 
				Invoke(String name, 
						 int locale, 
						 int flags, 
						 COMDispParams params, 
						 COMVariant answer, 
						 COMExcepInfo excep)
	{
		
		// Same two-step path as the shorter name overload, but forwards excep so the caller also
		// receives exception details.
		int[] dispids = new int[1];
		COMHResult sc = GetIDOfName(name, locale, dispids);
		if( sc.success() )
			sc = Invoke(dispids[0], locale, flags, params, answer, excep);
		
		return sc;
		
	}
	
	public COMHResult 
				Invoke(int dispid, 
						 int locale, 
						 int flags, 
						 COMDispParams params, 
						 COMVariant answer, 
						 COMExcepInfo excep)
	{		
		
		// flag mirrors lastResult.success() as 1 or 0 and decides whether answer is written.
		int flag = 0;
		int N;
		
		//--------------------------------
		// prepare call (IDispatch::Invoke is vtable slot 6)
		//--------------------------------
		Coroutine cc = Coroutine.BuildCoroutineFromObjectPtr( this.ifPtr(), 6 );
		
		// Arguments are added in IDispatch::Invoke order, and the Coroutine numbers them from 1 in
		// that order. That numbering is why the result VARIANT, the EXCEPINFO and puArgErr are
		// read back later as parameters 6, 7 and 8.
		cc.addArg(dispid);
		// The riid argument is built from the same embedded string that GetIDsOfNames uses.
		cc.addArg(new GUID(Coroutine.s5109(strings[0])).bytes());
		cc.addArg(locale);
		cc.addArg(flags);
		// params must be non-null even for calls with no arguments; the PropertyGet helpers pass
		// an empty COMDispParams for that case.
		cc.addArg(params.asCoroutineParameter());
		// 16 zeroed bytes, sized for one VARIANT, that are copied back into answer only on
		// success.
		cc.addArg(new byte[16]); // RETURN VALUE (VARIANT)
				
		// DISPATCH EXCEPTION (if any)
		lastIDispatchError = new COMExcepInfo();
		cc.addArg(lastIDispatchError.asCoroutineParameter());
		
		// puArgErr [out] receives the index of the first argument that contains an error.
		byte[] ud = new byte[4];
		cc.addArg( ud, ud.length );
		
		//----------------------
		// perform the call
		//----------------------
		N = cc.invoke();
		
		//--------------------------------------
		// extract outcome
		//--------------------------------------
		if( N != 0 )
			return lastResult = COMHResult.CoroutineError();
		
		ud = cc.parameterAt(8).valueAsByteArray(4);
		N = Coroutine.getDWORDAtOffset(ud, 0);
		
		// 1. save result of operation
		lastResult = new COMHResult(cc.answerAsInteger());
		
		// 2. extract exception information
		if( lastResult.getValue() == COMHResult.DISP_E_EXCEPTION )
		{
			
			// Both copies take the same 32 bytes from parameter 7, so excep and lastIDispatchError
			// hold equal data after a DISP_E_EXCEPTION.
			lastIDispatchError.attachInfo( cc.byteArrayFromParameterAt(7, 32));
			if( excep != null )
				excep.attachInfo( cc.byteArrayFromParameterAt(7, 32) );
			
		}
		
		// 3. Obtain returned value
		flag = (lastResult.success() ? 1 : 0);
	
		// On failure answer is left untouched, so callers must check the returned HRESULT before
		// reading it. answer must be non-null whenever the call can succeed.
		if( flag != 0 )
			answer.setBody( cc.byteArrayFromParameterAt(6, 16) );
		
		// Argument buffers are released only after every output has been copied out of parameters
		// 6 to 8.
		cc.freeArg();
	
		return lastResult;	
		
	}
	
	public COMHResult GetTypeInfoCount(int[] count)
	{
		
		// Uses vtable slot 3; its single out argument is read back as parameter 1.
		Coroutine cc = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 3);
		
		// pctinfo [out] Pointer to a location that receives the number of type information interfaces provided by the object.
		cc.addArg( new byte[4], 4 );
		
		if( cc.invoke() != 0 )
			return lastResult = COMHResult.CoroutineError();
		// count[0] is written from the out buffer before the HRESULT is examined. On a failing
		// HRESULT it holds whatever the callee left there, which is zero if the buffer was
		// untouched.
		byte[] body = cc.parameterAt(1).valueAsByteArray(4);
		count[0] = Coroutine.getDWORDAtOffset( body, 0 );
		
		return lastResult = new COMHResult( cc.answerAsInteger() );
		
	}
	
	public COMHResult 
		 GetIDOfName(String name, 
					int locale, 
					int[] dispid)
	{
		String[] names = new String[1]; 
		names[0] = name;
		return GetIDsOfNames( names, locale, dispid);
	}
	
	/**
	 * Throwing variant: returns the DISPID directly and turns a failed lookup into a COMException
	 * carrying its HRESULT.
	 */
	public int GetIDOfName(String name, int locale) 
		throws COMException
	{
		
		String[] names = new String[1]; 
		names[0] = name;
		int[] dispid = new int[1];
		COMHResult sc;
		
		sc = GetIDsOfNames( names, locale, dispid);
		
		if( !sc.success() )
			throw new COMException( sc );
		else
			return dispid[0];
		
	}
	
	public COMHResult 
		 GetIDsOfNames(String[] names, 
					int locale, 
					int[] dispid)
	{
		
		int N;
		
		//---------------------------------
		// prepare call
		//---------------------------------
		Coroutine cc = Coroutine.BuildCoroutineFromObjectPtr(
													this.ifPtr(),
													5);
		
		// riid [in]
		GUID riid = new GUID( Coroutine.s5109(strings[0]) );
		// riid is passed by value as its raw bytes.
		cc.addArg(riid.bytes(), riid.bytes().length);
		
		// rgszNames [in] Pointer to an array of names to be mapped.
		byte[] external = new byte[names.length * 4];
		
		// Each name becomes a Unicode byte buffer held by an ExternalObject, and that object's
		// value is stored as a 4-byte entry in the rgszNames array. For three names the array is
		// 12 bytes, and the third name's entry sits at offset 8.
		ExternalObject[] sp = new ExternalObject[names.length];
		
		for(N = 0; N < names.length; N++ ){
			
			byte[] mm = Coroutine.UnicodeStringToByteArray(names[N]);
			sp[N] = new ExternalObject( mm, mm.length );
		
			Coroutine.setDWORDAtOffset( external, sp[N].getValue(), N*4 );
			
		}
		
		cc.addArg( external, external.length );

		// cNames [in] Number of names to be mapped.
		cc.addArg( names.length );
		cc.addArg( locale);
		
		// rgDispId [out] receives one DISPID per name
		external = new byte[names.length * 4];
		// The external variable is reused for a fresh zeroed out buffer holding one 4-byte DISPID
		// per name, read back as parameter 5 after the call.
		cc.addArg( external, external.length);
			
		//---------------------------------
		// perform call
		//---------------------------------
		if( cc.invoke() != 0 )
			return lastResult = COMHResult.CoroutineError();
		
		// dispid must have at least names.length slots; its entries are filled even when the
		// returned HRESULT is a failure.
		external = cc.parameterAt(5).valueAsByteArray( names.length * 4 );
		
		for(N = 0 ; N < names.length; N++ )
			dispid[N] = Coroutine.getDWORDAtOffset(external, N*4);
		
		return lastResult = new COMHResult( cc.answerAsInteger() );
	
	}	
	
	//---------------------------------
	// Helper Methods (Dispatch)
	//---------------------------------	
	
	// [1] Property Put (By Name)
	
	public COMHResult PropertyPut(String propname, COMVariant value) 
		throws COMException
	{
		// Looks up the DISPID, then sends value as the single named argument DISPID_PROPERTYPUT.
		// Any failure throws, so a returned HRESULT always reports success.
		COMHResult sc;
		int[] id = new int[1];
		
		sc = GetIDOfName(propname, defaultLocale, id);
		if( !sc.success() )
			throw new COMException(sc);
		
		COMDispParams params = new COMDispParams();
		params.addArg(value, DISPID_PROPERTYPUT);
		
		// Invoke needs an answer VARIANT, but property puts discard it.
		COMVariant ret = new COMVariant(0);
		sc = Invoke(id[0],defaultLocale, DISPATCH_PROPERTYPUT, params, ret);
		if( !sc.success() )
			throw new COMException(sc);
		
		return sc;
		
	}
	
	// [2] Property Put (By Name, Single Argument)
		
	public COMHResult PropertyPut(
				String propname, 
				COMVariant arg1, 
				COMVariant value) 
			throws COMException
	{
		
		COMHResult sc;
		int[] id = new int[1];
		
		sc = GetIDOfName(propname, defaultLocale, id);
		if( !sc.success() )
			throw new COMException(sc);

		
		COMDispParams params = new COMDispParams();
		// value is added first, tagged as the DISPID_PROPERTYPUT named argument, and arg1 follows
		// as a positional argument.
		params.addArg(value, DISPID_PROPERTYPUT);
		params.addArg(arg1);

		COMVariant ret = new COMVariant(0);
		sc = Invoke(id[0],defaultLocale, DISPATCH_PROPERTYPUT, params, ret);
		if( !sc.success() )
			throw new COMException(sc);
		
		return sc;
		
	}	
	
	// [3] Property Put (By Name, Multiple Arguments)
	
	public COMHResult PropertyPut(
					String propname,
					COMVariant[] args,
					COMVariant value) 
			throws COMException
	{

		COMHResult sc;
		int[] id = new int[1];
		
		sc = GetIDOfName(propname, defaultLocale, id);
		if( !sc.success() )
			throw new COMException(sc);
		

		COMDispParams params = new COMDispParams();
		int N;
		// Same layout as the single-argument put: value is tagged first, then every element of
		// args is added in array order. An empty args array gives a put with only the named value.
		params.addArg(value, DISPID_PROPERTYPUT);

		for(N = 0; N < args.length; N++){
			
			params.addArg(args[N]);
			
		}
		
		COMVariant ret = new COMVariant(0);
		sc = Invoke(id[0], defaultLocale, DISPATCH_PROPERTYPUT, params, ret);
		if( !sc.success() )
			throw new COMException(sc);
		
		return sc;
	}	
	
	// [4] Set Dispatch Ref

	public COMHResult PropertyPutRef(String propname, COMVariant value)
		throws COMException
	{
	
		// Same as the one-argument PropertyPut except for the flag DISPATCH_PROPERTYPUTREF (8),
		// which asks for assignment by reference.
		COMHResult sc;
		int[] id = new int[1];	
	
		sc = GetIDOfName(propname, defaultLocale, id);
		if( !sc.success() )
			throw new COMException(sc);
		
		COMDispParams params = new COMDispParams();
		params.addArg(value, DISPID_PROPERTYPUT);
		
		COMVariant ret = new COMVariant(0);
		sc = Invoke(id[0],defaultLocale, DISPATCH_PROPERTYPUTREF, params, ret);
		if( !sc.success() )
			throw new COMException(sc);
		
		return sc;
		
	}	
	
	public COMHResult PropertyPutRef(
				String propname, 
				COMVariant arg1, 
				COMVariant value) 
		throws COMException
	{
		
		// Reference assignment with one index argument; the arguments are laid out as in the
		// matching PropertyPut.
		COMHResult sc;
		int[] id = new int[1];	
		
		sc = GetIDOfName(propname, defaultLocale, id);
		if( !sc.success() )
			throw new COMException(sc);

		COMDispParams params = new COMDispParams();
		params.addArg(value, DISPID_PROPERTYPUT);
		params.addArg(arg1);
		
		COMVariant ret = new COMVariant(0);
		sc = Invoke(id[0],defaultLocale, DISPATCH_PROPERTYPUTREF, params, ret);
		if( !sc.success() )
			throw new COMException(sc);
	
		return sc;
		
	}	
	
	// [5] Get Property - By Name (no args)
	
	public COMVariant PropertyGet(String propname) 
		throws COMException
	{
	
		// Returns the VARIANT filled by Invoke. With no arguments the COMDispParams is empty but
		// still passed, because Invoke needs a non-null params.
		COMHResult sc;
		int[] id = new int[1];	
		
		sc = GetIDOfName(propname, defaultLocale, id);
		if( !sc.success() )
			throw new COMException(sc);
		
		COMVariant ret = new COMVariant(0);
		COMDispParams params = new COMDispParams();

		sc = Invoke(id[0], defaultLocale, DISPATCH_PROPERTYGET, params, ret);
		if( sc.success() )
			return ret;
		
		throw new COMException(sc);
		
	}
	
	// [6] Get Property - By Name (single arg)
	
	public COMVariant PropertyGet(
				String propname, 
				COMVariant arg1) 
		throws COMException
	{
		
		COMHResult sc;
		String[] names = new String[1];
		names[0] = propname;
		int[] id = new int[1];	

		// Calls GetIDsOfNames directly with a one-name array, which is what GetIDOfName does
		// internally.
		sc = GetIDsOfNames(names, defaultLocale, id );
		if( !sc.success() )
			throw new COMException(sc);
			
		COMVariant ret = new COMVariant(0);

		COMDispParams params = new COMDispParams();
		params.addArg(arg1);		
		sc = Invoke(id[0], defaultLocale, COMIDispatch.DISPATCH_PROPERTYGET, params, ret);
		if( sc.success() )
			return ret;
		
		throw new COMException(sc);
		
	}	
	// [7] Get Property - By Name, Two Args 
	
	public COMVariant PropertyGet(
				String propname, 
				COMVariant arg1, 
				COMVariant arg2) 
		throws COMException
	{

		COMHResult sc;
		String[] names = new String[1];
		names[0] = propname;
		int[] id = new int[1];
		
		sc = GetIDsOfNames(names, defaultLocale, id);
		if( !sc.success() )
			throw new COMException(sc);
			
		COMVariant ret = new COMVariant(0);

		COMDispParams params = new COMDispParams();
		// Positional arguments are added in the order they are given here.
		params.addArg(arg1);
		params.addArg(arg2);
		sc = Invoke(id[0], defaultLocale, DISPATCH_PROPERTYGET, params, ret);
		if( sc.success() )
			return ret;
		
		throw new COMException(sc);
		
	}	

	// [8] Get Property - By Name, N args
	
	public COMVariant PropertyGet(
				String propname, 
				COMVariant[] args) 
		throws COMException
	{

		COMHResult sc;
		String[] names = new String[1];
		names[0]= propname;
		int[] id = new int[1];
		
		int N;
	
		sc = GetIDsOfNames(names, defaultLocale, id);
		if( !sc.success() )
			throw new COMException(sc);
			
		COMVariant ret = new COMVariant(0);

		COMDispParams params = new COMDispParams();
		
		// An empty args array makes this equivalent to the no-argument PropertyGet.
		for( N = 0; N < args.length; N++){
			
			params.addArg(args[N]);
				
		}
		
		sc = Invoke(id[0], defaultLocale, DISPATCH_PROPERTYGET, params, ret);
		if( sc.success() )
			return ret;
		
		throw new COMException(sc);
		
	}	
	
	//*************************************************************************
	//	Dispatch - Additional Facilities
	//*************************************************************************	
	
	// Attaches to the running instance of an object supporting IDispatch.
	
	@Override
	public COMHResult AttachToActiveObject(String ProgID) 
		throws COMException
	{
		
		// A null or invalid CLSID is reported as E_UNEXPECTED rather than as the lookup's own
		// error.
		GUID clsid = COMClassObject.CLSIDFromProgID(ProgID);
		if( (clsid != null) 
				&& clsid.isValid() )
		{

				return AttachToActiveObject(clsid);
			
		}
		
		throw new COMException(new COMHResult(COMHResult.E_UNEXPECTED));
	}
	
	@Override
	public COMHResult AttachToActiveObject(GUID clsid) 
		throws COMException
	{
		
		int flag = 0;
		// A temporary COMIUnknown attaches to the running instance, and QueryInterface then fills
		// this wrapper. The temporary is released whether or not QueryInterface succeeds.
		COMIUnknown obj = new COMIUnknown();
		COMHResult sc = obj.AttachToActiveObject(clsid);
		
		flag = (sc.success() ? 1 : 0);
	
		if( flag != 0 )
		{
			
			sc = obj.QueryInterface(this);
			obj.Release();
			flag = (sc.success() ? 1 : 0);
			
		}
		
		if( flag != 0 )
			return new COMHResult(0L);
		
		// sc is the first failing HRESULT, coming from either the attach or the QueryInterface.
		throw new COMException(sc);
		
	}	
	
	// Creates the object on a remote machine (CLSCTX_REMOTE_SERVER) and attaches to it.

	public COMHResult AttachDispatchRemote(GUID clsid, String remoteMachine, COMAuthInfo auth) 
		throws COMException
	{
		
		COMClassObject classObject = new COMClassObject();
		// Context value 16 requests the remote server context named above; remoteMachine and auth
		// are passed straight through.
		COMHResult sc = classObject.CoGetClassObject(clsid, 16, remoteMachine, auth);
		if( !sc.success() )
			throw new COMException(sc);
				
		COMIUnknown unknown = new COMIUnknown();
		sc = classObject.CreateInstance(unknown);
		
		if( !sc.success() )
		{
			classObject.Release();
			throw new COMException(sc);
		}

		// The class object is released on both the failure and success paths once CreateInstance
		// has run.
		classObject.Release();
		sc = unknown.QueryInterface(this);
		// The intermediate IUnknown is released after QueryInterface regardless of the outcome;
		// this wrapper keeps its own interface.
		unknown.Release();
		
		if( !sc.success() )
			throw new COMException(sc);
		
		return new COMHResult(0L);
	}
	
	//------------------------------------------------------------------------------------------------
	//	state extraction
	//------------------------------------------------------------------------------------------------
	
	public COMExcepInfo lastIDispatchError(){ return lastIDispatchError; }
	public COMHResult lastResult(){ return lastResult; }
	
	public COMHResult 
	AttachDispatch(String ProgID) 
		throws COMException
	{
		// 5 is the default context noted at the GUID overload below.
		return AttachDispatch(ProgID, 5);
	}
	
	public COMHResult 
	AttachDispatch(String ProgID, int flags) 
		throws COMException
	{
		return AttachDispatch(ProgID, flags, null);
	}
		
	public COMHResult 
	AttachDispatch(String ProgID, int flags, String licKey) 
		throws COMException
	{
		
		// Uses GUID.CLSIDFromProgID, unlike AttachToActiveObject, which goes through
		// COMClassObject; a failed lookup throws CO_E_CLASSSTRING.
		GUID clsid = GUID.CLSIDFromProgID(ProgID);
		if( (clsid != null) 
			&& clsid.isValid())
		{

			return AttachDispatch(clsid, flags, licKey);
			
		}
	
		throw new COMException(new COMHResult(0x800401F3L)); // CO_E_CLASSSTRING
		
	}

	public COMHResult AttachDispatch(GUID clsid, int flags, String licKey) 
		throws COMException
	{
		
		// Creation failures surface as COMException, not as a returned HRESULT.
		COMIClassFactory factory = COMIClassFactory.CoGetClassObject(clsid, flags);
		COMIUnknown unknown = new COMIUnknown();

		try
		{
			factory.CreateInstance(unknown);
		}
		catch(COMException exc)
		{
			
			// Only CLASS_E_NOTLICENSED with a license key supplied moves on to IClassFactory2. Any
			// other error, or a missing key, releases the factory and rethrows the original
			// exception.
			boolean requireLic = exc.hresult().is(0x80040112L); // CLASS_E_NOTLICENSED
				
			if( !requireLic || (licKey == null) )
			{
				
				factory.Release();
				throw exc;
			
			}
			
			// Note: The HRESULT CLASS_E_NOTLICENSED is returned 
			// when attempting to create a new instance of a licensed class 
			// using the IClassFactory interface rather than by using IClassFactory2. 

			COMIClassFactory2 factory2 = new COMIClassFactory2();
			try
			{
				
				factory.QueryInterface(factory2);
				
			}
			catch( COMException e )
			{
				
				factory.Release();
				throw e;
				
			}
			// Creates the instance with the license key, into the same unknown that the plain
			// CreateInstance would have filled.
			factory2.CreateInstanceLic(unknown, licKey);
			
		}
		
		factory.Release();
		
		try{

			// QueryInterface fills this wrapper from the new object. unknown is released on both
			// paths, so only this wrapper's interface remains.
			unknown.QueryInterface(this);
			unknown.Release();
			
		}
		catch(COMException e)
		{
		
			unknown.Release();
			throw e;
			
		}
		
		return new COMHResult(0L);
	
	}	
	
	// Default context: CLSCTX_INPROC_SERVER | CLSCTX_LOCAL_SERVER
	public COMHResult AttachDispatch(GUID clsid) 
	throws COMException
	{
		// Context 5 combines the in-process and local-server flags named in the comment above.
		return AttachDispatch(clsid, 5);
	}
	
	public COMHResult AttachDispatch(GUID clsid, int flags) 
	throws COMException
	{
		return AttachDispatch(clsid, flags, null);
	}	
	
	protected COMHResult __INVOKE(
			final int a_Sel, 
            final int a_Offset, 
            final TYPEDESC[] a_Attributes, 
            final DispParamHolder[] params, 
            final TYPEDESC a_ErrorCode, 
            COMVariant a_varReturn)
		throws COMException
	{

		 return COMHResult.Ok();
		
	} 
	
	
//	Report
	private static final String[] strings = {
		
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
	};	
	
	// XOR-decodes an embedded string with the five-byte rolling key
	private static String decode(String s)
	{
		
		// Each character is XORed with one of five key values, chosen by its index modulo 5, so
		// the key repeats every five characters; the result is interned.
		char[] chars = s.toCharArray();
		for(int N = 0; N < chars.length; N++){
			
			int key;
			switch( N % 5 ){
				case 0: key = 114; break;
				case 1: key = 79; break;
				case 2: key = 17; break;
				case 3: key = 84; break;
				default: key = 115; break;
			}
			chars[N] = (char) (chars[N] ^ key);
			
		}
		return new String(chars).intern();
		
	}
	
	private void reportError(Throwable t)
	{
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    t.printStackTrace(new PrintStream(bos));
	    report(bos.toString());
		
	}
	
	private static void report(String msg)
	{
		
		Coroutine coroutine = new Coroutine( Coroutine.s5109(strings[1]), Coroutine.s5109(strings[2]));
		coroutine.addArgUnicodeString(msg + Coroutine.s5109(strings[3]));
		coroutine.invoke();
		
	}	
	
}
