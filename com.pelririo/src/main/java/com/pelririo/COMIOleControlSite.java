/*
 * Serves as the host-side callback object for an OLE control site. Native callers reach the *_Impl
 * methods through the table that VTable builds, and each method receives the interface pointer as
 * thisPtr. Most methods either report success with 0 or refuse with the same fixed negative
 * HRESULT, so the host offers almost no control-site services. IID and VTable are static and both
 * get their string arguments from the private decode helper.
 */
package com.pelririo;

public class COMIOleControlSite extends JCallback {

    public static GUID IID() {
        return new GUID(decode(""));
    }

    public int OnControlInfoChanged_impl_Impl(int thisPtr) {
        return 0;
    }

    public int LockInPlaceActive_Impl(int thisPtr, int lock) {
        return 0;
    }

    /**
     * Writes 0 into the output slot at controlPtr and then returns the failure code, so the slot
     * holds 0 alongside the failed result.
     */
    public int GetExtendedControl_Impl(int thisPtr, int controlPtr) {
        Coroutine coroutine = new Coroutine();
        coroutine.intAtPut(controlPtr, 0);
        return -2147467263;
    }

    public int TransformCoords_Impl(int thisPtr, int himetricPtr, int containerPtr, int flags) {
        return -2147467263;
    }

    public int TranslateAccelerator_Impl(int thisPtr, int msgPtr, int modifiers) {
        return -2147467263;
    }

    public int OnFocus_Impl(int thisPtr, int gotFocus) {
        return 0;
    }

    public int ShowPropertyFrame_Impl(int thisPtr) {
        return -2147467263;
    }

    public static COMVTable VTable() {
        try {
            COMIOleControlSite site = new COMIOleControlSite();
            COMVTable table = new COMVTable();
            // The order of the addMethod calls fixes each entry's position. The third argument
            // equals the parameter count, thisPtr included, of the _Impl methods in declaration
            // order: 1, 2, 2, 4, 3, 2, 1. Any exception while building the table is printed and
            // yields null, so callers must check for null.
            table.addMethod(site, decode(""), 1);
            table.addMethod(site, decode(""), 2);
            table.addMethod(site, decode(""), 2);
            table.addMethod(site, decode(""), 4);
            table.addMethod(site, decode(""), 3);
            table.addMethod(site, decode(""), 2);
            table.addMethod(site, decode(""), 1);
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
        // Empty input returns at once, because index 0 is not below length 0. A single character
        // skips the first end check and is processed straight away. Longer input tests index
        // against length before each character.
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
                // The key is chosen by index modulo 5: for example, index 6 gives 6 % 5 = 1, which
                // selects key 79. XOR with the same key twice restores the character, so the
                // method is its own inverse.
                switch (index % 5) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 101;
                        break;
                }
                target[position] = (char) (c ^ key);
                index++;
                // After each character, checkEnd is set back to 1 so the outer loop compares index
                // with length before the next one. A three-character input therefore runs three
                // passes and returns when index reaches 3.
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
