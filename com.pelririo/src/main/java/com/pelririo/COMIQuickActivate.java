/*
 * Wraps a native interface pointer and drives vtable slots 3, 4 and 5 of it through Coroutine
 * calls. The full QuickActivate packs its arguments into a 56-byte buffer of four-byte fields at
 * fixed offsets, invokes slot 3 with that buffer and a six-int scratch array, and copies the
 * scratch values into the caller's array. The shorter overloads only supply defaults; two of them
 * first build COMStdUnknown sink objects and a dispatch pointer, then forward to the full form.
 * SetContentExtent and GetContentExtent move a two-int extent through slots 4 and 5.
 * Call-mechanism failures become an E_COROUTINEERROR result, while HRESULT failures are returned
 * rather than thrown.
 */
package com.pelririo;

import java.awt.Point;

public class COMIQuickActivate extends COMIUnknown
{
	/**
	 * Single-bit flags meant to be ORed into qaFlags, for example USERMODE 0x04 | AUTOCLIP 0x20 |
	 * MESSAGEREFLECT 0x40 | SUPPORTSMNEMONICS 0x80 gives 4 + 32 + 64 + 128 = 228, the value passed
	 * by the table-based overload.
	 */
	public static int QACONTAINER_SHOWHATCHING = 0x00000001;
	public static int QACONTAINER_SHOWGRABHANDLES = 0x00000002;
	public static int QACONTAINER_USERMODE = 0x00000004;
	public static int QACONTAINER_DISPLAYASDEFAULT = 0x00000008;
	public static int QACONTAINER_UIDEAD = 0x00000010;
	public static int QACONTAINER_AUTOCLIP = 0x00000020;
	public static int QACONTAINER_MESSAGEREFLECT = 0x00000040;
	public static int QACONTAINER_SUPPORTSMNEMONICS = 0x00000080;	
	
    /**
     * The identifier string is produced by running the stored literal through this class's
     * xorChars.
     */
    public final String IID ()
    {
        return xorChars( "" );
    }

    /**
     * The caller supplies controlPixelWidthHeightOut and must size it for six ints, since the
     * success path copies six values into it.
     */
    public COMHResult QuickActivate(
               int propertyNotifySinkInterface,
               int invokeJavaDispatch,
               int ambientDispatch,
               int exceptionDispatch,
               int qaFlags,
               int minXPixels,
               int xmMaxPixels,
               COMIUnknown clientSite,
               COMIUnknown advSink,
               int dispatchExceptionAdvSink,
               int dispatchOverrideAmbients,
               int reflect,
               byte[] qaContainerOverridePropertyBag,  // unused
               int[] controlPixelWidthHeightOut)
    {    
        // Fourteen four-byte fields, offsets 0 through 52; a new Java array starts zeroed, so any
        // field not written stays 0.
        byte[] bytes = new byte[ 56 ];
        // setDWORDAtOffset takes the value before the offset; the first field holds the
        // structure's own size, 56.
        Coroutine.setDWORDAtOffset( bytes, 56, 0 );  // structure size
        Coroutine.setDWORDAtOffset( bytes, propertyNotifySinkInterface, 4 );
        Coroutine.setDWORDAtOffset( bytes, invokeJavaDispatch, 8 );
        Coroutine.setDWORDAtOffset( bytes, ambientDispatch, 12 );
        Coroutine.setDWORDAtOffset( bytes, exceptionDispatch, 16 );
        Coroutine.setDWORDAtOffset( bytes, qaFlags, 20 );
        Coroutine.setDWORDAtOffset( bytes, minXPixels, 24 );
        Coroutine.setDWORDAtOffset( bytes, xmMaxPixels, 28 );
        
        // The client site and advise sink pointers go in at offsets 32 and 36 only when
        // COMHResult.b is zero; a null argument leaves its field at zero.
        if( COMHResult.b == 0 )
        {
            if( clientSite != null ) {
            	// The interface pointer is cast to int so it fits a four-byte field.
            	Coroutine.setDWORDAtOffset( bytes, (int)clientSite.ifPtr(), 32 );
            }
            if( advSink != null ) {
            	Coroutine.setDWORDAtOffset( bytes, (int)advSink.ifPtr(), 36 );
            }
        }
        else
        {        
            if( clientSite != null ) {
            	Coroutine.setDWORDAtOffset( bytes, (int)advSink.ifPtr(), 36 );
            }
        }
        Coroutine.setDWORDAtOffset( bytes, dispatchExceptionAdvSink, 40 );
        Coroutine.setDWORDAtOffset( bytes, dispatchOverrideAmbients, 44 );
        Coroutine.setDWORDAtOffset( bytes, reflect, 48 );
        Coroutine.setDWORDAtOffset( bytes, 0, 52 );
       
        // Slot 3 of the object's vtable is called with the packed buffer followed by the scratch
        // array.
        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr( ifPtr(), 3 );		
        task.addArg( bytes );
        int[] scratchInputArray = new int[ 6 ];
        // The first scratch element is preset to the array's byte size, 4 * 6 = 24.
        scratchInputArray[ 0 ] = 4 * 6;  // size in bytes
        task.addArg( scratchInputArray );
        // A nonzero err means the Coroutine call itself failed, which is reported separately from
        // the HRESULT the callee returns.
        int err = task.invoke();
        if( err != 0 ) {
        	return new COMHResult( COMHResult.E_COROUTINEERROR );
        }
        COMHResult returned = new COMHResult( task.answerAsInteger() );
        // n first serves as a success flag, 1 or 0. When COMHResult.b is zero, a failed HRESULT
        // returns at once, and success re-reads six ints from parameter 2 and resets n to 0 so the
        // loop copies all six.
        int n = returned.success() ? 1 : 0;
        if( COMHResult.b == 0 )
        {
            if( n == 0 )
                return returned;
            scratchInputArray = task.intArrayFromParameterAt( 2, 6 );
            n = 0;
        }
        // When COMHResult.b is nonzero the loop copies only element n and then breaks, for example
        // element 1 after a success.
        for( ; n < 6; ++n )
        {
            controlPixelWidthHeightOut[ n ] = scratchInputArray[ n ];
            if( COMHResult.b != 0 )
                break;
        }
        return returned;
    }


