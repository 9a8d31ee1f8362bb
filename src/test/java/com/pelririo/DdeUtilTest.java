/*
 * Checks the DDE helpers against the native bridge, which answers every call with zero or empty.
 * Clipboard-format lookups must reach the host, a DdeException must carry its error number and
 * description, a version string must exist, and bean introspection must show DdeServer's service
 * property and both event sets.
 */
package com.pelririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DdeUtilTest
{
	@Test
	public void clipboardFormatsAreAskedOfTheHost() throws Exception
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			// A zero answer from the host means format 0. The single recorded call has the name as
			// its only argument.
			assertEquals(0, DdeServer.ddeRegisterClipboardFormat("Rich Text"));
			assertEquals(1, calls.matching("(\"Rich Text\")").size());
			// the stand-in knows no format name
			assertNull(DdeUtil.ddeGetClipboardFormatName(49152));
			// The name is read into a 256-byte buffer limited to 255, which leaves room for the
			// terminating zero. An empty answer gives null.
			assertEquals(1, calls.matching("(49152, byte[256], 255)").size());
		}
	}

	@Test
	public void exceptionCarriesTheErrorNumberAndItsDescription()
	{
		DdeException e = DdeException.newException(DdeUtil.DMLERR_BUSY);
		assertEquals(DdeUtil.DMLERR_BUSY, e.getDdeError());
		assertEquals(DdeUtil.ddeErrorDescription(DdeUtil.DMLERR_BUSY), e.getMessage());
		assertTrue(e.toString().contains("4001"));
	}

	@Test
	public void versionIsGiven()
	{
		assertNotNull(DdeBuild.GetVersion());
	}

	@Test
	public void serverBeanShowsItsServiceAndBothEventSets() throws Exception
	{
		BeanInfo info = Introspector.getBeanInfo(DdeServer.class);
		// Property and event-set names share one list, so a failure message shows every name
		// found.
		List<String> names = new ArrayList<String>();
		for (PropertyDescriptor p : info.getPropertyDescriptors()) names.add(p.getName());
		for (EventSetDescriptor e : info.getEventSetDescriptors()) names.add(e.getName());
		assertTrue(names.toString(), names.contains("service"));
		assertTrue(names.toString(), names.contains("ddeServerConnectionEvent"));
		assertTrue(names.toString(), names.contains("ddeServerTransactionEvent"));
	}
}
