/*
 * Stand-in for the Windows native call bridge (com.pelririo.Coroutine and its DLL), which is not
 * here and is not rebuilt. It makes no call: it records each call that it is asked to make (the
 * function or the vtable slot of an object pointer, and the arguments, strings as text) on the
 * java.util.logging logger "com.pelririo.Coroutine", and answers as a host that succeeds with
 * nothing: invoke() returns 0, answers and out-parameters are 0, false or empty, memory reads give
 * zeros. The helpers that only read or write Java byte arrays do their real work, little-endian.
 */
package com.pelririo;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class Coroutine
{
	/** The logger on which every call is recorded. */
	public static final Logger LOG = Logger.getLogger(Coroutine.class.getName());

	/** Handles that the stand-in hands out where the code needs a non-zero one. */
	private static final AtomicInteger handles = new AtomicInteger(0x10000);

	static {
		// The JNI stand-in for ExternalObject's natives, built by the Maven build.
		URL lib = Coroutine.class.getResource("/native/libExternalObject.so");
		try {
			if (lib != null) System.load(new File(lib.toURI()).getPath());
			else System.loadLibrary("ExternalObject");
		} catch (Exception | UnsatisfiedLinkError e) {
			LOG.warning("native stand-in not loaded: " + e);
		}
	}

	private final String dll;
	private final String function;
	private final long objectPtr;
	private final int vtableSlot;
	private final List<Object> args = new ArrayList<Object>();

	public Coroutine()
	{
		this(null, null);
	}

	public Coroutine(String dll, String function)
	{
		this(dll, function, 0, -1);
	}

	private Coroutine(String dll, String function, long objectPtr, int vtableSlot)
	{
		this.dll = dll;
		this.function = function;
		this.objectPtr = objectPtr;
		this.vtableSlot = vtableSlot;
	}

	/** A call through slot vtableSlot of the interface pointer ifPtr, which is parameter 0. */
	public static Coroutine BuildCoroutineFromObjectPtr(long ifPtr, int vtableSlot)
	{
		Coroutine c = new Coroutine(null, null, ifPtr, vtableSlot);
		c.addArg(ifPtr);
		return c;
	}

	public static long GetVTableFor(long ptr) { return 0; }
	public static boolean ifInitialized() { return true; }
	public static String s5109(String s) { return s; }

	// Little-endian helpers on Java byte arrays: these do their real work.
	public static int getDWORDAtOffset(byte[] b, int off)
	{
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	public static void setDWORDAtOffset(byte[] b, int value, int off)
	{
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (value >>> (8 * i));
	}

	public static short getWORDAtOffset(byte[] b, int off)
	{
		return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
	}

	public static void setWORDAtOffset(byte[] b, int value, int off)
	{
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >>> 8);
	}

	public static byte getBYTEAtOffset(byte[] b, int off) { return b[off]; }
	public static void setBYTEAtOffset(byte[] b, byte value, int off) { b[off] = value; }

	public static long getINT64AtOffset(byte[] b, int off)
	{
		return (getDWORDAtOffset(b, off) & 0xffffffffL) | (long) getDWORDAtOffset(b, off + 4) << 32;
	}

	public static void setINT64AtOffset(byte[] b, long value, int off)
	{
		setDWORDAtOffset(b, (int) value, off);
		setDWORDAtOffset(b, (int) (value >>> 32), off + 4);
	}

	/** The string as UTF-16LE with a terminating zero. */
	public static byte[] UnicodeStringToByteArray(String s)
	{
		byte[] b = new byte[2 * s.length() + 2];
		for (int i = 0; i < s.length(); i++) setWORDAtOffset(b, s.charAt(i), 2 * i);
		return b;
	}

	// Reads of native memory: the stand-in has none, so they give zeros.
	public static byte[] byteArrayFromPtr(int ptr, int len) { return new byte[len]; }
	public static int[] intArrayFromPtr(int ptr, int len) { return new int[len]; }
	public static int intFromPtr(int ptr) { return 0; }
	public static short shortFromPtr(int ptr) { return 0; }
	public static byte byteFromPtr(int ptr) { return 0; }
	public static double doubleFromPtr(int ptr) { return 0; }
	public static float floatFromPtr(int ptr) { return 0; }
	public static String StringFromPtr(int ptr) { return ""; }
	public static String UnicodeStringFromPtr(int ptr) { return ""; }
	public static String BSTRFromPtr(int ptr) { return ""; }

	// Arguments
	public void addArg(int n) { args.add(n); }
	public void addArg(long n) { args.add(n); }
	public void addArg(boolean b) { args.add(b); }
	public void addArg(short n) { args.add(n); }
	public void addArg(String s) { args.add(s); }
	public void addArg(byte[] b) { args.add(b); }
	public void addArg(byte[] b, int len) { args.add(b); }
	public void addArg(int[] n) { args.add(n); }
	public void addArg(ExternalObject o) { args.add(o); }
	public void addArgNull() { args.add(null); }
	public void addArgUnicodeString(String s) { args.add(s); }
	public void addArgBuffer(int size) { args.add(new byte[size]); }
	public void addArgByValue(byte[] b) { args.add(b); }
	public void addArgByValue(byte[] b, int len) { args.add(b); }
	public void addArgBSTR(String s) { args.add(s); }
	public void freeArg() { }

	/** Records the call; 0 means that the call was made. */
	public int invoke()
	{
		LOG.info("invoke " + target() + "(" + describe(args) + ")");
		return 0;
	}

	/** The called function: dll!function, or vtable[slot] of the object pointer. */
	public String target()
	{
		return vtableSlot >= 0 ? "vtable[" + vtableSlot + "]@0x" + Long.toHexString(objectPtr) : dll + "!" + function;
	}

	private static String describe(List<Object> args)
	{
		StringBuilder sb = new StringBuilder();
		for (Object a : args) {
			if (sb.length() > 0) sb.append(", ");
			if (a instanceof String) sb.append('"').append(a).append('"');
			else if (a instanceof byte[]) sb.append("byte[").append(((byte[]) a).length).append(']');
			else if (a instanceof int[]) sb.append(Arrays.toString((int[]) a));
			else if (a instanceof ExternalObject) sb.append("ExternalObject(").append(((ExternalObject) a).value).append(')');
			else sb.append(a);
		}
		return sb.toString();
	}

	public int answerAsInteger() { return 0; }
	public boolean answerAsBoolean() { return false; }
	public byte[] answerAsBytes(int len) { return new byte[len]; }

	/** An out-parameter: the array passed at that place, or zeros. */
	public int intFromParameterAt(int i)
	{
		Object a = arg(i);
		if (a instanceof byte[] && ((byte[]) a).length >= 4) return getDWORDAtOffset((byte[]) a, 0);
		if (a instanceof int[] && ((int[]) a).length > 0) return ((int[]) a)[0];
		return 0;
	}

	public long longFromParameterAt(int i)
	{
		Object a = arg(i);
		return a instanceof byte[] && ((byte[]) a).length >= 8 ? getINT64AtOffset((byte[]) a, 0) : intFromParameterAt(i);
	}

	public byte[] byteArrayFromParameterAt(int i, int len)
	{
		Object a = arg(i);
		return a instanceof byte[] ? Arrays.copyOf((byte[]) a, len) : new byte[len];
	}

	public int[] intArrayFromParameterAt(int i, int len)
	{
		Object a = arg(i);
		return a instanceof int[] ? Arrays.copyOf((int[]) a, len) : new int[len];
	}

	public String StringFromParameterAt(int i)
	{
		Object a = arg(i);
		return a instanceof String ? (String) a : "";
	}

	public String UnicodeStringFromParameterAt(int i)
	{
		return StringFromParameterAt(i);
	}

	/** The ExternalObject passed at that place, or one over zeroed memory (reads give zeros). */
	public ExternalObject parameterAt(int i)
	{
		Object a = arg(i);
		return a instanceof ExternalObject ? (ExternalObject) a : new ExternalObject(alloc(16));
	}

	private Object arg(int i)
	{
		return i >= 0 && i < args.size() ? args.get(i) : null;
	}

	public int lastError() { return 0; }
	public int lastOsError() { return 0; }

	/** Waits on a native handle: the stand-in's handles are signalled at once. */
	public int wait(int handle, int ms)
	{
		LOG.info("wait " + handle + " " + ms);
		return 0;
	}

	// Memory: a non-zero handle where the code needs one; reads give zeros, writes go nowhere.
	public int alloc(int size) { return handles.addAndGet(Math.max(16, size)); }
	public int byteAt(int ptr) { return 0; }
	public void byteAtPut(int ptr, byte b) { }
	public void copyByte(int ptr, byte b) { }
	public void copyMemory(int dst, int src, int len) { }
	public int intAt(int ptr) { return 0; }
	public void intAtPut(int ptr, int value) { }
	public void shortAtPut(int ptr, int value) { }

	// Callbacks and threads
	public int BuildCallback(JCallback callback, String method, int argc, int cc)
	{
		LOG.info("callback " + method + "/" + argc);
		return handles.addAndGet(16);
	}

	public void ReleaseCallback(int pCallback) { }
	public int StartThreadRegisterServer(int a, int b, int c, int d, int e, int f)
	{
		LOG.info("StartThreadRegisterServer " + b + ", " + c + ", " + d + ", " + f);
		return 0;
	}

	// Noise that does nothing
	public void logout(String s, int n) { }
	public void VFV(String s) { }
	public long uhelp5(int n, Class<?> c) { return 0; }
}