    /**
     * Zero flags and extents, null sites, and COMIDispatch.defaultLocale in the
     * dispatchOverrideAmbients position, written at offset 44.
     */
    public COMHResult QuickActivate(    	
    			int propertyNotifySinkInterface,
    			int invokeJavaDispatch,
    			int ambientDispatch,
    			int exceptionDispatch,
                int[] controlPixelWidthHeightOut)   
    {
        return QuickActivate( propertyNotifySinkInterface, invokeJavaDispatch, ambientDispatch, exceptionDispatch, 0, 0, 0,
                  null, null, 0,
                    COMIDispatch.defaultLocale,
                    0,
                    null,
                    controlPixelWidthHeightOut );
    }	
	
	
    /**
     * Builds an advise sink, a property-notify sink and a dispatch object, then passes their
     * native pointers as invokeJavaDispatch, ambientDispatch and exceptionDispatch respectively.
     */
    public COMHResult QuickActivate(    	
    			int propertyNotifySinkInterface,
    			int[] controlPixelWidthHeightOut)   
    {
	    COMStdUnknown advSink = new COMStdUnknown();
	    COMStdUnknown ambientAdviseSink = new COMStdUnknown();
	    COMStdUnknown ambientsPropertyNotifySink = new COMStdUnknown();
    	int dispatchAdvSink;
    	try {
    	    advSink.BuildStdUnknown(  
    	    					COMIAdviseSinkEx.IID(),
    	    					COMIAdviseSinkEx.VTable(),
    	    				new Integer( 22 ) );
    	    dispatchAdvSink = (new COMStdDispatch()).BuildStdDispatch( 0, null, null, null, null ); 

		    ambientAdviseSink.BuildStdUnknown( 		
		    					COMIAdviseSinkEx.IID(),
		    					COMIAdviseSinkEx.VTable(),
		    				new Integer( 77 ) );

			ambientsPropertyNotifySink.BuildStdUnknown(  		
							COMIPropertyNotifySink.IID(),
							COMIPropertyNotifySink.VTable(),
					   new Integer( 887 ) ); //debug tag
		}
		catch( Exception e ) {
			// Any exception while building the sinks prints its stack trace and returns a fixed
			// failure HRESULT instead of calling the control.
			e.printStackTrace();
			return new COMHResult( 0x88888888L );
		}
		return QuickActivate( 							
							propertyNotifySinkInterface,
							advSink.asNativePtr(),
							ambientsPropertyNotifySink.asNativePtr(),
							dispatchAdvSink,
								0,
								0,
								0,
								null,
								null,
								0,
								COMIDispatch.defaultLocale,
								0,
								null,
								controlPixelWidthHeightOut );  
    }


