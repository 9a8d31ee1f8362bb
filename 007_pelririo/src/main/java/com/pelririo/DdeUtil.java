/*
 * Wraps native DDE, thread-message and event calls behind static Java methods. Each builds a
 * Coroutine from two decryptString results, pushes arguments in native order with addArg, calls
 * invoke, and turns the outcome into a Java value. A non-zero invoke result is treated as the call
 * itself failing and becomes COROUTINE_INTERNAL_ERROR, null or 0, depending on the method.
 * Otherwise answerAsInteger gives the native return value, and output buffers are read back by
 * argument index. ddeInitialize fills the caller's result[0], and the handle and error methods
 * take an int pidInst.
 */
package com.pelririo;

public class DdeUtil {
	
	public static final int XTYP_CONNECT            = 0x1062;
	public static final int XTYP_CONNECT_CONFIRM    = 0x8072;
	public static final int XTYP_DISCONNECT         = 0x80c2;
	public static final int XTYP_REGISTER           = 0x80a2;
	public static final int XTYP_UNREGISTER         = 0x80d2;
	public static final int XTYP_ADVREQ             = 0x2022;
	/**
	 * Entries with a trailing note are a class bit ORed with a type code, e.g. 0x4000|0x0010 gives
	 * 0x4010 for XTYP_ADVDATA.
	 */
	public static final int XTYP_ADVSTART           = 0x1030;        // 0x1000|0x0030
	public static final int XTYP_ADVSTOP            = 0x8040;         // 0x8000|0x0040
	public static final int XTYP_ADVDATA            = 0x4010;         // 0x4000|0x0010
	public static final int XTYP_REQUEST            = 0x20B0;         // 0x2000|0x00B0
	public static final int XTYP_EXECUTE            = 0x4050;         // 0x4000|0x0050
	public static final int XTYP_POKE               = 0x4090;         // 0x4000|0x0090
	public static final int XTYP_ERROR              = 0x8002;
	public static final int XTYP_WILDCONNECT        = 0x20E2;
	public static final int XTYP_XACT_COMPLETE      = 0x8080;         // 0x8000|0x0080
	
	/**
	 * Single low bits (0x2, 0x4, 0x8) that lie clear of the type codes' class bits, so they can be
	 * ORed into a transaction type.
	 */
	public static final int XTYPF_NOBLOCK           = 0x0002;
	public static final int XTYPF_NODATA            = 0x0004;
	public static final int XTYPF_ACKREQ            = 0x0008;
	
	public static final int CBF_FAIL_SELFCONNECTIONS      = 0x00001000;
	public static final int CBF_FAIL_CONNECTIONS          = 0x00002000;
	public static final int CBF_FAIL_ADVISES              = 0x00004000;
	public static final int CBF_FAIL_EXECUTES             = 0x00008000;
	public static final int CBF_FAIL_POKES                = 0x00010000;
	public static final int CBF_FAIL_REQUESTS             = 0x00020000;
	/**
	 * Equals the OR of the six CBF_FAIL values above: 0x1000|0x2000|0x4000|0x8000 is 0xF000, plus
	 * 0x10000|0x20000 gives 0x3F000.
	 */
	public static final int CBF_FAIL_ALLSVRXACTIONS       = 0x0003f000;
	public static final int CBF_SKIP_CONNECT_CONFIRMS     = 0x00040000;
	public static final int CBF_SKIP_REGISTRATIONS        = 0x00080000;
	public static final int CBF_SKIP_UNREGISTRATIONS      = 0x00100000;
	public static final int CBF_SKIP_DISCONNECTS          = 0x00200000;
	/**
	 * Equals the OR of the four CBF_SKIP values: 0x40000|0x80000|0x100000|0x200000 = 0x3C0000.
	 */
	public static final int CBF_SKIP_ALLNOTIFICATIONS     = 0x003c0000;
	
	public static final int APPCMD_CLIENTONLY             = 0x00000010;
	public static final int APPCMD_FILTERINITS            = 0x00000020;
	/**
	 * Covers bits 4 to 11, so both APPCMD values above (0x10, 0x20) fall inside the mask.
	 */
	public static final int APPCMD_MASK                   = 0x00000FF0;
	
