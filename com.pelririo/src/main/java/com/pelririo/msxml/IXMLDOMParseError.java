/*
 * Wraps a COM dispatch interface pointer and reads seven properties of a parse error: an error
 * code, a URL, a reason, source text, a line, a line position and a file position. Each getter
 * makes a DISPATCH_PROPERTYGET call with a fixed dispatch ID and no arguments. The call goes
 * through this object's own Invoke or through an attached AXContainer, chosen by the flag read
 * from IXMLDOMNodeList and by whether axcontainer is set. The returned HRESULT then goes to
 * __J2C_Exception_Handler, which throws COMException, before the result variant is converted.
 * Type-library and type GUIDs are built from strings passed through unscramble.
 */
package com.pelririo.msxml;

import com.pelririo.AXContainer;
import com.pelririo.COMDispParams;
import com.pelririo.COMExcepInfo;
import com.pelririo.COMException;
import com.pelririo.COMHResult;
import com.pelririo.COMIDispatch;
import com.pelririo.COMIUnknown;
import com.pelririo.COMVariant;
import com.pelririo.GUID;

public class IXMLDOMParseError extends COMIDispatch {

    /**
     * Returns a fixed float constant; nothing else in this class reads it.
     */
    public float _J2C_WIZ_VER()
    {
        return 2.540000f;
    }

    /**
     * Converts a failed HRESULT into a COMException, and every path that does not return throws.
     * The flag read from IXMLDOMNodeList changes the outcome: when it is false, a successful hr
     * returns at once. When it is true, the early return and the comparison are skipped, so every
     * call ends in the hex-code exception below.
     */
    void __J2C_Exception_Handler( COMHResult hr, COMExcepInfo excep ) throws COMException
    {
        boolean flag = IXMLDOMNodeList.c;
        // 1 means success and 0 means failure; without the flag the value is reused below as a
        // three-way comparison result.
        int cmp = hr.success()? 1 : 0;
        if( !flag )
        {
            if( cmp != 0 )
                return;
            // Only an hr equal to 2147614729 gets cmp 0 and therefore the exception carrying the
            // description from excep; all other failing values fall through to the hex message.
            cmp = hr.getValue() < 2147614729L? -1 : (hr.getValue() == 2147614729L? 0 : 1);
        }
        COMException e;
        // The exception built here is thrown only when the flag is false; otherwise it is
        // discarded and the hex-code exception below is thrown instead.
        if( cmp == 0 )
        {
            e = new COMException( unscramble( "" ) + excep.getDescription(), hr, excep );
            if( !flag )
                throw e;
        }
        // A negative hr value has 4294967296 added before the cast to int, and the result is
        // printed in base 16; for example a value of 255 yields the text ff. No exception info is
        // attached on this path.
        throw new COMException( unscramble( "" ) + Integer.toString( (int)(hr.getValue() < 0L? 4294967296L + hr.getValue() : hr.getValue()), 16 ), hr, null );
    }

    /**
     * A zero interface pointer; any getter called on it still goes through Invoke with that
     * pointer.
     */
    public IXMLDOMParseError( )
    {
        setIfPtr( 0 );
    }

    /**
     * Takes only the raw pointer, so calls dispatch through this object's own Invoke unless a
     * container is set later.
     */
    public IXMLDOMParseError( COMIUnknown ifPtr )
    {
        setIfPtr( ifPtr.ifPtr() );
    }

    /**
     * Copies the source's axcontainer as well, so property reads route through the same container
     * as the source object.
     */
    public IXMLDOMParseError( COMIDispatch ifPtr )
    {
        setIfPtr( ifPtr.ifPtr()  );
        axcontainer = ifPtr.axcontainer ;
    }

    /**
     * The GUID text comes from unscramble, so the stored string must be in its XOR-keyed form.
     */
    public static GUID _TypeLibGUID() { return new GUID( unscramble( "" ) ); }

    /**
     * With _TypeLibMinorVersion this gives type-library version 3.0.
     */
    public static int _TypeLibMajorVersion() { return 3; }

    public static int _TypeLibMinorVersion() { return 0; }

    public static GUID _TypeGUID()    { return new GUID( unscramble( "" ) ); }

    /**
     * Instance counterparts of the static GUID methods, built from separate unscrambled strings.
     */
    public GUID _TypeLibGUID2() { return new GUID( unscramble( "" ) ); }

    public GUID _TypeGUID2()    { return new GUID( unscramble( "" ) ); }

    /**
     * Identity overload; with the next one it turns either an int or an interface into an int.
     */
    private int asInt( int i ) { return i; }
    /**
     * Casts the interface pointer value to int.
     */
    private int asInt( COMIUnknown i ) { return (int)i.ifPtr(); }

