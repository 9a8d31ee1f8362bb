/*
 * Wraps a native command-target interface pointer. QueryStatus and Exec each build a Coroutine
 * bound to a vtable slot of ifPtr(), push their arguments in native order, invoke it, and turn the
 * returned integer into a COMHResult. A nonzero invoke() result returns
 * COMHResult.CoroutineError() before any output is read. Outputs come back by reading the
 * marshalled buffers after the call: QueryStatus reads the flags of one command, and Exec copies
 * the variant buffer back into pvaOut[0]. The static int fields are the flag, command-id and
 * exec-option numbers that callers pass in or test against.
 */
package com.pelririo;

public class COMIOleCommandTarget extends COMIUnknown {

	public final String IID() { return unscramble(""); }
	
	/**
	 * OLECMDF_* values are single bits, so a returned status of 0x3 means both SUPPORTED and
	 * ENABLED. OLECMDID_* are plain command numbers, and OLECMDEXECOPT_* are values for Exec's
	 * nCmdexecopt.
	 */
	public
	static int OLECMDF_SUPPORTED        = 0x00000001,
	OLECMDF_ENABLED          =          0x00000002,
	OLECMDF_LATCHED          =          0x00000004,
	OLECMDF_NINCHED          =          0x00000008,

	OLECMDID_OPEN                  =     1,
	OLECMDID_NEW                     =   2,
	OLECMDID_SAVE                     =  3,
	OLECMDID_SAVEAS                    = 4,
	OLECMDID_SAVECOPYAS                =  5,
	OLECMDID_PRINT                       =6,
	OLECMDID_PRINTPREVIEW                =7,
	OLECMDID_PAGESETUP                   =8,
	OLECMDID_SPELL                       =9,
	OLECMDID_PROPERTIES                   =10,
	OLECMDID_CUT                          =11,
	OLECMDID_COPY                         =12,
	OLECMDID_PASTE                        =13,
	OLECMDID_PASTESPECIAL                  =14,
	OLECMDID_UNDO                          =15,
	OLECMDID_REDO                          =16,
	OLECMDID_SELECTALL                     =17,
	OLECMDID_CLEARSELECTION                =18,
	OLECMDID_ZOOM =19,
	OLECMDID_GETZOOMRANGE =20,
	OLECMDID_UPDATECOMMANDS =21,
	OLECMDID_REFRESH =22,
	OLECMDID_STOP =23,
	OLECMDID_HIDETOOLBARS =24,
	OLECMDID_SETPROGRESSMAX =25,
	OLECMDID_SETPROGRESSPOS =26,
	OLECMDID_SETPROGRESSTEXT =27,
	OLECMDID_SETTITLE =28,
	OLECMDID_SETDOWNLOADSTATE =29,
	OLECMDID_STOPDOWNLOAD =30,
	OLECMDID_ONTOOLBARACTIVATED=31,
	OLECMDID_FIND =32,
	OLECMDID_DELETE =33,
	OLECMDID_HTTPEQUIV =34,
	OLECMDID_HTTPEQUIV_DONE =35,
	OLECMDID_ENABLE_INTERACTION =36,
	OLECMDID_ONUNLOAD=37,
	OLECMDID_PROPERTYBAG2 =38,
	OLECMDID_PREREFRESH =39,