	public static final int DDE_FACK               = 0x8000;
	public static final int DDE_FBUSY              = 0x4000;
	/**
	 * Several flags share a bit: DDE_FDEFERUPD equals DDE_FBUSY and DDE_FACKREQ equals DDE_FACK,
	 * so the value alone can't tell them apart and the meaning depends on where the word is used.
	 */
	public static final int DDE_FDEFERUPD          = DDE_FBUSY;
	public static final int DDE_FACKREQ            = 0x8000;
	public static final int DDE_FRELEASE           = 0x2000;
	public static final int DDE_FREQUESTED         = 0x1000;
	public static final int DDE_FAPPSTATUS         = 0x00ff;
	
	public static final int DDE_FNOTPROCESSED      = 0x0000;
	
	public static final int DMLERR_NO_ERROR              = 0x0000;  // success
	/**
	 * Codes run consecutively from 0x4000 to 0x4011; ddeErrorDescription has a branch for each of
	 * them.
	 */
	public static final int DMLERR_ADVACKTIMEOUT         = 0x4000;
	public static final int DMLERR_BUSY                  = 0x4001;
	public static final int DMLERR_DATAACKTIMEOUT        = 0x4002;
	public static final int DMLERR_DLL_NOT_INITIALIZED   = 0x4003;
	public static final int DMLERR_DLL_USAGE             = 0x4004;
	public static final int DMLERR_EXECACKTIMEOUT        = 0x4005;
	public static final int DMLERR_INVALIDPARAMETER      = 0x4006;
	public static final int DMLERR_LOW_MEMORY            = 0x4007;
	public static final int DMLERR_MEMORY_ERROR          = 0x4008;
	public static final int DMLERR_NOTPROCESSED          = 0x4009;
	public static final int DMLERR_NO_CONV_ESTABLISHED   = 0x400a;
	public static final int DMLERR_POKEACKTIMEOUT        = 0x400b;
	public static final int DMLERR_POSTMSG_FAILED        = 0x400c;
	public static final int DMLERR_REENTRANCY            = 0x400d;
	public static final int DMLERR_SERVER_DIED           = 0x400e;
	public static final int DMLERR_SYS_ERROR             = 0x400f;
	public static final int DMLERR_UNADVACKTIMEOUT       = 0x4010;
	public static final int DMLERR_UNFOUND_QUEUE_ID      = 0x4011;
	
	/**
	 * Methods compare only against CP_WINANSI; any other code page, CP_WINUNICODE included, takes
	 * the two-byte string path.
	 */
	public static final int CP_WINANSI    = 1004;
	public static final int CP_WINUNICODE = 1200;
	
	public static final int CF_TEXT = 1;
	
	
	/**
	 * As Java ints these are -1, -1, -2, -3 and -4, below every DMLERR code, so they can't collide
	 * with DDE errors; TIMEOUT_ASYNC and COROUTINE_INTERNAL_ERROR share -1, though.
	 */
	public static final int TIMEOUT_ASYNC          = 0xFFFFFFFF;   
	public static final int COROUTINE_INTERNAL_ERROR = 0xFFFFFFFF;
	public static final int COROUTINE_INTERNAL_ERROR2 = 0xFFFFFFFE;
	public static final int COROUTINE_INTERNAL_ERROR3 = 0xFFFFFFFD;
	public static final int COROUTINE_INTERNAL_ERROR4 = 0xFFFFFFFC;
	
	public static final int DDE_NO_ERROR = 0;
	
	//messages for delegation into thread
	protected static final int WM_QUIT = 0x0012;
	/**
	 * Private codes start at 0x0410, above the 0x0400 start of the Windows application message
	 * range, so they don't clash with system messages such as WM_QUIT.
	 */
	protected static final int WM_USER_POSTADVISE = 0x0410;
	protected static final int WM_USER_DISCONNECT = 0x0411;
	protected static final int WM_USER_POKE = 0x0412;
	protected static final int WM_USER_EXECUTE = 0x0413;
	protected static final int WM_USER_REQUEST = 0x0414;
	protected static final int WM_USER_ADVSTART = 0x0415;
	protected static final int WM_USER_ADVSTOP = 0x0416;
	protected static final int WM_USER_REMOVETRANSACTION = 0x0420;
	protected static final int WM_USER_ENUMSERVERS = 0x0421;
	protected static final int WM_USER_DISCONNECT2 = 0x0422;
	protected static final int WM_USER_QUERYCONVINFO = 0x0423;
	
	
	public static int ddeInitialize(int pidInst, int pfnCallback, 
			final int[] result) {
		// Defaults to the single-byte code page.
		return ddeInitialize(pidInst, pfnCallback, result, CP_WINANSI);
	}
	
