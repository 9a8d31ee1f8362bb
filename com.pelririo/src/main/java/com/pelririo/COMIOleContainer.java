/*
 * Client wrapper for a container interface pointer. Beyond IID(), which decodes the id text with a
 * private positional XOR, it declares no methods of its own.
 */
package com.pelririo;

public class COMIOleContainer extends COMIUnknown {

    /**
     * Not final, unlike COMIOleControl's IID(), so a subclass may override it.
     */
    public String IID() { return unscramble(""); }

    /**
     * XORs each character with the key value for index % 5, and returns an empty input unchanged.
     * The first block handles two or more characters and the second a single one.
     */
    private static String unscramble(String string_arg) {
        char[] chars = string_arg.toCharArray();
        int    count = chars.length; if (count == 0) return string_arg;

        for ( boolean condition1 = (count <= 1);
              !condition1;
              condition1 = true ) {

            { char[] chars1 = chars;

                for (int n=0; ; ) {

                    chars1[n] ^= (char)((n % 5 == 0) ?  0x68 :
                                        (n % 5 == 1) ?  0x16 :
                                        (n % 5 == 2) ?  0x5b :
                                        (n % 5 == 3) ?  0x52 : 0x5e);

                    n++;
                    if (n >= count) return new String(chars);
                    chars1 = chars;
                }
            }
        }

        { char[] chars2 = chars;

            for (int n=0; ; ) {

                chars2[n] ^= (char)((n % 5 == 0) ?  0x68 :
                                    (n % 5 == 1) ?  0x16 :
                                    (n % 5 == 2) ?  0x5b :
                                    (n % 5 == 3) ?  0x52 : 0x5e);

                n++;
                if (n >= count) return new String(chars);
                chars2 = chars;
            }
        }
    }

}
