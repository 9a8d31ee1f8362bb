/*
 * Java-side client-site callbacks. VTable() registers six entries on a fresh instance, in order,
 * each with its native parameter count. Native code calls the *_Impl methods, which return raw
 * HRESULT ints. Most of them report not-implemented or success without doing any work.
 * GetContainer_Impl hands out another interface: it queries getThis() for the container IID and
 * writes the resulting pointer to the caller's out address. An exception inside any method becomes
 * -2146959355 instead of propagating into native code.
 */
package com.pelririo;

public class COMIOleClientSite extends JCallback {

	/**
	 * Builds a new GUID on every call from the unscrambled text.
	 */
	public static GUID IID(){
        
        return new GUID(                
            unscramble(""));
    }
	
	/**
	 * Always yields E_NOTIMPL as an int. The out-moniker address ppmk is never written.
	 */
	public int GetMoniker_Impl(int dwAssign, int dwWhichMoniker,int ppmk, int Ifc){
		COMHResult hres = new COMHResult();
		try {
			
			// E_NOTIMPL
			hres = new COMHResult(COMHResult.E_NOTIMPL);
			
		} catch (Exception e){
			return -2146959355;
		}
		return (int)hres.value();	
	}
	
	/**
	 * SaveObject_Impl calls this public method, so a subclass can return a different result here.
	 */
	public COMHResult SaveObject(){
		// E_NOTIMPL
		return  new COMHResult(COMHResult.E_NOTIMPL);
	}
	
	public int SaveObject_Impl( int Ifc){
		COMHResult hres = new COMHResult();
		
		try {
			hres = SaveObject();
		} catch (Exception e) {
			return -2146959355;
		}
		
		return (int)hres.value();	
	}
	
	/**
	 * Ignores p1 and reports success (0).
	 */
	public int ShowObject_Impl(int p1){
		COMHResult hres = new COMHResult();
		try {
			hres = new COMHResult(0L);
		} catch (Exception e) {
			return -2146959355;
		}
		return (int)hres.value();
	}
	
	
	/**
	 * On success, writes the container pointer to the native address ppContainer and returns 0. If
	 * the query leaves parr[0] zero, it writes 0 there and returns -2146959355, so the caller
	 * never keeps an old pointer.
	 */
	public int GetContainer_Impl(int Ifc, int ppContainer){            
		
        COMHResult hres = new COMHResult();                                          
                                           
        try {                                                
            // If getThis() is not a COMStdUnknown, the cast throws and the catch returns the
            // failure code.
            COMStdUnknown localunk = (COMStdUnknown)getThis();                                         
            int[] parr = new int[1];        
            localunk.QueryInterface(
                COMIOleContainerImpl.IID(),
                parr);
            if (parr[0]!=0) {
            	new Coroutine().intAtPut(ppContainer,parr[0]);
            	hres = new COMHResult(0L);
            } else {
            	new Coroutine().intAtPut(ppContainer,0);
            	return  -2146959355;
            }
        } catch (Exception e) {            
        	return -2146959355;
        }                                                                            
        return (int)hres.value();
	}
	 
    
	
	public int RequestNewObjectLayout_Impl(int p1) {
		COMHResult hres = new COMHResult();
		try {
			// E_NOTIMPL
			hres =  new COMHResult(COMHResult.E_NOTIMPL);
		} catch (Exception e){
			return -2146959355;
		}
		return (int)hres.value();	
	}
	
	



	/**
	 * Ignores fShow and returns 0 in every case.
	 */
	public int OnShowWindow_Impl(int fShow, int Ifc){
		COMHResult hres = new COMHResult();
		try {
			hres = new COMHResult(0L);
			
		} catch (Exception e){
			return -2146959355;
		}
		return (int)hres.value();	
	}
	
	 /**
	  * If building the table throws, prints the stack trace and returns null, so callers must
	  * handle a null table.
	  */
	 public static COMVTable VTable() {
        try {
            COMIOleClientSite emu   = new COMIOleClientSite();
            COMVTable table = new COMVTable();
            
            // the last argument is the number of native parameters
            table.addMethod(emu, 
            		unscramble(""), 
                    1);
            
            table.addMethod(emu,
            		unscramble(""), 
                    4);
            
            table.addMethod(emu,
            		unscramble(""), 
            		2);
            
          table.addMethod(emu,
        		  unscramble(""), 
            		  1);
          
          table.addMethod(emu,
        		  unscramble(""), 
              		  2);
          
          table.addMethod(emu,
        		  unscramble(""), 
              		  1);
            
            return table;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }	
	
	
	/**
	 * XORs each character with a key value picked by index % 5, and returns an empty input
	 * unchanged.
	 */
	private static String unscramble(String string_arg) {
		char[] chars = string_arg.toCharArray();
		int    count = chars.length; if (count == 0) return string_arg;

		for ( boolean condition1 = (count <= 1); !condition1; ) {

			condition1 = true;

			{ 
				char[] chars1 = chars;

				for (int n=0; ; ) {

					chars1[n] ^= (char)((n % 5 == 0) ?  0x5a :
										(n % 5 == 1) ?  0x7d :
										(n % 5 == 2) ?  0x03 :
										(n % 5 == 3) ?  0x67 : 0x68);

					n++;
					if (n >= count) return new String(chars);
					chars1 = chars;
				}
			}
		}

		{ 
			char[] chars2 = chars;

			for (int n=0; ; ) {

				chars2[n] ^= (char)((n % 5 == 0) ?  0x5a :
									(n % 5 == 1) ?  0x7d :
									(n % 5 == 2) ?  0x03 :
									(n % 5 == 3) ?  0x67 : 0x68);

				n++;
				if (n >= count) return new String(chars);
				chars2 = chars;
			}
		}
	}

}
