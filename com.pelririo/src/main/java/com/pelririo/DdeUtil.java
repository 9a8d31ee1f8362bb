/*
 * Static wrappers for DDE, string-handle, data-handle, thread-message and event calls, each made
 * through a fresh Coroutine built from two decode names. Every wrapper adds its arguments in the
 * order the target expects, calls invoke, and treats a nonzero invoke result as failure. Methods
 * that return int mostly return COROUTINE_INTERNAL_ERROR on that failure, and methods that return
 * String or byte[] return null. Output values come back through byte-array arguments read by
 * parameter index, such as the 4-byte instance id from ddeInitialize. That id is then passed first
 * to createStringHandle, freeStringHandle, stringFromHandle, createDataHandle and getLastError.
 */
package com.pelririo;

public class DdeUtil {
	public static final int XTYP_ERROR = 32770;
	public static final int XTYP_ADVDATA = 16400;
	public static final int XTYP_ADVREQ = 8226;
	public static final int XTYP_ADVSTART = 4144;
	public static final int XTYP_ADVSTOP = 32832;
	public static final int XTYP_EXECUTE = 16464;
	public static final int XTYP_CONNECT = 4194;
	public static final int XTYP_CONNECT_CONFIRM = 32882;
	public static final int XTYP_XACT_COMPLETE = 32896;
	public static final int XTYP_POKE = 16528;
	public static final int XTYP_REGISTER = 32930;
	public static final int XTYP_REQUEST = 8368;
	public static final int XTYP_DISCONNECT = 32962;
	public static final int XTYP_UNREGISTER = 32978;
	public static final int XTYP_WILDCONNECT = 8418;
	public static final int XTYPF_NOBLOCK = 2;
	public static final int XTYPF_NODATA = 4;
	public static final int XTYPF_ACKREQ = 8;
	public static final int CBF_FAIL_SELFCONNECTIONS = 4096;
	public static final int CBF_FAIL_CONNECTIONS = 8192;
	public static final int CBF_FAIL_ADVISES = 16384;
	public static final int CBF_FAIL_EXECUTES = 32768;
	public static final int CBF_FAIL_POKES = 65536;
	public static final int CBF_FAIL_REQUESTS = 131072;
	/**
	 * The mask is the sum of the six CBF_FAIL flags above: 4096+8192+16384+32768+65536+131072 =
	 * 258048.
	 */
	public static final int CBF_FAIL_ALLSVRXACTIONS = 258048;
	public static final int CBF_SKIP_CONNECT_CONFIRMS = 262144;
	public static final int CBF_SKIP_REGISTRATIONS = 524288;
	public static final int CBF_SKIP_UNREGISTRATIONS = 1048576;
	public static final int CBF_SKIP_DISCONNECTS = 2097152;
	/**
	 * The mask is the sum of the four CBF_SKIP flags above: 262144+524288+1048576+2097152 =
	 * 3932160.
	 */
	public static final int CBF_SKIP_ALLNOTIFICATIONS = 3932160;
	public static final int APPCMD_CLIENTONLY = 16;
	public static final int APPCMD_FILTERINITS = 32;
	public static final int APPCMD_MASK = 4080;
	public static final int DDE_FACK = 32768;
	public static final int DDE_FBUSY = 16384;
	/**
	 * DDE_FDEFERUPD has the same bit as DDE_FBUSY, and DDE_FACKREQ the same as DDE_FACK, so a
	 * tested bit means whichever flag fits the context in which the word is read.
	 */
	public static final int DDE_FDEFERUPD = 16384;
	public static final int DDE_FACKREQ = 32768;
	public static final int DDE_FRELEASE = 8192;
	public static final int DDE_FREQUESTED = 4096;
	public static final int DDE_FAPPSTATUS = 255;
	public static final int DDE_FNOTPROCESSED = 0;
	public static final int DMLERR_NO_ERROR = 0;
	public static final int DMLERR_ADVACKTIMEOUT = 16384;
	public static final int DMLERR_BUSY = 16385;
	public static final int DMLERR_DATAACKTIMEOUT = 16386;
	public static final int DMLERR_DLL_NOT_INITIALIZED = 16387;
	public static final int DMLERR_DLL_USAGE = 16388;
	public static final int DMLERR_EXECACKTIMEOUT = 16389;
	public static final int DMLERR_INVALIDPARAMETER = 16390;
	public static final int DMLERR_LOW_MEMORY = 16391;
	public static final int DMLERR_MEMORY_ERROR = 16392;
	public static final int DMLERR_NOTPROCESSED = 16393;
	public static final int DMLERR_NO_CONV_ESTABLISHED = 16394;
	public static final int DMLERR_POKEACKTIMEOUT = 16395;
	public static final int DMLERR_POSTMSG_FAILED = 16396;
	public static final int DMLERR_REENTRANCY = 16397;
	public static final int DMLERR_SERVER_DIED = 16398;
	public static final int DMLERR_SYS_ERROR = 16399;
	public static final int DMLERR_UNADVACKTIMEOUT = 16400;
	public static final int DMLERR_UNFOUND_QUEUE_ID = 16401;
	public static final int CP_WINANSI = 1004;
	public static final int CP_WINUNICODE = 1200;
	public static final int CF_TEXT = 1;
	public static final int TIMEOUT_ASYNC = -1;
	/**
	 * Returned by the int wrappers when invoke itself fails, so callers can tell it apart from a
	 * result the call returned; it has the same value as TIMEOUT_ASYNC.
	 */
	public static final int COROUTINE_INTERNAL_ERROR = -1;
	public static final int DDE_NO_ERROR = 0;
	protected static final int WM_QUIT = 18;
	protected static final int WM_USER_POSTADVISE = 1040;
	protected static final int WM_USER_DISCONNECT = 1041;
	protected static final int WM_USER_POKE = 1042;
	protected static final int WM_USER_EXECUTE = 1043;
	protected static final int WM_USER_REQUEST = 1044;
	protected static final int WM_USER_ADVSTART = 1045;
	protected static final int WM_USER_ADVSTOP = 1046;
	protected static final int WM_USER_REMOVETRANSACTION = 1056;
	public static boolean enabled;