	public static int ddeInitialize(int pidInst, int pfnCallback, 
			final int[] result, int codePage) {
		Coroutine c;
		// The code page only picks which native routine is bound; the argument list below is
		// identical for both.
		if (codePage == CP_WINANSI) {
			c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// A 4-byte output buffer comes first; its int is copied into result[0] only when the
		// native answer is DDE_NO_ERROR, so on failure result[0] keeps its old value. The caller
		// must pass an array of at least one element.
		c.addArg(new byte[4]);
		c.addArg(pidInst);
		c.addArg(pfnCallback);
		c.addArg(0);
		if (DDE_NO_ERROR == c.invoke()) {
			int value = c.answerAsInteger();
			if (value == DDE_NO_ERROR) {
				result[0] = c.intFromParameterAt(0);
			}
			// The native status is returned as is, including non-zero DDE errors, while an invoke
			// failure becomes COROUTINE_INTERNAL_ERROR.
			return value;
		}
		return COROUTINE_INTERNAL_ERROR;
	}
	
	
	public static int createStringHandle(int pidInst, String str, int codePage) {
		Coroutine c;
		// The single-byte path passes the Java string with addArg, the other path with
		// addArgUnicodeString; the code page is appended in both cases.
		if (codePage == CP_WINANSI) {
			c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
			c.addArg(pidInst);
			c.addArg(str);
		}
		else {
			c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
			c.addArg(pidInst);
			c.addArgUnicodeString(str);
		}
		c.addArg(codePage);
		if (0 == c.invoke()) {
			return c.answerAsInteger();
		}
		return COROUTINE_INTERNAL_ERROR;
	}
	
	public static int freeStringHandle(int pidInst, int hsz) {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		c.addArg(pidInst);
		c.addArg(hsz);
		if (0 == c.invoke()) {
			return c.answerAsInteger();
		}
		return COROUTINE_INTERNAL_ERROR;
	}
	
	public static String stringFromHandle(int hsz, int pidInst, int codePage) {
		Coroutine c;
		// Two-pass read: first try a 256-byte buffer. The single-byte path allows 255 characters,
		// leaving one byte for the terminator; the two-byte path halves that by integer division
		// to 127 characters (254 bytes).
		byte[] buf = new byte[256];
		int buflen = 255;
		if (codePage == CP_WINANSI) {
			c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
			buflen /= 2;
		}
		c.addArg(hsz);
		c.addArg(pidInst);
		c.addArg(buf);
		c.addArg(buflen);
		c.addArg(codePage);
		int nreqLength;
		if (0 != c.invoke()) {
			return null;
		}
		// The answer is the string length in characters; zero or less means no string, giving
		// null.
		nreqLength = c.answerAsInteger();
		if (nreqLength <= 0) {
			return null;
		}
		// If the string didn't fit, reallocate and call again. For example, a two-byte string of
		// 200 characters gets (200+2)*2 = 404 bytes and a length argument of 201.
		if (nreqLength > buflen) {
			int nbytes = codePage == CP_WINANSI ? 1 : 2;
			buf = new byte[(nreqLength + 2) * nbytes];
			if (codePage == CP_WINANSI) {
				c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			c.addArg(hsz);
			c.addArg(pidInst);
			c.addArg(buf);
			c.addArg(nreqLength + 1);
			c.addArg(codePage);
			if (0 != c.invoke()) {
				return null;
			}
		}
		// Argument 2 is the buffer. c is either the first or the retried Coroutine, whichever ran
		// last, and it is decoded with the code page's width.
		if (codePage == CP_WINANSI) {
			return c.StringFromParameterAt(2); 
		}
		else {
			return c.UnicodeStringFromParameterAt(2); 
		}
	}
	
	public static int createDataHandle(int pidInst, byte[] data, 
			int offSrc, int flags) {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		c.addArg(pidInst);
		c.addArg(data);
		// The length passed is always the whole array, whatever offSrc is.
		c.addArg(data.length);
		c.addArg(0);
		c.addArg(offSrc);
		c.addArg(flags);
		c.addArg(0);
		if (0 == c.invoke()) {
			return c.answerAsInteger();
		}
		// Unlike its neighbours, this reports failure as 0 rather than COROUTINE_INTERNAL_ERROR,
		// so callers must test for 0.
		System.out.println(decryptString("")); //$NON-NLS-1$
		return 0;
	}
	
	public static byte[] dataFromHandle(int hData) {
		Coroutine c;
		c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		c.addArg(hData);
		// The native routine returns a pointer and writes the data size into this 4-byte second
		// argument.
		c.addArg(new byte[4]);
		if (0 != c.invoke()) { 
			System.out.println(decryptString("")); //$NON-NLS-1$
			return null;
		}
		else {
			// A zero answer, a size of zero or less, or a null pointer all give null.
			if (0 == c.answerAsInteger()) {
				return null;
			}
			// the data size is written into the second argument
			int len = c.intFromParameterAt(1); 
			if (len <= 0) {
				return null;
			}
			int ptr = c.answerAsInteger();
			if (ptr == 0) {
				return null;
			}
			// The bytes are read into a Java array before the second routine runs on hData; that
			// call's outcome is ignored and the array is returned.
			byte[] result = Coroutine.byteArrayFromPtr(ptr, len);
			c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
			c.addArg(hData);                                // HDDEDATA hData
			c.invoke();
			return result;
		}
	}   
	
	
	public static int freeDataHandle(int hData) {
		Coroutine c;
		c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		c.addArg(hData);
		if (0 == c.invoke()) {
			return c.answerAsInteger();
		}
		return COROUTINE_INTERNAL_ERROR;
	}
	
	public static int getLastError(int pidInst) {
		Coroutine c;
		c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		c.addArg(pidInst);
		if (0 == c.invoke()) {
			return c.answerAsInteger();
		}
		return COROUTINE_INTERNAL_ERROR;
	}
	
	/**
	 * The invoke status is not checked; answerAsBoolean is read either way.
	 */
	public static boolean PostThreadMessage(int idThread, int msg, int wParam, int lParam) {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		c.addArg(idThread);
		c.addArg(msg);
		c.addArg(wParam);
		c.addArg(lParam);
		c.invoke();
		return c.answerAsBoolean();
	}   
	
	public static int GetCurrentThreadId() {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		if (0 == c.invoke()) {
			return c.answerAsInteger();
		}
		// 0 signals failure here.
		return 0;
	}
	
	public static byte[] GetMessage() {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		// A 28-byte native block receives the message. Its address goes to getm5, and a result of
		// zero or less gives null. Otherwise the 28 bytes are read out and the block is freed.
		byte[] msgstruct = new byte[28];
		ExternalObject epMsg = new ExternalObject(msgstruct, msgstruct.length);
		int ptr = epMsg.getValue();
		if (c.getm5(ptr, DdeUtil.class) <= 0) {
			return null;
		}
		byte[] retVal = epMsg.valueAsByteArray(msgstruct.length);
		epMsg.free();
		return retVal;
	}
	
	public static 
	// in -> lpMsg
	// in -> hwnd
	// in -> msg
	// in -> timeout
	// in -> flags
	// ret -> 0 / fail	
	boolean PeekMessage() {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		// The message buffer is discarded, so the caller only learns whether the native answer was
		// non-zero.
		c.addArg(new byte[28]); // msg
		c.addArg(0); // hwnd
		c.addArg(0); // msg
		c.addArg(10000); // timeout
		c.addArg(0); // flags
		if (0 == c.invoke()) {
			if (0 == c.answerAsInteger()) {
				return false;
			}
			return true;
		}
		return false;
	}   
	
	public static void DispatchMessage(byte[] msgstruct) {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		// Expects a message block such as GetMessage returns; the native result is ignored.
		c.addArg(msgstruct);
		c.invoke();
	}
	
	public static int CreateEvent() {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		// The answer is read even if invoke fails, so a failed call returns whatever
		// answerAsInteger gives.
		c.addArgNull();
		c.addArg(false);
		c.addArg(false);
		c.addArgNull();
		c.invoke();
		return c.answerAsInteger();
	}
	
	public static boolean SetEvent(int h) {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		c.addArg(h);
		c.invoke();
		return c.answerAsBoolean();
	}
	
	public static boolean CloseHandle(int h) {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		c.addArg(h);
		c.invoke();
		return c.answerAsBoolean();
	}
	
	public static int Wait(int h, int timeout) {
		Coroutine c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		c.addArg(h);
		c.addArg(timeout);
		int tit;
		// A non-zero invoke code is returned directly. Otherwise the native answer is returned, so
		// both come back through the same int.
		if (0 != (tit = c.invoke()))
			return tit;
		return c.answerAsInteger();
	}
	
	public static int ddeRegisterClipboardFormat(String fmtName) {
		Coroutine c = new Coroutine(decryptString(""), //$NON-NLS-1$
				decryptString("")); //$NON-NLS-1$
		c.addArg(fmtName);
		// No failure check: the answer is returned whether or not invoke succeeded.
		c.invoke();
		return c.answerAsInteger();
	}
	
	
	public static String ddeGetClipboardFormatName(int cfId) {
		Coroutine c = new Coroutine(decryptString(""), //$NON-NLS-1$
				decryptString("")); //$NON-NLS-1$
		c.addArg(cfId);
		// 256-byte buffer with a limit of 255, leaving room for a terminator. A zero answer means
		// the format has no name and gives null. The name is read from argument 1, the buffer.
		byte[] buffer = new byte[256]; 
		c.addArg(buffer);
		c.addArg(255);
		int tit = c.invoke();
		if (0 != tit)
			return null;
		tit = c.answerAsInteger();
		if (tit == 0)
			return null;
		return c.StringFromParameterAt(1);
	}
	
	
	public static String ddeErrorDescription(int err) {
		// Each DMLERR code and each of the four Coroutine codes maps to its own text. Anything
		// else, DMLERR_NO_ERROR included, takes the final branch, and TIMEOUT_ASYNC shares
		// COROUTINE_INTERNAL_ERROR's text because their values are equal.
		if (err == DMLERR_EXECACKTIMEOUT) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_ADVACKTIMEOUT) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_BUSY) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_DLL_NOT_INITIALIZED) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_DLL_USAGE) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_DATAACKTIMEOUT) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_INVALIDPARAMETER) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_NO_CONV_ESTABLISHED) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_LOW_MEMORY) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_MEMORY_ERROR) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_NOTPROCESSED) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_POKEACKTIMEOUT) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_POSTMSG_FAILED) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_REENTRANCY) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_SERVER_DIED) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_SYS_ERROR) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_UNADVACKTIMEOUT) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == DMLERR_UNFOUND_QUEUE_ID) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == COROUTINE_INTERNAL_ERROR) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == COROUTINE_INTERNAL_ERROR2) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == COROUTINE_INTERNAL_ERROR3) {
			return decryptString(""); //$NON-NLS-1$
		}
		else if (err == COROUTINE_INTERNAL_ERROR4) {
			return decryptString(""); //$NON-NLS-1$
		}
		else {
			return decryptString(""); //$NON-NLS-1$
		}
	}
	
	
	
	
	// -----------------------------
	
	public static String getClipboardFormatName(int fmt) {
		// Unlike ddeGetClipboardFormatName, this uses a 1024-byte buffer and throws
		// RuntimeException instead of returning null. The message carries the invoke code, or
		// lastOsError when the native answer is zero or less.
		Coroutine c;
		
		c = new Coroutine(decryptString(""), decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		
		c.addArg(fmt);
		c.addArg(new byte[1024]);
		c.addArg(1024);
		
		int retVal;
		
		if (0 != (retVal = c.invoke())) {
			throw new RuntimeException(decryptString("") + retVal + decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		retVal = c.answerAsInteger();
		if (0 >= retVal) {
			throw new RuntimeException(decryptString("") + c.lastOsError() + decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return c.StringFromParameterAt(1);
		
	}
	
	// XOR-decodes the string with a five-character key
	private static String decryptString(String encr) {
		char[] chars = encr.toCharArray();
		int stopLine = chars.length;
		int i = 0;
		// b alternates the loop between two steps. When true, it checks the index against the
		// length and clears itself; when false, one character is XORed and b is set again. For a
		// one-character string b starts false, so that character is processed first and the next
		// check returns.
		boolean b = stopLine > 1;
		while (true) {
			if (b) {
				if (i >= stopLine) {
					return new String(chars);
				}
				b = false;
				continue;
			}
			int j = i;
			while (true) {
				char c = chars[j];
				char k;
				// The key character depends on the position modulo 5, so the key repeats every
				// five characters. XOR with the same key is its own inverse.
				switch (i % 5) {
				case 0:
					k = 'V';
					break;
				case 1:
					k = 'P';
					break;
				case 2:
					k = '1';
					break;
				case 3:
					k = '\\';
					break;
				default:
					k = '0';
					break;
				}
				chars[j] = (char) (c ^ k);
				++i;
				if (stopLine != 0) {
					b = true;
					break;
				} else {
					j = stopLine;
				}
			}
		}
	}
	
}
