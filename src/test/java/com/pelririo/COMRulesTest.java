/*
 * Checks the smaller rules the COM wrappers rely on: error results of Java-implemented interfaces,
 * reference counting of objects built in Java, which native slot and arguments a wrapper passes,
 * and byte layouts written into native structures. Some tests reach into a built object's vtable,
 * take a method implementor by its slot index with IUnknown's three methods counted first, and
 * call its _Impl method directly, as the native side would.
 */
package com.pelririo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Rules, branches and error paths that the COM jobs rest on. */
public class COMRulesTest
{
	@Test
	public void connectionPointRefusesNullSinkWithEPointer() throws Exception
	{
		COMStdUnknown point = COMIConnectionPointImpl.BuildConnectionPoint(new GUID(new byte[16]), 0, "app.Events", "app.EventsImpl", null);
		// IUnknown's three methods, then GetConnectionInterface, GetConnectionPointContainer, Advise
		COMIConnectionPointImpl advise = (COMIConnectionPointImpl) point.vtable()[0].methods.elementAt(5);
		// A sink pointer of 0 must be answered with E_POINTER, cast to int because the native
		// result is an int.
		assertEquals((int) COMHResult.E_POINTER, advise.Advise_Impl(point.asNativePtr(), 0, 0));
	}

	@Test
	public void finalReleaseTellsTheServer() throws Exception
	{
		final Object[] released = new Object[1];
		COMServerEventListener listener = new COMServerEventListener() {
			public void OnObjectCreate(COMServerEvent e) { }
			public void OnObjectFinalRelease(COMServerEvent e) { released[0] = e.getObject(); }
			public void OnRegisterEventSink(COMServerEvent e) { }
			public void OnUnregisterEventSink(COMServerEvent e) { }
			public void OnSinkSetProxyBlanket(COMServerEvent e) { }
		};
		COMInterfaceImplementor implementor = new COMInterfaceImplementor();
		implementor.setCOMServer(new COMServer(new GUID[0], new Class[0], new Class[0], new Class[0], null, listener));
		COMStdUnknown object = new COMStdUnknown();
		object.BuildStdUnknown(COMIProvideClassInfoImpl.IID(), COMIProvideClassInfoImpl.VTable(), implementor);
		// AddRef raises the count to two, so the first Release leaves the object alive with no
		// final-release event; the second brings it to zero, hands the implementor to
		// OnObjectFinalRelease and invalidates the object.
		object.AddRef();
		object.Release();
		assertNull(released[0]);
		object.Release();
		assertSame(implementor, released[0]);
		assertFalse(object.isValidCOMObject());
	}

	@Test
	public void execReadsTheOutVariantBack()
	{
		COMIOleCommandTarget target = new COMIOleCommandTarget();
		target.setIfPtr(0x10);
		COMVariant[] out = { new COMVariant(5) };
		// Exec writes the host's VARIANT back into out[0] over the 5; asString then gives null,
		// which shows that the out value was copied back.
		assertTrue(target.Exec(null, COMIOleCommandTarget.OLECMDID_PREREFRESH, 0, null, out).success());
		assertNull("the host's empty answer replaced the old value", out[0].asString());
	}

