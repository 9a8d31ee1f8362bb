/*
 * Wraps a 32-bit COM status code in a long, builds codes from severity, facility and code parts,
 * splits them back out, tests them and turns them into text. The static mode field is shared by
 * every instance and is read by the long constructor, success, is, toString and
 * getErrorDescription, so changing it changes how all results behave at once. toString relies on
 * getErrorDescription, which makes two native calls through Coroutine: the first gets the message
 * text into native memory, and the second is handed that memory's pointer after the text has been
 * copied into a Java string.
 */
package com.pelririo;

import java.io.Serializable;

public class COMHResult implements Serializable {
    public COMHResult(final long value) {
        // With mode 0 a negative int-range input is moved into the unsigned range: -2147467259
        // plus 4294967296 gives 2147500037, the same value as E_FAIL, so comparisons against the
        // positive constants work.
        if (COMHResult.mode == 0) {
            if (value < 0L) {
                this.value = 4294967296L + value;
            }
            else {
                this.value = value;
            }
        }
        if (COMHResult.mode == 0) {
            return;
        }
        this.value = value;
    }

    public COMHResult() {
        this.value = 0L;
    }

    /**
     * Severity goes into bit 31 and facility into bits 16 and up. For example, 1, 7 and 5 give
     * 2147483648 + 458752 + 5 = 2147942405, which equals E_ACCESSDENIED. A code that is negative
     * or at least 65536 spills into the facility or severity bits.
     */
    public COMHResult(final int severity, final int facility, final int code) {
        this.value = ((long) severity << 31 | (long) facility << 16 | code);
    }

    public COMHResult(final int severity, final int code) {
        // 0x40000 is FACILITY_ITF (4) shifted left by 16, so the facility is fixed at 4.
        this.value = ((long) severity << 31 | 0x40000L | code);
    }

    /**
     * Severity 1 sets bit 31, so the result is a failure code under facility 7.
     */
    public static COMHResult FromWin32ErrorCode(final int win32Error) {
        return new COMHResult(1, FACILITY_WIN32, win32Error);
    }

    public static COMHResult CoroutineError() {
        // E_COROUTINEERROR is already positive, so the long constructor stores it unchanged.
        return new COMHResult(E_COROUTINEERROR);
    }

    public static COMHResult Ok() {
        return new COMHResult();
    }

    /**
     * Unlike the long constructor, this applies no unsigned adjustment, so a negative argument
     * will never equal any of the positive constants in is().
     */
    public void setValue(final long value) {
        this.value = value;
    }

    public long getValue() {
        return this.value;
    }

    public int getFacility() {
        // Keeps bits 16 through 30, giving 0 to 32767. For 2147942405 (0x80070005) the result is
        // 7.
        return (int)((this.value & 0x7FFF0000L) >> 16);
    }

    public int getErrorCode() {
        // Keeps the low 16 bits. For 0x80070005 the result is 5.
        return (int)(this.value & 0xFFFFL);
    }

    public long value() {
        return this.value;
    }

    public boolean success() {
        // n is either 0 or 2147483648 and never negative, so n2 ends up 0 or 1. With mode 0 the
        // result is true exactly when bit 31 is clear. For example, S_FALSE (1) counts as success
        // and E_FAIL counts as failure.
        final long n = this.value & 0x80000000L;
        int n2 = (n < 0L) ? -1 : ((n == 0L) ? 0 : 1);
        if (COMHResult.mode == 0) {
            n2 = (n2 == 0) ? 1 : 0;
        }
        return (n2 & 1) != 0;
    }

    public String toString() {
        // The coroutine-failure code is formatted before any description lookup, so no native call
        // is made for it.
        if (this.getValue() == E_COROUTINEERROR) {
            return unscramble("") + Long.toString(this.getValue(), 16) + unscramble("");
        }
        String errorDescription;
        // Any exception from the native lookup is swallowed and treated the same as having no
        // description.
        try {
            errorDescription = this.getErrorDescription();
        }
        catch (Exception ex) {
            errorDescription = null;
        }
        // With mode not 0, only the description is returned, and it may be null.
        if (COMHResult.mode != 0) {
            return errorDescription;
        }
        if (errorDescription == null) {
            return unscramble("") + Long.toString(this.getValue(), 16);
        }
        // Long.toString with radix 16 gives lowercase hex with no leading zeros, for example
        // 80070005.
        return unscramble("") + Long.toString(this.getValue(), 16) + unscramble("") + errorDescription + "";
    }

