/*
 * Exposes a Java object to native COM code as an IConnectionPointContainer that hands out
 * connection points for a fixed list of interface IDs. The static builders put the IIDs, the Java
 * class names paired with each IID and a server object into parallel arrays. They build a method
 * table from these and attach an instance as the private data of a standard unknown object. When
 * native code calls FindConnectionPoint, the matching array index selects the class names passed
 * to COMIConnectionPointImpl.BuildConnectionPoint, and the resulting native pointer is written
 * back. String literals pass through decrypt before use.
 */
package com.pelririo;

// This class implements the IConnectionPointContainer interface.
//
// EnumConnectionPoints is currently not implemented.


public class COMIConnectionPointContainerImpl extends JCallback {

	 public static GUID IID() { return new GUID(decrypt("")); }

	 /**
	  * Parallel to m_javaClass and m_javaClassImpl: index i of each describes one connection
	  * point, so all three must be at least as long as m_iid.
	  */
	 public GUID[] 	 m_iid 		= null;
	 public String[] m_javaClass 	= null;
	 public String[] m_javaClassImpl 	= null;
	 /**
	  * Passed unchanged to every connection point this container builds.
	  */
	 Object m_server;

	 // !!! clean up this conn stuff
	static int CONNECT_E_NOCONNECTION    = 0x80040200;
	static int CONNECT_E_ADVISELIMIT     = 0x80040201;
	static int CONNECT_E_CANNOTCONNECT   = 0x80040202;

	public COMIConnectionPointContainerImpl() {}

	public COMIConnectionPointContainerImpl(GUID[] iid, String[] javaClass, String[] javaClassImpl, Object server) 
	{
 		 m_iid = iid;
		 m_javaClass = javaClass;
		 m_javaClassImpl = javaClassImpl;
		 m_server = server;
	}

	public String toString() {
		// Only the first entry is shown, so m_javaClass must have an entry whenever m_iid does.
		if ( m_iid != null  && m_iid.length > 0 ) {
			return(super.toString() + decrypt("") + m_iid[0] + decrypt("") + m_javaClass[0] );	
			} 
		else {
			return(super.toString() + decrypt("") );	
			}
	}

	//***************************************************************************//
	// Implementation of IConnectionPointContainer													 				 //
	//***************************************************************************//

	public int EnumConnectionPoints_Impl(int pThis, int ppEnum, int pdw) 
	{
		// E_NOTIMPL
		return 0x80004001;
	}  

	/**
	 * Works on the container found through getPrivateData(), not on this, and returns 0 on success
	 * or CONNECT_E_NOCONNECTION when there is no match or the build fails.
	 */
	public int FindConnectionPoint_Impl(int pThis, int piid, int pCP) 
	{
		COMStdUnknown jThis = (COMStdUnknown) getThis();
 		COMIConnectionPointContainerImpl jIConnectionPointContainer = (COMIConnectionPointContainerImpl) getPrivateData();
		// The requested IID is read as its raw 16 bytes from the native address in piid.
		byte[] IIDBytes = Coroutine.byteArrayFromPtr(piid, 16);			
		GUID iid = new GUID(IIDBytes);
		// Clears the output pointer first, so every failure path leaves the caller with a null
		// pointer.
		new Coroutine().intAtPut(pCP, 0);

		new Coroutine().logout( decrypt("") + iid + decrypt("") + jIConnectionPointContainer, 0);
	
		// Prüfe ob eine der in jIConnectionPointContainer angebotenen IIDs mit der angefragten übereinstimmt 
		for (int i = 0; i < jIConnectionPointContainer.m_iid.length; i++ ) { 
			new Coroutine().logout( decrypt("") + jIConnectionPointContainer.m_iid[i] , 0);
			// The first matching IID wins; with three IIDs where the request equals the second,
			// index 1 picks m_javaClass[1] and m_javaClassImpl[1].
			if (iid.isEqual( jIConnectionPointContainer.m_iid[i]) ) {
				try {	// Try to create a ConnectionPoint object for IID	
					// pThis, the native container pointer, is handed to the new connection point.
					COMStdUnknown jConPoint = COMIConnectionPointImpl.BuildConnectionPoint(jIConnectionPointContainer.m_iid[i], pThis, jIConnectionPointContainer.m_javaClass[i], jIConnectionPointContainer.m_javaClassImpl[i], jIConnectionPointContainer.m_server);
					int pConPoint = jConPoint.asNativePtr() ;			
					// Reached only after the build succeeded, so the output pointer changes only
					// on success.
					new Coroutine().intAtPut(pCP, pConPoint);
					new Coroutine().logout( decrypt("") + jIConnectionPointContainer.m_iid[i] + decrypt("") + jIConnectionPointContainer.m_javaClassImpl[i] + decrypt("") + Integer.toString(pConPoint,16) , 0);
					return 0;
				} catch (Exception e) {
					new Coroutine().logout( decrypt("") + e + decrypt("") + iid + "", 0);
					// Any build error ends the search instead of trying later entries, and the
					// output pointer stays zero.
					return CONNECT_E_NOCONNECTION;
				} // end catch
			} // end if
		} // end for	

		return CONNECT_E_NOCONNECTION;
	}  

