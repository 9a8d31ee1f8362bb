/*
 * Wraps a native object pointer with the OLE object interface, so each Java call becomes a native
 * call through the interface's virtual table. Each method builds a Coroutine from ifPtr() and a
 * slot number, pushes its arguments in native order and invokes it. A failed invocation maps to
 * COMHResult.CoroutineError(); otherwise the native return value becomes a COMHResult. Methods
 * with outputs pass a scratch buffer and, on success, copy its contents into the first element of
 * a caller array, so those arrays need at least one element. ifPtr() must hold a live pointer
 * before any call.
 */
package com.pelririo;

import java.awt.Rectangle;

public class COMIOleObject extends COMIUnknown {
   /**
    * Verb numbers for the first argument of DoVerb. Zero is the primary verb, and the negative
    * values are the predefined verbs.
    */
   public static int OLEIVERB_PRIMARY = 0;
   public static int OLEIVERB_SHOW = -1;
   public static int OLEIVERB_OPEN = -2;
   public static int OLEIVERB_HIDE = -3;
   public static int OLEIVERB_UIACTIVATE = -4;
   public static int OLEIVERB_INPLACEACTIVATE = -5;
   public static int OLEIVERB_DISCARDUNDOSTATE = -6;
   public static int OLEIVERB_PROPERTIES = -7;
   /**
    * Bit flags for the status that GetMiscStatus returns. Each is a distinct power of two from
    * 1024 to 262144, so test them with a bitwise AND.
    */
   public static int OLEMISC_INVISIBLEATRUNTIME = 1024;
   public static int OLEMISC_ALWAYSRUN = 2048;
   public static int OLEMISC_ACTSLIKEBUTTON = 4096;
   public static int OLEMISC_ACTSLIKELABEL = 8192;
   public static int OLEMISC_NOUIACTIVATE = 16384;
   public static int OLEMISC_ALIGNABLE = 32768;
   public static int OLEMISC_SIMPLEFRAME = 65536;
   public static int OLEMISC_SETCLIENTSITEFIRST = 131072;
   public static int OLEMISC_IMEMODE = 262144;

   public final String IID() {
      return decode("");
   }

