/*
 * Asks a native object for several interfaces in one call. The IIDs are laid out as native 12-byte
 * records and passed with their count through vtable slot 3. The interface pointers that succeeded
 * are copied back into rgiidresults by position. A Coroutine failure or an overall E_NOINTERFACE
 * returns early without reading the records.
 */
package com.pelririo;

public class COMIMultiQI extends COMIUnknown  {

	public final String IID() { return unscramble(""); }
	

	/**
	 * Returns E_UNEXPECTED if either array is null or their lengths differ. Each eIIDs entry holds
	 * a native copy of one IID, whose address goes into the record. Entries with a nonzero
	 * per-record HRESULT get 0, so a partly successful call still fills in the matches.
	 */
	public final COMHResult QueryMultipleInterfaces(GUID iids[], int rgiidresults[]) {
		
		if (iids==null||rgiidresults==null||iids.length!=rgiidresults.length) return new COMHResult(COMHResult.E_UNEXPECTED);
		
		// one 12-byte MULTI_QI entry per IID: IID pointer, interface pointer, HRESULT
		byte[] QI = new byte [12*iids.length];
		
		ExternalObject[] eIIDs = new ExternalObject[iids.length];
		
		for (int i=0; i < iids.length; i++) {
			eIIDs[i]  = new ExternalObject(iids[i].bytes(), iids[i].bytes().length);
			Coroutine.setDWORDAtOffset(QI, eIIDs[i].getValue(), 12*i);
			Coroutine.setDWORDAtOffset(QI, 0, 12*i+4);
			Coroutine.setDWORDAtOffset(QI, 0, 12*i+8);
		}
		
		

		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),3);
		c.addArg(iids.length);
		c.addArg(QI);
		int dres = c.invoke();
		
		if (dres!=0) return new COMHResult(COMHResult.E_COROUTINEERROR);
		// The native answer is read as the HRESULT. The next step turns a negative int such as -1
		// into 4294967295 so it can be compared with the long E_NOINTERFACE.
		dres = c.answerAsInteger();
		// HRESULT taken as an unsigned value
   		long hres = (dres<0)?((long)dres+4294967296L):(long)dres;
   		// E_NOINTERFACE: no interface was obtained, nothing to read back
   		if (hres==COMHResult.E_NOINTERFACE) {
   			return new COMHResult(hres);
   		} else {
   			
   			// Parameter 2 is the QI buffer. The whole array is read back to get the pointer and
   			// HRESULT each record now holds.
   			QI = c.byteArrayFromParameterAt(2, 12*iids.length);
   		}
		
		for (int i=0; i<iids.length; i++) {
			int resultMi = Coroutine.getDWORDAtOffset(QI, i*12+8);
			if (resultMi==0) {
				rgiidresults[i] = Coroutine.getDWORDAtOffset(QI, i*12+4);
			} else {
				rgiidresults[i] = 0;
			}
		}
		
		return new COMHResult(hres);
	}

	
	

	/**
	 * Uses the same positional XOR with its own five key values, and returns an empty input
	 * unchanged.
	 */
	private static String unscramble(String string_arg) {
		char[] chars = string_arg.toCharArray();
		int    count = chars.length; if (count == 0) return string_arg;

		for ( boolean condition1 = (count <= 1);
		     !condition1;
		      condition1 = true ) {

			char[] chars1 = chars;

			for (int n=0; ; ) {

				chars1[n] ^= ((n % 5 == 0) ?  0x66 :
							  (n % 5 == 1) ?  0x3a :
							  (n % 5 == 2) ?  0x50 :
							  (n % 5 == 3) ?  0x7e : 0x44);

				n++;
				if (n >= count) return new String(chars);
				chars1 = chars;
			}
		}

		{ 
			char[] chars2 = chars;

			for (int n=0; ; ) {

				chars2[n] ^= ((n % 5 == 0) ?  0x66 :
							  (n % 5 == 1) ?  0x3a :
							  (n % 5 == 2) ?  0x50 :
							  (n % 5 == 3) ?  0x7e : 0x44);

				n++;
				if (n >= count) return new String(chars);
				chars2 = chars;
			}
		}
	}

}
