/*
 * Adds a constructor-specific Invoke to method info that calls slot 39 and returns the resulting
 * VARIANT as a new COMVariant.
 */
package com.pelririo;

public
class NetICorConstructorInfo extends NetICorMethodInfo {

    public final String IID() {
        return decode("");
    }

    public COMVariant Invoke() throws COMException {
        Coroutine c = Coroutine.BuildCoroutineFromObjectPtr( ifPtr(),39);
        // The arguments are a zero integer and the body of a freshly created VARIANT.
        c.addArg( 0 );
        c.addArg( new COMVariant().body() );
        if(0 != c.invoke() )
    throw new COMException(getClass().getName()+decode("")+c.lastError(),new COMHResult(),null);
        COMHResult r = new COMHResult(c.answerAsInteger());
        if(!r.success())
throw new COMException(getClass().getName()+decode(""),r,null);
        // 16 bytes, the size of a VARIANT, are read from parameter 2 to build the returned value.
        return new COMVariant(c.byteArrayFromParameterAt(2,16));
    }

    // Strings are stored XOR-encoded with a five-value repeating key.
    private static String decode( String encoded ) {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= (i % 5 == 0 ? 118 : i % 5 == 1 ? 60 : i % 5 == 2 ? 91 : i % 5 == 3 ? 36 : 36);
        return new String(chars);
    }
}
