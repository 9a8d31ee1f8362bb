/*
 * Implements one callback method, which finds the wrapper class registered for the private data's
 * class through its COM server, calls a static no-argument method on it reflectively, and writes
 * the resulting int to the ppClassInfo address. VTable() registers that single method on a fresh
 * instance.
 */
package com.pelririo;

public class COMIProvideClassInfoImpl extends JCallback{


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
	static private int xorKeys[]={0x25,0x35,0x62,0x77,0x0d};


	public static GUID IID() {
        return new GUID(xorChars(""));
        }


public int GetClassInfo_Impl(int pStd,int ppClassInfo){
        try {
            Object c = getPrivateData();
            // Private data must be a COMInterfaceImplementor whose getCOMServer() yields a
            // COMServer; otherwise the cast throws and control goes to the catch.
            Class <?>wc = ((COMServer)((COMInterfaceImplementor)c).getCOMServer()).GetWrapperClass(c.getClass());
            java.lang.reflect.Method m = wc.getDeclaredMethod(xorChars(""),new Class<?>[]{});
            // Invoked with a null receiver, so the method must be static; a null or non-Integer
            // result also reaches the catch.
            int clsid = (Integer)m.invoke(null);
            Coroutine cr = new Coroutine();
            cr.intAtPut(ppClassInfo, clsid);
            return 0; //S_OK
        } catch (Exception ex) {
            COMServer.OutputDebugString(ex);
            // Any failure, reflective or cast, is logged and answered with the E_NOTIMPL code.
            return -2147467263; //E_NOTIMPL
            }

    }

public static COMVTable VTable() {
        try {
            COMIProvideClassInfoImpl callbackObject = new COMIProvideClassInfoImpl();
            COMVTable mvTable = new COMVTable();
            mvTable.addMethod(callbackObject,xorChars(""),2);

            return mvTable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
