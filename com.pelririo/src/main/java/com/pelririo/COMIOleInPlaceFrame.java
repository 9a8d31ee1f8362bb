/*
 * Acts as the host's in-place frame callback, which native code calls through the table that
 * VTable returns. GetWindow_Impl reads the window handle from element 0 of the Vector stored as
 * private data. Most frame services are accepted as no-ops returning 0, while the two border
 * queries are refused with a fixed failure code. SetActiveObject_Impl adds a reference to the
 * object it is given and asks that object for its window through COMIOleWindow.
 */
package com.pelririo;

import java.util.Vector;

public class COMIOleInPlaceFrame
extends JCallback {
    public static GUID IID() {
        return new GUID(decode(""));
    }

    /**
     * Private data must be a Vector whose element 0 is an Integer, otherwise the casts throw. The
     * handle is stored at windowPtr and the method returns 0.
     */
    public int GetWindow_Impl(int thisPtr, int windowPtr) {
        Vector vector = (Vector)this.getPrivateData();
        int window = (Integer)vector.elementAt(0);
        Coroutine coroutine = new Coroutine();
        coroutine.intAtPut(windowPtr, window);
        return 0;
    }

    public int ContextSensitiveHelp_Impl(int thisPtr, int enterMode) {
        return 0;
    }

    public int GetBorder_Impl(int thisPtr, int borderPtr) {
        // GetBorder_Impl and RequestBorderSpace_Impl return the same negative code, so requests
        // for border space are always refused, while SetBorderSpace_Impl still accepts.
        return -2147221087;
    }

    public int RequestBorderSpace_Impl(int thisPtr, int borderWidthsPtr) {
        return -2147221087;
    }

    public int SetBorderSpace_Impl(int thisPtr, int borderWidthsPtr) {
        return 0;
    }

    public int SetActiveObject_Impl(int thisPtr, int activeObjectPtr, int objectNamePtr) {
        int pointer = activeObjectPtr;
        // When COMHResult.b is zero, an activeObjectPtr of 0 returns early with 0 and no reference
        // is added.
        if (COMHResult.b == 0) {
            if (pointer == 0) {
                return 0;
            }
            pointer = activeObjectPtr;
        }
        // The reference is added before the pointer is wrapped. GetWindow writes into a throwaway
        // one-element array and its HRESULT is discarded, so this method returns 0 whatever that
        // call does.
        COMStdUnknown.AddRefGeneric(pointer);
        COMIOleWindow window = new COMIOleWindow();
        window.setIfPtr(activeObjectPtr);
        window.GetWindow(new int[1]);
        return 0;
    }

    public int InsertMenus_Impl(int thisPtr, int sharedMenu, int menuWidthsPtr) {
        return 0;
    }

    public int SetMenu_Impl(int thisPtr, int sharedMenu, int oleMenu, int activeObjectWindow) {
        return 0;
    }

    public int RemoveMenus_Impl(int thisPtr, int sharedMenu) {
        return 0;
    }

    public int SetStatusText_Impl(int thisPtr, int statusTextPtr) {
        return 0;
    }

    public int EnableModeless_Impl(int thisPtr, int enable) {
        return 0;
    }

    public int TranslateAccelator_Impl(int thisPtr, int msgPtr, int id) {
        return 0;
    }

    public static COMVTable VTable() {
        try {
            COMIOleInPlaceFrame frame = new COMIOleInPlaceFrame();
            COMVTable table = new COMVTable();
            // The counts match the twelve _Impl methods in declaration order: 2, 2, 2, 2, 2, 3, 3,
            // 4, 2, 2, 2, 3. Any exception is printed and null is returned.
            table.addMethod(frame, decode(""), 2);
            table.addMethod(frame, decode(""), 2);
            table.addMethod(frame, decode(""), 2);
            table.addMethod(frame, decode(""), 2);
            table.addMethod(frame, decode(""), 2);
            table.addMethod(frame, decode(""), 3);
            table.addMethod(frame, decode(""), 3);
            table.addMethod(frame, decode(""), 4);
            table.addMethod(frame, decode(""), 2);
            table.addMethod(frame, decode(""), 2);
            table.addMethod(frame, decode(""), 2);
            table.addMethod(frame, decode(""), 3);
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
                // The keys here are 122, 110, 52, 109 and 101. For example, index 9 gives 9 % 5 =
                // 4, which falls to the default case, key 101.
                switch (index % 5) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 109;
                        break;
                    default:
                        key = 101;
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
