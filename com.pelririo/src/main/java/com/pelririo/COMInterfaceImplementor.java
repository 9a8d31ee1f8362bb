/*
 * Holds the state of one Java object that implements a COM interface: a sequential object id, an
 * apartment, an interface pointer, a server object and a print stream, each with a setter and a
 * getter. The interface id is read by reflection from a public static field of the runtime class,
 * and toString and finalize report the pointer, id and apartment.
 */
package com.pelririo;

import java.io.PrintStream;

public class COMInterfaceImplementor {
	
	
	public COMInterfaceImplementor() {
		// Ids come from a static counter, so the first object built gets 0, the next 1, and so on.
		objectId = LastId++;
		apartment = null;
	}
	
	public void setApartment(Apartment apt) {
		this.apartment = apt;
	}
	
	public Apartment getApartment() {
		return this.apartment;
	}
	
	public void setCOMServer(Object obj) {
		this.comServer = obj;
	}
	
	public Object getCOMServer() {
		return this.comServer;
	}
	
	public void setCOMServerPrintStream(java.io.PrintStream ps) {
		this.comServerPrintStream = ps; 
	}
	
	public java.io.PrintStream getCOMServerPrintStream() {
		return this.comServerPrintStream;
	}
	
	public GUID getInterfaceId() {
		GUID result = null;
		try {
			// getField also searches superclasses for a public field; any failure, such as a
			// missing field, a wrong type or a non-static field, is caught and null is returned.
			result = (GUID)this.getClass().getField(decode("")).get(null);
		}
		catch (Exception e) {
		}
		return result;
	}
	
	public int getObjectId() {
		return objectId;
	}
	
	public void setIfPtr(int value) {
		ifPtr = value;
	}
	
	public int getIfPtr() {
		return ifPtr;
	}
	
	public String toString() {
		// The pointer is shown in hexadecimal, so 255 prints as ff.
		return super.toString() + decode("") + Integer.toString(ifPtr,16) +
			decode("") + objectId + decode("") + 
			apartment;
	}

	protected void finalize() throws Throwable {
		COMServer.OutputDebugString(decode("") + toString());
	}
	
	
	private PrintStream comServerPrintStream = null;
	private Object comServer = null;
	private int ifPtr = 0;
	private int objectId;
	private Apartment apartment;	
	static int LastId = 0;

	/**
	 * XOR-decodes an encoded string literal.
	 */
	private static String decode(String s) { char[] chars = s.toCharArray(); int length = chars.length;
	for(int j=0;j<length;j++){ int l=chars[j];
	// Each character is XORed with one of five keys picked by its position modulo 5, so running
	// the method twice gives back the input.
	switch(j % 5){ case 1: l^= 57;	break;
	case 0: l^= 98;	break;
	case 2: l^= 44;	break;
	case 3: l^= 38;	break;
	default: l^= 102;} chars[j]=(char)l; }
	return new String(chars);
	}

		
}