    public boolean isDispatchException() {
        return this.is(DISP_E_EXCEPTION);
    }

    public boolean is(final long n) {
        final long value = this.value;
        // With mode 0 this is true only when the stored value exactly equals n.
        int n2 = (value < n) ? -1 : ((value == n) ? 0 : 1);
        if (COMHResult.mode == 0) {
            n2 = (n2 == 0) ? 1 : 0;
        }
        return (n2 & 1) != 0;
    }

    public String getErrorDescription() throws COMException {
        final Coroutine coroutine = new Coroutine(unscramble(""), unscramble(""));
        // The call takes seven arguments. The status is cast to int, which keeps its low 32 bits,
        // and the four-byte array is the out slot the native side fills.
        coroutine.addArg(4352);
        coroutine.addArg(0);
        coroutine.addArg((int)this.value);
        coroutine.addArg(0);
        coroutine.addArg(new byte[4]);
        coroutine.addArg(0);
        coroutine.addArg(0);
        int buffer = coroutine.invoke();
        if (COMHResult.mode == 0) {
            // A nonzero invoke result means the native call itself failed, so no answer or
            // parameter is read.
            if (buffer != 0) {
                throw COMException.CoroutineInvokeError(coroutine);
            }
            // pointer to the text written through the fifth argument
            buffer = coroutine.intFromParameterAt(4);
        }
        int answerAsInteger = coroutine.answerAsInteger();
        if (COMHResult.mode == 0) {
            // A zero answer means no text was produced, so the OS error decides between throwing
            // and returning a fallback.
            if (answerAsInteger == 0) {
                final int lastOsError = coroutine.lastOsError();
                // only OS error 317 is tolerated when no text came back
                if (lastOsError != 317) {
                    // The thrown status is built from the OS error under FACILITY_WIN32, the same
                    // way FromWin32ErrorCode builds it.
                    throw new COMException(unscramble("") + lastOsError, new COMHResult(1, FACILITY_WIN32, lastOsError), null);
                }
                // Facility 19 gets a fixed text, while every other facility gets null.
                if (this.getFacility() == FACILITY_URT) {
                    return unscramble("");
                }
                return null;
            }
            new Coroutine();
            answerAsInteger = buffer;
        }
        // The text is copied out of native memory before the second call is given the pointer.
        String stringFromPtr = Coroutine.StringFromPtr(answerAsInteger);
        final Coroutine coroutine2 = new Coroutine(unscramble(""), unscramble(""));
        // The second call receives the same pointer. If it fails, the method throws even though
        // the text has already been read.
        coroutine2.addArg(buffer);
        if (COMHResult.mode == 0) {
            if (0 != coroutine2.invoke()) {
                throw COMException.CoroutineInvokeError(coroutine2);
            }
            // Replacing line breaks with spaces and trimming makes the text fit on a single line.
            stringFromPtr = stringFromPtr.replace('\n', ' ').replace('\r', ' ').trim();
        }
        return stringFromPtr;
    }

    // XOR each character with a repeating five-character key
    private static String unscramble(final String s) {
        // Each character is XOR-ed with the key entry at its index mod 5, starting again at index
        // 0 on every call, so applying it twice gives back the input.
        final char[] charArray = s.toCharArray();
        int n = 0;
        if (charArray.length > 0) do {
            char c2;
            switch (n % 5) {
                case 0:
                    c2 = '\u0011';
                    break;
                case 1:
                    c2 = '`';
                    break;
                case 2:
                    c2 = 'P';
                    break;
                case 3:
                    c2 = 'p';
                    break;
                default:
                    c2 = '~';
                    break;
            }
            charArray[n] = (char)(charArray[n] ^ c2);
            ++n;
        } while (n < charArray.length);
        return new String(charArray);
    }

