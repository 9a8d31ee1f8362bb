package com.pelririo;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * The metrics of a font selected into a printer DC, from its TEXTMETRICA; string widths are
 * measured on the printer.
 */
public class NFontMetrics extends FontMetrics
{
	private byte[] tm;
	private JPrint printer;

	public NFontMetrics(Font font, byte[] textMetric, JPrint printer)
	{
		super(font);
		this.tm = textMetric;
		this.printer = printer;
	}

	public int getHeight() { return Coroutine.getDWORDAtOffset(tm, 0) + getLeading(); }
	public int getAscent() { return Coroutine.getDWORDAtOffset(tm, 4); }
	public int getDescent() { return Coroutine.getDWORDAtOffset(tm, 8); }
	public int getLeading() { return Coroutine.getDWORDAtOffset(tm, 16); }
	public int getMaxAdvance() { return Coroutine.getDWORDAtOffset(tm, 24); }

	public int charWidth(char ch)
	{
		return stringWidth(String.valueOf(ch));
	}

	public int stringWidth(String str)
	{
		java.awt.Dimension d = printer.GetTextExtent(str);
		return d == null ? 0 : d.width;
	}
}
