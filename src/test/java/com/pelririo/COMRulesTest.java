package com.pelririo;

import static org.junit.Assert.*;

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
		assertTrue(target.Exec(null, COMIOleCommandTarget.OLECMDID_PREREFRESH, 0, null, out).success());
		assertNull("the host's empty answer replaced the old value", out[0].asString());
	}

	@Test
	public void paperDimensionGoesToLengthAt48AndWidthAt50()
	{
		byte[] devMode = new byte[148];
		JPrint.SetPrinterProperty_PaperDimension(devMode, 2100, 2970);
		assertEquals(2970, Coroutine.getWORDAtOffset(devMode, 48));
		assertEquals(2100, Coroutine.getWORDAtOffset(devMode, 50));
		assertEquals(JPrint.DM_PAPERLENGTH | JPrint.DM_PAPERWIDTH, Coroutine.getDWORDAtOffset(devMode, 40));
	}
}