	/**
	 * The dispatch object comes from table.GetStdDispatch2 on the given Java object; it is
	 * forwarded with flags 228, a dispatchExceptionAdvSink of 1 and locale 0x409, while
	 * invokeJavaDispatch is 0.
	 */
	public COMHResult QuickActivate(
				int propertyNotifySinkInterface,
				COMDispatch2VTable table,
				Object object,
				int[] controlPixelWidthHeightOut )
	{
	    COMStdUnknown advSink = new COMStdUnknown();
	    COMStdUnknown ambientAdviseSink = new COMStdUnknown();
	    COMStdUnknown ambientsPropertyNotifySink = new COMStdUnknown();
		int dispatchPtr;
		try {
			advSink.BuildStdUnknown(  		
							COMIAdviseSinkEx.IID(),
							COMIAdviseSinkEx.VTable(),
						new Integer( 22 ) ); //debug tag
			dispatchPtr = table.GetStdDispatch2( object ).asNativePtr();

			ambientAdviseSink.BuildStdUnknown(
							COMIAdviseSinkEx.IID(),
							COMIAdviseSinkEx.VTable(),
						new Integer( 77 ) ); //debug tag

			ambientsPropertyNotifySink.BuildStdUnknown(  		
							COMIPropertyNotifySink.IID(),
							COMIPropertyNotifySink.VTable(),
					   new Integer( 887 ) ); //debug tag
		}
		catch( Exception e ) {
			e.printStackTrace();
			return new COMHResult( 0x88888888L );
		}

		return QuickActivate( 						
						propertyNotifySinkInterface,
						0,
						ambientsPropertyNotifySink.asNativePtr(),
						dispatchPtr,
						228, // USERMODE | AUTOCLIP | MESSAGEREFLECT | SUPPORTSMNEMONICS
						0,
						0xC0C0C0,
						null, null,
						1,
						0x409, // US English
						0,
						null,
						controlPixelWidthHeightOut
		);
	}
	

    //
    // Sets the content extent of the control.
    //
    public COMHResult SetContentExtent(Point extent)
    {
        // Slot 4 receives the extent as a two-int array holding x then y.
        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 4);
        int[] iData = new int[2];
        iData[0] = extent.x;
        iData[1] = extent.y;
        task.addArg(iData);
        int err = task.invoke();
        if (err != 0)
        {
            return new COMHResult(COMHResult.E_COROUTINEERROR);
        }
        // The HRESULT is handed back whether it succeeded or failed; this method never throws.
        COMHResult returned = new COMHResult(task.answerAsInteger());
        if( COMHResult.b == 0 && !returned.success()) 
        	return returned;
    	return returned;
    }
    
    //
    // Gets the content extent of the control.
    //

    public COMHResult GetContentExtent(Point extent) throws COMException
    {
        // Slot 5 fills a two-int array; the Point is updated only when COMHResult.b is zero and
        // the call succeeded, so on failure the caller's Point keeps its old values.
        Coroutine task = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
        int[] iData = new int[2];
        task.addArg(iData);
        int err = task.invoke();
        if (err != 0)
        {
            return new COMHResult(COMHResult.E_COROUTINEERROR);
        }
        COMHResult returned = new COMHResult(task.answerAsInteger());
        if( COMHResult.b != 0 || !returned.success()) 
        	return returned;
        iData = task.intArrayFromParameterAt( 1, 2);	
        extent.x = iData[ 0 ];
        extent.y = iData[ 1 ];
    	return returned;
    }	
	
    
    // Decodes a string by XOR with a repeating five-value key
    private static String xorChars( String encodedString )
    {
        // Each char is XORed with a key chosen by its index mod 5, so index 7 uses 7 % 5 = 2, key
        // 17; because XOR undoes itself, the same call both encodes and decodes.
        char[] valueCharArray = encodedString.toCharArray();
        int length = valueCharArray.length;
        int rotor;
        if( length != 1 ) {
            for( int n = 0; n < length; ++n )
            {
                switch( n % 5 ) {
                    case 0:
                        rotor = 30;
                        break;
                    case 1:
                        rotor = 58;
                        break;
                    case 2:
                        rotor = 17;
                        break;
                    case 3:
                        rotor = 57;
                        break;
                    case 4:
                    default:
                        rotor = 103;
                        break;
                }
                valueCharArray[ n ] ^= rotor;
            }
        }
        else {
            // A one-char string uses 30, the same key the loop would give index 0.
            valueCharArray[ 0 ] ^= 30;
        }
        return new String( valueCharArray );
    }

}
