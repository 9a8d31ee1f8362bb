/*
 * Carries a COM failure: an optional message, the HRESULT and, when the server raised the error
 * through IDispatch, its exception info. The constructors fill these two fields. hresult() returns
 * the code, and dispExcepInfo() returns the exception info under the conditions it checks.
 * CoroutineInvokeError builds the exception used when a native call could not be made at all.
 */
package com.pelririo;

public class COMException extends Exception {
    public COMException() {
        this.dispException = null;
        this.hresult = null;
    }

    public COMException(final String message) {
        super(message);
        this.dispException = null;
        this.hresult = null;
    }

    public COMException(final COMHResult hresult) {
        this.dispException = null;
        this.hresult = hresult;
    }

    public COMException(final String message, final COMHResult hresult) {
        super(message);
        this.dispException = null;
        this.hresult = hresult;
    }

    public COMException(final String message, final COMHResult hresult, final COMExcepInfo dispException) {
        super(message);
        this.dispException = dispException;
        this.hresult = hresult;
    }

    /**
     * Exception info alone implies DISP_E_EXCEPTION, so dispExcepInfo() hands it back.
     */
    public COMException(final COMExcepInfo dispException) {
        super("");
        this.dispException = dispException;
        this.hresult = new COMHResult(COMHResult.DISP_E_EXCEPTION);
    }

    public COMHResult hresult() {
        return this.hresult;
    }

    public COMExcepInfo dispExcepInfo() {
        // Returns the info only for DISP_E_EXCEPTION or when COMHResult.mode is nonzero. For
        // example, an exception built with E_FAIL and exception info yields null while mode is 0.
        return (COMHResult.mode != 0 || (this.hresult != null && this.hresult.getValue() == COMHResult.DISP_E_EXCEPTION)) ? this.dispException : null;
    }

    public String toString() {
        final Coroutine coroutine = new Coroutine();
        coroutine.addArg(0);
        coroutine.addArg(1213455);
        if (COMHResult.mode != 0) {
            return "";
        }
        coroutine.addArg(9);
        new Coroutine().VFV(unscramble(""));
        new COMHResult(coroutine.uhelp5(7654567,
                comIUnknownClass == null
                ? (comIUnknownClass = classForName(unscramble("")))
                : comIUnknownClass));
        return unscramble("") + this.getMessage() + unscramble("") + this.hresult + unscramble("") + this.dispException + "";
    }

    public static COMException CoroutineInvokeError(final Coroutine coroutine) {
        // The native layer's last error goes into the message. The code is E_COROUTINEERROR and
        // there is no exception info.
        return new COMException(unscramble("") + coroutine.lastError(), new COMHResult(COMHResult.E_COROUTINEERROR), null);
    }

    static Class classForName(final String s) {
        try {
            // Rethrows a missing class as NoClassDefFoundError, so callers need not catch a
            // checked exception.
            return Class.forName(s);
        }
        catch (ClassNotFoundException t) {
            throw new NoClassDefFoundError(t.getMessage());
        }
    }

    // XOR each character with a repeating five-character key
    private static String unscramble(final String s) {
        final char[] charArray = s.toCharArray();
        int n = 0;
        if (charArray.length > 0) do {
            char c2;
            // The key repeats every five characters: index 6 uses 6 % 5 = 1, so 'r'.
            switch (n % 5) {
                case 0:
                    c2 = 'K';
                    break;
                case 1:
                    c2 = 'r';
                    break;
                case 2:
                    c2 = 'd';
                    break;
                case 3:
                    c2 = '\u001e';
                    break;
                default:
                    c2 = 'e';
                    break;
            }
            charArray[n] = (char)(charArray[n] ^ c2);
            ++n;
        } while (n < charArray.length);
        return new String(charArray);
    }

    COMHResult hresult;

    COMExcepInfo dispException;
    /**
     * Filled the first time toString needs it, then reused.
     */
    static Class comIUnknownClass;
}
