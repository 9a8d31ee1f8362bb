/*
 * Wraps a COM class factory pointer and the ole32 calls around it, each made through a Coroutine
 * built either from a DLL and export name or from an object pointer and a vtable slot, with
 * arguments added in order before invoke. CoGetClassObject must succeed first: it stores the
 * IClassFactory pointer in cfPtr, which AddRef, Release, LockServer, CreateInstance and
 * CoSetProxyBlanket then call through. Static helpers cover apartment setup and teardown,
 * security, ProgID lookup and starting or stopping a server thread. Most methods map a failed
 * invoke to E_UNEXPECTED and otherwise wrap the returned HRESULT in COMHResult.
 */
package com.pelririo;

public class COMClassObject {
 	/**
 	 * Class factory pointer, held as an unsigned 32-bit value in a long; 0 until CoGetClassObject
 	 * succeeds and reset to 0 when it returns a failure HRESULT.
 	 */
 	private	long 		cfPtr = 0;
	/**
	 * Set from Coroutine.GetVTableFor(cfPtr) after a successful CoGetClassObject.
	 */
	private long		vTable;
	private GUID		guid = null;

   public COMClassObject() {
		vTable = 0;
   }

	public long getPtr() {
		return cfPtr;
	}

	public int  AddRef() {
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr( cfPtr, 1 );	// IUnknown::AddRef
		// Returns -1 when the call could not be made, otherwise the new reference count the method
		// returns.
		if( c.invoke()!=0 )
			return -1;
		return c.answerAsInteger();
	}


	public static GUID CLSIDFromProgID( String progID ) {
		Coroutine c = new Coroutine( "ole32", "CLSIDFromProgID" );
		c.addArgUnicodeString( progID );
		// Empty 16-byte buffer that receives the CLSID; it is parameter index 1 and is read back
		// below.
		c.addArg( new byte[16] );
		// Null is returned both when the call fails and when it returns any nonzero HRESULT.
		if( c.invoke()==0 && c.answerAsInteger()==0 )
			return new GUID( c.byteArrayFromParameterAt(1,16) );
		else
			return null;
	}

   public COMHResult CoGetClassObject( GUID g, int clsctx  ) {
		return CoGetClassObject( g, clsctx, null, null );
   }

   public COMHResult CoGetClassObject( GUID g, int clsctx, String host, COMAuthInfo authINFO  ) {
		Object eo = null;
		byte[]	ptrBody = new byte[4]; 
		// The class object is always requested as IClassFactory, whatever class g names.
		GUID	tmpGUID = new GUID(ICLASSFACTORY);

		Coroutine c = new Coroutine( "ole32", "CoGetClassObject" );
		c.addArg( new ExternalObject( g.bytes(), 16 ).getValue() 	);
    	c.addArg( clsctx );


		// A server info block is passed only when clsctx equals REMOTE_SERVER exactly, so a
		// combined mask such as LOCAL_SERVER|REMOTE_SERVER passes a null pointer instead.
		if( host!=null &&  clsctx==REMOTE_SERVER ){
			byte[] pServerInfo = new byte[ 16 ];
			byte[] hostname = Coroutine.UnicodeStringToByteArray( host );
			Coroutine.setDWORDAtOffset( pServerInfo, 0, 0 );	// dwReserved1
			Coroutine.setDWORDAtOffset( pServerInfo, 0, 12 );	// dwReserved2
			// Argument order is buffer, value, offset: the host name pointer goes at offset 4, the
			// auth info pointer at 8, and the reserved words at 0 and 12.
			Coroutine.setDWORDAtOffset( pServerInfo, new ExternalObject( hostname, hostname.length ).getValue(), 4 );
			if( authINFO!=null )
				Coroutine.setDWORDAtOffset( pServerInfo, authINFO.asCoroutineParameter(), 8 );
			else
				Coroutine.setDWORDAtOffset( pServerInfo, 0, 8 );

			c.addArg( pServerInfo );
		} else {
			c.addArg( 0 );
		}

		c.addArg( new ExternalObject( tmpGUID.bytes(), 16 ).getValue()   );
		// Four-byte out slot; it is parameter index 4 (clsid, clsctx, server info, riid, out
		// pointer) and is freed after its contents are copied.
		c.addArg( new ExternalObject( ptrBody,4 ).getValue() 	);
		if( c.invoke()!=0 )
			return new COMHResult( COMHResult.E_UNEXPECTED );		// something bad happened
			
		if( c.answerAsInteger()==0 ) {
			ExternalObject eoOutPtr = c.parameterAt(4);
			byte[] outBuf = eoOutPtr.valueAsByteArray(4);
			eoOutPtr.free();
			int dword = Coroutine.getDWORDAtOffset( outBuf, 0 );
			// Widens the signed DWORD to its unsigned value, e.g. -16 (0xFFFFFFF0) becomes
			// 4294967296 - 16 = 4294967280.
			if( dword<0 )
				cfPtr = ((long)1<<32) + (long)dword;
			else
				cfPtr = dword;
			vTable = Coroutine.GetVTableFor( cfPtr );
			return new COMHResult( 0L );
		} else {
			cfPtr = 0;
			return new COMHResult( c.answerAsInteger() );			// return any other return code as is
		}
	}

