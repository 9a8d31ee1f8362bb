/*
 * Java-side container callbacks that native code reaches through the table built by VTable():
 * three entries with 5, 3 and 2 native parameters. Parsing display names and enumerating objects
 * answer E_NOTIMPL, and locking always succeeds without keeping any lock state.
 * COMIOleClientSite.GetContainer_Impl queries for this interface by IID().
 */
package com.pelririo;

public class COMIOleContainerImpl extends JCallback {

	public static GUID IID(){
        
        return new GUID(                
            unscramble(""));
    }
	
	/**
	 * Neither out address (pchEaten, ppmkOut) is written, so the caller's values stay as they
	 * were.
	 */
	public int ParseDisplayName_Impl(int pbc, int pmb,int pszDisplayName, int pchEaten,int  ppmkOut) {
		// E_NOTIMPL
		return -2147467263;
	}
	
	/**
	 * The enumerator out address ppenum is left unwritten.
	 */
	public int EnumObjects_Impl(int grfFlags, int ppenum, int Ifc) {
		// E_NOTIMPL
		return -2147467263;
	}
	
	/**
	 * Returns 0 for both lock and unlock. fLock is ignored and no count is kept, so repeated calls
	 * behave the same.
	 */
	public int LockContainer_Impl(int fLock, int Ifc) {
		return 0;
	}

    
    /**
     * If construction throws, prints the trace and returns null.
     */
    public static COMVTable VTable() {
        try {
        	COMIOleContainerImpl emu = new COMIOleContainerImpl();
        	
        	COMVTable table = new COMVTable();
            
            // the last argument is the number of native parameters
            table.addMethod(emu, 
                    unscramble(""), 
                    5);
            
            table.addMethod(emu, 
                    unscramble(""), 
                    3);
            
            table.addMethod(emu, 
                    unscramble(""), 
                    2);
            
            return table;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Positional XOR with five key values chosen by index % 5, applied once per character. An
     * empty input is returned unchanged.
     */
    private static String unscramble(String string_arg) {
        char[] chars = string_arg.toCharArray();
        int    count = chars.length; if (count == 0) return string_arg;

        for ( boolean condition1 = (count <= 1);
              !condition1;
              condition1 = true ) {

            { char[] chars1 = chars;

                for (int n=0; ; ) {

                    chars1[n] ^= (char)((n % 5 == 0) ?  0x7d :
                                        (n % 5 == 1) ?  0x74 :
                                        (n % 5 == 2) ?  0x77 :
                                        (n % 5 == 3) ?  0x5e : 0x7c);

                    n++;
                    if (n >= count) return new String(chars);
                    chars1 = chars;
                }
            }
        }

        { char[] chars2 = chars;

            for (int n=0; ; ) {

                chars2[n] ^= (char)((n % 5 == 0) ?  0x7d :
                                    (n % 5 == 1) ?  0x74 :
                                    (n % 5 == 2) ?  0x77 :
                                    (n % 5 == 3) ?  0x5e : 0x7c);

                n++;
                if (n >= count) return new String(chars);
                chars2 = chars;
            }
        }
    }

}