    public static final long E_UNEXPECTED = 2147549183L;
    public static final long E_NOTIMPL = 2147500033L;
    public static final long E_NOERROR = 0L;
    public static final long E_NOINTERFACE = 2147500034L;
    public static final long E_OUTOFMEMORY = 2147942414L;
    public static final long E_FAIL = 2147500037L;
    public static final long E_POINTER = 2147500035L;
    public static final long E_NOCONNECTION = 2147746304L;
    public static final long E_CANNOTCONNECT = 2147746306L;
    public static final long E_ADVISELIMIT = 2147746305L;
    public static final long S_FALSE = 1L;
    public static final long S_OK = 0L;
    public static final long E_CLASSNOTREG = 2147746132L;
    public static final long E_NOAGGREGATION = 2147746064L;
    public static final long E_IIDNOTREG = 2147746133L;
    public static final long E_SERVER_START_TIMEOUT = 2147500062L;
    public static final long E_SERVER_EXEC_FAILURE = 2148007941L;
    public static final long E_UNAVAILABLE = 2147746275L;
    public static final long E_INVALIDARG = 2147942487L;
    public static final long E_ACCESSDENIED = 2147942405L;
    public static final long E_FIELDNOTFOUND = 2147647511L;
    public static final long E_NOTALLINTERFACES = 524306L;
    public static final long E_CLASSSTRING = 2147746291L;
    public static final long CLASS_E_NOTLICENSED = 2147746066L;
    public static final long E_APPNOTFOUND = 2147746293L;
    public static final long E_IIDSTRING = 2147746292L;
    public static final long E_CALL_REJECTED = 2147549185L;
    public static final long E_NOT_INPLACEACTIVE = 2147745808L;
    public static final long CO_E_NOTINITIALIZED = 2147746288L;
    /**
     * Used by CoroutineError and by the special case at the start of toString.
     */
    public static final long E_COROUTINEERROR = 2155282433L;
    public static final long DISP_E_EXCEPTION = 2147614729L;
    public static final long DISP_E_UNKNOWNNAME = 2147614726L;
    public static final long DISP_E_UNKNOWNLCID = 2147614732L;
    public static final long DISP_E_PARAMNOTOPTIONAL = 2147614735L;
    public static final long DISP_E_TYPEMISMATCH = 2147614725L;
    public static final long DISP_E_PARAMNOTFOUND = 2147614724L;
    public static final long DISP_E_OVERFLOW = 2147614730L;
    public static final long DISP_E_NONAMEDARGS = 2147614727L;
    public static final long DISP_E_MEMBERNOTFOUND = 2147614723L;
    public static final long DISP_E_BADVARTYPE = 2147614728L;
    public static final long DISP_E_BADPARAMCOUNT = 2147614734L;
    public static final long DISP_E_BADINDEX = 2147614731L;
    public static final long DISP_E_UNKNOWNINTERFACE = 2147614721L;
    public static final long RPC_E_DISCONNECTED = 2147549448L;
    public static final long RPC_S_SERVER_UNAVAILABLE = 2147944122L;
    public static final long RPC_E_BUSY = 2147942570L;
    public static final long RPC_E_TOO_LATE = 2147549465L;
    public static final long TYPE_E_LIBNOTREGISTERED = 2147647517L;
    public static final long TYPE_E_INVDATAREAD = 2147647512L;
    public static final long TYPE_E_INVALIDID = 2147649743L;
    public static final long TYPE_E_REGISTRYACCESS = 2147647516L;
    public static final long TYPE_E_UNKNOWNLCID = 2147647534L;
    public static final long INPLACE_E_NOTOOLSPACE = 2147746209L;
    public static final int FACILITY_WINDOWS = 8;
    public static final int FACILITY_STORAGE = 3;
    public static final int FACILITY_RPC = 1;
    public static final int FACILITY_SSPI = 9;
    public static final int FACILITY_WIN32 = 7;
    public static final int FACILITY_CONTROL = 10;
    public static final int FACILITY_NULL = 0;
    public static final int FACILITY_INTERNET = 12;
    public static final int FACILITY_ITF = 4;
    public static final int FACILITY_DISPATCH = 2;
    public static final int FACILITY_CERT = 11;
    public static final int FACILITY_URT = 19;
    /**
     * With mode 0, the constructors keep this in the unsigned 32-bit range 0 to 4294967295.
     */
    private long value;
    /**
     * Static and shared by every instance and every thread, so setting it affects all results at
     * once.
     */
    public static int mode;
    public static int b;
}
