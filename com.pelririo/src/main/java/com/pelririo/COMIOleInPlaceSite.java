/*
 * Implements the host's in-place site callback, which native controls call through the VTable
 * table. GetWindow_Impl and GetWindowContext_Impl share the private-data Vector: element 0 is the
 * window handle, element 1 a fallback Rectangle, and element 2 an AXContainer whose real bounds
 * take precedence. GetWindowContext_Impl hands back the frame interface obtained through
 * QueryInterface, the position and clip rectangles, and a frame-info block.
 * OnInPlaceActivateEx_Impl tells the caller whether to skip redrawing, based on the windowless
 * flag.
 */
package com.pelririo;

import java.awt.Rectangle;
import java.util.Vector;

public class COMIOleInPlaceSite
extends JCallback {
    /**
     * This is the bit tested in OnInPlaceActivateEx_Impl's flags. Because it is a non-final public
     * static, changing it changes that test for every instance.
     */
    public static int ACTIVATE_WINDOWLESS = 1;

    public static GUID IID() {
        return new GUID(decode(""));
    }

    public static GUID IID2() {
        return new GUID(decode(""));
    }

    public int GetWindow_Impl(int thisPtr, int windowPtr) {
        Vector vector = (Vector)this.getPrivateData();
        int window = (Integer)vector.elementAt(0);
        Coroutine coroutine = new Coroutine();
        coroutine.intAtPut(windowPtr, window);
        return 0;
    }

    public int ContextSensitiveHelp_Impl(int thisPtr, int enterMode) {
        // Unlike the frame's version, this method refuses with a failure code.
        return -2147467263;
    }

    public int CanInPlaceActivate_Impl(int thisPtr) {
        return 0;
    }

    public int OnInPlaceActivate(int thisPtr) {
        return 0;
    }

    public int OnUIActivate(int thisPtr) {
        return 0;
    }

    public int GetWindowContext_Impl(int thisPtr, int framePtr, int uiWindowPtr, int posRectPtr, int clipRectPtr, int frameInfoPtr) {
        COMStdUnknown unknown = (COMStdUnknown)this.getThis();
        int[] frame = new int[1];
        // The frame pointer comes from QueryInterface on the object returned by getThis(), so that
        // object must be a COMStdUnknown. The returned HRESULT is ignored and frame[0] is written
        // as it is.
        unknown.QueryInterface(COMIOleInPlaceFrame.IID(), frame);
        Coroutine coroutine = new Coroutine();
        coroutine.intAtPut(framePtr, frame[0]);
        coroutine = new Coroutine();
        // No separate UI window is offered, so 0 is written to uiWindowPtr.
        coroutine.intAtPut(uiWindowPtr, 0);
        Vector vector = (Vector)this.getPrivateData();
        int window = (Integer)vector.elementAt(0);
        Rectangle rectangle = (Rectangle)vector.elementAt(1);
        try {
            // Any exception here, such as a missing element 2 or an element of the wrong type,
            // leaves the element-1 rectangle in use.
            rectangle = ((AXContainer)vector.elementAt(2)).getRealBounds();
        }
        catch (Exception exception) {
            // keep the stored bounds when the container cannot supply real ones
        }
        coroutine = new Coroutine();
        // The position rectangle is written as four ints at offsets 0, 4, 8 and 12: left, top,
        // right, bottom. Bounds of (10, 20, 100, 50) give 10, 20, 110, 70.
        coroutine.intAtPut(posRectPtr + 0, rectangle.x);
        coroutine = new Coroutine();
        coroutine.intAtPut(posRectPtr + 4, rectangle.y);
        coroutine = new Coroutine();
        coroutine.intAtPut(posRectPtr + 8, rectangle.width + rectangle.x);
        coroutine = new Coroutine();
        coroutine.intAtPut(posRectPtr + 12, rectangle.height + rectangle.y);
        coroutine = new Coroutine();
        // The clip rectangle is fixed at 0, 0, 32767, 32767 whatever the container's size.
        coroutine.intAtPut(clipRectPtr + 0, 0);
        coroutine = new Coroutine();
        coroutine.intAtPut(clipRectPtr + 4, 0);
        coroutine = new Coroutine();
        coroutine.intAtPut(clipRectPtr + 8, 32767);
        coroutine = new Coroutine();
        coroutine.intAtPut(clipRectPtr + 12, 32767);
        int result = frameInfoPtr;
        // When COMHResult.b is zero, a nonzero frameInfoPtr receives the block and the method
        // returns 0. If frameInfoPtr is zero, the block is not written.
        if (COMHResult.b == 0) {
            if (result != 0) {
                // 20-byte frame info: size, MDI flag, frame window, accelerator table, accelerator count
                byte[] frameInfo = new byte[20];
                // setDWORDAtOffset takes the value before the offset, so here 20 goes to offset 0
                // and the window handle to offset 8.
                Coroutine.setDWORDAtOffset(frameInfo, 20, 0);
                Coroutine.setDWORDAtOffset(frameInfo, 0, 4);
                Coroutine.setDWORDAtOffset(frameInfo, window, 8);
                Coroutine.setDWORDAtOffset(frameInfo, 0, 12);
                Coroutine.setDWORDAtOffset(frameInfo, 0, 16);
                // The block is built in Java and copied to frameInfoPtr with a single 20-byte
                // copyMemory call.
                ExternalObject externalObject = new ExternalObject(frameInfo, frameInfo.length);
                coroutine = new Coroutine();
                coroutine.copyMemory(frameInfoPtr, externalObject.getValue(), frameInfo.length);
            }
            result = 0;
        }
        return result;
    }

    public int Scroll_Impl(int thisPtr, int scrollX, int scrollY) {
        return 0;
    }

    public int OnUIDeactivate_Impl(int thisPtr, int undoable) {
        return 0;
    }

    public int OnInPlaceDeactivate_Impl(int thisPtr) {
        return 0;
    }

    public int DiscardUndoState_Impl(int thisPtr) {
        return 0;
    }

    public int DeactivateAndUndo_Impl(int thisPtr) {
        return 0;
    }

    public int OnPosRecChange_Impl(int thisPtr, int posRectPtr) {
        return 0;
    }

    public int OnInPlaceActivateEx_Impl(int thisPtr, int noRedrawPtr, int flags) {
        int guard = COMHResult.b;
        int noRedraw = 0;
        // For example, flags of 1 leave noRedraw at 0, while flags of 0 set it to 1. So noRedraw
        // is 1 only for windowed activation.
        int value = flags & ACTIVATE_WINDOWLESS;
        if (guard == 0) {
            if (value == 0) {
                noRedraw = 1;
            }
            value = noRedrawPtr;
        }
        if (guard == 0) {
            // The value is written only when noRedrawPtr is nonzero, and with COMHResult.b at zero
            // the method then returns 0.
            if (value != 0) {
                Coroutine coroutine = new Coroutine();
                coroutine.intAtPut(noRedrawPtr, noRedraw);
            }
            value = 0;
        }
        return value;
    }

    public int OnInPlaceDeactivateEx_Impl(int thisPtr, int noRedraw) {
        return 0;
    }

    public int RequestUIActivate_Impl(int thisPtr) {
        return 0;
    }

    public static COMVTable VTable() {
        try {
            COMIOleInPlaceSite site = new COMIOleInPlaceSite();
            COMVTable table = new COMVTable();
            // The fifteen counts match the callback methods in declaration order: 2, 2, 1, 1, 1,
            // 6, 3, 2, 1, 1, 1, 2, 3, 2, 1. Any exception is printed and null is returned.
            table.addMethod(site, decode(""), 2);
            table.addMethod(site, decode(""), 2);
            table.addMethod(site, decode(""), 1);
            table.addMethod(site, decode(""), 1);
            table.addMethod(site, decode(""), 1);
            table.addMethod(site, decode(""), 6);
            table.addMethod(site, decode(""), 3);
            table.addMethod(site, decode(""), 2);
            table.addMethod(site, decode(""), 1);
            table.addMethod(site, decode(""), 1);
            table.addMethod(site, decode(""), 1);
            table.addMethod(site, decode(""), 2);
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
                // The keys here are 12, 109, 109, 107 and 90, so positions 1 and 2 share key 109.
                // For example, index 7 gives 7 % 5 = 2, which also uses key 109.
                switch (index % 5) {
                    case 0:
                        key = 12;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 107;
                        break;
                    default:
                        key = 90;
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
