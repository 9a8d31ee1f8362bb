package com.pelririo;

public class COMIProvideClassInfo extends COMIUnknown {

    /**
     * private method for decrypting strings
     * @param strToPack encrypted string
     * @return decoded string
     */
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
	static private int xorKeys[]={0x01,0x2e,0x0a,0x79,0x54};



    public final String IID() {
        return xorChars("");
    }

 /**
 * 
 * @return value returned by GetClassInfo if successful or throw the exception if not
 * @throws com.pelririo.COMException 
 */
public int GetClassInfo() throws COMException{
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),3);
    cr.addArg(new byte[4]);
    if (cr.invoke()!=0)
        throw new COMException(xorChars(""),COMHResult.CoroutineError(),null);
    else {
        COMHResult rc = new COMHResult(cr.answerAsInteger());
        int result = 0;
        if (rc.success())
            result = cr.intFromParameterAt(1);
        else
            throw new COMException(xorChars(""),rc,null);
        return result;
        }
    }


}
