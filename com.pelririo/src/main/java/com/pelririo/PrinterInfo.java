package com.pelririo;

/**
 * The printer description of a PRINTER_INFO_2 structure, as GetPrinter answers it.
 */
public class PrinterInfo
{
	public String printerName;
	public String portName;
	public String driverName;
	public String comment;
	public String location;
	public int attributes;
	public int status;
	public int jobs;

	public PrinterInfo(byte[] printerInfo2)
	{
		// 13 pointers come first; the strings lie behind them in the same buffer
		printerName = Coroutine.StringFromPtr(Coroutine.getDWORDAtOffset(printerInfo2, 4));
		portName = Coroutine.StringFromPtr(Coroutine.getDWORDAtOffset(printerInfo2, 12));
		driverName = Coroutine.StringFromPtr(Coroutine.getDWORDAtOffset(printerInfo2, 16));
		comment = Coroutine.StringFromPtr(Coroutine.getDWORDAtOffset(printerInfo2, 20));
		location = Coroutine.StringFromPtr(Coroutine.getDWORDAtOffset(printerInfo2, 24));
		attributes = Coroutine.getDWORDAtOffset(printerInfo2, 52);
		status = Coroutine.getDWORDAtOffset(printerInfo2, 72);
		jobs = Coroutine.getDWORDAtOffset(printerInfo2, 76);
	}
}
