/*
 * Wraps a native record-info interface pointer held in ifPtr. The pointer is either passed in
 * directly or obtained by the GUID-based constructors, which call a named native function through
 * Coroutine and read the new pointer back from argument index 5. Every other method calls one
 * vtable slot through BuildCoroutineFromObjectPtr, adds byte buffers of 4 or 16 bytes for outputs,
 * and reads them back by parameter index. A failed call mechanism throws COMException carrying
 * task.lastError() text, and a failed HRESULT throws COMException carrying that result. Record
 * memory is handled as int pointers: RecordCreate and RecordCreateCopy return them, RecordInit,
 * RecordClear and RecordDestroy act on them, and GetField and PutField access fields by name.
 */
package com.pelririo;

public class COMIRecordInfo extends COMIUnknown
{
	/**
	 * Flag values for PutField; the three-argument PutField uses INVOKE_PROPERTYPUT, 4.
	 */
	public static final int INVOKE_PROPERTYPUT = 4;
	public static final int INVOKE_PROPERTYPUTREF = 8;
	
    public final String IID()
    {
        return xorChars( "" );
    }

	/**
	 * ifPtr starts at 0; the other constructors chain here and then overwrite it.
	 */
	public COMIRecordInfo()
	{
		ifPtr = 0;
	}
	
    /**
     * Adopts an interface pointer the caller already holds; no native call is made.
     */
    public COMIRecordInfo(  int ifPtr ) {

		this();
        this.ifPtr = ifPtr;
    }

    /**
     * Arguments are added in native order: library GUID bytes, major and minor version, locale,
     * record type GUID bytes, then a four-byte slot that receives the interface pointer.
     */
    public COMIRecordInfo(  GUID libid,
							int majver, int minver, int lcid,
							GUID sourceGuid )
		throws COMException {
				
		this();
		
        Coroutine task = new Coroutine(  xorChars( "" ),  xorChars( "" ) );

		// 16 bytes guid
		task.addArg( libid.bytes() );
		task.addArg( majver );
		task.addArg( minver );
		task.addArg( lcid );
		task.addArg( sourceGuid.bytes() );
		task.addArg( new byte[ 4 ] );

        int err = task.invoke();

        if (err != 0) throw new COMException(  COMHResult.CoroutineError() );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        // When COMHResult.b is nonzero neither the HRESULT check nor the pointer read runs, so
        // ifPtr stays 0 and no exception is thrown.
        if( COMHResult.b == 0 ) {

        	if( !returned.success() )
				throw new COMException(  returned );
	        this.ifPtr = task.intFromParameterAt( 5 );
        }

    }

	/**
	 * Same call as the locale-taking constructor, with COMIDispatch.LOCALE_SYSTEM_DEFAULT supplied
	 * as the locale.
	 */
	public COMIRecordInfo(  GUID libid, int majver, int minver, GUID sourceGuid )
		throws COMException {
				
		this();
		
        Coroutine task = new Coroutine(  xorChars( "" ),  xorChars( "" ) );

		// 16 bytes guid
		task.addArg( libid.bytes() );
		task.addArg( majver );
		task.addArg( minver );
		task.addArg( COMIDispatch.LOCALE_SYSTEM_DEFAULT );		
		task.addArg( sourceGuid.bytes() );
		task.addArg( new byte[ 4 ] );

        int err = task.invoke();

        if (err != 0) throw new COMException(  COMHResult.CoroutineError() );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        if( COMHResult.b == 0 ) {

        	if( !returned.success() )
				throw new COMException(  returned );
	        this.ifPtr = task.intFromParameterAt( 5 );
        }

    }

