/*
 * Wraps a native type-library builder that is reached through the interface pointer kept by the
 * COMIUnknown base. CreateTypeLib creates an instance by reading that pointer from an output slot
 * filled during a native call, and the instance methods rely on it. Each native call is a
 * Coroutine: arguments are added in order, it is invoked, and two checks follow. A nonzero invoke
 * status raises COMException, and so does a failing result code. OutputDebugString is the only
 * call that skips these checks. CreateTypeInfo returns a COMICreateTypeInfo whose pointer is read
 * the same way.
 */
package com.pelririo;

public class COMICreateTypeLib extends COMIUnknown {

	public final String IID() {
		return decode("");
	}

	/**
	 * regKind, filename and a zeroed 4-byte buffer must stay in this order, because the pointer is
	 * read back by position from parameter 2, which is that buffer. A zero there, even after a
	 * successful result code, is still treated as failure, so this method never returns an
	 * instance with a zero pointer.
	 */
	public static COMICreateTypeLib CreateTypeLib(String filename) throws COMException {
		int regKind = 1;

		Coroutine coroutine = new Coroutine(decode(""), decode(""));
		coroutine.addArg(regKind);
		coroutine.addArgUnicodeString(filename);
		coroutine.addArg(new byte[4]);
		int hResult=coroutine.invoke();
		if (0!=hResult) throw new COMException(decode("") + coroutine.lastError(), new COMHResult(),null);
		COMHResult propertyPutHResult = new COMHResult(coroutine.answerAsInteger());
		if (!propertyPutHResult.success())
			throw new COMException(decode(""), propertyPutHResult,null);
		if(0==coroutine.intFromParameterAt(2)) throw new COMException(decode(""),new COMHResult(),null);
		COMICreateTypeLib result = new COMICreateTypeLib();
		result.setIfPtr(coroutine.intFromParameterAt(2));
		return result;
	}

	/**
	 * A zeroed 16-byte buffer goes in as the only argument. After both checks pass, the same 16
	 * bytes are copied back out of parameter 0 into the GUID.
	 */
	public static GUID GuidGen() throws COMException {
		Coroutine coroutine = new Coroutine( decode(""), decode(""));
		coroutine.addArg(new byte[16]);
		if (0 != coroutine.invoke()) {
			throw new com.pelririo.COMException (decode("") + coroutine.lastError(), new COMHResult(), null);
		}
		COMHResult propertyPutHResult = new COMHResult(coroutine.answerAsInteger());
		if (!propertyPutHResult.success())
			throw new com.pelririo.COMException( decode(""), propertyPutHResult, null);
		return new GUID(coroutine.byteArrayFromParameterAt(0, 16));
	}

	public void SaveAllChanges() throws COMException {
		// The number passed with ifPtr() chooses the call. Here 12 is used with no arguments, and
		// each setter below uses its own fixed number.
		Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 12);
		if (0 != coroutine.invoke()) {
			throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
		}
		COMHResult propertyPutHResult = new COMHResult(coroutine.answerAsInteger());
		if (!propertyPutHResult.success())
			throw new com.pelririo.COMException( decode(""), propertyPutHResult,null);
	}

	public void SetDocString(String value) throws COMException {
		Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 7);
		coroutine.addArgUnicodeString(value);
		if (0 != coroutine.invoke()) {
			throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
		}
		COMHResult propertyPutHResult = new COMHResult(coroutine.answerAsInteger());
		if (!propertyPutHResult.success())
			throw new com.pelririo.COMException( decode(""),propertyPutHResult, null);
	}
	
	public void SetGuid(GUID value) throws COMException {
		Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 6);
		// value must not be null, since bytes() is called on it. The GUID bytes travel as a raw
		// byte argument.
		coroutine.addArg(value.bytes());
		if (0 != coroutine.invoke()) {
			throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
		}
		COMHResult propertyPutHResult = new COMHResult(coroutine.answerAsInteger());
		if (!propertyPutHResult.success())
			throw new com.pelririo.COMException(decode(""), propertyPutHResult, null);
	}
	
	public void SetLcid(int value) throws COMException {
		Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 10);
		coroutine.addArg(value);
		if (0 != coroutine.invoke()) {
			throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
		}
		COMHResult propertyPutHResult = new COMHResult(coroutine.answerAsInteger());
		if (!propertyPutHResult.success())
			throw new com.pelririo.COMException( decode(""), propertyPutHResult, null);
	}

	public void SetName(String value) throws COMException {
		Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 4);
		coroutine.addArgUnicodeString(value);
		if (0 != coroutine.invoke()) {
			throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
		}
		COMHResult propertyPutHResult = new COMHResult(coroutine.answerAsInteger());
		if (!propertyPutHResult.success())
			throw new com.pelririo.COMException( decode(""),propertyPutHResult, null);
	}
	
	public void SetVersion(int major, int minor) throws COMException {
		Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 5);
		// Both ints are narrowed to short, which keeps only the low 16 bits. For example, 65537
		// becomes 1 and 40000 becomes -25536, with no error raised.
		coroutine.addArg((short) major);
		coroutine.addArg((short) minor);
		if (0 != coroutine.invoke()) {
			throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
		}
		COMHResult propertyPutHResult = new COMHResult(coroutine.answerAsInteger());
		if (!propertyPutHResult.success())
			throw new com.pelririo.COMException( decode(""), propertyPutHResult, null);
	}

	public COMICreateTypeInfo CreateTypeInfo(String name, int typeKind) throws COMException {

		// The message is sent before the native call, so it still appears when the call fails.
		OutputDebugString(decode("") + name + "" + typeKind + "");

		Coroutine coroutine = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 3);
		coroutine.addArgUnicodeString(name);
		coroutine.addArg(typeKind);
		coroutine.addArg(new byte[4]);
		if (0 != coroutine.invoke()) {
			throw new COMException(decode("") + coroutine.lastError(), new COMHResult(), null);
		}
		COMHResult propertyPutHResult = new COMHResult(coroutine.answerAsInteger());
		if (!propertyPutHResult.success())
			throw new com.pelririo.COMException( decode("") + name + "" + typeKind + decode(""),propertyPutHResult, null);
		COMICreateTypeInfo result = new COMICreateTypeInfo();
		result.setIfPtr(coroutine.intFromParameterAt(3));
		return result;
	}

	public static void OutputDebugString(String s) {
		Coroutine cTemp = new Coroutine( decode(""), decode(""));
		// A newline is appended to each message. The status and result of invoke are never read
		// here, so a failed send is not reported to the caller.
		cTemp.addArgUnicodeString(s + "\n");
		cTemp.invoke();
	}
	

	// Reverses the XOR obfuscation applied to the string constants.
	private static String decode(String input) {
        // Each character is XORed with one of five fixed key characters picked by index mod 5, so
        // index 7 uses the key from case 2. Because XOR undoes itself, running decode twice
        // returns the input unchanged.
        char[] arr = input.toCharArray();
        int len = arr.length;
        int i = 0;
        // This guard is needed because a do-while runs its body before the test. On an empty
        // array, arr[0] would throw ArrayIndexOutOfBoundsException.
        if (len > 0) do
        {
            switch (i % 5)
            {
               	case 0:
					arr[i++] ^= '>';
					break;
                case 1:
                    arr[i++] ^= '9';
                    break;
                case 2:
                    arr[i++] ^= '#';
                    break;
                case 3:
                    arr[i++] ^= 'h';
                    break;
                default:
                    arr[i++] ^= 'X';
                    break;
            }
        } while (i < len);
        return new String(arr);
    }
}