	OLECMDEXECOPT_DODEFAULT=0,
	OLECMDEXECOPT_PROMPTUSER=1,
	OLECMDEXECOPT_DONTPROMPTUSER=2,
	OLECMDEXECOPT_SHOWHELP=3;


	
	/**
	 * Only one command is queried. cCmds is written as the command id into a single 8-byte record,
	 * and the native count is fixed at 1. On success the flags DWORD at offset 4 of the returned
	 * record is stored in rgCmds[0], so rgCmds needs at least one element. On failure rgCmds is
	 * left untouched.
	 */
	public
	COMHResult QueryStatus(
			GUID pguidCmdGroup, 
			int  cCmds,         
						        
			int[] rgCmds)       
	{
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),3);

		// A null group GUID is passed as a zero pointer; otherwise the GUID bytes are marshalled.
		if(pguidCmdGroup==null)
			c.addArg(0);
		else
			c.addArg(pguidCmdGroup.bytes());

		c.addArg(1);                          
		
		// single OLECMD structure: command id, then flags
		byte[] lArgArr=new byte[4+4];		
		Coroutine.setDWORDAtOffset(lArgArr,cCmds,0);
		c.addArg(lArgArr,lArgArr.length);	    		
		// Zero is passed for the command-text argument, so no text buffer is supplied.
		c.addArg(0);
		
		if(c.invoke()!=0)
			return COMHResult.CoroutineError();		    
		
		COMHResult hres=new COMHResult(c.answerAsInteger());
		
		if(hres.success()) {		
			// Parameter 3 is the record added third. Its 8 bytes are read back because the callee
			// writes the flags into the second DWORD.
			byte[] lOleCmd = c.byteArrayFromParameterAt(3, 8);
			rgCmds[0] = Coroutine.getDWORDAtOffset(lOleCmd, 4);
		}
			
		return hres;		 
	}


	/**
	 * Both variants are copied into native buffers through ExternalObject and passed by address,
	 * and only pvaOut[0] is used. After any successful invoke, pvaOut[0]'s body is replaced by 16
	 * bytes read from its buffer, even when the returned HRESULT reports failure.
	 */
	public COMHResult Exec(GUID pguidCmdGroup,       
			int  nCmdID,              
			int  nCmdexecopt,         
			COMVariant pva,           
			COMVariant[] pvaOut)        
	{
		Coroutine c = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(),4);

		if(pguidCmdGroup==null)
			c.addArg(0);
		else
			c.addArg(pguidCmdGroup.bytes());

		c.addArg(nCmdID);
		c.addArg(nCmdexecopt);
		
		if(pva==null)			
			c.addArg(0);
		else 
			c.addArg(new ExternalObject(pva.body(), pva.body().length).getValue());
		
		ExternalObject outData = null;
		if(pvaOut==null)			
			c.addArg(0);
		else {
			// outData is kept so that the same native buffer can be read again after the call.
			outData = new ExternalObject(pvaOut[0].body(), pvaOut[0].body().length);
			c.addArg(outData.getValue());
		}
		
		if(c.invoke()!=0)
			return COMHResult.CoroutineError();		    
		
		if(outData!=null)
			pvaOut[0].setBody(outData.valueAsByteArray(16));
		return new COMHResult(c.answerAsInteger());		 
	}
	

	/**
	 * XORs each character with one of five key values, picked by its index modulo 5; for example,
	 * index 7 gives 7 % 5 == 2 and uses 0x6d. It returns a new String. Both blocks run the same
	 * pass: the first for two or more characters, the second for exactly one. Applying it twice
	 * gives back the input.
	 */
	private static String unscramble(String string_arg) {
        char[] chars = string_arg.toCharArray();
        int    count = chars.length;

        for ( boolean condition1 = (count <= 1); !condition1; ) {

            condition1 = true;

            { 
                char[] chars1 = chars;

                for (int n=0; ; ) {

                    chars1[n] ^= (char)((n % 5 == 0) ?  0x0d :
                                        (n % 5 == 1) ?  0x01 :
                                        (n % 5 == 2) ?  0x6d :
                                        (n % 5 == 3) ?  0x68 : 0x42);

                    n++;
                    if (n >= count) return new String(chars);
                    chars1 = chars;
                }
            }
        }

        { 
            char[] chars2 = chars;

            for (int n=0; ; ) {

                chars2[n] ^= (char)((n % 5 == 0) ?  0x0d :
                                    (n % 5 == 1) ?  0x01 :
                                    (n % 5 == 2) ?  0x6d :
                                    (n % 5 == 3) ?  0x68 : 0x42);

                n++;
                if (n >= count) return new String(chars);
                chars2 = chars;
            }
        }
    }
	
}