	public static int ddeInitialize(final int fn, final int options, int id[]) {
		final Coroutine co = new Coroutine(decode(""),
				decode(""));
		// A 4-byte output slot at parameter 0 that receives the instance id.
		co.addArg(new byte[4]);
		co.addArg(fn);
		co.addArg(options);
		co.addArg(0);

		if (co.invoke() != 0)
			return COROUTINE_INTERNAL_ERROR;

		int result = co.answerAsInteger();

		// id[0] is written only on a zero result, so the caller must pass an array of at least one
		// element, and on failure it keeps its old value.
		if (result == 0) {
			id[0] = co.intFromParameterAt(0);
		}

		return result;
	}

	public static int createStringHandle(final int id, final String name, final int options) {
		final Coroutine co = new Coroutine(decode(""),
				decode(""));

		co.addArg(id);

		// Only CP_WINANSI sends the name as a plain string; every other code page sends it as a
		// Unicode string.
		if(options == CP_WINANSI) {
			co.addArg(name);
		} else {
			co.addArgUnicodeString(name);
		}
		
		co.addArg(options);

		if (co.invoke() != 0)
			return COROUTINE_INTERNAL_ERROR;

		return co.answerAsInteger();
	}

	public static int freeStringHandle(final int instanceID, final int handle) {
		final Coroutine co = new Coroutine(decode(""),
				decode(""));

		co.addArg(instanceID);
		co.addArg(handle);

		if (co.invoke() != 0)
			return COROUTINE_INTERNAL_ERROR;

		return co.answerAsInteger();
	}

	public static String stringFromHandle(final int instanceID,
            final int handle, final int options) {
		final Coroutine co = new Coroutine(decode(""),
				decode(""));

		co.addArg(instanceID);
		co.addArg(handle);
		// The first call passes 0 for both buffer and length, so only the string's length comes
		// back and no text is copied.
		co.addArg(0);
		co.addArg(0);
		co.addArg(options);

		if (co.invoke() != 0)
			return null;

		// length of the string in characters, without the terminator
		int result = co.answerAsInteger();
		int size;

		if (result <= 0)
			return null;

		final Coroutine cor = new Coroutine(decode(""),
				decode(""));

		// The buffer holds result characters plus the terminator: with result 5 it is 6 bytes for
		// CP_WINANSI and 12 bytes otherwise, at two bytes per character.
		if (options == CP_WINANSI)
			size = result + 1;
		else
			size = 2 * (result + 1);
		
		byte[] buffer = new byte[size];
		
		cor.addArg(instanceID);
		cor.addArg(handle);
		cor.addArg(buffer);
		// This count is in characters, result + 1, not the byte size of the buffer.
		cor.addArg(result + 1);
		cor.addArg(options);

		int ret_value = cor.invoke();
		
		if (ret_value != 0) {
			return null;
		}

		if(options == CP_WINANSI){
			// Parameter 2 is the filled buffer, read with the same code page that was used to size
			// it.
			return cor.StringFromParameterAt(2);
		}

        return cor.UnicodeStringFromParameterAt(2);
    }

