package com.pelririo;

/**
 * 
 * IPersistStorage interface 
 */
public class COMIPersistStorage extends COMIUnknown {
public final String IID(){
    return xorChars("");
    }
/**
 * 
 * @param storage the storage (IStorage) the object keeps its state in
 * @return COMHResult
 */
public COMHResult InitNew(COMIUnknown storage){
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
    cr.addArg((int)storage.ifPtr());
    if (cr.invoke()!=0)
        return COMHResult.CoroutineError();
    else {
        int rc = cr.answerAsInteger();
        return new COMHResult(rc);
        }
    }

//general method to decode an obfuscated string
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


static private int xorKeys[]={0x1f,0x2a,0x13,0x4b,0x78};

}