	public static COMHResult CoInitialize() 
	{
		Coroutine c = new Coroutine( "ole32", "CoInitialize" );
		c.addArg( 0 );								// reserved
		if( c.invoke()!=0 )
			return new COMHResult( COMHResult.E_UNEXPECTED );
		return new COMHResult( c.answerAsInteger() );
	}

	public static COMHResult CoInitialize(int aptFlags)
	{
		Coroutine c = new Coroutine( "ole32", "CoInitializeEx" );
		c.addArg( 0 );								// reserved
		c.addArg( aptFlags );

		if( c.invoke()!=0 )
			return new COMHResult( COMHResult.E_UNEXPECTED );
		return new COMHResult( c.answerAsInteger() );
	}

   public static COMHResult CoInitializeSecurity( int authlevel, int implevel ) {
		Coroutine c = new Coroutine( "ole32", "CoInitializeSecurity" );
		c.addArg( 0 );								/* security descr. */
		c.addArg( COMAuthInfo.RPC_C_AUTHN_DEFAULT );	/* authentication svc */	
		c.addArg( 0 );								/* server security info	*/
		c.addArg( 0 );								/* reserved */							
		c.addArg( authlevel );							/* auth level */
		c.addArg( implevel );							/* impers level */
		c.addArg( 0 );								/* auth list */
		c.addArg( 0 );								/* capabilities */
		c.addArg( 0 );								/* reserved */

		if( c.invoke()!=0 )
			return new COMHResult( COMHResult.E_UNEXPECTED );
		return new COMHResult( c.answerAsInteger() );
   }

   public COMHResult CoSetProxyBlanket( COMAuthInfo ai ) {
   		// Only this method checks cfPtr before use; it needs a prior successful CoGetClassObject.
   		if( cfPtr==0 )
   			return new COMHResult( COMHResult.E_UNEXPECTED );
   			
		Coroutine c = new Coroutine( "ole32", "CoSetProxyBlanket" );
		c.addArg( (int)cfPtr );				/* proxy */
		c.addArg( COMAuthInfo.RPC_C_AUTHN_WINNT );	/* authn svc */
		c.addArg( COMAuthInfo.RPC_C_AUTHZ_NONE );			/* authz svc */
		c.addArg( 0 );									
		c.addArg( ai.getAuthenticationLevel() );		/* auth level */
		c.addArg( ai.getImpersonationLevel() );			/* impers level */
		c.addArg( ai.asWinNTAuthIdentity() );			/* Auth Info */
		c.addArg( 0 );								/* capabilities */
		if( c.invoke()!=0 )
			return new COMHResult( COMHResult.E_UNEXPECTED );
		return new COMHResult( c.answerAsInteger() );
	}

	public static COMHResult CoUninitialize() 
	{
		Coroutine c = new Coroutine( "ole32", "CoUninitialize" );
		if( c.invoke()!=0 )
			return new COMHResult( COMHResult.E_UNEXPECTED );
		// CoUninitialize returns nothing, so success is reported whenever the call itself was
		// made.
		return new COMHResult( 0L );
	}

	public COMHResult CreateInstance( COMIUnknown iunknown ) {
		GUID	guidIID = new GUID( iunknown.IID() );

		if( !guidIID.isValid() )
			return new COMHResult( COMHResult.E_UNEXPECTED );

		// A negative result is a negated unsigned HRESULT; negating it again restores the code,
		// and any non-negative value is the interface pointer.
		long result = createInstancePriv( guidIID );  
		if( result<0 )
			return new COMHResult( -result );
		
		iunknown.setIfPtr( result );
		return new COMHResult( 0L );
	}

	public COMHResult LockServer( boolean lock ) {
		// Slot 4 needs a valid cfPtr, so CoGetClassObject must have succeeded.
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr( cfPtr, 4 );	// IClassFactory::LockServer
		c.addArg( lock );
		if( c.invoke()!=0 )
			return new COMHResult( COMHResult.E_UNEXPECTED );
			
		return new COMHResult( c.answerAsInteger() );
	}

