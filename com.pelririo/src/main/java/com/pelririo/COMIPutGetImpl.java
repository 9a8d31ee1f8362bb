package com.pelririo;

/**
 * Interface to processing  buffer and parameters
 */
public class COMIPutGetImpl extends JCallback{

    Object m_server;
    Object m_handler;

/**
   * returns the IID of this class
   * @return GUID class if success calling
 */
public static GUID IID()
{ return  new GUID(xorChars(""));
    }

static int g_cookieNext=1;




public COMIPutGetImpl(){
    this.m_handler=null;
    this.m_server=null;
    }

public COMIPutGetImpl(Object handler,Object server){
    this.m_handler=handler;
    this.m_server=server;
    }

/**
 * 
 * @param pData_pStd standard Unknown implementation plus post-construction for this method
 * @param key PutGet key
 * @param pAppName pointer to name of data or 0
 * @param cbData size of data
 * @param pbData ponter to data to store
 * @return S_OK if success or other COMError
 */
public int Put_Impl(int pData_pStd,int key,int pAppName,int cbData,int pbData){
    COMIPutGetImpl m = (COMIPutGetImpl)getPrivateData();
    IPutGet handler=null;
    String appName=null;
    byte[] data;
    try {
        handler=(IPutGet)m.m_handler;
        }
    catch (Exception ex) {
        return -2147467263; //E_NOTIMPL
        }
    if (handler==null) return -2147467263; //E_NOTIMPL
    try {
        appName=(pAppName==0)?null:COMBSTR.fromPtr(pAppName).asString();
        data=Coroutine.byteArrayFromPtr(pbData, cbData);
        releaseMemory(pbData);
        handler.Put(key, appName, data);
        return 0; //S_OK
        }
    catch (COMException ex) {
        return (int)ex.hresult().value();
        }
    catch (Exception ex2) {
        return -2147467259; //E_FAIL
        }
    }

/**
 * 
 * @param pData_pStd standard Unknown implementation plus post-construction for this method
 * @param key PutGet key
 * @param pAppName pointer to name of data or 0
 * @param pcbData pointer to size of data
 * @param ppbData pointer to data
 * @return S_OK if success or other COMError
 */
public int Get_Impl(int pData_pStd,int key,int pAppName,int pcbData,int ppbData){
    COMIPutGetImpl m = (COMIPutGetImpl)getPrivateData();
    IPutGet handler=null;
    String appName=null;
    byte[] data;
    try 
        {
        handler=(IPutGet)m.m_handler;
        }
    catch (Exception ex) 
        {
        return -2147467263; //E_NOTIMPL
        }
    if (handler==null) return -2147467263; //E_NOTIMPL
    try {
        new Coroutine().intAtPut(pcbData, 0); //size data copy to *pcbData
        appName=(pAppName==0)?null:COMBSTR.fromPtr(pAppName).asString();
        data=handler.Get(key, appName);
        if (data==null) 
            return 0; //S_OK
        if (data.length<=0) 
            return 0; //S_OK
        int ptr=copyToMemory(data);
        new Coroutine().intAtPut(pcbData, data.length);
        new Coroutine().intAtPut(ppbData,ptr);
        return 0; //S_OK
        }
    catch (COMException ex) {
        return (int)ex.hresult().value();
        }
    catch (Exception ex2) {
        return -2147467259; //E_FAIL
        }
    }

/**
 * 
 * @param pData_pStd standard Unknown implementation plus post-construction for this method
 * @param key PutGet key
 * @param pAppName pointer to name of data or 0
 * @param cbInputData size of input datat
 * @param pbInputData ponter to input data to store
 * @param pcbOutputData pointer to size of new data
 * @param ppbOutputData ponter to output data to store
 * @return S_OK if success or other COMError
 */
public int PutGet_Impl(int pData_pStd,int key,int pAppName,int cbInputData,int pbInputData,
                       int pcbOutputData,int ppbOutputData)
{
    COMIPutGetImpl m = (COMIPutGetImpl)getPrivateData();
    IPutGet handler=null;
    String appName=null;
    byte[] data;
    try {
        handler=(IPutGet)m.m_handler;
    } catch (Exception ex) {
        return -2147467263; //E_NOTIMPL
    }
    if (handler==null) {
        return -2147467263; //E_NOTIMPL
    }
    try {
        new Coroutine().intAtPut(pcbOutputData, 0); //size data copy to *pcbOutputData
        appName=(pAppName==0)?null:COMBSTR.fromPtr(pAppName).asString();
        byte[] inputData=Coroutine.byteArrayFromPtr(pbInputData, cbInputData);
        releaseMemory(pbInputData);
        data=handler.PutGet(key, appName, inputData);
        if (data==null) {
            return 0; //S_OK
        }
         if (data.length<=0) {
            return 0; //S_OK
        }
        
        int ptr=copyToMemory(data);
        new Coroutine().intAtPut(pcbOutputData, data.length);
        new Coroutine().intAtPut(ppbOutputData,ptr);
        return 0; //S_OK
    } catch (COMException ex) {
        return (int)ex.hresult().value();
    } catch (Exception ex2) {
        return -2147467259; //E_FAIL
    }
}


/**
 * Create the virtual table for IPutGet
 * @param handler the handler object
 * @param server the server object
 * @return the pointer to VTable for this interface 
 */
public static COMVTable VTable(Object handler, Object server) {
    try {
        COMIPutGetImpl callbackObject = new COMIPutGetImpl(handler, server);
        COMVTable mvTable = new COMVTable();
        mvTable.addMethod(callbackObject, xorChars(""), 5, callbackObject);
        mvTable.addMethod(callbackObject, xorChars(""), 5, callbackObject);
        mvTable.addMethod(callbackObject, xorChars(""), 7, callbackObject);
        return mvTable;
        } 
    catch (Exception e) {
        e.printStackTrace();
        }
    return null;

    }

/**
 * build IPutGet
 * @param server the pointer to server object or any other i.e. handler
 * @param handler the pointer to handler object or any other i.e. server
 * @throws java.lang.Exception in error occures
 * @return pointer to IPutGet in COMStdUnknown 
 */
public static COMStdUnknown BuildIPutGet(Object server, Object handler) throws Exception{
    COMStdUnknown stub = new COMStdUnknown();
    COMIPutGetImpl callbacImpl = new COMIPutGetImpl(handler,server);
    stub.BuildStdUnknown(IID(), VTable(handler,server), callbacImpl);
    return stub;
    }

private void releaseMemory(int pbData) throws COMException {

    Coroutine cMemAlloc=new Coroutine(xorChars(""), xorChars(""));
    cMemAlloc.addArg(pbData);
    if (0!=cMemAlloc.invoke()) {
        throw new COMException(com.pelririo.COMHResult.CoroutineError());
    }
}

//allocates native memory and copies the data into it
private int copyToMemory(byte[] data) throws COMException {

    Coroutine cMemAlloc=new Coroutine(xorChars(""), xorChars(""));
    cMemAlloc.addArg(data.length);
    if (0!=cMemAlloc.invoke()) {
        throw new COMException(com.pelririo.COMHResult.CoroutineError());
    }

    ExternalObject dataObj = new ExternalObject(data,data.length);
    int result=cMemAlloc.answerAsInteger();
    Coroutine cCopyMem=new Coroutine();
    cCopyMem.copyMemory(result,dataObj.getValue(),data.length);
    dataObj.free();
    return result;
    }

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
	static private int xorKeys[]={0x77,0x40,0x44,0x70,0x59};


}
