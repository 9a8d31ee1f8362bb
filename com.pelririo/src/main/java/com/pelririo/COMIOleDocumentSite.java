/*
 * Provides the host's document-site callback, whose single method accepts activation requests by
 * returning success. VTable exposes that method to native callers as one two-argument entry, and
 * IID supplies the interface GUID. Both static methods take their string arguments from decode.
 */
package com.pelririo;

public class COMIOleDocumentSite
extends JCallback {
    public static GUID IID() {
        return new GUID(decode(""));
    }

    public int ActivateMe_Impl(int thisPtr, int viewPtr) {
        // COMHResult wraps 0 and value() unwraps it, so the result is always 0 (success) and
        // viewPtr is ignored. The cast from long to int loses nothing for this value.
        return (int)new COMHResult(0L).value();
    }

    public static COMVTable VTable() {
        try {
            COMIOleDocumentSite site = new COMIOleDocumentSite();
            COMVTable table = new COMVTable();
            // The count of 2 matches ActivateMe_Impl's parameters, thisPtr and viewPtr. On any
            // exception the stack trace is printed and null is returned, so callers must check for
            // null.
            table.addMethod(site, decode(""), 2);
            return table;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // XOR-decodes a string with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkEnd;
        if (length == 1) {
            checkEnd = 0;
        } else {
            checkEnd = 1;
        }
        while (true) {
            if (checkEnd != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                checkEnd = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char c = target[position];
                int key;
                // Works the same way as the other site classes but with the keys 115, 83, 8, 69
                // and 9. For example, index 7 gives 7 % 5 = 2, which selects key 8.
                switch (index % 5) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 83;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 69;
                        break;
                    default:
                        key = 9;
                        break;
                }
                target[position] = (char) (c ^ key);
                index++;
                if (length != 0) {
                    checkEnd = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }
}
