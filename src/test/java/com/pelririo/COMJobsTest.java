/*
 * Runs each COM job from its Java entry point and checks, through a CoroutineCalls log, which
 * native calls it made and with what arguments, and what result it hands back when the host
 * answers with zeros or nothing. Each test opens a CoroutineCalls in try-with-resources, so only
 * the calls made inside the block are counted, and asserts an exact count for a text fragment of
 * the recorded call. Interface pointers given in hex are recorded in decimal, so 0x1234 appears as
 * 4660 and 0x40 as 64. A byte array argument appears as byte[n].
 */
package com.pelririo;

import static org.junit.Assert.*;

import com.pelririo.msxml.IXMLDOMDocument;
import java.awt.Frame;
import org.junit.Test;

/** The COM jobs, each from the caller's call through the project's code to the native bridge. */
public class COMJobsTest
{
	/**
	 * An all-zero GUID; the tests only need some id to pass along, and nothing in them depends on
	 * its value.
	 */
	private static final GUID CLSID = new GUID(new byte[16]);

	@Test
	public void initializesCOM()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// CoInitialize(2) is recorded as CoInitializeEx with a 0 reserved argument and the
			// same 2, so the wrapper goes through the Ex call.
			assertTrue(COMClassObject.CoInitialize(2).success());
			assertEquals(1, calls.matching("ole32!CoInitializeEx(0, 2)").size());
		}
	}

	@Test
	public void attachDispatchByProgIdAsksTheClassFactory()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			try {
				// The ProgID is first turned into a 16-byte CLSID, then the class object is
				// fetched, then slot 3, the first method after IUnknown's three, is called on the
				// returned pointer 0x0; with no object back the call throws E_UNEXPECTED.
				new COMIDispatch().AttachDispatch("Word.Application");
				fail("the host handed back no object");
			} catch (COMException e) {
				assertEquals(COMHResult.E_UNEXPECTED, e.hresult().getValue());
			}
			assertEquals(1, calls.matching("(\"Word.Application\", byte[16])").size());
			assertEquals(1, calls.matching("ole32!CoGetClassObject(").size());
			assertEquals(1, calls.matching("vtable[3]@0x0(").size());
		}
	}

	@Test
	public void createsObjectByProgIdWithTheNullInterfaceIdOfAHiddenIID() throws COMException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// The ProgID is converted to a CLSID first, and that 16-byte CLSID then leads the
			// create call, followed by a 0 where no outer object is given.
			assertTrue(new COMIDispatch().CoCreateInstance("Excel.Application").success());
			assertEquals(1, calls.matching("(\"Excel.Application\", byte[16])").size());
			assertEquals(1, calls.matching("(byte[16], 0, 5, 0, 1, byte[").size());
		}
	}

	@Test
	public void invokesByNameThroughGetIDsOfNamesThenInvoke()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			COMVariant answer = new COMVariant(7);
			// Invoke by name takes two host calls: slot 5 with the pointer 4660, the single name
			// and the 1033 passed in, then slot 6 with the id read back, which stays 0 because the
			// host wrote none.
			COMHResult hr = new COMIDispatch(0x1234).Invoke("Add", 1033, COMIDispatch.DISPATCH_METHOD,
					new COMDispParams().addArg(new COMVariant(2)), answer);
			assertTrue(hr.success());
			assertEquals(1, calls.matching("vtable[5]@0x1234(4660, byte[16], byte[4], 1, 1033, byte[4])").size());
			assertEquals(1, calls.matching("vtable[6]@0x1234(4660, 0, byte[16], 1033, 1, ").size());
			assertNull("the host's empty answer is read back", answer.asObject());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void buildsSafeArrayOfTheElementType() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			try {
				// One create call is recorded for the two-element String array; the host's empty
				// answer then makes FromArray throw E_COROUTINEERROR.
				COMSafeArray.FromArray(new String[] { "a", "b" });
				fail("the host created no array");
			} catch (COMException e) {
				assertEquals(COMHResult.E_COROUTINEERROR, e.hresult().getValue());
			}
			assertEquals(1, calls.matching("(8, 1, byte[8])").size());
		}
	}

	@Test
	public void allocatesBSTR()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// The BSTR is allocated from the text, and the pointer read back is 0 because the host
			// returned nothing.
			assertEquals(0, new COMBSTR("text").asPtr());
			assertEquals(1, calls.matching("(\"text\")").size());
		}
	}

	@Test
	public void readsRecordField() throws COMException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// GetField goes to slot 10 with the pointer 0x40 (64), the record 0x80 (128), the
			// field name and a 16-byte VARIANT to fill; the untouched VARIANT's first byte reads
			// as VT_EMPTY.
			assertEquals(COMVariant.VT_EMPTY, new COMIRecordInfo(0x40).GetField(0x80, "Name").body()[0]);
			assertEquals(1, calls.matching("vtable[10]@0x40(64, 128, \"Name\", byte[16])").size());
		}
	}

	@Test
	public void marshalsInterfaceToAnotherThread()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// Starts at -1, so the later assert on 0 proves that the stream pointer was written
			// back from the call's out value.
			int[] stream = { -1 };
			assertTrue(new COMIUnknown(0x99).CoMarshalInterThreadInterfaceInStream(stream).success());
			assertEquals(0, stream[0]);
			assertEquals(1, calls.matching("(0, byte[16], 153, 3, null, 0)").size());
		}
	}

	@Test
	public void globalInterfaceTableIsCreatedThroughItsClassFactory()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			int[] cookie = new int[1];
			// Registration reports failure here, but only after the table's CLSID has been looked
			// up from its string and its class object has been asked for.
			assertFalse(COMIGlobalInterfaceTable.RegisterInterface(new COMIUnknown(0x99), cookie).success());
			assertEquals(1, calls.matching("(\"{00000323-0000-0000-C000-000000000046}\", byte[16])").size());
			assertEquals(1, calls.matching("ole32!CoGetClassObject(").size());
		}
	}

	@Test
	public void apartmentRunsItsMessageLoopAndPostsToIt() throws InterruptedException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Apartment apartment = new Apartment();
			apartment.start();
			// The thread calls GetMessageA once and then ends, which is why join returns;
			// PostMessage afterwards still posts 7 to the recorded thread id 0.
			apartment.join();
			apartment.PostMessage(7, "param");
			assertEquals(1, calls.matching("user32!GetMessageA(").size());
			assertEquals(1, calls.matching("user32!PostThreadMessageA(0, 0, 0, 7)").size());
		}
	}

	@Test
	public void advisesAndUnadvisesAnEventSink() throws COMException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			COMIConnectionPointContainer container = new COMIConnectionPointContainer();
			container.setIfPtr(0x50);
			COMIConnectionPoint point = container.FindConnectionPoint(CLSID);
			// The cookie that Advise returns feeds Unadvise directly. The container at 0x50 (80)
			// finds the point through slot 4 and gets back pointer 0, so Advise (sink 0x77, i.e.
			// 119) and Unadvise both run on @0x0.
			point.Unadvise(point.Advise(0x77));
			assertEquals(1, calls.matching("vtable[4]@0x50(80, byte[16], byte[4])").size());
			assertEquals(1, calls.matching("vtable[5]@0x0(0, 119, byte[4])").size());
			assertEquals(1, calls.matching("vtable[6]@0x0(0, 0)").size());
		}
	}

	@Test
	public void servesAJavaClassFactoryAndRegistersIt() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			COMStdUnknown factory = COMIClassFactoryImpl.BuildClassFactory(CLSID, "app.Server", "app.ServerImpl");
			assertNotEquals(0, factory.asNativePtr());
			// Building the factory records five callback lines and yields a non-zero native
			// pointer.
			assertEquals(5, calls.matching("callback ").size());
			COMClassObject.RegisterServer(CLSID, 1, COMClassObject.REGCLS_MULTIPLEUSE, 0, COMClassObject.APARTMENTTHREADED);
			// RegisterServer hands its arguments to a register thread; REGCLS_MULTIPLEUSE and
			// APARTMENTTHREADED show up in the record as 1 and 2.
			assertEquals(1, calls.matching("StartThreadRegisterServer 1, 1, 0, 2").size());
			COMClassObject.RevokeServer(42);
			// Revoking posts a message to thread 42, the value given, so the revoke happens on the
			// register thread.
			assertEquals(1, calls.matching("user32!PostThreadMessageA(42, 18, 0, 0)").size());
		}
	}

	@Test
	public void activeXContainerLooksForItsFrameWindowOnFirstPaint()
	{
		Frame frame = new Frame("host");
		try (CoroutineCalls calls = new CoroutineCalls()) {
			AXContainer container = new AXContainer("Shell.Explorer");
			frame.add(container);
			frame.setSize(200, 100);
			// Painting into a one-pixel offscreen image starts the search for the frame window by
			// the message hook's name; nothing is found, so the container goes to STATE_ERROR and
			// the frame title stays unchanged.
			container.paint(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
			assertEquals(1, calls.matching("user32!FindWindowW(null, \"com.pelririo.MessageHook").size());
			assertEquals("host", frame.getTitle());
			assertEquals(AXContainer.STATE_ERROR, container.state);
		} finally {
			// Disposed in finally, so the AWT frame does not outlive a failing test.
			frame.dispose();
		}
	}

	@Test
	public void loadsTypeLibrary() throws COMException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// The file name is passed with a 4-byte out argument that the host leaves unwritten,
			// so the library's pointer reads 0.
			assertEquals(0, COMITypeLib.LoadTypeLib("app.tlb").ifPtr());
			assertEquals(1, calls.matching("(\"app.tlb\", byte[4])").size());
		}
	}

	@Test
	public void describesHResultThroughFormatMessage()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// FormatMessage receives E_FAIL as the signed int -2147467259, which is 0x80004005,
			// the hex that the text ends with.
			assertTrue(new COMHResult(COMHResult.E_FAIL).toString().endsWith("80004005"));
			assertEquals(1, calls.matching("(4352, 0, -2147467259, 0, byte[4], 0, 0)").size());
		}
	}

	@Test
	public void looksUpRunningObjectByItemMoniker() throws COMException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// The table is fetched, a moniker is built from the delimiter and item name, and slot
			// 6 of the table at 0x0 is called with it; the lookup gives null.
			assertNull(COMIRunningObjectTable.GetRunningObjectTable().GetObject("!", "Sheet1"));
			assertEquals(1, calls.matching("(\"!\", \"Sheet1\", byte[4])").size());
			assertEquals(1, calls.matching("vtable[6]@0x0(0, 0, byte[4])").size());
		}
	}

	@Test
	public void readsNetAssemblyName() throws COMException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			NetICorAssembly assembly = new NetICorAssembly();
			assembly.setIfPtr(0x60);
			assembly.GetFullName();
			// GetFullName calls slot 15 of 0x60 (96) with a 4-byte out argument.
			assertEquals(1, calls.matching("vtable[15]@0x60(96, byte[4])").size());
		}
	}

	@Test
	public void msxmlWrapperGetsPropertyByDispid() throws COMException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// The wrapper reads nodeName through slot 6 of 0x70 (112), passing member id 2; the
			// host's empty answer gives null.
			assertNull(new IXMLDOMDocument(new COMIDispatch(0x70)).GetnodeName());
			assertEquals(1, calls.matching("vtable[6]@0x70(112, 2, byte[16], 2048, 2, ").size());
		}
	}

	@Test
	public void queriesServiceStateThroughServiceControlManager()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			try {
				// The manager open with null names is recorded once; no manager comes back, so the
				// query throws with 0x80070000.
				Win32Service.QueryServiceState(null, "app");
				fail("the host opened no service manager");
			} catch (COMException e) {
				assertEquals(0x80070000L, e.hresult().getValue());
			}
			assertEquals(1, calls.matching("(null, null, 1073741824)").size());
		}
	}

	@Test
	public void enumeratesPrinters()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// Two EnumPrintersA calls are recorded with the same leading arguments, and the result
			// is null.
			assertNull(JPrint.EnumeratePrinters(null));
			assertEquals(2, calls.matching("WINSPOOL.DRV!EnumPrintersA(2, null, ").size());
		}
	}

	@Test
	public void debugStreamHandsEachLineOnWithItsPrefix()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// The prefix and the line are written out as one call, ending in a newline.
			DebugPrintStream.GetDebugPrintStream("app: ").println("started");
			assertEquals(1, calls.matching("(\"app: started\n\")").size());
		}
	}

	@Test
	public void apartmentWhoseInitializationFailsUninitializesCOM() throws InterruptedException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// OnInitialize returning false makes the thread undo its CoInitialize with
			// CoUninitialize before it ends, so join returns.
			Apartment apartment = new Apartment() {
				protected boolean OnInitialize() { return false; }
			};
			apartment.start();
			apartment.join();
			assertEquals(1, calls.matching("ole32!CoInitialize(0)").size());
			assertEquals(1, calls.matching("ole32!CoUninitialize()").size());
		}
	}
}