    public static int createDataHandle(final int id, final byte[] data, final int fmt, final int items) {
		final Coroutine co = new Coroutine(decode(""),
				decode(""));
		co.addArg(id);
		co.addArg(data);
		// The whole array is sent and its length is taken from data.length, so a null array throws
		// before any call is made.
		co.addArg(data.length);
		co.addArg(0);
		co.addArg(fmt);
		co.addArg(items);
		co.addArg(0);

		if (co.invoke() != 0) {
			System.out.println(decode(""));
			// Unlike most int wrappers here, an invoke failure gives 0 rather than
			// COROUTINE_INTERNAL_ERROR.
			return 0;
		}

		return co.answerAsInteger();
	}

	public static byte[] dataFromHandle(int handle) {
		Coroutine co = new Coroutine(decode(""),
				decode(""));

		co.addArg(handle);
		// The first call writes the data size into this 4-byte slot at parameter 1.
		co.addArg(new byte[4]);

		if (co.invoke() != 0) {
			System.out.println(decode(""));
			return null;
		}

		// A zero answer from the first call ends the read before the size is used.
		if (co.answerAsInteger() == 0)
			return null;

		int size = co.intFromParameterAt(1);

		if (size < 0)
			return null;
		
		if (size <= 0)
			return null;

		co = new Coroutine(decode(""),
				decode(""));
		
		co.addArg(handle);
		co.addArg(0);

		if (co.invoke() != 0) {
			System.out.println(decode(""));
			return null;
		}

		// pointer to the handle's data
		final int result = co.answerAsInteger();

		if (result == 0)
			return null;
		
		// The size from the first call bounds the copy, so the bytes are taken from the pointer
		// before the third call on the same handle runs.
		byte[] bytes = Coroutine.byteArrayFromPtr(result, size);
		
		co = new Coroutine(decode(""),
				decode(""));
		co.addArg(handle);
		// The result of this last call is not checked; the copied bytes are returned either way.
		co.invoke();

		return bytes;
	}

	public static int freeDataHandle(int handle) {
		Coroutine co = new Coroutine(decode(""),
				decode(""));
		co.addArg(handle);

		if (co.invoke() != 0)
			return COROUTINE_INTERNAL_ERROR;

		return co.answerAsInteger();
	}

	public static int getLastError(final int id) {
		Coroutine co = new Coroutine(decode(""),
				decode(""));
		co.addArg(id);

		if (co.invoke() != 0) {
			return COROUTINE_INTERNAL_ERROR;
		}

		return co.answerAsInteger();
	}

	public static boolean PostThreadMessage(int id, int msg, int wparam,
			int lparam) {
		Coroutine co = new Coroutine(decode(""),
				decode(""));
		co.addArg(id);
		co.addArg(msg);
		co.addArg(wparam);
		co.addArg(lparam);

		// The invoke result is not checked here; the boolean comes straight from the call's
		// answer.
		co.invoke();
		
		return co.answerAsBoolean();
	}

	public static int GetCurrentThreadId() {
		Coroutine co = new Coroutine(decode(""),
				decode(""));

		// 0 is returned when invoke fails.
		if (co.invoke() != 0)
			return 0;
		
		return co.answerAsInteger();
	}

	public static byte[] GetMessage() {
		Coroutine co = new Coroutine(decode(""),
				decode(""));
		// A 28-byte buffer at parameter 0 receives the message; the three zeros follow it as
		// further arguments.
		co.addArg(new byte[28]);
		
		co.addArg(0);
		co.addArg(0);
		co.addArg(0);

		if (co.invoke() != 0)
			return null;

		int error = co.answerAsInteger();
		
		// An answer of zero or below gives null, so a caller looping on GetMessage stops on
		// either.
		if (error <= 0)
			return null;

		// The returned array is the 28-byte message, the form DispatchMessage takes.
		return co.byteArrayFromParameterAt(0, 28);
	}

	public static boolean PeekMessage() {
		Coroutine coroutine =
			new Coroutine(
				decode(""),
				decode(""));
		// The 28-byte buffer is filled by the call but not returned; only whether the answer is
		// nonzero is reported.
		coroutine.addArg(new byte[] {0,0,0,0,0,0,0,0,0,0,
				0,0,0,0,0,0,0,0,0,0,
				0,0,0,0,0,0,0,0 });
		coroutine.addArg(0);
		coroutine.addArg(0);
		coroutine.addArg(10000);
		coroutine.addArg(0);
		int error = coroutine.invoke();
		if(error != 0)
			return false;
		return coroutine.answerAsInteger() != 0;
	}
	
	/**
	 * msg is passed as is, normally a 28-byte array from GetMessage; the call's result is ignored.
	 */
	public static void DispatchMessage(byte[] msg) {
		Coroutine coroutine =
			new Coroutine(
				decode(""),
				decode(""));
		coroutine.addArg(msg);
		coroutine.invoke();
	}
	
