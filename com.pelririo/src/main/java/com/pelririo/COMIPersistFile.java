/*
 * Wraps a native file-persistence interface pointer so callers can check for unsaved changes,
 * load, save, confirm a save and ask for the current file name. An invocation failure always
 * throws COMException. A failing HRESULT also throws: in GetCurFile always, and in the other calls
 * only while COMHResult.b is 0. File names are passed as COMBSTR wrappers. GetCurFile reads a
 * string allocated by the callee and then releases it through CoTaskMemFree. The STGM_ constants
 * are the mode bits for Load.
 */
package com.pelririo;

public class COMIPersistFile extends COMIUnknown {
   /**
    * Mode flags are combined with OR. Access uses the low values 0 to 2, sharing uses 16 to 64,
    * and the rest are single higher bits. STGM_DIRECT, STGM_READ and STGM_FAILIFTHERE are 0, so
    * each applies whenever its alternatives' bits are absent.
    */
   public static int STGM_DIRECT = 0;
   public static int STGM_TRANSACTED = 65536;
   public static int STGM_SIMPLE = 134217728;
   public static int STGM_READ = 0;
   public static int STGM_WRITE = 1;
   public static int STGM_READWRITE = 2;
   public static int STGM_SHARE_DENY_NONE = 64;
   public static int STGM_SHARE_DENY_READ = 48;
   public static int STGM_SHARE_DENY_WRITE = 32;
   public static int STGM_SHARE_EXCLUSIVE = 16;
   public static int STGM_PRIORITY = 262144;
   public static int STGM_DELETEONRELEASE = 67108864;
   public static int STGM_NOSCRATCH = 1048576;
   public static int STGM_CREATE = 4096;
   public static int STGM_CONVERT = 131072;
   public static int STGM_FAILIFTHERE = 0;
   public static int STGM_NOSNAPSHOT = 2097152;

   public final String IID() {
      return decode("");
   }

   public COMIPersistFile() {
      // Starts with no interface pointer, so one must be set with setIfPtr before any method call.
      this.setIfPtr(0L);
   }

   public COMIPersistFile(COMIUnknown unknown) {
      super(unknown);
   }

   public void CoTaskMemFree(int address) {
      // Calls the native function named by the two decoded strings, with the address as its only
      // argument. The result of invoke is ignored, so a failed release goes unreported.
      Coroutine coroutine = new Coroutine(decode(""), decode(""));
      coroutine.addArg(address);
      coroutine.invoke();
   }

   public void copyarray(byte[] target, byte[] source, int length) {
      // Copies the first length bytes of source into target. Note that target comes first, unlike
      // System.arraycopy. A length beyond either array throws IndexOutOfBoundsException.
      System.arraycopy(source, 0, target, 0, length);
   }

   public COMHResult IsDirty() throws COMException {
      // Slots 4 to 8 come after the three IUnknown slots and slot 3 of the persistence base, which
      // has no wrapper here.
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 4);
      if(0 != coroutine.invoke()) {
         throw new COMException(COMHResult.CoroutineError());
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               throw new COMException(result);
            }

            answer = result;
         }

         return answer;
      }
   }

   public COMHResult Load(String fileName, int mode) throws COMException {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 5);
      // The name is passed as a BSTR built from the Java string and marked freeOnGC, rather than
      // being released right after the call.
      coroutine.addArg((new COMBSTR(fileName)).freeOnGC().asCoroutineParameter());
      coroutine.addArg(mode);
      if(0 != coroutine.invoke()) {
         throw new COMException(COMHResult.CoroutineError());
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               throw new COMException(result);
            }

            answer = result;
         }

         return answer;
      }
   }

   public COMHResult Save(String fileName, int remember) throws COMException {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 6);
      coroutine.addArg((new COMBSTR(fileName)).freeOnGC().asCoroutineParameter());
      coroutine.addArg(remember);
      if(0 != coroutine.invoke()) {
         throw new COMException(COMHResult.CoroutineError());
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               throw new COMException(result);
            }

            answer = result;
         }

         return answer;
      }
   }

   public COMHResult SaveCompleted(String fileName) throws COMException {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 7);
      coroutine.addArg((new COMBSTR(fileName)).freeOnGC().asCoroutineParameter());
      if(0 != coroutine.invoke()) {
         throw new COMException(COMHResult.CoroutineError());
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         COMHResult answer = result;
         if(COMHResult.b == 0) {
            if(!result.success()) {
               throw new COMException(result);
            }

            answer = result;
         }

         return answer;
      }
   }

   public COMHResult GetCurFile(String[] fileName) throws COMException {
      Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 8);
      // The 4-byte buffer receives the pointer to the callee's string. Unlike the methods above,
      // this one throws on any failing HRESULT without checking COMHResult.b.
      coroutine.addArgBuffer(4);
      if(0 != coroutine.invoke()) {
         throw new COMException(COMHResult.CoroutineError());
      } else {
         COMHResult result = new COMHResult(coroutine.answerAsInteger());
         if(!result.success()) {
            throw new COMException(result);
         } else {
            new Coroutine();
            int parameterIndex = 1;
            // The string must be copied before the release below. Both steps read the same pointer
            // from parameter 1, so reversing them would read freed memory.
            fileName[0] = Coroutine.UnicodeStringFromPtr(coroutine.intFromParameterAt(1));
            // the returned string was allocated by the callee and must be released
            this.CoTaskMemFree(coroutine.intFromParameterAt(parameterIndex));
            return result;
         }
      }
   }

   // Decodes an obfuscated string by XOR with a repeating five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      // The key cycles with index % 5, so for example index 6 gives 6 % 5 = 1 and key 5.
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
         case 0:
            key = 31;
            break;
         case 1:
            key = 5;
            break;
         case 2:
            key = 3;
            break;
         case 3:
            key = 47;
            break;
         default:
            key = 103;
            break;
         }
         chars[index] = (char)(chars[index] ^ key);
      }

      return new String(chars);
   }
}
