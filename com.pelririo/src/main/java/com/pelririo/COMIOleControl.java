/*
 * Wraps a native control interface pointer and exposes one call, FreezeEvents. It forwards a
 * boolean through vtable slot 6 and returns the callee's HRESULT. A Coroutine failure is reported
 * as COMHResult.CoroutineError() rather than as an exception.
 */
package com.pelririo;

public class COMIOleControl extends COMIUnknown {

    public final String IID() { return unscramble(""); }
    
    /**
     * The callee's integer answer becomes the returned COMHResult. When invoke() is nonzero,
     * answerAsInteger() is never read.
     */
    public COMHResult FreezeEvents(boolean bFreeze) { 

        Coroutine c = 
            Coroutine.BuildCoroutineFromObjectPtr(
                ifPtr(), 
                6);                        
        
        c.addArg(bFreeze);
                
        if (c.invoke()!=0) 
            return COMHResult.CoroutineError();    		
        
        return new COMHResult(c.answerAsInteger());
    }

    /**
     * XORs each character with the key value for index % 5 and returns a new String. An empty
     * input is returned unchanged.
     */
    private static String unscramble(String string_arg) {
        char[] chars = string_arg.toCharArray();
        int    count = chars.length; if (count == 0) return string_arg;

        for ( boolean condition1 = (count <= 1);
              !condition1;
              condition1 = true ) {

            { char[] chars1 = chars;

                for (int n=0; ; ) {

                    chars1[n] ^= (char)((n % 5 == 0) ?  0x0e :
                                        (n % 5 == 1) ?  0x49 :
                                        (n % 5 == 2) ?  0x63 :
                                        (n % 5 == 3) ?  0x33 : 0x5b);

                    n++;
                    if (n >= count) return new String(chars);
                    chars1 = chars;
                }
            }
        }

        { char[] chars2 = chars;

            for (int n=0; ; ) {

                chars2[n] ^= (char)((n % 5 == 0) ?  0x0e :
                                    (n % 5 == 1) ?  0x49 :
                                    (n % 5 == 2) ?  0x63 :
                                    (n % 5 == 3) ?  0x33 : 0x5b);

                n++;
                if (n >= count) return new String(chars);
                chars2 = chars;
            }
        }
    }

}