	public static int RegisterServer(
			GUID				g,
			int 				nCOMObjects,
			int 				CLSCTX_REGCLS,
 		    int 				MODEL_FLAG,
			int 				threadModel	
 	) throws COMException {
		ExternalObject regArg = new ExternalObject( new byte[ 4 ], 4 );
		ExternalObject pGUID = new ExternalObject( g.bytes(), g.bytes().length );
		Coroutine c = new Coroutine();
		int rc;

		rc = c.StartThreadRegisterServer( pGUID.getValue(), nCOMObjects,
						CLSCTX_REGCLS, MODEL_FLAG, regArg.getValue(), threadModel );

		// A negative rc is widened to unsigned before wrapping, e.g. -1 becomes 4294967295.
		if( rc!=0 ) {
			throw new COMException( 
				"", 
				new COMHResult( rc<0 ? (((long)1<<32) + (long)rc) : (long)rc ), 
				null 
			);
		}

		// Returns the int held in the 4-byte regArg buffer whose address was passed to the call.
		return Coroutine.intFromPtr( regArg.getValue() );
	}

   public int  Release() {
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr( cfPtr, 2 );	// IUnknown::Release
		if( c.invoke()!=0 )
			return -1;
		return c.answerAsInteger();
	}

	public static boolean RevokeServer( int threadID ) throws COMException {
		Coroutine c = new Coroutine( "user32", "PostThreadMessageA" );
		c.addArg( threadID );
		c.addArg( 18 );		// WM_QUIT
		c.addArg( 0 );
		c.addArg( 0 );
		int rc = c.invoke();
		// The invoke code is made non-negative before it is wrapped in the thrown result.
		if( rc!=0 )
			throw new COMException( 
				"", 
				new COMHResult( 1, 4, rc<0 ? -rc : rc ), 
				null 
			);
		// PostThreadMessageA returns nonzero when the message was posted.
		return c.answerAsBoolean();
	}

////////////////////////////////////////////////////////////////////////

	public final static String ICLASSFACTORY 	= "{00000001-0000-0000-C000-000000000046}";
	public final static String IUNKNOWN 		= "{00000000-0000-0000-C000-000000000046}";

	private long createInstancePriv( GUID guid ) {
		final byte[] body = new byte[4];
		// Uses cfPtr without checking it, so CoGetClassObject must have succeeded first.
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr( cfPtr, 3 );	// IClassFactory::CreateInstance
       	c.addArg( 0 ); 								// no aggregation supported
		c.addArg( new ExternalObject( guid.bytes(), 16 ).getValue());
		// Out slot for the new interface pointer, read back as parameter index 3.
		c.addArg( new ExternalObject( body,4 ).getValue());

		if( c.invoke()!=0 )
			return -COMHResult.E_UNEXPECTED;		// something bad happened

		if( c.answerAsInteger()==0 ) {
			ExternalObject eoOutPtr = c.parameterAt(3);
			byte[] outBuf = eoOutPtr.valueAsByteArray(4);
			eoOutPtr.free();
			int dword = Coroutine.getDWORDAtOffset( outBuf, 0 );
			// Converts the DWORD to an unsigned pointer value, so a successful result is never
			// negative and cannot be mistaken for an error.
			if( dword<0 )
				return ((long)1<<32) + (long)dword;
			else
				return dword;
		} else {
			int rc = c.answerAsInteger();
			// Errors are returned negated after unsigned widening, e.g. rc -2147467262
			// (0x80004002) becomes 2147500034 and is returned as -2147500034.
			if( rc<0 )
				return -(((long)1<<32) + (long)rc);
			else
				return -(long)rc;
		}
	}


// New CLS CONTEXT

 	public final static int INPROC_SERVER		= 0x1;
 	/**
 	 * Bit flags for clsctx; REMOTE_SERVER is also compared for equality in CoGetClassObject.
 	 */
 	public final static int INPROC_HANDLER		= 0x2;
 	public final static int LOCAL_SERVER		= 0x4;
 	public final static int REMOTE_SERVER		= 0x10;

// CoRegisterClassObject flags

 	public final static int REGCLS_SINGLEUSE         = 0;
 	public final static int REGCLS_MULTIPLEUSE       = 1;
 	public final static int REGCLS_MULTI_SEPARATE    = 2;
 
// Thread model 
 	public final static int APARTMENTTHREADED        = 0x2;
 	/**
 	 * These equal the COINIT values CoInitializeEx accepts, so they can be passed as aptFlags.
 	 */
 	public final static int MULTITHREADED	          = 0x0;

}
