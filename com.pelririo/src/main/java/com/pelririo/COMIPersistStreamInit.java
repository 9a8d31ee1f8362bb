package com.pelririo;

/**
 * 
 * IPersistStreamInit interface 
 */
public class COMIPersistStreamInit extends COMIUnknown {
/**
 * return IID of this interface
 * @return string of GUID format
 */
public final String IID(){
    return xorChars("");
    }

/**
 * new stream from zero
 * @return COMHResult
 */
public COMHResult InitNew(){
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 8);
    if (cr.invoke()!=0)
        return COMHResult.CoroutineError();
    else {
        int rc = cr.answerAsInteger();
        return new COMHResult(rc);
        }
    }

/**
 * load from stream
 * @param strOut pointer to stream to read
 * @return COMHResult
 */
public COMHResult Load(COMIStream strOut){
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
    cr.addArg((int)strOut.ifPtr());
    if (cr.invoke()!=0)
        return COMHResult.CoroutineError();
    else {
        int rc = cr.answerAsInteger();
        return new COMHResult(rc);
        }
    }

//decodes an obfuscated string
private static String xorChars(String strToPack) {
		char[] chars = strToPack.toCharArray();
		int nLen = chars.length;
		int nIdx=0;
		
		if (nLen > 0) do {
			chars[nIdx]^=xorKeys[nIdx%5];
			nIdx++;
		} while (nIdx<nLen);
		
		return new String(chars);
	}

static private int xorKeys[]={0x64,0x24,0x3,0x5c,0x3d};

}