	//***************************************************************************//
	// Build IConnectionPointContainer VTable																					 //
	//***************************************************************************//
	static public COMVTable VTable(GUID[] iid, String[] javaClass, String[] javaClassImpl, Object server)  	 
	{
 		try {
 			COMIConnectionPointContainerImpl jIConnectionPointContainer = new COMIConnectionPointContainerImpl(iid, javaClass, javaClassImpl, server);
			COMVTable vTable = new COMVTable();
			vTable.addMethod(jIConnectionPointContainer, decrypt(""), 3, jIConnectionPointContainer);
			vTable.addMethod(jIConnectionPointContainer, decrypt(""), 3, jIConnectionPointContainer);
			return vTable;
 			} 
 		catch (Exception e) {	
			// !!! find better way of error reporting
			e.printStackTrace();
 			// Callers receive null instead of an exception when building the table fails.
 			return null;
 			}
 	} // end vTable

	/**
	 * Wraps the single IID and class names into one-element arrays for the array overload.
	 */
	static public COMVTable VTable(GUID iid, String javaClass, String javaClassImpl, Object server)  	 
	{
		GUID[] iids = new GUID[1];
		iids[0] = iid;
		String[] driverImpls = new String[1];
		driverImpls[0] = javaClass;
		String[] javaClassImpls = new String[1];
		javaClassImpls[0] = javaClassImpl;
		return VTable(iids, driverImpls, javaClassImpls, server);
	} // end vTable


	//***************************************************************************//
	// Build IConnectionPointContainer																								 //
	//***************************************************************************//
	static public COMStdUnknown BuildConnectionPointContainer(GUID[] iid, String[] javaClass, String[] javaClassImpl, Object server) throws Exception
	{
		COMStdUnknown jStdUnknown = new COMStdUnknown();
 		// The vtable built on the next line binds its methods to its own instance, while this one
 		// becomes the private data that FindConnectionPoint_Impl later reads.
 		COMIConnectionPointContainerImpl jIConnectionPointContainer = new COMIConnectionPointContainerImpl(iid, javaClass, javaClassImpl, server);
		jStdUnknown.BuildStdUnknown(IID(), VTable(iid, javaClass, javaClassImpl, server), jIConnectionPointContainer);
		return jStdUnknown;
 	}

	/**
	 * Uses the same one-element wrapping as the single-IID VTable overload.
	 */
	static public COMStdUnknown BuildConnectionPointContainer(GUID iid, String javaClass, String javaClassImpl, Object server) throws Exception
	{
		GUID[] iids = new GUID[1];
		iids[0] = iid;
		String[] driverImpls = new String[1];
		driverImpls[0] = javaClass;
		String[] javaClassImpls = new String[1];
		javaClassImpls[0] = javaClassImpl;

		return BuildConnectionPointContainer(iids, driverImpls, javaClassImpls, server);
 	}

	/**
	 * decrypt
	 */
	
	private static String decrypt(String eString) {
		// Works on a fresh character array, so the argument string itself is not changed.
		char[] a = eString.toCharArray();
		int l = a.length;
		// a one-character string takes the first key only
		for (int i = 0;l != 1? i < l: i == 0; i++) {
			// Each character is XORed with one of five fixed keys chosen by its position modulo 5,
			// so positions 0 and 5 share a key; because XOR is its own inverse, applying the
			// method twice returns the input.
			a[i] = (char) (a[i] ^
					(i % 5 == 0? 'z':
					i % 5 == 1? 'j':
					i % 5 == 2? '|':
					i % 5 == 3? '\u0019':
							'`'));
		}
		// An empty input yields an empty string.
		return new String(a);
	}

}
