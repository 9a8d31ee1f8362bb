/*
 * Defines a Java callback object for property-change notifications whose two handler methods both
 * return 0, plus a static IID built from a decoded string. VTable() registers two methods on one
 * fresh instance, passing 2 to each addMethod call.
 */
package com.pelririo;

public class COMIPropertyNotifySink extends JCallback {
public static GUID IID() {
    return new GUID(xorChars(""));
    }

public COMIPropertyNotifySink() {};

/**
 * Returns 0 without using dispID or flags; OnRequestEdit_Impl does the same.
 */
public int OnChanged_Impl(int dispID,int flags){
    // add your own code here
    return 0;
    }

public int OnRequestEdit_Impl(int dispID,int flags){
    // add your own code here
    return 0;
    }

public static COMVTable VTable() {
	try {
		COMIPropertyNotifySink callbackObject = new COMIPropertyNotifySink();
		COMVTable mvTable = new COMVTable();
		mvTable.addMethod(callbackObject,xorChars(""),2);
		mvTable.addMethod(callbackObject,xorChars(""),2);
		return mvTable;
	}
	catch (Exception e) {
		e.printStackTrace();
		// Any exception while building the table is printed and null is returned, so callers must
		// check for null.
		return null;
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

static private int xorKeys[]={0x68,0x73,0x20,7,0x4c};

}
