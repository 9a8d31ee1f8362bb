/*
 * Wraps a COM interface pointer for an assembly object and reads its string properties and
 * exported types by calling methods at fixed vtable slots through Coroutine. The string getters
 * differ only in slot number and all go through getString. getString checks that the call itself
 * ran, then checks the HRESULT, then turns the returned BSTR pointer into a Java string.
 * GetExportedTypes reads back a SAFEARRAY of interface pointers and queries each one into a
 * NetICorType wrapper.
 */
package com.pelririo;

public
class NetICorAssembly extends COMIUnknown {

    public final String IID() {
        return decode("");
    }

    public String ToString() throws COMException {
        return getString(7,decode(""));
    }

    /**
     * Object.toString cannot throw checked exceptions, so any failure of the slot-7 call is
     * returned as the exception's text instead of being thrown.
     */
    public String toString() {
        try
        {
            return ToString();
        }
        catch(Exception e)
        {
            return e.toString();
        }
    }

    public String GetLocation() throws COMException {
        return getString(28,decode(""));
    }

    public String GetCodeBase() throws COMException {
        return getString(11,decode(""));
    }

    public String GetFullName() throws COMException {
        return getString(15,decode(""));
    }
    
    public NetICorType[] GetExportedTypes()
    throws COMException, Exception
    {
        return I__GetExportedTypes();

    }

    /**
     * Calls slot 19 with a single 4-byte out buffer and reads back a SAFEARRAY pointer from
     * parameter 1.
     */
    NetICorType[] I__GetExportedTypes()
    throws COMException, Exception
    {
        Coroutine __c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),19);
        __c.addArg(new byte[4]);
        // A nonzero result here means the call mechanism failed before any HRESULT existed, so a
        // default COMHResult is attached; a failing HRESULT is checked separately below.
        if(0 != __c.invoke())
            throw new COMException(decode("")+__c.lastError(),new COMHResult(),null);
        COMHResult __r = new COMHResult(__c.answerAsInteger());
        if(!__r.success())
             throw new COMException(decode(""),__r,null);

        COMSafeArray A_types = new COMSafeArray(__c.intFromParameterAt(1));
        // The cast requires the returned array's elements to be interface pointers.
        COMIUnknown[] C_types = (COMIUnknown[])A_types.AsArray();

        NetICorType _types[] = new NetICorType[0];
        if(C_types.length == 0)
            return _types;
        _types = new NetICorType[C_types.length];
        for(int _i = 0; _i < C_types.length; _i++)
        {
            _types[_i] = new NetICorType();
            // Each element is queried into its own typed wrapper, so the result array has exactly
            // as many entries as the SAFEARRAY.
            C_types[_i].QueryInterface(_types[_i]);
        }
        A_types.Destroy();
        return _types;
    }

    // Calls a BSTR-returning method at the given vtable slot.
    private String getString(int which,String errmsg) throws COMException {
        Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),which);
        // The 4-byte buffer receives the callee's out pointer, which is read back below as
        // parameter 1.
        c.addArg(new byte[4]);
        if(0!=c.invoke())
            throw new COMException(errmsg+decode("")+c.lastError(),new COMHResult(),null);
        COMHResult r = new COMHResult(c.answerAsInteger());
        int ptr = 0;
        if(!r.success())
          throw new COMException(errmsg,r,null);
        ptr = c.intFromParameterAt(1);
        // The string is copied out with asString, while freeing the BSTR is tied to collection of
        // its wrapper.
        return COMBSTR.fromPtr(ptr).freeOnGC().asString();
    }

    // Strings are stored XOR-encoded with a five-value repeating key.
    private static String decode( String encoded ) {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= (i % 5 == 0 ? 9 : i % 5 == 1 ? 118 : i % 5 == 2 ? 90 : i % 5 == 3 ? 102 : 71);
        return new String(chars);
    }
}
