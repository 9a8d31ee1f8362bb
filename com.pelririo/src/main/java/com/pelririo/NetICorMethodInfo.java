/*
 * Wraps a method-info COM interface. The thirteen Is* predicates pass consecutive vtable slots 24
 * through 36 to the inherited _Is. GetReturnType, GetParameters and Invoke each build a call at
 * their own slot with Coroutine. They check first that the call ran and then the HRESULT, throwing
 * COMException on either failure. They then convert the output parameter into a wrapper: a type,
 * an array of parameter infos, or a VARIANT.
 */
package com.pelririo;

public
class NetICorMethodInfo extends NetICorObject {

    public String IID() {
        return decode("");
    }

    /**
     * Each predicate differs only in slot number, so moving a slot changes which flag is read.
     */
    public boolean IsPublic() throws COMException {
        return _Is( 24,decode("") );
    }

    public boolean IsPrivate() throws COMException {
        return _Is( 25,decode("") );
    }

    public boolean IsFamily() throws COMException {
        return _Is( 26,decode("") );
    }

    public boolean IsAssembly() throws COMException {
        return _Is( 27,decode("") );
    }

    public boolean IsFamilyAndAssembly() throws COMException {
        return _Is( 28,decode("") );
    }

    public boolean IsFamilyOrAssembly() throws COMException {
        return _Is( 29,decode("") );
    }

    public boolean IsStatic() throws COMException {
        return _Is( 30,decode("") );
    }

    public boolean IsFinal() throws COMException {
        return _Is( 31,decode("") );
    }

    public boolean IsVirtual() throws COMException {
        return _Is( 32,decode("") );
    }

    public boolean IsHideBySig() throws COMException {
        return _Is( 33,decode("") );
    }

    public boolean IsAbstract() throws COMException {
        return _Is( 34,decode("") );
    }

    public boolean IsSpecialName() throws COMException {
        return _Is( 35,decode("") );
    }

    public boolean IsConstructor() throws COMException {
        return _Is( 36,decode("") );
    }

    public NetICorType GetReturnType() throws COMException {
        return I__GetReturnType();
    }

    private NetICorType I__GetReturnType() throws COMException {
        // Slot 38 writes an interface pointer into the 4-byte buffer, which is read back as
        // parameter 1.
        Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),38);
        c.addArg(new byte[4]);
        if(0 != c.invoke() )
            throw new COMException(decode("")+c.lastError(),new COMHResult(),null);
        COMHResult r = new COMHResult(c.answerAsInteger());
        if(!r.success())
            throw new COMException(decode(""),r,null);
        COMIUnknown unknown = new COMIUnknown(c.intFromParameterAt(1));
        NetICorType type = new NetICorType();
        unknown.QueryInterface(type);
        // The intermediate wrapper is released once the typed NetICorType has been obtained from
        // it through QueryInterface.
        unknown.Release();
        return type;
    }

    public NetICorParameterInfo[] GetParameters() throws COMException,Exception {
        return I__GetParameters();
    }

    private NetICorParameterInfo[] I__GetParameters()
    throws COMException,Exception
    {
        // Slot 18 returns a SAFEARRAY of interface pointers, and each one is queried into a
        // NetICorParameterInfo in order.
        Coroutine __c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),18);
        __c.addArg(new byte[4]);
        if(0 != __c.invoke())
            throw new COMException(decode("")+__c.lastError(),new COMHResult(),null);
        COMHResult __r = new COMHResult(__c.answerAsInteger());
        if(!__r.success())
            throw new COMException(decode(""),__r,null);

        COMSafeArray A_params = new COMSafeArray(__c.intFromParameterAt(1));
        COMIUnknown[] C_params = (COMIUnknown[])A_params.AsArray();

        NetICorParameterInfo _params[] = new NetICorParameterInfo[0];
        // When there are no parameters, a zero-length array is returned instead of null.
        if(C_params.length == 0)
            return _params;
        _params = new NetICorParameterInfo[C_params.length];
        for(int _i = 0; _i < C_params.length; _i++)
        {
            _params[_i] = new NetICorParameterInfo();
            C_params[_i].QueryInterface(_params[_i]);
        }
        A_params.Destroy();
        return _params;
    }

    public COMVariant Invoke(COMVariant obj,COMSafeArray args) throws COMException,Exception {
    return I__Invoke(obj,args);
    }

    private COMVariant I__Invoke(COMVariant obj,COMSafeArray args)
    throws COMException,Exception {
    Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),37);
    // The target object's full VARIANT body is passed by value, followed by the argument SAFEARRAY
    // pointer and a 16-byte buffer that receives the result VARIANT.
    c.addArgByValue(obj.body());
    c.addArg(args.asPtr());
    c.addArg(new byte[16]);
        if(0 != c.invoke() )
    throw new COMException(decode("")+c.lastError(),new COMHResult(),null);
        COMHResult r = new COMHResult(c.answerAsInteger());
        if(!r.success())
    throw new COMException(decode(""),r,null);
        c.intFromParameterAt(5);
        // The result VARIANT is read back as 16 bytes and set as the body of a new COMVariant.
        byte[] body = c.byteArrayFromParameterAt(6,16);
        COMVariant rv = new COMVariant();
        rv.setBody(body);
        return rv;
    }

    // Strings are stored XOR-encoded with a five-value repeating key.
    private static String decode( String encoded ) {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= ( ( ( i % 5 ) == 0 ) ? 60 : ( ( ( i % 5 ) == 1 ) ? 49 : ( ( ( i % 5 ) == 2 ) ? 31 : ( ( ( i % 5 ) == 3 ) ? 127 : 40 ) ) ) );
        return new String(chars);
    }
}