    /**
     * Dispatch ID 0; the integer comes from the result variant after the handler has accepted hr.
     */
    public int GeterrorCode() throws COMException
    {
        boolean flag = IXMLDOMNodeList.c;
        {
            COMDispParams params = new COMDispParams();
            COMHResult hr;
            COMVariant result;
            COMExcepInfo excep;
            // The variant starts as 0 and is filled in by Invoke; the handler runs before it is
            // read, so a failed call throws instead of returning this 0.
            result = new COMVariant( 0 );
            excep = new COMExcepInfo();
            AXContainer temp11 = (AXContainer) axcontainer;
            // With the flag false, a null container sends the call to this object's own Invoke and
            // a set container sends it to the container. With the flag true, the call always goes
            // to the container's Invoke.
            if( flag || temp11 == null )
            {
                AXContainer temp12 = (AXContainer) axcontainer;
                if(  !flag  && temp12 == null )
                {
                    hr = Invoke(0, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    if(  flag )
                    {
                        AXContainer temp13 = (AXContainer) axcontainer;
                        hr = temp13.Invoke(0, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    }
                } else {
                    AXContainer temp14 = (AXContainer) axcontainer;
                    hr = temp14.Invoke(0, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                 }
            } else {
                AXContainer temp15 = (AXContainer) axcontainer;
                hr = temp15.Invoke(0, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
            }
            // Must come before the variant is read: it throws on failure, so the return below runs
            // only after an accepted hr.
            __J2C_Exception_Handler( hr, excep );
            // asInteger converts the variant filled by Invoke into the returned int.
            return result.asInteger( );
        }
    }

    /**
     * Dispatch ID 179, with the same routing and error handling as GeterrorCode.
     */
    public String Geturl() throws COMException
    {
        boolean flag = IXMLDOMNodeList.c;
        {
            COMDispParams params = new COMDispParams();
            COMHResult hr;
            COMVariant result;
            COMExcepInfo excep;
            result = new COMVariant( 0 );
            excep = new COMExcepInfo();
            AXContainer temp16 = (AXContainer) axcontainer;
            if( flag || temp16 == null )
            {
                AXContainer temp17 = (AXContainer) axcontainer;
                if(  !flag  && temp17 == null )
                {
                    hr = Invoke(179, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    if(  flag )
                    {
                        AXContainer temp18 = (AXContainer) axcontainer;
                        hr = temp18.Invoke(179, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    }
                } else {
                    AXContainer temp19 = (AXContainer) axcontainer;
                    hr = temp19.Invoke(179, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                 }
            } else {
                AXContainer temp20 = (AXContainer) axcontainer;
                hr = temp20.Invoke(179, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
            }
            __J2C_Exception_Handler( hr, excep );
            // String results pass through freeOnGC before asBSTR, unlike the integer getters,
            // which read the variant directly.
            return result.freeOnGC( ).asBSTR( );
        }
    }

    /**
     * Dispatch ID 180; otherwise identical to Geturl.
     */
    public String Getreason() throws COMException
    {
        boolean flag = IXMLDOMNodeList.c;
        {
            COMDispParams params = new COMDispParams();
            COMHResult hr;
            COMVariant result;
            COMExcepInfo excep;
            result = new COMVariant( 0 );
            excep = new COMExcepInfo();
            AXContainer temp21 = (AXContainer) axcontainer;
            if( flag || temp21 == null )
            {
                AXContainer temp22 = (AXContainer) axcontainer;
                if(  !flag  && temp22 == null )
                {
                    hr = Invoke(180, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    if(  flag )
                    {
                        AXContainer temp23 = (AXContainer) axcontainer;
                        hr = temp23.Invoke(180, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    }
                } else {
                    AXContainer temp24 = (AXContainer) axcontainer;
                    hr = temp24.Invoke(180, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                 }
            } else {
                AXContainer temp25 = (AXContainer) axcontainer;
                hr = temp25.Invoke(180, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
            }
            __J2C_Exception_Handler( hr, excep );
            return result.freeOnGC( ).asBSTR( );
        }
    }

    /**
     * Dispatch ID 181; otherwise identical to Geturl.
     */
    public String GetsrcText() throws COMException
    {
        boolean flag = IXMLDOMNodeList.c;
        {
            COMDispParams params = new COMDispParams();
            COMHResult hr;
            COMVariant result;
            COMExcepInfo excep;
            result = new COMVariant( 0 );
            excep = new COMExcepInfo();
            AXContainer temp26 = (AXContainer) axcontainer;
            if( flag || temp26 == null )
            {
                AXContainer temp27 = (AXContainer) axcontainer;
                if(  !flag  && temp27 == null )
                {
                    hr = Invoke(181, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    if(  flag )
                    {
                        AXContainer temp28 = (AXContainer) axcontainer;
                        hr = temp28.Invoke(181, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    }
                } else {
                    AXContainer temp29 = (AXContainer) axcontainer;
                    hr = temp29.Invoke(181, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                 }
            } else {
                AXContainer temp30 = (AXContainer) axcontainer;
                hr = temp30.Invoke(181, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
            }
            __J2C_Exception_Handler( hr, excep );
            return result.freeOnGC( ).asBSTR( );
        }
    }

    /**
     * Dispatch ID 182, returning the variant as an int like GeterrorCode.
     */
    public int Getline() throws COMException
    {
        boolean flag = IXMLDOMNodeList.c;
        {
            COMDispParams params = new COMDispParams();
            COMHResult hr;
            COMVariant result;
            COMExcepInfo excep;
            result = new COMVariant( 0 );
            excep = new COMExcepInfo();
            AXContainer temp31 = (AXContainer) axcontainer;
            if( flag || temp31 == null )
            {
                AXContainer temp32 = (AXContainer) axcontainer;
                if(  !flag  && temp32 == null )
                {
                    hr = Invoke(182, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    if(  flag )
                    {
                        AXContainer temp33 = (AXContainer) axcontainer;
                        hr = temp33.Invoke(182, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    }
                } else {
                    AXContainer temp34 = (AXContainer) axcontainer;
                    hr = temp34.Invoke(182, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                 }
            } else {
                AXContainer temp35 = (AXContainer) axcontainer;
                hr = temp35.Invoke(182, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
            }
            __J2C_Exception_Handler( hr, excep );
            return result.asInteger( );
        }
    }

    /**
     * Dispatch ID 183, returning the variant as an int.
     */
    public int Getlinepos() throws COMException
    {
        boolean flag = IXMLDOMNodeList.c;
        {
            COMDispParams params = new COMDispParams();
            COMHResult hr;
            COMVariant result;
            COMExcepInfo excep;
            result = new COMVariant( 0 );
            excep = new COMExcepInfo();
            AXContainer temp36 = (AXContainer) axcontainer;
            if( flag || temp36 == null )
            {
                AXContainer temp37 = (AXContainer) axcontainer;
                if(  !flag  && temp37 == null )
                {
                    hr = Invoke(183, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    if(  flag )
                    {
                        AXContainer temp38 = (AXContainer) axcontainer;
                        hr = temp38.Invoke(183, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    }
                } else {
                    AXContainer temp39 = (AXContainer) axcontainer;
                    hr = temp39.Invoke(183, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                 }
            } else {
                AXContainer temp40 = (AXContainer) axcontainer;
                hr = temp40.Invoke(183, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
            }
            __J2C_Exception_Handler( hr, excep );
            return result.asInteger( );
        }
    }

    /**
     * Dispatch ID 184, returning the variant as an int.
     */
    public int Getfilepos() throws COMException
    {
        boolean flag = IXMLDOMNodeList.c;
        {
            COMDispParams params = new COMDispParams();
            COMHResult hr;
            COMVariant result;
            COMExcepInfo excep;
            result = new COMVariant( 0 );
            excep = new COMExcepInfo();
            AXContainer temp41 = (AXContainer) axcontainer;
            if( flag || temp41 == null )
            {
                AXContainer temp42 = (AXContainer) axcontainer;
                if(  !flag  && temp42 == null )
                {
                    hr = Invoke(184, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    if(  flag )
                    {
                        AXContainer temp43 = (AXContainer) axcontainer;
                        hr = temp43.Invoke(184, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                    }
                } else {
                    AXContainer temp44 = (AXContainer) axcontainer;
                    hr = temp44.Invoke(184, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
                 }
            } else {
                AXContainer temp45 = (AXContainer) axcontainer;
                hr = temp45.Invoke(184, defaultLocale, DISPATCH_PROPERTYGET , params, result, excep );
            }
            __J2C_Exception_Handler( hr, excep );
            return result.asInteger( );
        }
    }

    /**
     * XOR is its own inverse, so applying this twice restores the input. The key depends only on
     * the index: index 7 gives 7 % 5 = 2, so key 4 is used. The output always has the same length
     * as the input.
     */
    private static String unscramble( String a )
    {
        // toCharArray gives a copy, so the caller's string is not changed.
        char s[] = a.toCharArray( );
        int l = s.length;
        int i = 0;
        // XOR each character with a key that cycles through five values
        if (l > 0) do
        {
            s[i] ^= i % 5 == 0? 31 : i % 5 == 1? 65 : i % 5 == 2? 4 : i % 5 == 3? 11 : 84;
            i++;
        }
        while( i < l );

        // The l > 0 guard stops the do-while from touching s[0] on empty input; an empty input
        // returns an empty string.
        return new String( s );
    }
}