	@Test
	public void nativeMethodsGetTheMemoryTheyWrite() throws COMException
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			COMIEnumOleVerb verbs = new COMIEnumOleVerb();
			verbs.setIfPtr(0x10);
			verbs.Next(2);
			// Next(2) passes a 32-byte buffer, 16 bytes for each of the two records, and a 4-byte
			// fetched count.
			assertEquals("two OLEVERB records", 1, calls.matching("vtable[3]@0x10(16, 2, byte[32], byte[4])").size());
			COMIPersistMemory persist = new COMIPersistMemory();
			persist.setIfPtr(0x20);
			persist.GetClassId();
			persist.Save(0x80, true, 64);
			assertEquals(1, calls.matching("vtable[3]@0x20(32, byte[16])").size());
			// The pointer 0x20 is recorded as 32 and 0x80 as 128; Save's flag and size pass
			// through unchanged.
			assertEquals(1, calls.matching("vtable[6]@0x20(32, 128, true, 64)").size());
			// RecordInit returns the record pointer it was given.
			assertEquals(0x80, new COMIRecordInfo(0x40).RecordInit(0x80));
			assertEquals(1, calls.matching("vtable[3]@0x40(64, 128)").size());
			COMIPersistStorage storage = new COMIPersistStorage();
			storage.setIfPtr(0x50);
			storage.InitNew(new COMIUnknown(0x60));
			// InitNew passes the storage's raw pointer 0x60 (96), not the wrapper object.
			assertEquals(1, calls.matching("vtable[5]@0x50(80, 96)").size());
		}
	}

	@Test
	public void anObjectWithAnEmptyInterfaceSlotIsReleasedAndDestroyed() throws Exception
	{
		COMStdUnknown object = new COMStdUnknown();
		// The second interface slot is null in both arrays; Release still invalidates the object,
		// and destroy still clears the vtables.
		object.BuildStdUnknown(new GUID[] { COMIProvideClassInfoImpl.IID(), null }, new COMVTable[] { COMIProvideClassInfoImpl.VTable(), null });
		object.Release();
		assertFalse(object.isValidCOMObject());
		object.BuildStdUnknown(new GUID[] { COMIProvideClassInfoImpl.IID(), null }, new COMVTable[] { COMIProvideClassInfoImpl.VTable(), null });
		object.destroy();
		assertNull(object.vtable());
	}

	@Test
	public void aDispatchWithoutTypeInfoReleasesNoTypeInfo() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			COMStdDispatch object = new COMStdDispatch();
			object.BuildStdDispatch(0, null, new COMVTable(), COMIProvideClassInfoImpl.IID(), new Object());
			object.AddRef();
			// With type info left null and pointer 0, one AddRef and one Release bring the count
			// to 0, and no call is made on a 0x0 pointer.
			assertEquals(0, object.Release());
			assertEquals(0, calls.matching("@0x0(").size());
		}
	}

	@Test
	public void aCopyThatReleasesOnGCHoldsItsOwnReference()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// The setting is static, so finally resets it for other tests; while it is on,
			// wrapping a COMIUnknown adds a reference through slot 1 of 0x70.
			COMIUnknown.setReleaseOnGC(true);
			new COMIDispatch(new COMIUnknown(0x70));
			assertEquals(1, calls.matching("vtable[1]@0x70(").size());
		} finally {
			COMIUnknown.setReleaseOnGC(false);
		}
	}

	@Test
	public void unicodeTextGoesToTheWideCall()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			new JPrint().DrawTextUnicode("\u00e9t\u00e9", 10, 20);
			// The accented text goes to TextOutW at 10, 20 on device context 0.
			assertEquals(1, calls.matching("GDI32!TextOutW(0, 10, 20, ").size());
		}
	}

	@Test(timeout = 20000)
	public void aBarcodeNarrowerThanItsModulesIsRefused()
	{
		JPrint printer = new JPrint();
		printer.logPixSy = 96;
		// UPC-A is 95 modules wide, so a width of 95 is accepted and 94 is refused.
		assertTrue(printer.drawUPCBarcode("03600029145", 95, 40, 0, 0));
		assertFalse(printer.drawUPCBarcode("03600029145", 94, 40, 0, 0));
	}

	@Test
	public void putGetCallsTheHandlerNotTheServer() throws Exception
	{
		final List<String> put = new ArrayList<String>();
		IPutGet handler = new IPutGet() {
			public void Put(int channelId, String key, byte[] value) { put.add(channelId + " " + key); }
			public byte[] Get(int channelId, String key) { return null; }
			public byte[] PutGet(int channelId, String key, byte[] message) { return null; }
		};
		COMStdUnknown putGet = COMIPutGetImpl.BuildIPutGet(new Object(), handler);
		// IUnknown's three methods, then Put
		COMIPutGetImpl impl = (COMIPutGetImpl) putGet.vtable()[0].methods.elementAt(3);
		// Channel 7 and a key pointer of 0 reach the handler as "7 null"; the call answers 0.
		assertEquals(0, impl.Put_Impl(putGet.asNativePtr(), 7, 0, 0, 0));
		assertEquals(Arrays.asList("7 null"), put);
	}

	@Test
	public void onlyADispatchExceptionCarriesExceptionInfo()
	{
		assertNull(new COMException("no result code").dispExcepInfo());
		COMExcepInfo info = new COMExcepInfo();
		// Only the COMExcepInfo constructor keeps exception info; an exception built from a
		// message has none.
		assertSame(info, new COMException(info).dispExcepInfo());
	}

	@Test
	public void paperDimensionGoesToLengthAt48AndWidthAt50()
	{
		byte[] devMode = new byte[148];
		// The length 2970 lands as a WORD at offset 48 and the width 2100 at offset 50, and both
		// field flags are set in the DWORD at offset 40.
		JPrint.SetPrinterProperty_PaperDimension(devMode, 2100, 2970);
		assertEquals(2970, Coroutine.getWORDAtOffset(devMode, 48));
		assertEquals(2100, Coroutine.getWORDAtOffset(devMode, 50));
		assertEquals(JPrint.DM_PAPERLENGTH | JPrint.DM_PAPERWIDTH, Coroutine.getDWORDAtOffset(devMode, 40));
	}
}
