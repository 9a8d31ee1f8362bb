/*
 * A Java-side command target that declines every request. Both methods return
 * OLECMDERR_E_NOTSUPPORTED without touching their pointer arguments. VTable() exposes them to
 * native code as two entries with 5 and 6 native parameters, the same as the Java methods' int
 * parameter counts.
 */
package com.pelririo;

public class COMIOleCommandTargetImpl extends JCallback {

	public static GUID IID(){
        
        return new GUID(                
            unscramble(""));
    }
	
	/**
	 * Ignores every argument, including the native prgCmds array, so the caller's flag words keep
	 * their values.
	 */
	public int QueryStatus_Impl(int pguidCmdGroup, int  cCmds, int prgCmds, int pCmdText, int Ifc){
		return OLECMDERR_E_NOTSUPPORTED;
	}
	                        
      /**
       * 0x80040100 is above Integer.MAX_VALUE, so the int literal holds -2147221248, the same
       * 32-bit pattern returned to native code.
       */
      static int  OLECMDERR_E_NOTSUPPORTED   = 0x80040100;
      
	    public int Exec_Impl(int pguidCmdGroup, int nCmdID, int nCmdexecopt, int  pva, 
	    		int pvaOut,  int Ifc)
	    {
		  return OLECMDERR_E_NOTSUPPORTED;  		  
	    }

	    
	    
	 /**
	  * Prints the stack trace and returns null if building the table throws.
	  */
	 public static COMVTable VTable() {
	        try {
	            COMIOleCommandTargetImpl emu = new COMIOleCommandTargetImpl();
	            COMVTable table = new COMVTable();
	            
	            // the last argument is the number of native parameters
	            table.addMethod(emu, unscramble(""), 5);
	            
	            table.addMethod(emu, 
                    unscramble(""), 
                    6);
	                
	            
	            return table;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return null;
	 }
	 
	 
	 /**
	  * Uses a positional XOR with five key values chosen by index % 5. An empty input is returned
	  * as is.
	  */
	 private static String unscramble(String string_arg) {
	        char[] chars = string_arg.toCharArray();
	        int    count = chars.length; if (count == 0) return string_arg;

	        for ( boolean condition1 = (count <= 1); !condition1; ) {

	            condition1 = true;

	            { 
	                char[] chars1 = chars;

	                for (int n=0; ; ) {

	                    chars1[n] ^= (char)((n % 5 == 0) ?  0x57 :
	                                        (n % 5 == 1) ?  0x1a :
	                                        (n % 5 == 2) ?  0x5c :
	                                        (n % 5 == 3) ?  0x20 : 0x7c);

	                    n++;
	                    if (n >= count) return new String(chars);
	                    chars1 = chars;
	                }
	            }
	        }

	        { 
	            char[] chars2 = chars;

	            for (int n=0; ; ) {

	                chars2[n] ^= (char)((n % 5 == 0) ?  0x57 :
	                                    (n % 5 == 1) ?  0x1a :
	                                    (n % 5 == 2) ?  0x5c :
	                                    (n % 5 == 3) ?  0x20 : 0x7c);

	                n++;
	                if (n >= count) return new String(chars);
	                chars2 = chars;
	            }
	        }
	    }
	

}
