/*
 * Tests the VARIANT rules that marshalling depends on. The type word at offset 0 selects how the
 * value at offset 8 is read. A by-value variant is rebuilt from four DWORDs, and a record variant
 * keeps the record and its info side by side. Dates map to and from days counted from 30 December
 * 1899 in local time.
 */
package com.pelririo;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

/** The rules of the 16-byte VARIANT that the marshalling rests on. */
public class COMVariantTest
{
	@Test
	public void convertsByTheVTAtOffsetZero() throws Exception
	{
		byte[] r8 = new byte[16];
		Coroutine.setWORDAtOffset(r8, COMVariant.VT_R8, 0);
		Coroutine.setINT64AtOffset(r8, Double.doubleToLongBits(2.75), 8);
		// The double's bits are stored at offset 8; asInteger gives 2, so 2.75 is cut rather than
		// rounded to 3, while asObject keeps 2.75.
		assertEquals(2, new COMVariant(r8).asInteger());
		assertEquals(2.75, new COMVariant(r8).asObject());
		assertTrue(new COMVariant(true).asBoolean());
		assertEquals(Boolean.FALSE, new COMVariant(false).asObject());
		assertEquals("42", new COMVariant(42).asString());
		assertEquals(0x10, new COMVariant(COMVariant.VT_DISPATCH, 0x10).asCOMIDispatch().ifPtr());
		assertNull(new COMVariant(42).asBSTR());
		assertNull(COMVariant.empty().asString());
	}

	@Test
	public void fourDwordsAreTheVariantPassedByValue()
	{
		// The four DWORDs are the 16 bytes in order: the VT_I4 type in the first and -5 in the
		// third, at offset 8.
		COMVariant v = COMStdDispatch.com_pelririo_COMVariant_FromInt(COMVariant.VT_I4, 0, -5, 0);
		assertEquals(-5, v.asInteger());
		assertEquals(COMVariant.VT_I4, Coroutine.getWORDAtOffset(v.body(), 0));
	}

	@Test
	public void recordVariantHoldsRecordAndItsInfo()
	{
		// The record 0x40 sits at offset 8 and its IRecordInfo 0x30 after it at offset 12.
		COMVariant v = new COMVariant(new COMIRecordInfo(0x30), 0x40);
		assertEquals(COMVariant.VT_RECORD, Coroutine.getWORDAtOffset(v.body(), 0));
		assertEquals(0x40, Coroutine.getDWORDAtOffset(v.body(), 8));
		assertEquals(0x30, Coroutine.getDWORDAtOffset(v.body(), 12));
	}

	@Test
	public void freeReleasesWhatTheVariantHolds()
	{
		try (CoroutineCalls calls = new CoroutineCalls()) {
			COMVariant v = new COMVariant(COMVariant.VT_UNKNOWN, 0x20);
			v.free();
			// free releases the held pointer through slot 2 of 0x20 (32) and leaves the variant
			// holding nothing.
			assertEquals(1, calls.matching("vtable[2]@0x20(32)").size());
			assertNull(v.asObject());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void variantTimeCountsLocalDaysFrom30December1899()
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(1900, Calendar.JANUARY, 1, 18, 0);
		// 1 January 1900 18:00 is two days after the epoch plus 0.75 of a day, giving 2.75.
		assertEquals(2.75, COMVariant.JavaDate2VariantTime(c.getTime()), 1e-9);
		assertEquals(c.getTime(), COMVariant.VariantTime2JavaDate(2.75));
		// before the epoch the fraction still counts forward from midnight
		c.set(1899, Calendar.DECEMBER, 29, 6, 0);
		// 29 December 1899 06:00 is one day back and a quarter day forward: the integer part -1
		// counts days back, and the .25 adds forward from that midnight.
		assertEquals(c.getTime(), COMVariant.VariantTime2JavaDate(-1.25));
		assertEquals(-1.25, COMVariant.JavaDate2VariantTime(c.getTime()), 1e-9);
		// A round trip through a variant time must give back the exact millisecond instant.
		Date now = new Date(1700000000000L);
		assertEquals(now, COMVariant.VariantTime2JavaDate(COMVariant.JavaDate2VariantTime(now)));
	}
}
