/*
 * Implements the native callbacks of an in-place UI window in Java, each returning an HRESULT to
 * its native caller. VTable builds a table that binds six _Impl methods by decoded names.
 * GetWindow_Impl answers with the window handle kept as this object's private data. GetBorder_Impl
 * refuses border space, and the other border and help calls return 0 without acting.
 */
package com.pelririo;

public class COMIOleInPlaceUIWindow extends JCallback {
   public static GUID IID() {
      return new GUID(decode(""));
   }

   public int GetWindow_Impl(int thisPtr, int windowOut) {
      // The private data must hold an Integer handle: anything else fails with ClassCastException,
      // and null fails with NullPointerException during unboxing. The handle is written as an int
      // through the pointer the caller supplied.
      int window = (Integer)this.getPrivateData();
      (new Coroutine()).intAtPut(windowOut, window);
      return 0;
   }

   public int ContextSensitiveHelp_Impl(int thisPtr, int enterMode) {
      return 0;
   }

   public int GetBorder_Impl(int thisPtr, int border) {
      // INPLACE_E_NOTOOLSPACE: no border space is offered
      return -2147221087;
   }

   public int RequestBorderSpace_Impl(int thisPtr, int borderWidths) {
      return 0;
   }

   public int SetBorderSpace_Impl(int thisPtr, int borderWidths) {
      return 0;
   }

   public int SetActiveObject_Impl(int thisPtr, int activeObject, int objectName) {
      int answer = activeObject;
      if(COMHResult.b == 0) {
         // A non-null active object is wrapped and asked for its window, but the answer stays in a
         // throwaway array. A null object also returns 0.
         if(activeObject != 0) {
            COMIOleWindow window = new COMIOleWindow();
            window.setIfPtr(activeObject);
            window.GetWindow(new int[1]);
            return 0;
         }

         answer = 0;
      }

      return answer;
   }

   public static COMVTable VTable() {
      try {
         COMIOleInPlaceUIWindow window = new COMIOleInPlaceUIWindow();
         COMVTable table = new COMVTable();
         // Entries are added in slot order. The counts 2 and 3 match the parameter counts of the
         // _Impl methods above, with thisPtr included.
         table.addMethod(window, decode(""), 2);
         table.addMethod(window, decode(""), 2);
         table.addMethod(window, decode(""), 2);
         table.addMethod(window, decode(""), 2);
         table.addMethod(window, decode(""), 2);
         table.addMethod(window, decode(""), 3);
         return table;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // Decodes an obfuscated string by XOR with a repeating five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      // The key cycles with index % 5. For example, index 7 gives 7 % 5 = 2 and key 29. XOR is its
      // own inverse, so applying the same key twice restores the input.
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
         case 0:
            key = 4;
            break;
         case 1:
            key = 54;
            break;
         case 2:
            key = 29;
            break;
         case 3:
            key = 2;
            break;
         default:
            key = 95;
            break;
         }
         chars[index] = (char)(chars[index] ^ key);
      }

      return new String(chars);
   }
}
