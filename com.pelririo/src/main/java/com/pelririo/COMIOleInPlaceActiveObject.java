/*
 * Wraps an existing in-place active object pointer so that Java code can call into it, the reverse
 * direction from the callback classes. TranslateAccelerator builds a call on the object's vtable
 * from ifPtr(), passes the message pointer, and converts the outcome into a COMHResult.
 */
package com.pelririo;

public class COMIOleInPlaceActiveObject
extends COMIOleWindow {
    /**
     * Returns the identifier as a plain String, whereas the callback classes wrap theirs in a GUID
     * object.
     */
    public final String IID() {
        return decode("");
    }

    public COMHResult TranslateAccelerator(int msgPtr) {
        // Slot 5 is the entry after the three IUnknown and two IOleWindow entries in the standard
        // COM layout for this interface.
        Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 5);
        coroutine.addArg(msgPtr);
        // A nonzero invoke status means the call itself failed. That case is reported as
        // CoroutineError instead of the object's own HRESULT.
        if (coroutine.invoke() != 0) {
            return COMHResult.CoroutineError();
        }
        return new COMHResult(coroutine.answerAsInteger());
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
                // The keys here are 23, 88, 105, 18 and 49. For example, index 8 gives 8 % 5 = 3,
                // which selects key 18.
                switch (index % 5) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 88;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 49;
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
