/*
 * Wraps an in-place object pointer so that Java code can drive it. Each call builds a Coroutine on
 * one of the object's vtable slots, adds any arguments, invokes it, and maps a failed invocation
 * to CoroutineError; otherwise it wraps the returned HRESULT. SetObjectRects converts AWT
 * rectangles into the four-int left, top, right, bottom form.
 */
package com.pelririo;

import java.awt.Rectangle;

public class COMIOleInPlaceObject
extends COMIOleWindow {
    public final String IID() {
        return decode("");
    }

    public COMHResult InPlaceDeactivate() {
        // Slots 5, 6 and 7 follow the IUnknown and IOleWindow entries, in the order
        // InPlaceDeactivate, UIDeactivate, SetObjectRects.
        Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 5);
        if (coroutine.invoke() != 0) {
            return COMHResult.CoroutineError();
        }
        return new COMHResult(coroutine.answerAsInteger());
    }

    public COMHResult UIDeactivate() {
        Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 6);
        if (coroutine.invoke() != 0) {
            return COMHResult.CoroutineError();
        }
        return new COMHResult(coroutine.answerAsInteger());
    }

    public COMHResult SetObjectRects(Rectangle posRect, Rectangle clipRect) {
        Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 7);
        // Width and height are turned into right and bottom edges: a posRect of (5, 5, 20, 10)
        // yields 5, 5, 25, 15. A null rectangle throws NullPointerException before invoke is
        // reached.
        int[] rect = new int[4];
        rect[0] = posRect.x;
        rect[1] = posRect.y;
        rect[2] = posRect.x + posRect.width;
        rect[3] = posRect.y + posRect.height;
        coroutine.addArg(rect);
        // The clip bounds use the same conversion and fill the same array after the position
        // argument has been added.
        rect[0] = clipRect.x;
        rect[1] = clipRect.y;
        rect[2] = clipRect.x + clipRect.width;
        rect[3] = clipRect.y + clipRect.height;
        coroutine.addArg(rect);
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
                // The keys here are 94, 75, 111, 56 and 9. For example, index 5 wraps back to case
                // 0, key 94.
                switch (index % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 56;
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
