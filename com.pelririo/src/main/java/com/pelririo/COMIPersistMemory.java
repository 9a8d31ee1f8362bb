package com.pelririo;

/**
 * 
 * IPersistMemory interface 
 */
public class COMIPersistMemory extends COMIUnknown {
/**
 * return IID of this interface
 * @return string of GUID format
 */
public final String IID(){
    return xorChars("");
    }

/**
 * 
 * @return COMHResult
 */
public COMHResult GetClassId(){
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 3);
    cr.addArg(new byte[16]);
    if (cr.invoke()!=0)
        return COMHResult.CoroutineError();
    else {
        int rc = cr.answerAsInteger();
        return new COMHResult(rc);
        }
    }

/**
 * 
 * @return S_OK if dirty and S_FALSE if not
 * 
 */
public COMHResult isDirty(){
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 4);
    if (cr.invoke()!=0)
        return COMHResult.CoroutineError();
    else {
        int rc = cr.answerAsInteger();
        return new COMHResult(rc);
        }
    }

/**
 * 
 * @param pMem pointer in memory where to read data
 * @param cbSize size of data need to read
 * @return COMHResult 
 */
public COMHResult Load(int pMem, int cbSize){
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
    cr.addArg(pMem);
    cr.addArg(cbSize);
    if (cr.invoke()!=0)
        return COMHResult.CoroutineError();
    else {
        int rc = cr.answerAsInteger();
        return new COMHResult(rc);
        }
    }

/**
 * 
 * @param pMem pointer in memory where to write data
 * @param clearDirty whether to clear the dirty flag
 * @param cbSize size of the memory
 * @return COMHResult
 */
public COMHResult Save(int pMem, boolean clearDirty, int cbSize){
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 6);
    cr.addArg(pMem);
    cr.addArg(clearDirty);
    cr.addArg(cbSize);
    if (cr.invoke()!=0)
        return COMHResult.CoroutineError();
    else {
        int rc = cr.answerAsInteger();
        return new COMHResult(rc);
        }
    }

/**
 * 
 * @param pcbSize array of long to put in the size
 * @return COMHResult
 */
public COMHResult GetSizeMax(long[] pcbSize){
    Coroutine cr = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 7);
    cr.addArg( new byte [8]);
    if (cr.invoke()!=0)
        return COMHResult.CoroutineError();
    else {
        COMHResult rc = new COMHResult(cr.answerAsInteger());
        if (rc.success())
            pcbSize[0] = cr.longFromParameterAt(1);
        return rc;
        }
    }

/**
 * 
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

static private int xorKeys[]={0x78,0x2b,0x3a,0x57,0x48};

}
