/*
 * Wraps a native window-owning interface pointer with two calls. Each call is made through a
 * Coroutine on ifPtr() at a fixed virtual table slot. An invocation failure maps to
 * COMHResult.CoroutineError(); otherwise the native return value becomes a COMHResult.
 */
package com.pelririo;

public class COMIOleWindow extends COMIUnknown {
   public String IID() {
      return decode("");
   }

   public COMHResult GetWindow(int[] window) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 3);
      // Slots 3 and 4 follow the three slots of IUnknown. The 4-byte buffer receives the window
      // handle.
      coroutine.addArg(new byte[4]);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         // window[0] is set only on success and only while COMHResult.b is 0, so window needs at
         // least one element.
         if(COMHResult.b == 0) {
            if(!result.success()) {
               return result;
            }

            window[0] = coroutine.intFromParameterAt(1);
            answer = result;
         }

         return answer;
      }
   }

   public COMHResult ContextSensitiveHelp(boolean enterMode) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 4);
      // The flag is pushed as a boolean argument: true enters help mode and false leaves it.
      coroutine.addArg(enterMode);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         return new COMHResult(coroutine.answerAsInteger());
      }
   }

   // Decodes an obfuscated string by XOR with a repeating five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      // The key cycles every five characters, so index 5 wraps back to key 109.
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
         case 0:
            key = 109;
            break;
         case 1:
            key = 105;
            break;
         case 2:
            key = 88;
            break;
         case 3:
            key = 97;
            break;
         default:
            key = 94;
            break;
         }
         chars[index] = (char)(chars[index] ^ key);
      }

      return new String(chars);
   }
}
