package com.pelririo;

import java.util.Hashtable;

/**
 * A COM server written in Java: the interfaces it serves, with for each the Java class that
 * implements it, the skeleton class whose static factory builds the native object and the wrapper
 * class that describes it. Class factories, objects and connection points are handed it as an
 * Object and cast it back.
 */
public class COMServer {
	private GUID[] interfaceIds;
	private Class[] javaClasses;
	private Class[] javaSkeletonClasses;
	private Class[] wrapperClasses;
	private COMAuthInfo authInfo;
	private COMServerEventListener listener;
	private Hashtable implementors = new Hashtable();

	public COMServer(GUID[] interfaceIds, Class[] javaClasses, Class[] javaSkeletonClasses,
			Class[] wrapperClasses, COMAuthInfo authInfo, COMServerEventListener listener) {
		this.interfaceIds = interfaceIds;
		this.javaClasses = javaClasses;
		this.javaSkeletonClasses = javaSkeletonClasses;
		this.wrapperClasses = wrapperClasses;
		this.authInfo = authInfo;
		this.listener = listener;
	}

	public GUID[] getInterfaceIds() {
		return interfaceIds;
	}

	public Class[] getJavaClasses() {
		return javaClasses;
	}

	public Class[] getJavaSkeletonClasses() {
		return javaSkeletonClasses;
	}

	public COMAuthInfo getAuthInfo() {
		return authInfo;
	}

	public COMServerEventListener getCOMServerEventListener() {
		return listener;
	}

	/**
	 * The wrapper class of the interface that the given implementation or skeleton class serves,
	 * or null.
	 */
	public Class GetWrapperClass(Class c) {
		for (int i = 0; i < javaClasses.length; i++) {
			if (javaClasses[i].isAssignableFrom(c) || javaSkeletonClasses[i].isAssignableFrom(c))
				return wrapperClasses[i];
		}
		return null;
	}

	/**
	 * Keeps the implementor of the native object ifPtr; a null implementor forgets it.
	 */
	public synchronized void registerCOMInterfaceImplementor(int ifPtr, Object implementor) {
		if (implementor == null)
			implementors.remove(new Integer(ifPtr));
		else
			implementors.put(new Integer(ifPtr), implementor);
	}

	public static void OutputDebugString(String s) {
		DebugPrintStream.GetDebugPrintStream().println(s);
	}

	public static void OutputDebugString(Throwable t) {
		t.printStackTrace(DebugPrintStream.GetDebugPrintStream());
	}
}