   public COMHResult SetClientSite(int clientSite) {
      // Slot numbers follow the IOleObject virtual table order, where slots 0 to 2 belong to
      // IUnknown. Slots 7 to 10 and 21 have no wrapper in this class.
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 3);
      coroutine.addArg(clientSite);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         return new COMHResult(coroutine.answerAsInteger());
      }
   }

   public COMHResult GetClientSite(int[] clientSite) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 4);
      // The 4-byte buffer receives the site pointer. intFromParameterAt counts pushed arguments
      // from 1, so this first argument is read back at 1.
      coroutine.addArg(new byte[4]);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         // The output is written only on success and only while COMHResult.b is 0. In every path
         // the same result object is returned.
         if(COMHResult.b == 0) {
            if(!result.success()) {
               return result;
            }

            clientSite[0] = coroutine.intFromParameterAt(1);
            answer = result;
         }

         return answer;
      }
   }

   public COMHResult SetHostNames(String containerApp, String containerObject) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 5);
      // The two names are pushed as Unicode strings, container application first and container
      // object second.
      coroutine.addArgUnicodeString(containerApp);
      coroutine.addArgUnicodeString(containerObject);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         return new COMHResult(coroutine.answerAsInteger());
      }
   }

   public COMHResult Close(int saveOption) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 6);
      coroutine.addArg(saveOption);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         return new COMHResult(coroutine.answerAsInteger());
      }
   }

   public COMHResult DoVerb(int verb, int message, int activeSite, int parentWindow, Rectangle bounds) {
      // Arguments follow the native DoVerb order: verb, message, active site, a fixed 0 in the
      // index slot, parent window, then the position rectangle.
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 11);
      coroutine.addArg(verb);
      coroutine.addArg(message);
      coroutine.addArg(activeSite);
      coroutine.addArg(0);
      coroutine.addArg(parentWindow);
      // Converts a Java Rectangle to left, top, right, bottom. For example, Rectangle(10, 20, 100,
      // 50) becomes {10, 20, 110, 70}. A null bounds throws NullPointerException before any native
      // call is made.
      int[] rect = new int[]{bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height};
      coroutine.addArg(rect);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               return result;
            }

            answer = result;
         }

         return answer;
      }
   }

   public COMHResult EnumVerbs(COMIEnumOleVerb[] verbs) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 12);
      // The buffer receives an enumerator pointer.
      coroutine.addArg(new byte[4]);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               return result;
            }

            // The returned pointer is wrapped in a new enumerator that the caller reaches through
            // verbs[0].
            verbs[0] = new COMIEnumOleVerb();
            verbs[0].setIfPtr(coroutine.intFromParameterAt(1));
            answer = result;
         }

         return answer;
      }
   }

   public COMHResult Update() {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 13);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         return new COMHResult(coroutine.answerAsInteger());
      }
   }

   public COMHResult IsUpToDate() {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 14);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         return new COMHResult(coroutine.answerAsInteger());
      }
   }

   public COMHResult GetUserClassID(GUID[] classId) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 15);
      // A 16-byte buffer holds the class identifier, which is copied out whole into a new GUID.
      coroutine.addArg(new byte[16]);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               return result;
            }

            classId[0] = new GUID(coroutine.byteArrayFromParameterAt(1, 16));
            answer = result;
         }

         return answer;
      }
   }

   public COMHResult GetUserType(int formOfType, String[] userType) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 16);
      coroutine.addArg(formOfType);
      // The buffer is the second pushed argument, so the string pointer is read from parameter 2.
      coroutine.addArg(new byte[4]);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               return result;
            }

            userType[0] = coroutine.UnicodeStringFromParameterAt(2);
            answer = result;
         }

         return answer;
      }
   }

   public COMHResult SetExtent(int drawAspect, int width, int height) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 17);
      coroutine.addArg(drawAspect);
      // Width and height are pushed as one two-int array, so the callee receives a pointer to the
      // pair.
      int[] size = new int[]{width, height};
      coroutine.addArg(size);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         return new COMHResult(coroutine.answerAsInteger());
      }
   }

   public COMHResult GetExtent(int drawAspect, int[] width, int[] height) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 18);
      coroutine.addArg(drawAspect);
      // The 8-byte buffer holds two ints, width first and height second.
      coroutine.addArg(new byte[8]);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            // Here the success path returns early after splitting the pair into the two caller
            // arrays. A failing result falls through unchanged.
            if(result.success()) {
               int[] size = coroutine.intArrayFromParameterAt(2, 2);
               width[0] = size[0];
               height[0] = size[1];
               return result;
            }

            answer = result;
         }

         return answer;
      }
   }

   public COMHResult Advise(int adviseSink, int[] connection) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 19);
      coroutine.addArg(adviseSink);
      // The buffer receives the connection token, read back from parameter 2. Keep the token to
      // pass to Unadvise later.
      coroutine.addArg(new byte[4]);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               return result;
            }

            connection[0] = coroutine.intFromParameterAt(2);
            answer = result;
         }

         return answer;
      }
   }

   public COMHResult Unadvise(int connection) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 20);
      // Expects the token that Advise wrote into connection[0].
      coroutine.addArg(connection);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         return new COMHResult(coroutine.answerAsInteger());
      }
   }

   public COMHResult GetMiscStatus(int aspect, int[] status) {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 22);
      coroutine.addArg(aspect);
      // The status word is read from parameter 2 and can be tested against the OLEMISC_ flags
      // above.
      coroutine.addArg(new byte[4]);
      if(coroutine.invoke() != 0) {
         return COMHResult.CoroutineError();
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               return result;
            }

            status[0] = coroutine.intFromParameterAt(2);
            answer = result;
         }

         return answer;
      }
   }

   // Decodes an obfuscated string by XOR with a repeating five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      // The key cycles with index % 5 in the same way. For example, both index 3 and index 8 use
      // key 106.
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
         case 0:
            key = 38;
            break;
         case 1:
            key = 37;
            break;
         case 2:
            key = 11;
            break;
         case 3:
            key = 106;
            break;
         default:
            key = 68;
            break;
         }
         chars[index] = (char)(chars[index] ^ key);
      }

      return new String(chars);
   }
}