	public static int CreateEvent() {
		Coroutine coroutine =
			new Coroutine(
				decode(""),
				decode(""));
		// Two null arguments and two false flags are sent; the invoke result is not checked before
		// the handle is returned.
		coroutine.addArgNull();
		coroutine.addArg(false);
		coroutine.addArg(false);
		coroutine.addArgNull();
		coroutine.invoke();
		return coroutine.answerAsInteger();
	}
	
	public static boolean SetEvent(int hEvent) {
		Coroutine coroutine =
			new Coroutine(
				decode(""),
				decode(""));
		coroutine.addArg(hEvent);
		coroutine.invoke();
		return coroutine.answerAsBoolean();
	}
	
	public static boolean CloseHandle(int h) {
		Coroutine coroutine =
			new Coroutine(
				decode(""),
				decode(""));
		coroutine.addArg(h);
		coroutine.invoke();
		return coroutine.answerAsBoolean();
	}
	
	public static int Wait(int h, int millis) {
		Coroutine coroutine =
			new Coroutine(
				decode(""),
				decode(""));
		coroutine.addArg(h);
		coroutine.addArg(millis);
		// A nonzero invoke code is returned in place of the answer, so callers get that code
		// rather than COROUTINE_INTERNAL_ERROR.
		int error = coroutine.invoke();
		if(error != 0)
			return error;
		return coroutine.answerAsInteger();
	}

	public static int ddeRegisterClipboardFormat(String format) {
		Coroutine co = new Coroutine(decode(""),
				decode(""));
		// The invoke result is not checked, so the answer is returned whether or not invoke
		// succeeded.
		co.addArg(format);

		co.invoke();
		
		return co.answerAsInteger();
	}

	public static String ddeGetClipboardFormatName(int format) {
		Coroutine co = new Coroutine(decode(""),
				decode(""));
		co.addArg(format);
		// A 256-byte buffer with a limit of 255 leaves one byte for the terminator.
		co.addArg(new byte[256]);
		co.addArg(255);

		if (co.invoke() != 0)
			return null;

		// A zero answer means no name was written, so null is returned instead of reading the
		// buffer.
		if(0 == co.answerAsInteger())
			return null;

		return co.StringFromParameterAt(1);
	}

	/**
	 * The codes are checked one by one and the first match returns; any other value,
	 * DMLERR_NO_ERROR included, gets the final default text.
	 */
	public static String ddeErrorDescription(final int error) {
		if (error == DMLERR_ADVACKTIMEOUT)
			return decode("");

		if (error == DMLERR_BUSY)
			return decode("");

		if (error == DMLERR_DATAACKTIMEOUT)
			return decode("");

		if (error == DMLERR_DLL_NOT_INITIALIZED)
			return decode("");

		if (error == DMLERR_DLL_USAGE)
			return decode("");

		if (error == DMLERR_EXECACKTIMEOUT)
			return decode("");

		if (error == DMLERR_INVALIDPARAMETER)
			return decode("");

		if (error == DMLERR_NO_CONV_ESTABLISHED)
			return decode("");

		if (error == DMLERR_LOW_MEMORY)
			return decode("");

		if (error == DMLERR_MEMORY_ERROR)
			return decode("");

		if (error == DMLERR_NOTPROCESSED)
			return decode("");

		if (error == DMLERR_POKEACKTIMEOUT)
			return decode("");

		if (error == DMLERR_POSTMSG_FAILED)
			return decode("");

		if (error == DMLERR_REENTRANCY)
			return decode("");

		if (error == DMLERR_SERVER_DIED)
			return decode("");

		if (error == DMLERR_SYS_ERROR)
			return decode("");

		if (error == DMLERR_UNADVACKTIMEOUT)
			return decode("");

		if (error == DMLERR_UNFOUND_QUEUE_ID)
			return decode("");

		// COROUTINE_INTERNAL_ERROR gets its own text, so a failed invoke from any wrapper is
		// described too.
		if (error == COROUTINE_INTERNAL_ERROR)
			return decode("");
		
		return decode("");
	}
	
	// XORs every character with a repeating five-value key
	private static String decode(String s) {
		final char[] chars = s.toCharArray();
		final int length = chars.length;
		int index = 0;

		if (length > 0) do {
			int key;
			// The key is chosen by index modulo 5, so index 7 uses the key for case 2, which is 9,
			// and the cycle repeats every five characters; as XOR undoes itself, running decode
			// twice gives back the input.
			switch(index % 5) {
			case 0: key = 24; break;
			case 1: key = 104; break;
			case 2: key = 9; break;
			case 3: key = 76; break;
			default: key = 97;
			}
			
			chars[index] = (char)(chars[index] ^ key);
			++index;
		} while(index < length);
		
		return new String(chars);
	}
}