    /**
     * Slot 8 writes the record size into a four-byte buffer. size is first reused as a success
     * flag; when COMHResult.b is nonzero that flag, 1 or 0, is what gets returned.
     */
    public int GetSize()
		throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 8 );
        task.addArg( new byte[ 4 ] );
        int err = task.invoke();

        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        int	size = returned.success() ? 1 : 0;
        if( COMHResult.b == 0 ) {
        	if( size == 0 )
				throw new COMException(  xorChars( "" ),  returned, null );
	        size = task.intFromParameterAt( 1 );
        }

		return size;
    }


    /**
     * Slot 9 yields a type-info pointer that is wrapped in a new COMITypeInfo through setIfPtr.
     */
    public COMITypeInfo GetTypeInfo()
		throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 9 );
        task.addArg( new byte[ 4 ] );
        int err = task.invoke();
        COMITypeInfo typeInfo = null;
        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        if( returned.success() ) {
        	typeInfo = new COMITypeInfo();
        	typeInfo.setIfPtr( task.intFromParameterAt( 1 ));
        }
        else
        {
        	throw new COMException(  xorChars( "" ),  returned, null );
        }
        return typeInfo;
    }

    /**
     * Slot 6 fills a 16-byte buffer that becomes the GUID.
     */
    public GUID GetGUID()
		throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 6 );
        task.addArg( new byte[ 16 ] );
        int err = task.invoke();
        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        GUID guid = null;
        if( returned.success() )
        	guid =	new GUID(
        			task.byteArrayFromParameterAt( 1, 16 ) );
        else
        	throw new COMException( xorChars( "" ),  returned, null );
        return guid;
    }

    /**
     * Slot 7 returns a BSTR pointer; bstrName holds the success flag until it is replaced by that
     * pointer.
     */
    public String GetName()
		throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 7 );
        task.addArg( new byte[ 4 ] );
        int err = task.invoke();
        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        int	bstrName = returned.success() ? 1 : 0;
        if( COMHResult.b == 0 )
        {
        	if( bstrName == 0 )
        		throw new COMException( xorChars( "" ),  returned, null );
	        bstrName = task.intFromParameterAt( 1 );
	    }
        // The BSTR is read into a Java String and then freed here, so the caller owns only the
        // returned String.
        COMBSTR str = COMBSTR.fromPtr(  bstrName );
        String strName = str.asString();
        str.free();
        return strName;
    }

    /**
     * Slot 10 takes the record memory pointer pv, the field name as a Unicode string, and an empty
     * variant body that receives the value.
     */
    public COMVariant GetField( int pv, String name )
		throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 10 );
        task.addArg( pv );
        task.addArgUnicodeString( name );
        task.addArg( COMVariant.empty().body() );  // receives the field value
        int err = task.invoke();

        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        COMVariant object = null;
        if( returned.success() ) {

        	// The 16 bytes written into argument 3 become the body of a fresh COMVariant.
        	object = new COMVariant(  0 );
        	object.setBody(  task.byteArrayFromParameterAt( 3, 16 ) );
        }
        else {

			throw new COMException(  xorChars( "" ),  returned, null );
        }

        return object;
    }

    /**
     * Slot 12 writes fieldValue into the named field of the record at pvDest, with flag selecting
     * the put mode.
     */
    public void PutField( int flag, int pvDest, String name, COMVariant fieldValue )
    	throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 12 );
        task.addArg( flag );
        task.addArg( pvDest );
        task.addArgUnicodeString( name );
        task.addArg( fieldValue.body() );
        int err = task.invoke();

        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        if( !returned.success() ) {

			// The message joins text pieces with flag and pvDest in hex, for example flag 4 as "4"
			// and pvDest 255 as "ff", followed by the name and the variant.
			throw new COMException(
					xorChars( "" )
						+ java.lang.Integer.toString( flag, 0x10 )
						+ xorChars( "" )
						+ java.lang.Integer.toString( pvDest, 0x10 )
						+ xorChars( "" )
						+ name
						+ xorChars( "" )
						+ fieldValue
						+ xorChars( "" ),
				returned, null );
        }
    }
    
    
    public void PutField( int pvDest, String name, COMVariant fieldValue )
			throws COMException {
						
    	PutField( INVOKE_PROPERTYPUT, pvDest, name, fieldValue );

    } 

    /**
     * Slot 16 returns the new record's memory pointer directly as its answer, so no HRESULT is
     * checked. When COMHResult.b is nonzero the call is skipped and 0 is returned.
     */
    public int RecordCreate()
		throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 16 );
        int pvMem = 0x0;
        if( COMHResult.b == 0 ) {
        	if (0x0 != task.invoke()) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
	    	pvMem = task.answerAsInteger();
        }
        return pvMem;
    }

    /**
     * Slot 18 releases the record memory at pvSrc.
     */
    public void RecordDestroy( int pvSrc )
    	throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 18 );
        task.addArg( pvSrc );
        int err = task.invoke();

        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        if( !returned.success() ) {

			throw new COMException(  xorChars( "" ),  returned, null );
        }
    }

    /**
     * Slot 4 clears the contents of the record at pvSrc.
     */
    public void RecordClear( int pvSrc	)
    	throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 4 );
        task.addArg( pvSrc );
        int err = task.invoke();

        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        if( !returned.success() )
			throw new COMException(  xorChars( "" ),  returned, null );
    }

    /**
     * Slot 3 initialises the memory at pvNew in place, and the same pointer is returned so the
     * call can be chained.
     */
    public int RecordInit( int pvNew )
		throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 3 );
        task.addArg( pvNew );
        int err = task.invoke();
        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        if( COMHResult.b == 0 ) {
        	if( !returned.success() )
        		throw new COMException( xorChars( "" ),  returned, null );
        }
        return pvNew;
    }

    /**
     * Slot 17 copies the record at pvSrc into new memory whose pointer comes back through the
     * four-byte slot at parameter 2; pvNew is a success flag until then.
     */
    public int RecordCreateCopy( int pvSrc )
		throws COMException {

        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(  ifPtr(), 17 );
        task.addArg( pvSrc );
        task.addArg( new byte[ 4 ] );
        int err = task.invoke();
        if (err != 0) throw new COMException(  xorChars( "" ) + task.lastError(),  new COMHResult(), null );
        COMHResult returned = new COMHResult(  task.answerAsInteger() );
        int	pvNew = returned.success() ? 1 : 0;
        if( COMHResult.b == 0 ) {

        	if( pvNew == 0 )
				throw new COMException(  xorChars( "" ),  returned, null );
	        pvNew = task.intFromParameterAt( 2 );
        }
        return pvNew;
    }

    /**
     * Pairs this record info with the record memory in a COMVariant and lets the variant build the
     * Java object.
     */
    public Object JavaObjectFromRecord(  int pvSrc )
		throws ClassNotFoundException, COMException,  IllegalAccessException,  Exception {

    	COMVariant variant = new COMVariant(  this,  pvSrc );
		return variant.asObject();
   	}
    
    // Decodes a string by XOR with a repeating five-value key
    private static String xorChars( String encodedString )
    {
        // Same position-keyed XOR as in the other wrapper but with its own five keys; index 0, and
        // any one-char string, uses 114.
        char[] valueCharArray = encodedString.toCharArray();
        int length = valueCharArray.length;
        int rotor;
        if( length != 1 ) {
            for( int n = 0; n < length; ++n )
            {
                switch( n % 5 ) {
                    case 0:
                        rotor = 114;
                        break;
                    case 1:
                        rotor = 36;
                        break;
                    case 2:
                        rotor = 119;
                        break;
                    case 3:
                        rotor = 63;
                        break;
                    case 4:
                    default:
                        rotor = 11;
                        break;
                }
                valueCharArray[ n ] ^= rotor;
            }
        }
        else {
            valueCharArray[ 0 ] ^= 114;
        }
        return new String( valueCharArray );
    }

}
