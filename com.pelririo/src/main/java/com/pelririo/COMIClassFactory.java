/*
 * Calls a class-factory interface through Coroutine calls on its stored interface pointer, using
 * index 3 to create an object and index 4 to lock the server. Each call throws on a nonzero invoke
 * result and, with COMHResult.mode 0, also throws on a failed status. CoGetClassObject gets the
 * factory pointer from COMClassObject and wraps it, so a factory must come from there, or
 * otherwise have its pointer set, before its methods are called.
 */
package com.pelririo;

public class COMIClassFactory extends COMIUnknown {
    @Override
    public String IID() {
        return unscramble("");
    }

    public COMHResult CreateInstance(final COMIUnknown comIUnknown) throws COMException {
        final Coroutine buildCoroutineFromObjectPtr = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 3);
        buildCoroutineFromObjectPtr.addArg(0);
        // The interface to request is taken from the target object's IID, and the four-byte array
        // receives the new interface pointer.
        buildCoroutineFromObjectPtr.addArg(new GUID(comIUnknown.IID()).bytes());
        buildCoroutineFromObjectPtr.addArg(new byte[4]);
        if (0 != buildCoroutineFromObjectPtr.invoke()) {
            throw new COMException(COMHResult.CoroutineError());
        }
        // The status comes from the native answer and goes through the long constructor, which
        // puts negative values into the unsigned range before success() is tested.
        final COMHResult comHResult = new COMHResult(buildCoroutineFromObjectPtr.answerAsInteger());
        if (COMHResult.mode == 0) {
            if (!comHResult.success()) {
                throw new COMException(comHResult);
            }
            // The int at parameter 3 becomes the target's interface pointer, and it is set only
            // after the status check passes.
            comIUnknown.setIfPtr(buildCoroutineFromObjectPtr.intFromParameterAt(3));
        }
        return comHResult;
    }

    public COMHResult LockServer(final boolean lock) throws COMException {
        final Coroutine buildCoroutineFromObjectPtr = Coroutine.BuildCoroutineFromObjectPtr(this.ifPtr(), 4);
        // The boolean is passed as the single argument to the index 4 call.
        buildCoroutineFromObjectPtr.addArg(lock);
        if (0 != buildCoroutineFromObjectPtr.invoke()) {
            throw new COMException(COMHResult.CoroutineError());
        }
        final COMHResult comHResult = new COMHResult(buildCoroutineFromObjectPtr.answerAsInteger());
        if (COMHResult.mode == 0) {
            if (!comHResult.success()) {
                throw new COMException(comHResult);
            }
        }
        return comHResult;
    }

    public static COMIClassFactory CoGetClassObject(final GUID guid, final int clsctx, final String host, final COMAuthInfo comAuthInfo) throws COMException {
        final COMClassObject comClassObject = new COMClassObject();
        final COMHResult coGetClassObject = comClassObject.CoGetClassObject(guid, clsctx, host, comAuthInfo);
        // This status check runs no matter what mode is, although success() itself depends on
        // mode.
        if (!coGetClassObject.success()) {
            throw new COMException(coGetClassObject);
        }
        final COMIClassFactory comIClassFactory = new COMIClassFactory();
        comIClassFactory.setIfPtr(comClassObject.getPtr());
        return comIClassFactory;
    }

    public static COMIClassFactory CoGetClassObject(final GUID guid, final int clsctx) throws COMException {
        // Passes null for both the host and the auth info to the four-argument overload.
        return CoGetClassObject(guid, clsctx, null, null);
    }

    // XOR each character with a repeating five-character key
    private static String unscramble(final String string) {
        final char[] charArray = string.toCharArray();
        int j = 0;
        if (charArray.length > 0) do {
            char c2;
            switch (j % 5) {
                case 0:
                    c2 = 'W';
                    break;
                case 1:
                    c2 = '\u001a';
                    break;
                case 2:
                    c2 = 'M';
                    break;
                case 3:
                    c2 = 'I';
                    break;
                default:
                    c2 = 'E';
                    break;
            }
            charArray[j] = (char)(charArray[j] ^ c2);
            ++j;
        } while (j < charArray.length);
        return new String(charArray);
    }

    /**
     * The four values are distinct powers of two, so they can be combined with bitwise OR without
     * overlapping.
     */
    public static final int INPROC_SERVER = 1;
    public static final int INPROC_HANDLER = 2;
    public static final int LOCAL_SERVER = 4;
    public static final int REMOTE_SERVER = 16;
}
