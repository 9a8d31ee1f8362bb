/*
 * Drives Windows printing through native calls, each made by building a Coroutine with a DLL and
 * function name, adding arguments and reading the answer. A printer device context is obtained
 * either through the print dialog (GetPrinterEx) or by printer name (GetPrinter with a String),
 * after which page metrics are cached and the drawing, text, image and barcode methods target that
 * context through the shared pdc field. Font, pen and brush handles created here are tracked so a
 * reset or release can delete them. Documents are framed as StartDoc, then StartPage and EndPage
 * per page, then EndDoc, which releases the context. Static helpers wrap spooler queries and edit
 * DEVMODE byte arrays in place.
 */
package com.pelririo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;

public class JPrint 
{
	/**
	 * Page metrics read with GetDeviceCaps on pdc after each successful GetPrinter path and after
	 * SetPageOrientation resets the DC: sizes in millimetres, Pix values in device pixels, logPix
	 * values in pixels per logical inch. They keep their old values until one of those paths runs
	 * again.
	 */
	public int 		horzSize;
	public int 		vertSize;
	public int 		horzPix;
	public int 		vertPix;
	/**
	 * logPixSy feeds the point-to-pixel conversion in CreateFontObject and GetTextFont, and both
	 * logPix values scale images in GetImageExtent and DrawImage, so a DC must be obtained before
	 * those calls give sensible sizes.
	 */
	public int 		logPixSx;
	public int 		logPixSy;
	
	/**
	 * Printer device context handle; 0 means none is held. The drawing wrappers pass it without
	 * checking, so calling them before a GetPrinter variant sends a zero DC to the native
	 * function.
	 */
	private int		pdc						= 0;
	/**
	 * Handles of the font, pen and brush this object created and last selected into pdc. A nonzero
	 * value is deleted by ReleasePrinter, and by SetPageOrientation before its reset, then set
	 * back to 0.
	 */
	private int		currFontObj				= 0;
	private int		currPenObj				= 0;
	private int		currBrushObj			= 0;
	/**
	 * Flags word read back at offset 20 of the dialog buffer; it keeps its previous value when a
	 * later dialog is cancelled, unlike _flags.
	 */
	private int		dialogFlags;
	/**
	 * DEVMODE bytes for the current printer: copied out of the dialog's global handle by
	 * GetDevMode, or the array built or passed in GetPrinter(String, int, byte[]).
	 * SetPageOrientation edits it and hands it to ResetDCA.
	 */
	private byte[]	devMode;
	/**
	 * Last font given to SelectFont, kept so SelectOrientation can rebuild it at another angle;
	 * nulled wherever the font handle is deleted.
	 */
	Font			currFont				= null;
	int				ownerHWND				= 0;
	/**
	 * Palette handle from UseHalftonePallete, deleted by ReleasePrinter.
	 */
	int				halftonePalette			= 0;
	/**
	 * Name read from the dialog's name block or the name passed to GetPrinter(String...); null
	 * after a failed name lookup.
	 */
	String			printerName				= null;
	/**
	 * Character set passed to CreateFontA for each new font; the starting 1 equals
	 * CS_DEFAULT_CHARSET, and SetCharset affects only fonts created after it.
	 */
	private int		charSet					= 1;
	/**
	 * Spooler handle opened by GetPrinter(String...) and kept while its DC is in use;
	 * ReleasePrinter closes it.
	 */
	private int 	privHandle				= 0;
	/**
	 * Results of the last dialog; GetPrinterEx sets all four to 0 first, so after a cancelled
	 * dialog the getters report zeros.
	 */
	private int		_copies, _fromPg, _toPg, _flags;
	
		
	/**
	 * Bits for the flags word at offset 20 of the dialog buffer. PD_ALLPAGES is 0, so it is the
	 * state when neither PD_PAGENUMS nor PD_SELECTION is set.
	 */
	public static final int PD_RETURNDC		 			 = 0x00000100;
	public static final int PD_RETURNDEFAULT			 = 0x00000400;
	public static final int PD_PRINTTOFILE				 = 0x00000020;
	public static final int PD_NOPAGENUMS				 = 0x00000008;
	public static final int PD_PAGENUMS					 = 0x00000002;
	public static final int PD_SELECTION				 = 0x00000001;
	public static final int PD_NOSELECTION				 = 0x00000004;
	public static final int PD_ALLPAGES					 = 0x00000000;

	/**
	 * Format bits for the rectangle forms of DrawText and DrawTextUnicode. DT_TOP and DT_LEFT are
	 * both 0, so the default DT_TOP | DT_LEFT passed by the short overloads is 0.
	 */
	public static final int DT_TOP						 = 0x00000000;
	public static final int DT_LEFT						 = 0x00000000;
	public static final int DT_CENTER					 = 0x00000001;
	public static final int DT_RIGHT					 = 0x00000002;
	public static final int DT_VCENTER					 = 0x00000004;
	public static final int DT_BOTTOM					 = 0x00000008;
	public static final int DT_WORDBREAK				 = 0x00000010;
	public static final int DT_SINGLELINE				 = 0x00000020;
	public static final int DT_EXPANDTABS				 = 0x00000040;
	public static final int DT_TABSTOP					 = 0x00000080;
	public static final int DT_NOCLIP					 = 0x00000100;
	public static final int DT_EXTERNALLEADING			 = 0x00000200;
	public static final int DT_CALCRECT					 = 0x00000400;
	public static final int DT_NOPREFIX					 = 0x00000800;
	public static final int DT_INTERNAL					 = 0x00001000;

	/**
	 * Indexes passed as the property argument of GetDeviceCaps.
	 */
	public static final int DEVCAPS_DRIVERVERSION		 = 0;
	public static final int DEVCAPS_TECHNOLOGY			 = 2;
	public static final int DEVCAPS_HORZSIZE		 	 = 4;
	public static final int DEVCAPS_VERTSIZE		 	 = 6;
	public static final int DEVCAPS_HORZRES				 = 8;
	public static final int DEVCAPS_VERTRES				 = 10;
	public static final int DEVCAPS_BITSPIXEL			 = 12;
	public static final int DEVCAPS_PLANES				 = 14;
	public static final int DEVCAPS_NUMBRUSHES			 = 16;
	public static final int DEVCAPS_NUMPENS				 = 18;
	public static final int DEVCAPS_NUMMARKERS			 = 20;
	public static final int DEVCAPS_NUMFONTS			 = 22;
	public static final int DEVCAPS_NUMCOLORS			 = 24;
	public static final int DEVCAPS_PDEVICESIZE			 = 26;
	public static final int DEVCAPS_CURVECAPS			 = 28;
	public static final int DEVCAPS_LINECAPS			 = 30;
	public static final int DEVCAPS_POLYGONALCAPS		 = 32;
	public static final int DEVCAPS_TEXTCAPS			 = 34;
	public static final int DEVCAPS_CLIPCAPS			 = 36;
	public static final int DEVCAPS_RASTERCAPS			 = 38;
	public static final int DEVCAPS_ASPECTX				 = 40;
	public static final int DEVCAPS_ASPECTY				 = 42;
	public static final int DEVCAPS_ASPECTXY			 = 44;
	public static final int DEVCAPS_LOGPIXELSX			 = 88;
	public static final int DEVCAPS_LOGPIXELSY			 = 90;
	public static final int DEVCAPS_SIZEPALETTE			 = 104;
	public static final int DEVCAPS_NUMRESERVED			 = 106;
	public static final int DEVCAPS_COLORRES			 = 108;
	public static final int DEVCAPS_PHYSICALWIDTH		 = 110;
	public static final int DEVCAPS_PHYSICALHEIGHT		 = 111;
	public static final int DEVCAPS_PHYSICALOFFSETX		 = 112;
	public static final int DEVCAPS_PHYSICALOFFSETY		 = 113;
	public static final int DEVCAPS_SCALINGFACTORX		 = 114;
	public static final int DEVCAPS_SCALINGFACTORY		 = 115;

	/**
	 * Weights for CreateFontA: CreateFontObject uses only FW_BOLD or FW_NORMAL, and GetTextFont
	 * counts any weight of FW_BOLD or more as bold.
	 */
	public static final int FW_DONTCARE                  = 0	; 
	public static final int FW_THIN                      = 100; 
	public static final int FW_EXTRALIGHT                = 200; 
	public static final int FW_LIGHT                     = 300; 
	public static final int FW_NORMAL                    = 400; 
	public static final int FW_MEDIUM                    = 500; 
	public static final int FW_SEMIBOLD                  = 600; 
	public static final int FW_BOLD                      = 700; 
	public static final int FW_EXTRABOLD                 = 800; 
	public static final int FW_HEAVY                     = 900; 

	/**
	 * Brush styles for the first DWORD of the 12-byte block built in CreateBrushObject; BS_NULL
	 * and BS_HOLLOW share the value 1.
	 */
	public static final int BS_SOLID                     = 0; 
	public static final int BS_NULL                      = 1; 
	public static final int BS_HOLLOW                    = 1;
	public static final int BS_HATCHED                   = 2; 
	public static final int BS_PATTERN                   = 3; 
	public static final int BS_DIBPATTERN                = 5;
	public static final int BS_DIBPATTERNPT              = 6;	
    public static final int BS_PATTERN8X8                = 7;
    public static final int BS_DIBPATTERN8X8             = 8;
    public static final int BS_INDEXED                   = 4;

	/**
	 * Hatch values go in the third DWORD of that block when the style is BS_HATCHED.
	 */
	public static final int HS_HORIZONTAL                = 0; 
	public static final int HS_VERTICAL                  = 1; 
	public static final int HS_FDIAGONAL                 = 2; 
	public static final int HS_BDIAGONAL                 = 3; 
	public static final int HS_CROSS                     = 4; 
	public static final int HS_DIAGCROSS                 = 5; 

	/**
	 * Pen styles for CreatePenObject; both barcode methods use PS_SOLID at width 1.
	 */
	public static final int PS_SOLID            		 = 0; 
	public static final int PS_DASH             		 = 1; /* -------  */
	public static final int PS_DOT              		 = 2; /* .......  */
	public static final int PS_DASHDOT          		 = 3; /* _._._._  */
	public static final int PS_DASHDOTDOT       		 = 4; /* _.._.._  */
	public static final int PS_NULL             		 = 5; 
	public static final int PS_INSIDEFRAME      		 = 6;
	public static final int PS_USERSTYLE        		 = 7;
	public static final int PS_ALTERNATE        		 = 8;
	
	/**
	 * Alignment values for SetTextAlign. TA_CENTER (6) includes the TA_RIGHT bit (2), and
	 * TA_BASELINE (24) includes TA_BOTTOM (8), so these values are set whole and not tested bit by
	 * bit.
	 */
	public static final int TA_NOUPDATECP				 = 0;
	public static final int TA_UPDATECP					 = 1;
	public static final int TA_LEFT						 = 0;
	public static final int TA_RIGHT					 = 2;
	public static final int TA_CENTER					 = 6;
	public static final int TA_TOP						 = 0;
	public static final int TA_BOTTOM					 = 8;
	public static final int TA_BASELINE					 = 24;

	
	/**
	 * Raster operations passed as the last StretchDIBits argument in DrawImage; the short
	 * DrawImage overload uses ROP_SRCCOPY.
	 */
	public static final int ROP_SRCCOPY  				= 0x00CC0020; // dest = source
	public static final int ROP_SRCPAINT  				= 0x00EE0086; // dest = source OR dest
	public static final int ROP_SRCAND  				= 0x008800C6; // dest = source AND dest
	public static final int ROP_SRCINVERT  				= 0x00660046; // dest = source XOR dest
	public static final int ROP_SRCERASE  				= 0x00440328; // dest = source AND (NOT dest )
	public static final int ROP_NOTSRCCOPY 				= 0x00330008; // dest = (NOT source)

	/**
	 * Orientation values written as the WORD at DEVMODE offset 44.
	 */
	public static final int DMORIENT_LANDSCAPE			= 0x00000002; 
	public static final int DMORIENT_PORTRAIT			= 0x00000001; 
	/**
	 * Background modes for SetBkMode: transparent leaves the area behind text untouched, opaque
	 * fills it with the background color.
	 */
	public static final int BKMODE_TRANSPARENT			= 1; 
	public static final int BKMODE_OPAQUE				= 2; 

	/**
	 * Bits of the DEVMODE field mask, the DWORD at offset 40; each SetPrinterProperty_ helper ORs
	 * in the bit of the field it writes.
	 */
	public static final int DM_ORIENTATION               =0x00000001;
	public static final int DM_DUPLEX					 =0x00001000;
	public static final int DM_COPIES					 =0x00000100;

	public static final int DMDUP_SIMPLEX				 =1;
	
	public static final int DM_PAPERSIZE                 =0x00000002;
	public static final int DM_PAPERLENGTH               =0x00000004;
	public static final int DM_PAPERWIDTH                =0x00000008;
	
	public static final int DM_PRINTQUALITY              =0x00000400;
	/**
	 * Print-quality values are negative; SetPrinterProperty_PrintQuality casts them to short
	 * before writing the WORD at offset 58.
	 */
	public static final int DMRES_DRAFT                  =(-1);
	public static final int DMRES_LOW                    =(-2);
	public static final int DMRES_MEDIUM                 =(-3);
	public static final int DMRES_HIGH                   =(-4);
	
	public static final int DM_COLOR                     =0x00000800;
	public static final int DMCOLOR_MONOCHROME           =1;
	public static final int DMCOLOR_COLOR                =2;
	
	public static final int DMDUP_VERTICAL               =2;
	public static final int DMDUP_HORIZONTAL             =3;
	
	/**
	 * Paper source values for SetPrinterProperty_PaperSource, which writes them at DEVMODE offset
	 * 56.
	 */
	public static final int DM_DEFAULTSOURCE             =0x00000200;
	public static final int DMBIN_FIRST                  =1;
	public static final int DMBIN_UPPER                  =1;
	public static final int DMBIN_ONLYONE                =DMBIN_UPPER;
	public static final int DMBIN_LOWER                  =2;
	public static final int DMBIN_MIDDLE                 =3;
	public static final int DMBIN_MANUAL                 =4;
	public static final int DMBIN_ENVELOPE               =5;
	public static final int DMBIN_ENVMANUAL              =6;
	public static final int DMBIN_AUTO                   =7;
	public static final int DMBIN_TRACTOR                =8;
	public static final int DMBIN_SMALLFMT               =9;
	public static final int DMBIN_LARGEFMT               =10;
	public static final int DMBIN_LARGECAPACITY          =11;
	public static final int DMBIN_CASSETTE               =14;
	public static final int DMBIN_FORMSOURCE             =15;
	
	/**
	 * Stretch modes for SetStretchBltMode; UseHalftonePallete sets STRETCH_HALFTONE.
	 */
	public static final int STRETCH_BLACKONWHITE         =1;
	public static final int STRETCH_WHITEONBLACK         =2;
	public static final int STRETCH_COLORONCOLOR         =3;
	public static final int STRETCH_HALFTONE             =4;
	

	/**
	 * Character sets for SetCharset, passed on to CreateFontA.
	 */
	public static final int CS_ANSI_CHARSET           	 =0;
	public static final int CS_DEFAULT_CHARSET           =1;
	public static final int CS_SYMBOL_CHARSET            =2;
	public static final int CS_SHIFTJIS_CHARSET          =128;
	public static final int CS_HANGEUL_CHARSET           =129;
	public static final int CS_GB2312_CHARSET            =134;
	public static final int CS_CHINESEBIG5_CHARSET       =136;
	public static final int CS_OEM_CHARSET               =255;
	public static final int CS_JOHAB_CHARSET             =130;
	public static final int CS_HEBREW_CHARSET            =177;
	public static final int CS_ARABIC_CHARSET            =178;
	public static final int CS_GREEK_CHARSET             =161;
	public static final int CS_TURKISH_CHARSET           =162;
	public static final int CS_VIETNAMESE_CHARSET        =163;
	public static final int CS_THAI_CHARSET              =222;
	public static final int CS_EASTEUROPE_CHARSET        =238;
	public static final int CS_RUSSIAN_CHARSET           =204;
	public static final int CS_MAC_CHARSET               =77;
	public static final int CS_BALTIC_CHARSET            =186;


	/**
	 * Output precision values for the third argument of SelectFont.
	 */
	public static final int OUT_DEFAULT_PRECIS          = 0;
	public static final int OUT_STRING_PRECIS           = 1;
	public static final int OUT_CHARACTER_PRECIS        = 2;
	public static final int OUT_STROKE_PRECIS           = 3;
	public static final int OUT_TT_PRECIS               = 4;
	public static final int OUT_DEVICE_PRECIS           = 5;
	public static final int OUT_RASTER_PRECIS           = 6;
	public static final int OUT_TT_ONLY_PRECIS          = 7;
	public static final int OUT_OUTLINE_PRECIS          = 8;
	public static final int OUT_SCREEN_OUTLINE_PRECIS   = 9;

	
	/**
	 * Platform ids compared with the result of GetOSVersion by CreateDC, isWinNT and
	 * EnumeratePrinters; they are mutable statics, not constants.
	 */
	public static int VER_PLATFORM_WIN32_WINDOWS	=	1;
	public static int VER_PLATFORM_WIN32_NT			=	2;
	
	
	
	/**
	 * Requests the default printer's DC with PD_RETURNDEFAULT; the copies value goes into the
	 * dialog buffer like any other request.
	 */
	public boolean GetDefaultPrinter(int copies) throws SecurityException
	{
		return GetPrinter(PD_RETURNDEFAULT | PD_RETURNDC, copies);
	}
		
	public boolean GetPrinter() throws SecurityException
	{
		return GetPrinter(PD_RETURNDC, 1);
	}
	
 	/**
 	 * Starts the dialog from a caller's DEVMODE, which MoveToGlobal copies into a new global
 	 * block; this path only reads the array.
 	 */
 	public boolean GetPrinter(byte[] devMode) throws SecurityException
	{
		return GetPrinterEx(PD_RETURNDC, 1, 0, 0, devMode);
		
	}
 	
	public boolean GetPrinter(int copies) throws SecurityException
	{
		return GetPrinter(PD_RETURNDC, copies);
	}
 	
 	/**
 	 * Runs ReleasePrinter when the object is collected; because ReleasePrinter zeros each handle
 	 * it deletes, an earlier explicit release leaves nothing for this call to free.
 	 */
 	protected void finalize()
 	{
 		ReleasePrinter();
 	}
	
	public boolean GetPrinter(int flags, int copies) throws SecurityException
	{
		return GetPrinter(flags, copies, 0, 0);
	}
	
	public boolean GetPrinter(int flags, int copies, int fromPage, int toPage) throws SecurityException
	{
		return GetPrinterEx(flags, copies, fromPage, toPage, null);
		
	}
	
	/**
	 * Runs the print dialog and, if the user confirms, takes over the DC it returns: a 66-byte
	 * buffer is filled, passed to PrintDlgA and read back for the DC, flags, page range, DEVMODE
	 * and printer name. Returns false on cancel or failure, leaving pdc and the cached metrics as
	 * they were.
	 */
	public boolean GetPrinterEx(int flags, int copies, int fromPage, int toPage, byte[] devMode) throws SecurityException
	{
		int			gotit, psd;
		byte[]		pgd;
		
		// Cleared before the dialog so a failed or cancelled call never reports values from an
		// earlier one.
		_copies = 0;
		_fromPg = 0;
		_toPg = 0;
		_flags = 0;
		
		Coroutine ajcPrintDlg = new Coroutine("COMDLG32", "PrintDlgA");
		// The length 66 matches the size written at offset 0 and the length read back after the
		// call.
		pgd = new byte[66];
		int i;
		for (i=0; i < pgd.length; i++)
			pgd[i] = 0;

		// initialize the structure
		Coroutine.setDWORDAtOffset(pgd, 0x42, 0 );
		// The DWORD written just above at offset 0 is 0x42, the buffer's own 66-byte length; the
		// owner window handle, 0 unless SetPrintDialogOwner was called, goes at offset 4.
		Coroutine.setDWORDAtOffset(pgd, ownerHWND, 4 );

		// always ask for a device context
		int xFlags = PD_RETURNDC;
		xFlags |= flags;

		// A page range is sent only when fromPage*toPage is positive: 2 and 5 give 10 and add
		// PD_PAGENUMS, while 0 for either page leaves the range words at 0.
		if ( (fromPage*toPage) > 0 )
		{
			xFlags |= PD_PAGENUMS;
			
			// The same range goes into the word pair at 24/26 and the pair at 28/30; only the pair
			// at 24/26 is read back after the dialog.
			Coroutine.setWORDAtOffset(pgd, fromPage, 24);
			Coroutine.setWORDAtOffset(pgd, toPage, 26);
			Coroutine.setWORDAtOffset(pgd, fromPage, 28);
			Coroutine.setWORDAtOffset(pgd, toPage, 30);
		}

		// update the flags 
		Coroutine.setDWORDAtOffset(pgd, xFlags, 20 );

		// number of copies
		Coroutine.setWORDAtOffset(pgd, copies, 32);

		// put the devmode in the structure
		if (devMode != null)
		{
			// MoveToGlobal copies devMode into a new global block; its handle goes at offset 8,
			// the same offset GetDevMode later reads the chosen DEVMODE handle from.
			psd = MoveToGlobal( devMode, true );
			Coroutine.setDWORDAtOffset(pgd, psd, 8 );
		}

		// The buffer is passed with its length so the dialog's writes can be read back through
		// parameterAt(0) once the call returns.
		ajcPrintDlg.addArg(pgd, pgd.length);
		
		try{
		// An exception from invoke is rethrown through a cast to SecurityException; an exception
		// of any other type surfaces as ClassCastException.
		gotit = ajcPrintDlg.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		// A nonzero invoke result means the native call could not be made; here the argument is
		// freed and false returned.
		if (gotit != 0)
		{
			ajcPrintDlg.freeArg();
			return false;
		}
		

		// PrintDlgA's answer must be 1; a cancelled dialog or an error returns false with pdc
		// unchanged.
		if (ajcPrintDlg.answerAsInteger() != 1)
			return false;

		
		// Offsets in the returned buffer: 16 holds the new DC, 20 the final flags, 8 the DEVMODE
		// handle read by GetDevMode and 12 the handle read by ObtainPrinterName.
		byte[] PageDlgBack = ajcPrintDlg.parameterAt(0).valueAsByteArray(66);
		// An earlier DC in pdc is overwritten here, not deleted; ReleasePrinter should be called
		// first when the object is reused.
		pdc = Coroutine.getDWORDAtOffset(PageDlgBack, 16);
		dialogFlags = Coroutine.getDWORDAtOffset(PageDlgBack, 20);
		
		_flags = dialogFlags;
		// The range is read back only when the returned flags still contain PD_PAGENUMS; otherwise
		// both page fields stay 0.
		if ( (_flags & PD_PAGENUMS) > 0 )
		{
			_fromPg = Coroutine.getWORDAtOffset(PageDlgBack, 24); 
			_toPg = Coroutine.getWORDAtOffset(PageDlgBack, 26);
		}
		
		// These reads use GetDeviceCaps(int), which targets pdc, so they must come after pdc is
		// set above.
		vertPix = GetDeviceCaps(DEVCAPS_VERTRES);
		horzPix = GetDeviceCaps(DEVCAPS_HORZRES);
		vertSize = GetDeviceCaps(DEVCAPS_VERTSIZE);
		horzSize = GetDeviceCaps(DEVCAPS_HORZSIZE);
		logPixSy = GetDeviceCaps(DEVCAPS_LOGPIXELSY);
		logPixSx = GetDeviceCaps(DEVCAPS_LOGPIXELSX);
		
		
		// GetDevMode stores its copy in this.devMode and its return value is not used. The copies
		// WORD at offset 54 is read only when the copy is at least 56 bytes, so the read stays
		// inside the array.
		GetDevMode(PageDlgBack);
		if (this.devMode.length >= 56)
			_copies = Coroutine.getWORDAtOffset(this.devMode, 54);
		
		printerName = ObtainPrinterName(PageDlgBack);
		
		return true;
	}
	
	public void SetPrintDialogOwner(int hwnd)
	{
		ownerHWND = hwnd;
	}
	
	/**
	 * Dialog flags from the last call, 0 after a failed or cancelled dialog; test bits such as
	 * PD_PAGENUMS, PD_SELECTION or PD_PRINTTOFILE against it.
	 */
	public int PrintDialogReturnFlags()
	{
		return _flags;
	}
	
	public int PrintDialogReturnCopies()
	{
		return _copies;
	}
	
	public int PrintDialogReturnFromPage()
	{
		return _fromPg;
	}
	
	public int PrintDialogReturnToPage()
	{
		return _toPg;
	}
	
	/**
	 * Locks the handle at offset 12 of the dialog buffer, reads an 8-byte header from the block,
	 * and adds its WORD at offset 2 to the block pointer to reach the first name byte. Bytes are
	 * collected until a zero byte, then the block is unlocked.
	 */
	private String ObtainPrinterName(byte[] pgd)
	{
		String			devName;
		Coroutine 	ajcDevName = new Coroutine("KERNEL32", "GlobalLock");
		int 			hdn = Coroutine.getDWORDAtOffset(pgd, 12);
		
		ajcDevName.addArg(hdn);
		// A failed lock returns null before any unlock, and GetPrinterEx then stores null in
		// printerName.
		if (ajcDevName.invoke() != 0)
			return null;
		int dnPtr = ajcDevName.answerAsInteger();
		// If the WORD at header offset 2 is 20, the name starts 20 bytes past the locked pointer.
		byte[] dn = Coroutine.byteArrayFromPtr(dnPtr, 8);
		dnPtr += Coroutine.getWORDAtOffset(dn, 2);
		
		devName = "";
		byte i;
		for(;;)
		{
			i = Coroutine.byteFromPtr(dnPtr);
			if (i == 0) break;
			// Each byte is widened to a char without its sign. The loop treats the name as
			// single-byte text with no code page conversion.
			devName += (char)(i & 0xff);
			dnPtr++;
		}
		
		// The unlock comes only after the loop because dnPtr points into the locked block while
		// the name is copied.
		ajcDevName = new Coroutine("KERNEL32", "GlobalUnlock");
		ajcDevName.addArg(hdn);
		ajcDevName.invoke();

		return devName;
		
	}
	
	public String GetPrinterName()
	{
		return printerName;
	}
	
	/**
	 * Copies the DEVMODE held by the global handle at offset 8 of the dialog buffer into
	 * this.devMode and returns it; returns null when that handle is 0 or a lock or unlock call
	 * fails.
	 */
	private byte[] GetDevMode(byte[] pgd) throws SecurityException
	{
		int				i, hDevMode;
		
		hDevMode = Coroutine.getDWORDAtOffset(pgd, 8);
		
		// With no DEVMODE handle this returns before touching this.devMode, which keeps whatever
		// it held before.
		if (hDevMode == 0)
			return null;
		
		
		Coroutine ajcDevMode = new Coroutine("KERNEL32", "GlobalLock");
		ajcDevMode.addArg(hDevMode);
		i = 0;
		try{
		i = ajcDevMode.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (i != 0)
		{
			ajcDevMode.freeArg();
			return null;
		}
		// The first 40 bytes are read only to reach dmSize and dmDriverExtra, the WORDs at offsets
		// 36 and 38. The second read then takes the public part of the DEVMODE and the
		// driver-private bytes after it.
		devMode = ajcDevMode.answerAsBytes(40);
		// For example, 156 at offset 36 and 1200 at offset 38 give a 1356-byte copy, which
		// replaces the 40-byte array from the first read.
		devMode = ajcDevMode.answerAsBytes(Coroutine.getWORDAtOffset(devMode, 36) + Coroutine.getWORDAtOffset(devMode, 38));
	
		ajcDevMode = new Coroutine("KERNEL32", "GlobalUnlock");
		ajcDevMode.addArg(hDevMode);
		try{
		i = ajcDevMode.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		// A failed unlock returns null, though this.devMode already holds the copy.
		if (i != 0)
		{
			ajcDevMode.freeArg();
			return null;
		}
		
		return devMode;
	}
	
 	/**
 		Sets page orientation to Landscape. See the MSDN reference
 		of the DEVMODE structure.
	*/
	public boolean SetOrientation2Landscape() throws SecurityException
	{
		return SetPageOrientation( DMORIENT_LANDSCAPE);
	}
	
 	/**
 		Sets page orientation to Portrait. See MSDN reference
 		about the DEVMODE structure.
	*/
	public boolean SetOrientation2Portrait() throws SecurityException
	{
		return SetPageOrientation( DMORIENT_PORTRAIT);
	}

	/**
 		Sets current page orientation. See MSDN reference
 		about the DMORIENT_* constants , and the DEVMODE 
 		structure.
 		
 		@param	pageorientation		DMORIENT_LANDSCAPE or DMORIENT_PORTRAIT
	*/
	public boolean SetPageOrientation( int pageorientation ) throws SecurityException
	{
		// The change applies only when the DEVMODE's field mask already lists orientation; the
		// edited DEVMODE is passed to ResetDCA on the existing DC, and the cached metrics are
		// re-read so width and height follow the new orientation.
		int ret;

		// No DEVMODE is held before a successful GetPrinter path, so there is nothing to edit.
		if ( devMode == null )
			return false;

		Coroutine ajcResetDC = new Coroutine("GDI32", "ResetDCA");

		if (((Coroutine.getDWORDAtOffset(devMode, 40)) & DM_ORIENTATION) > 0)
		{
			// set orientation up and select the new configuration
			Coroutine.setWORDAtOffset(devMode, pageorientation, 44);
			ajcResetDC.addArg(pdc);
			ajcResetDC.addArg(devMode, devMode.length);

			// Font, pen and brush handles are deleted and zeroed before the reset and currFont is
			// cleared, so each selection must be made again afterwards; SelectOrientation returns
			// false until the next SelectFont.
			if (currFontObj != 0)
				DeleteObject( currFontObj );
			if (currPenObj != 0)
				DeleteObject( currPenObj );
			if (currBrushObj != 0)
				DeleteObject( currBrushObj );
			currFontObj =0;
			currPenObj = 0;
			currBrushObj = 0;
			currFont = null;
			
			try{
			ret = ajcResetDC.invoke();
			} catch (Exception e) { throw (SecurityException)e; }
			if (ret != 0)
			{
				ajcResetDC.freeArg();
				return false;
			}
			
			
			// update the printed page size
			vertPix = GetDeviceCaps(DEVCAPS_VERTRES);
			horzPix = GetDeviceCaps(DEVCAPS_HORZRES);
			vertSize = GetDeviceCaps(DEVCAPS_VERTSIZE);
			horzSize = GetDeviceCaps(DEVCAPS_HORZSIZE);
			logPixSy = GetDeviceCaps(DEVCAPS_LOGPIXELSY);
			logPixSx = GetDeviceCaps(DEVCAPS_LOGPIXELSX);
			
			// ResetDCA answers with the DC handle, so 0 means failure; the metrics above were
			// re-read before this check either way.
			if (ajcResetDC.answerAsInteger() == 0)
				return false;
			return true;
		}

		return false;
	}
	
	/**
	 * Same value as PrintDialogReturnFlags after a confirmed dialog; unlike _flags it is not
	 * cleared when a later dialog fails.
	 */
	public int PrintFlags()
	{
		return dialogFlags;
	}
	
 	/**
 	 * Frees the handles this object holds, in order: selected font, pen and brush, then palette,
 	 * DC and the spooler handle. Each field is reset to 0 after deletion, so a second call deletes
 	 * nothing and drawing calls afterwards pass a zero DC.
 	 */
 	public void ReleasePrinter() throws SecurityException
	{
		if (currFontObj != 0)
			DeleteObject(currFontObj);
		if (currPenObj != 0)
			DeleteObject(currPenObj);
		if (currBrushObj != 0)
			DeleteObject(currBrushObj);
		if (halftonePalette != 0)
			DeleteObject(halftonePalette);
		if (pdc != 0)
			DeleteDC(pdc);
		
		pdc = 0;
		currFontObj = 0;
		currPenObj = 0;
		currBrushObj = 0;
		currFont = null;
		halftonePalette = 0;
		// privHandle is set only by GetPrinter(String...). It is closed and reset here, so a later
		// call closes nothing twice.
		if (privHandle != 0)
			ClosePrinter(privHandle);
		privHandle = 0;
	}
	
	public int GetDeviceCaps(int property) throws SecurityException
	{
		return GetDeviceCaps( pdc, property);
	}
	
	/**
	 * Returns the capability value, or 0 when the native call cannot be made, which callers cannot
	 * tell apart from a real capability of 0.
	 */
	public int GetDeviceCaps(int hDC, int property )  throws SecurityException
	{
		int ret;
		
		Coroutine ajcGetDevCaps = new Coroutine("GDI32", "GetDeviceCaps");
		
		ajcGetDevCaps.addArg(hDC);
		ajcGetDevCaps.addArg(property);
		try{
		ret = ajcGetDevCaps.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (ret != 0)
		{
			ajcGetDevCaps.freeArg();
			return 0;
		}
			
		return ajcGetDevCaps.answerAsInteger();
	}
	
	/**
	 * Printable area in device pixels from the cached horzPix and vertPix; zeros before any DC was
	 * obtained.
	 */
	public Dimension GetPageDimension()
	{
		return new Dimension(horzPix, vertPix);
	}
	
	/**
	 * Pixels per logical inch, horizontally and vertically, from the cached values.
	 */
	public Dimension GetPageResolution()
	{
		return new Dimension(logPixSx, logPixSy);
	}
	
	/**
	 * Starts a print job on pdc and returns the job number StartDocA reports when it is positive,
	 * otherwise 0.
	 */
	public int StartDoc(String docTitle, String docName) throws SecurityException
	{
		int			 	gotit;
		
		Coroutine ajcStartDoc = new Coroutine("GDI32", "StartDocA");
		// The 20-byte block holds its own size at offset 0, a pointer to the title at offset 4 and
		// an optional pointer to the output name at offset 8; the remaining bytes stay 0.
		byte[] aDocInfo = new byte[20];
		ExternalObject adi = new ExternalObject(docTitle);

		// initialize the structure
		for (int i=0; i < aDocInfo.length; i++)
			aDocInfo[i] = 0;
			
		Coroutine.setDWORDAtOffset(aDocInfo, 20, 0);
		Coroutine.setDWORDAtOffset(aDocInfo, adi.getValue(), 4);
		
		// A null or empty docName leaves offset 8 at 0, so no output name is given.
		if (docName != null)
		{
			if (docName.length() > 0)
			{
				ExternalObject odi = new ExternalObject(docName);
				Coroutine.setDWORDAtOffset(aDocInfo, odi.getValue(), 8);
			}
		}

		ajcStartDoc.addArg(pdc);
		ajcStartDoc.addArg(aDocInfo, aDocInfo.length);

		gotit = 0;
		try{
		gotit = ajcStartDoc.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		
		if (gotit != 0)
		{
			ajcStartDoc.freeArg();
			return 0;
		}
		
		gotit = ajcStartDoc.answerAsInteger();
		// StartDocA reports failure as 0 or a negative value; both come back as 0.
		if (gotit > 0) return gotit;
		return 0;
	}
	
	public int StartDoc(String docTitle) throws SecurityException
	{
		return StartDoc(docTitle, null);
	}
	
 	/**
 	 * Opens a page on pdc; an answer of 0 or below is reported as false. Drawing between StartPage
 	 * and EndPage lands on that page.
 	 */
 	public boolean StartPage() throws SecurityException
	{
		int gotit;
		Coroutine ajcStartPage = new Coroutine("GDI32", "StartPage");
		
		ajcStartPage.addArg(pdc);
		try{
		gotit = ajcStartPage.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcStartPage.freeArg();
			return false;
		}
		
		gotit = ajcStartPage.answerAsInteger();

		if (gotit <= 0) return false;
		
		return true;
	}

	public boolean EndPage() throws SecurityException
	{
		int gotit;
		Coroutine ajcEndPage = new Coroutine("GDI32", "EndPage");
		
		ajcEndPage.addArg(pdc);
		try{
		gotit = ajcEndPage.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcEndPage.freeArg();
			return false;
		}
		
		gotit = ajcEndPage.answerAsInteger();

		if (gotit <= 0) return false;
		
		return true;
	}

 	/**
 	 * Closes the job; on success ReleasePrinter runs, so the DC and the selected objects are gone
 	 * and a GetPrinter call is needed before the next document. On failure the handles stay held.
 	 */
 	public boolean EndDoc() throws SecurityException
	{
		int gotit;
		Coroutine ajcEndDoc = new Coroutine("GDI32", "EndDoc");
		
		ajcEndDoc.addArg(pdc);
		try{
		gotit = ajcEndDoc.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcEndDoc.freeArg();
			return false;
		}
		
		gotit = ajcEndDoc.answerAsInteger();

		if (gotit > 0) ReleasePrinter();
		if (gotit <= 0) return false;
		
		
		return true;
	}

	public int DrawText(String text, Rectangle rect) throws SecurityException
	{
		return DrawText(text, rect, (DT_TOP | DT_LEFT));
	}
	
	/**
	 * The Rectangle becomes left, top, right and bottom DWORDs: Rectangle(10, 20, 100, 50) becomes
	 * 10, 20, 110, 70. Returns DrawTextA's answer, the text height, or 0 when the call cannot be
	 * made.
	 */
	public int DrawText(String text, Rectangle rect, int format) throws SecurityException
	{
		int gotit, ti;
		byte[] ajr;
		Coroutine ajcDrawText = new Coroutine("USER32", "DrawTextA");
		
		ti = format;
		
		ajr = new byte[16];
		Coroutine.setDWORDAtOffset(ajr, rect.x, 0);
		Coroutine.setDWORDAtOffset(ajr, rect.y, 4);
		Coroutine.setDWORDAtOffset(ajr, rect.x + rect.width, 8);
		Coroutine.setDWORDAtOffset(ajr, rect.y + rect.height, 12);
		
		ajcDrawText.addArg(pdc);
		ajcDrawText.addArg(text);
		// The count is text.length(), the number of chars passed to the single-byte function.
		ajcDrawText.addArg(text.length());
		ajcDrawText.addArg(ajr, ajr.length);
		ajcDrawText.addArg(ti);
		
		try{
		gotit = ajcDrawText.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcDrawText.freeArg();
			return 0;
		}
		
		return ajcDrawText.answerAsInteger();
	}


	/**
	 * Draws text with TextOutA at the point, placed by the current text alignment; on a failed
	 * invoke the last error is printed to standard output.
	 */
	public boolean DrawText(String text, Point P) throws SecurityException
	{
		int gotit;
		Coroutine ajcDrawText  = new Coroutine("GDI32", "TextOutA");
		
		ajcDrawText.addArg(pdc);
		ajcDrawText.addArg(P.x);
		ajcDrawText.addArg(P.y);
		ajcDrawText.addArg(text);
		ajcDrawText.addArg(text.length());
		
		try{
		gotit = ajcDrawText.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			System.out.println(ajcDrawText.lastError());
			ajcDrawText.freeArg();
			return false;
		}
		
		return ajcDrawText.answerAsBoolean();
	}

	public boolean DrawText(String text, int x, int y) throws SecurityException
	{
		return DrawText(text, new Point(x, y));
	}
	
	public int DrawTextUnicode(String text, Rectangle rect) throws SecurityException
	{
		return DrawTextUnicode(text, rect, (DT_TOP | DT_LEFT));
	}
	
	/**
	 * Same rectangle handling as DrawText; the count -1 asks DrawTextW to find the string's length
	 * itself.
	 */
	public int DrawTextUnicode(String text, Rectangle rect, int format) throws SecurityException
	{
		int gotit, ti;
		byte[] ajr;
		Coroutine ajcDrawText = new Coroutine("USER32", "DrawTextW");
		
		ti = format;
		
		ajr = new byte[16];
		Coroutine.setDWORDAtOffset(ajr, rect.x, 0);
		Coroutine.setDWORDAtOffset(ajr, rect.y, 4);
		Coroutine.setDWORDAtOffset(ajr, rect.x + rect.width, 8);
		Coroutine.setDWORDAtOffset(ajr, rect.y + rect.height, 12);

		ajcDrawText.addArg(pdc);
		ajcDrawText.addArgUnicodeString(text);
		ajcDrawText.addArg(-1);
		ajcDrawText.addArg(ajr, ajr.length);
		ajcDrawText.addArg(ti);
		
		try{
		gotit = ajcDrawText.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcDrawText.freeArg();
			return 0;
		}
		
		return ajcDrawText.answerAsInteger();
	}


	public boolean DrawTextUnicode(String text, Point P) throws SecurityException
	{
		int gotit;
		// This Unicode variant calls TextOutW with a UTF-16 string built by addArgUnicodeString.
		Coroutine ajcDrawText = new Coroutine("GDI32", "TextOutW");
		
		ajcDrawText.addArg(pdc);
		ajcDrawText.addArg(P.x);
		ajcDrawText.addArg(P.y);
		ajcDrawText.addArgUnicodeString(text);
		// text.length() counts UTF-16 code units, the unit TextOutW counts in.
		ajcDrawText.addArg(text.length());
		
		try{
		gotit = ajcDrawText.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			System.out.println(ajcDrawText.lastError());
			ajcDrawText.freeArg();
			return false;
		}
		
		return ajcDrawText.answerAsBoolean();
	}

	public boolean DrawTextUnicode(String text, int x, int y) throws SecurityException
	{
		return DrawTextUnicode(text, new Point(x, y));
	}
	
	
	/**
	 * Sets the alignment for later TextOut calls and returns the previous setting, or 0 when the
	 * call cannot be made.
	 */
	public int SetTextAlign(int aiX) throws SecurityException
	{
		int gotit;
		Coroutine ajcSetTA = new Coroutine("GDI32", "SetTextAlign");
		
		ajcSetTA.addArg(pdc);
		ajcSetTA.addArg(aiX);
		try{
		gotit = ajcSetTA.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcSetTA.freeArg();
			return 0;
		}
		
		return ajcSetTA.answerAsInteger();
	}
	
	/**
	 * Outlines the rectangle with the selected pen and fills it with the selected brush; right and
	 * bottom are computed as x + width and y + height.
	 */
	public boolean DrawRectangle(Rectangle rect) throws SecurityException
	{
		int gotit;
		Coroutine ajcDrawRectangle = new Coroutine("GDI32", "Rectangle");
		
		ajcDrawRectangle.addArg(pdc);
		ajcDrawRectangle.addArg(rect.x);
		ajcDrawRectangle.addArg(rect.y);
		ajcDrawRectangle.addArg(rect.x + rect.width);
		ajcDrawRectangle.addArg(rect.y + rect.height);
		try{
		gotit = ajcDrawRectangle.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcDrawRectangle.freeArg();
			return false;
		}
		
		return ajcDrawRectangle.answerAsBoolean();
	}
	
	/**
	 * radiiWidth and radiiHeight size the ellipse used to round the corners.
	 */
	public boolean DrawRoundRectangle(Rectangle rect, int radiiWidth, int radiiHeight) throws SecurityException
	{
		int gotit;
		Coroutine ajcDrawRoundRectangle = new Coroutine("GDI32", "RoundRect");
		
		ajcDrawRoundRectangle.addArg(pdc);
		ajcDrawRoundRectangle.addArg(rect.x);
		ajcDrawRoundRectangle.addArg(rect.y);
		ajcDrawRoundRectangle.addArg(rect.x + rect.width);
		ajcDrawRoundRectangle.addArg(rect.y + rect.height);
		ajcDrawRoundRectangle.addArg(radiiWidth);
		ajcDrawRoundRectangle.addArg(radiiHeight);
		try{
		gotit = ajcDrawRoundRectangle.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcDrawRoundRectangle.freeArg();
			return false;
		}
		
		return ajcDrawRoundRectangle.answerAsBoolean();
	}
	
	/**
	 * Draws the ellipse that fits the rectangle, outlined with the selected pen and filled with
	 * the selected brush.
	 */
	public boolean DrawEllipse(Rectangle rect) throws SecurityException
	{
		int gotit;
		Coroutine ajcDrawEllipse = new Coroutine("GDI32", "Ellipse");
		
		ajcDrawEllipse.addArg(pdc);
		ajcDrawEllipse.addArg(rect.x);
		ajcDrawEllipse.addArg(rect.y);
		ajcDrawEllipse.addArg(rect.x + rect.width);
		ajcDrawEllipse.addArg(rect.y + rect.height);
		try{
		gotit = ajcDrawEllipse.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcDrawEllipse.freeArg();
			return false;
		}
		
		return ajcDrawEllipse.answerAsBoolean();
	}
	
	/**
	 * Frames the rectangle with a black brush created for this call and deleted on both the
	 * failure and success paths; the brush selected into pdc is neither used nor changed.
	 */
	public boolean DrawFrame(Rectangle rect) throws SecurityException
	{
		int gotit, blackbr;
		byte[] ajr;
		
		Coroutine ajcFrameRect = new Coroutine("USER32", "FrameRect");
		
		ajr = new byte[16];
		Coroutine.setDWORDAtOffset(ajr, rect.x, 0);
		Coroutine.setDWORDAtOffset(ajr, rect.y, 4);
		Coroutine.setDWORDAtOffset(ajr, rect.x + rect.width, 8);
		Coroutine.setDWORDAtOffset(ajr, rect.y + rect.height, 12);
		
		ajcFrameRect.addArg(pdc);
		ajcFrameRect.addArg(ajr, ajr.length);
		blackbr = CreateBrushObject(BS_SOLID, 0, Color.black);
		ajcFrameRect.addArg(blackbr);
		
		try{
		gotit = ajcFrameRect.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcFrameRect.freeArg();
			DeleteObject(blackbr);
			return false;
		}
		
		DeleteObject(blackbr);
		return ajcFrameRect.answerAsBoolean();
	}
	
	
	/**
	 * Measures text in the font currently selected into pdc. The 8-byte output buffer is read back
	 * as width at offset 0 and height at offset 4; null when the call cannot be made.
	 */
	public Dimension GetTextExtent( String text ) throws SecurityException
	{
		int ajs , Gotit;
		Coroutine ajcGetTextExtent = new Coroutine("GDI32", "GetTextExtentPoint32A");

		ajcGetTextExtent.addArg(pdc);
		ajcGetTextExtent.addArg(text);
		ajcGetTextExtent.addArg(text.length());
		ajs = 8;
		ajcGetTextExtent.addArg(new byte[ajs], ajs);
		
		try{
		Gotit = ajcGetTextExtent.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (Gotit != 0)
		{
			ajcGetTextExtent.freeArg();
			return null;
		}
		
		byte[] size = ajcGetTextExtent.parameterAt(3).valueAsByteArray(8);
		
		return new Dimension(Coroutine.getDWORDAtOffset(size, 0), Coroutine.getDWORDAtOffset(size, 4));
	}

	// Internal GDI32 help functions		----------------------------------------------------------------------

 	public Dimension GetImageExtent(Image img) throws SecurityException
	{
		// Converts the image's pixel size from screen resolution to printer resolution, the same
		// scaling DrawImage applies at scale 1: a 200-pixel-wide image at 96 screen dpi on a 600
		// dpi printer gives 200*600/96 = 1250. Multiplying before dividing keeps integer
		// precision.
		int	ScreenDC, ldcY, ldcX;
		
		ScreenDC = GetScreenDC();
		if (ScreenDC == 0)
			return null;

		ldcY = GetDeviceCaps(ScreenDC, DEVCAPS_LOGPIXELSY);
		ldcX = GetDeviceCaps(ScreenDC, DEVCAPS_LOGPIXELSX);
		// The screen DC is needed only for these two reads and is freed before the arithmetic.
		DeleteDC(ScreenDC);
		
		return new Dimension(img.getWidth(null) * logPixSx / ldcX, img.getHeight(null) * logPixSy / ldcY);
	}
	
	/**
	 * Selects an object into pdc and returns the object it replaced, which the Select* callers
	 * delete; 0 when the call cannot be made.
	 */
	private int SelectObject( int hObject ) throws SecurityException
	{
		int result;
		Coroutine ajcSelectObject = new Coroutine("GDI32", "SelectObject");
		
		ajcSelectObject.addArg(pdc);
		ajcSelectObject.addArg(hObject);
		try{
		result = ajcSelectObject.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcSelectObject.freeArg();
			return 0;
		}
		
		return ajcSelectObject.answerAsInteger();
	}
	
	/**
	 * Deletes a GDI object; false when the call cannot be made or DeleteObject answers false.
	 */
	private boolean DeleteObject( int hObject ) throws SecurityException
	{
		int result;
		Coroutine ajcDeleteObject = new Coroutine("GDI32", "DeleteObject");
		
		ajcDeleteObject.addArg(hObject);
		try{
		result = ajcDeleteObject.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcDeleteObject.freeArg();
			return false;
		}
		
		return ajcDeleteObject.answerAsBoolean();
	}

	private boolean DeleteDC() throws SecurityException
	{
		return DeleteDC(pdc);
	}

	private boolean DeleteDC(int hDC) throws SecurityException
	{
		int result;
		Coroutine ajcDeleteDC = new Coroutine("GDI32", "DeleteDC");
		
		ajcDeleteDC.addArg(hDC);
		try{
		result = ajcDeleteDC.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcDeleteDC.freeArg();
			return false;
		}
		
		return ajcDeleteDC.answerAsBoolean();
	}

	/**
	 * Builds a font for pdc from an AWT Font. The height is the negative point size in device
	 * pixels, so 12 points at 600 dpi gives -(12*600/72) = -100, the negative sign asking GDI to
	 * match character height. Orientation is in degrees and sent in tenths, so 90 becomes 900 for
	 * both escapement and orientation.
	 */
	private int CreateFontObject(Font aFont, int orientation, int outputPrecision) throws SecurityException
	{
		int gotit;
		Coroutine ajcCreateFont = new Coroutine("GDI32", "CreateFontA");
		
		ajcCreateFont.addArg(-(aFont.getSize() * this.logPixSy / 72 ));	// nHeight
		ajcCreateFont.addArg(0);							// nWidth
		ajcCreateFont.addArg((orientation*10));						// nEscapement
		ajcCreateFont.addArg((orientation*10));						// nOrientation
		ajcCreateFont.addArg(aFont.isBold() ? FW_BOLD : FW_NORMAL);	// nWeight
		ajcCreateFont.addArg(aFont.isItalic());				// bItalic
		// Style bits 4 and 8 select underline and strike-out; the AWT PLAIN, BOLD and ITALIC
		// styles do not set them.
		ajcCreateFont.addArg((aFont.getStyle() & 4) > 0 ? true : false);	// bUnderline
		ajcCreateFont.addArg((aFont.getStyle() & 8) > 0 ? true : false);	// bStrikeOut
		ajcCreateFont.addArg(charSet);						// nCharSet
		ajcCreateFont.addArg(outputPrecision);				// nOutPrecision
		ajcCreateFont.addArg(0);							// nClipPrecision
		ajcCreateFont.addArg(0);							// nQuality
		ajcCreateFont.addArg(0);							// nPitchAndFamily
		ajcCreateFont.addArg(aFont.getName());				// lpszFacename
		try{
		gotit = ajcCreateFont.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcCreateFont.freeArg();
			return 0;
		}
		
		return ajcCreateFont.answerAsInteger();
	}

	private int CreateFontObject(Font aFont) throws SecurityException
	{
		return CreateFontObject(aFont, 0, 0);
	}

	/**
	 * Creates the font, stores it as currFontObj and currFont, selects it into pdc and deletes the
	 * font SelectObject reports as displaced. The size depends on logPixSy, so a GetPrinter call
	 * must come first.
	 */
	public boolean SelectFont(Font aFont, int orientation, int outputPrecision)  throws SecurityException
	{
		// create font object of the wanted style
		currFontObj = CreateFontObject(aFont, orientation, outputPrecision);
		if (currFontObj == 0)
			return false;
			
		// save current font for future orientation changes
		this.currFont = aFont;

		// ret value is the old font which we shall delete
		DeleteObject( SelectObject( currFontObj ) );

		return true;
	}

	public boolean SelectFont(Font aFont, int orientation) throws SecurityException
	{
		return SelectFont(aFont, orientation, 0);
	}

	public boolean SelectFont(Font aFont) throws SecurityException
	{
		return SelectFont(aFont, 0, 0);
	}
	
 	/**
 	 * Affects only fonts created after this call; the font already selected keeps its character
 	 * set.
 	 */
 	public void SetCharset(int charset)
	{
		charSet = charset;
	}

	/**
	 * Rebuilds the last selected font at theta degrees, e.g. 90 is sent as 900 tenths; false when
	 * no font has been selected or it was cleared by a reset or release.
	 */
	public boolean SelectOrientation( int theta )  throws SecurityException
	{
		if (currFont == null)
			return false;

		return SelectFont(currFont, theta);
	}

	/**
	 * Creates a pen; the color is packed with red in the low byte, green in the next and blue in
	 * the third, so red 255, green 128, blue 0 becomes 0x0080FF.
	 */
	private int CreatePenObject(int style, int width, Color color) throws SecurityException
	{
		int result, ajlColor;
		Coroutine ajcCreatePen = new Coroutine("GDI32", "CreatePen");

		ajlColor = (short)color.getRed() + ((short)color.getGreen() << 8) + ((short)color.getBlue() << 16);

		ajcCreatePen.addArg(style);			// nPenStyle
		ajcCreatePen.addArg(width);			// nWidth
		ajcCreatePen.addArg(ajlColor);		// nClr

		try{
		result = ajcCreatePen.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcCreatePen.freeArg();
			return 0;
		}
		
		return ajcCreatePen.answerAsInteger();
	}

	public boolean SelectPen(int style, int width) throws SecurityException
	{
		return SelectPen(style, width, Color.black);
	}

	/**
	 * Creates and selects the pen, keeping its handle in currPenObj and deleting the pen it
	 * displaced.
	 */
	public boolean SelectPen(int style, int width, Color color) throws SecurityException
	{
		currPenObj = CreatePenObject(style, width, color);
		if (currPenObj == 0)
			return false;

		// ret value is the old object which we shall delete
		DeleteObject( SelectObject(currPenObj) );

		return true;
	}
	
	/**
	 * Creates a brush from a 12-byte block: style at offset 0, color packed as in CreatePenObject
	 * at 4, pattern at 8. The caller owns the returned handle; DrawFrame deletes its own after
	 * use.
	 */
	public int CreateBrushObject(int style, int pattern, Color color) throws SecurityException
	{
		int Gotit, ajcDWB;
		byte[] ajcBr;
		Coroutine ajcCreateBrush;

		ajcCreateBrush = new Coroutine("GDI32", "CreateBrushIndirect");
		ajcBr = new byte[12];
	
		ajcDWB = color.getRed() + (color.getGreen() << 8) + (color.getBlue() << 16);
		
		Coroutine.setDWORDAtOffset(ajcBr, style, 0);
		Coroutine.setDWORDAtOffset(ajcBr, ajcDWB, 4);
		Coroutine.setDWORDAtOffset(ajcBr, pattern, 8);
		
		ajcCreateBrush.addArg(ajcBr, ajcBr.length);
		
		try{
		Gotit = ajcCreateBrush.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (Gotit != 0)
		{
			ajcCreateBrush.freeArg();
			return 0;
		}
		
		return ajcCreateBrush.answerAsInteger();
	}
	
	public boolean SelectBrush(int style, int pattern) throws SecurityException
	{
		return SelectBrush(style, pattern, Color.black);
	}
	
	/**
	 * Creates and selects the brush, keeping its handle in currBrushObj and deleting the brush it
	 * displaced.
	 */
	public boolean SelectBrush(int style, int pattern, Color color) throws SecurityException
	{
		currBrushObj = CreateBrushObject(style, pattern, color );
		if (currBrushObj == 0)
			return false;
		// ret value is the old object which we shall delete
		DeleteObject( SelectObject( currBrushObj ) );

		return true;
	}
	
	
	/**
	 * Selects the font into pdc as a side effect, so it becomes the drawing font, then reads 56
	 * bytes of text metrics and wraps them with the font and this object in NFontMetrics; null
	 * without a DC or when a call fails.
	 */
	public FontMetrics GetFontMetrics(Font font) throws SecurityException
	{
		int gotit;
		
		if (pdc == 0)
			return null;
			
		if ( !SelectFont(font) )
			return null;
		
		byte[] tm = new byte[56];
		Coroutine ajcGetTextMetrics = new Coroutine("GDI32", "GetTextMetricsA");
		
		ajcGetTextMetrics.addArg(pdc);
		ajcGetTextMetrics.addArg(tm, tm.length);
		try{
		gotit = ajcGetTextMetrics.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcGetTextMetrics.freeArg();
			return null;
		}
		if ( !ajcGetTextMetrics.answerAsBoolean() )
			return null;
		
		byte[] tmAnswer = ajcGetTextMetrics.parameterAt(1).valueAsByteArray(56);
		
		return new NFontMetrics(font, tmAnswer, this);
	}


	/**
	 * Moves the current position used by LineTo; the 8-byte buffer receives the old position,
	 * which is not read.
	 */
	public boolean MoveTo(int x, int y) throws SecurityException
	{
		int gotit;
		Coroutine ajcMoveTo = new Coroutine("GDI32", "MoveToEx");

		ajcMoveTo.addArg(pdc);						// hDC
		ajcMoveTo.addArg(x);							// X
		ajcMoveTo.addArg(y);							// Y
		ajcMoveTo.addArg(new byte[8], 8);	// lpPointOld
		
		try{
		gotit = ajcMoveTo.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcMoveTo.freeArg();
			return false;
		}
		
		boolean ok = ajcMoveTo.answerAsBoolean();
		ajcMoveTo.freeArg();

		return ok;
	}

	/**
	 * Draws from the current position to (x, y) with the selected pen and moves the position
	 * there.
	 */
	public boolean LineTo(int x, int y) throws SecurityException
	{
		int gotit;
		Coroutine ajcLineTo = new Coroutine("GDI32", "LineTo");

		ajcLineTo.addArg(pdc);	// hDC
		ajcLineTo.addArg(x);		// X
		ajcLineTo.addArg(y);		// Y

		try{
		gotit = ajcLineTo.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcLineTo.freeArg();
			return false;
		}
		
		boolean ok = ajcLineTo.answerAsBoolean();
		ajcLineTo.freeArg();
		
		return ok;
	}


	/**
	 * Packs the points as consecutive x and y DWORDs, 8 bytes per point: (0,0) and (10,5) give 16
	 * bytes with x at 0 and 8 and y at 4 and 12. The selected pen draws open segments through
	 * them.
	 */
	public boolean Polyline(Polygon polyg) throws SecurityException
	{
		int 			gotit, i;
		byte[]			lpPoints;
		Coroutine ajcPolyLine = new Coroutine("GDI32", "Polyline");

		lpPoints = new byte[8*polyg.npoints];
		for (i=0; i < polyg.npoints; i++)
		{
			Coroutine.setDWORDAtOffset(lpPoints, polyg.xpoints[i], 8*i);
			Coroutine.setDWORDAtOffset(lpPoints, polyg.ypoints[i], 8*i + 4);
		}
		
		ajcPolyLine.addArg(pdc);						// hDC
		ajcPolyLine.addArg(lpPoints, lpPoints.length);	// lpPoints
		ajcPolyLine.addArg(polyg.npoints);				// nCount
		
		try{
		gotit = ajcPolyLine.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcPolyLine.freeArg();
			return false;
		}
		
		boolean ok = ajcPolyLine.answerAsBoolean();
		ajcPolyLine.freeArg();

		return ok;
	}
	
	/**
	 * Prints an AWT image as a 24-bit bitmap scaled from screen to printer resolution. The pixels
	 * are grabbed, repacked into padded rows of blue, green and red bytes, described by a 44-byte
	 * header and passed to StretchDIBits with mode as the raster operation.
	 */
	public boolean DrawImage(Image img, int x, int y, int mode, float xscale, float yscale) throws SecurityException
	{
		int						gotit, ScreenDC, biW, biH, ls, i, ldcY, ldcX, ii, jj, red, green;
		byte[]					imgInfo, imgInfo2;
		Coroutine 		ajcSDIBits = new Coroutine("GDI32", "StretchDIBits");

		ScreenDC = GetScreenDC();
		if (ScreenDC == 0)
			return false;
		
		biW = img.getWidth(null);
		biH = img.getHeight(null);
		// scan lines are padded to a multiple of 4 bytes
		ls = biW*3;
		if ((ls & 3) > 0)
		{
			// Example: width 10 gives 30 bytes; 30 with the low two bits cleared is 28, plus 4 is
			// 32.
			ls= (biW*3) & 0xFFFFFFFC;
			ls+= 4;
		}

		imgInfo = new byte[ls*biH];
		
		imgInfo2 = new byte[44];
		
		// Header fields: size 40 at 0, width at 4, 1 plane at 12, 24 bits per pixel at 14 and no
		// compression at 16; the height at 8 is negative so rows run top-down, the order
		// PixelGrabber delivers them in.
		Coroutine.setDWORDAtOffset(imgInfo2, 40, 0);
		Coroutine.setDWORDAtOffset(imgInfo2, biW, 4);
		Coroutine.setDWORDAtOffset(imgInfo2, (-biH), 8);
		Coroutine.setWORDAtOffset(imgInfo2, 1, 12);
		Coroutine.setWORDAtOffset(imgInfo2, 24, 14);
		Coroutine.setDWORDAtOffset(imgInfo2, 0, 16);
		Coroutine.setDWORDAtOffset(imgInfo2, 0, 20);
		Coroutine.setDWORDAtOffset(imgInfo2, (logPixSx*254/10000), 24);
		Coroutine.setDWORDAtOffset(imgInfo2, (logPixSy*254/10000), 28);
		Coroutine.setDWORDAtOffset(imgInfo2, 0 /*len pallette*/, 32);
		Coroutine.setDWORDAtOffset(imgInfo2, 0 /*imp cols*/, 36);
		Coroutine.setDWORDAtOffset(imgInfo2, 0 /*useRGBs*/, 40);

		
		int[] pixels = new int[biW*biH];
		// PixelGrabber fills pixels row by row with biW ints per row, each packed as alpha, red,
		// green, blue from high byte to low.
		PixelGrabber pg = new PixelGrabber(img, 0, 0, biW, biH, pixels, 0, biW);
		boolean grabbed = false;
		try {
			grabbed = pg.grabPixels();
		} catch (InterruptedException e) {
			return false;
		}
		// An interrupted or incomplete grab returns false before anything is drawn.
		if (!grabbed) return false;
		
		ii = 0;
		jj = 0;
		// Each pixel is written as blue, green, red and its alpha is dropped. When a row ends jj
		// jumps to the start of the next padded row: with biW 10 and ls 32, pixel 9 ends at byte
		// 30 and jj moves to 32.
		for (i=0; i<(biW*biH); i++)
		{
			red = (pixels[i] >> 16) & 0xFF;
			green = (pixels[i] >> 8) & 0xFF;
			imgInfo[jj+0] = (byte)(pixels[i] & 0xFF);
			imgInfo[jj+1] = (byte)green;
			imgInfo[jj+2] = (byte)red;
			jj += 3;
			ii++;
			if (ii >= biW)
			{
				ii = 0;
				jj = (i/biW + 1) * ls;
			}
		}


		ajcSDIBits.addArg(pdc);				// hDC
		
		// Screen dpi is read before the screen DC is freed. Destination size is scale * pixels *
		// printer dpi / screen dpi in float, then truncated: 1.0*100*600/96 gives 625.
		ldcY = GetDeviceCaps(ScreenDC, DEVCAPS_LOGPIXELSY);
		ldcX = GetDeviceCaps(ScreenDC, DEVCAPS_LOGPIXELSX);
		DeleteDC(ScreenDC);

		ajcSDIBits.addArg(x);				// XDest
		ajcSDIBits.addArg(y); 				// YDest
		ajcSDIBits.addArg((int)(xscale*biW*logPixSx/ldcX));	// nDestWidth
		ajcSDIBits.addArg((int)(yscale*biH*logPixSy/ldcY));	// nDestHeight
		ajcSDIBits.addArg(0); 				// XSrc
		ajcSDIBits.addArg(0); 				// YSrc
		ajcSDIBits.addArg(biW); 		// nSrcWidth
		ajcSDIBits.addArg(biH);		// nSrcHeight
		ajcSDIBits.addArg(imgInfo, imgInfo.length); 	// lpBits
		ajcSDIBits.addArg(imgInfo2, imgInfo2.length); 		// lpBitsInfo
		ajcSDIBits.addArg(0); 				// nUsage
		ajcSDIBits.addArg(mode); 		// dwROP

		try{
		gotit = ajcSDIBits.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (gotit != 0)
		{
			ajcSDIBits.freeArg();
			return false;
		}
		
		// A negative StretchDIBits answer counts as failure; any other value is success.
		if (ajcSDIBits.answerAsInteger() < 0)
			return false;

		return true;
	}

	public boolean DrawImage(Image img, int x, int y) throws SecurityException
	{
		return this.DrawImage(img, x, y, ROP_SRCCOPY, 1.0f, 1.0f);
	}
	
	/**
	 * Gets a DC for the desktop window, which GetImageExtent and DrawImage free with DeleteDC
	 * after reading its resolution; returns 0 when either native call cannot be made.
	 */
	private int GetScreenDC() 
	{
		int result, hScreen;

		Coroutine ajcGetDesktop = new Coroutine("USER32", "GetDesktopWindow");

		try{
		result = ajcGetDesktop.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcGetDesktop.freeArg();
			return 0;
		}
		hScreen = ajcGetDesktop.answerAsInteger();

		Coroutine ajcGetDC = new Coroutine("USER32", "GetDC");
		ajcGetDC.addArg(hScreen);
		
		try{
		result = ajcGetDC.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcGetDC.freeArg();
			return 0;
		}

		return ajcGetDC.answerAsInteger();
	}
	
	/**
	 * Returns the previous background mode, or 0 when the call cannot be made.
	 */
	private int SetBkMode(int mode) throws SecurityException
	{
		int result;
		Coroutine ajcSetBkMode = new Coroutine("GDI32", "SetBkMode");

		ajcSetBkMode.addArg(pdc);
		ajcSetBkMode.addArg(mode);
		
		try{
		result = ajcSetBkMode.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcSetBkMode.freeArg();
			return 0;
		}
		
		return ajcSetBkMode.answerAsInteger();
	}
	
	public int SetBkModeOpaque() throws SecurityException
	{
		return SetBkMode(BKMODE_OPAQUE);
	}
	
	public int SetBkModeTransparent() throws SecurityException
	{
		return SetBkMode(BKMODE_TRANSPARENT);
	}
	
	public int GetBkMode() throws SecurityException
	{
		int result;
		Coroutine ajcGetBkMode = new Coroutine("GDI32", "GetBkMode");

		ajcGetBkMode.addArg(pdc);
		
		try{
		result = ajcGetBkMode.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcGetBkMode.freeArg();
			return 0;
		}
		
		return ajcGetBkMode.answerAsInteger();
	}
	
	/**
	 * Sets the background color used by opaque text and returns the previous one, unpacked from
	 * the low three bytes: 0x0080FF gives red 255, green 128, blue 0. Returns black when the call
	 * cannot be made.
	 */
	public Color SetBkColor(Color color) throws SecurityException
	{
		int tmp, result;
		Coroutine ajcSetBkColor;
		
		tmp = (short)color.getRed() + ((short)color.getGreen() << 8) + ((short)color.getBlue() << 16);
			
		ajcSetBkColor = new Coroutine("GDI32", "SetBkColor");

			ajcSetBkColor.addArg(pdc);
			ajcSetBkColor.addArg(tmp);
			
		try{
		result = ajcSetBkColor.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcSetBkColor.freeArg();
			return new Color(0);
		}
			
		tmp = ajcSetBkColor.answerAsInteger();

		return new Color(tmp & 0xFF, (tmp & 0xFF00) >> 8, (tmp & 0xFF0000) >> 16);
	}

	/**
	 * Reads the background color with the same unpacking; black when the call cannot be made.
	 */
	public Color GetBkColor() throws SecurityException
	{
		int tmp, result;
		Coroutine ajcGetBkColor = new Coroutine("GDI32", "GetBkColor");

		ajcGetBkColor.addArg(pdc);
		
		try{
		result = ajcGetBkColor.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcGetBkColor.freeArg();
			return new Color(0);
		}
		
		tmp = ajcGetBkColor.answerAsInteger();
		
		return new Color(tmp & 0xFF, (tmp & 0xFF00) >> 8, (tmp & 0xFF0000) >> 16);
	}
	
	/**
	 * Sets the text color and returns the previous one, packed and unpacked as in SetBkColor;
	 * black when the call cannot be made.
	 */
	public Color SetTextColor(Color color) throws SecurityException
	{
		int tmp, result;
		Coroutine ajcSetTextColor = new Coroutine("GDI32", "SetTextColor");

		tmp = (short)color.getRed() + ((short)color.getGreen() << 8) + ((short)color.getBlue() << 16);
			
		ajcSetTextColor.addArg(pdc);
		ajcSetTextColor.addArg(tmp);
			
		try{
		result = ajcSetTextColor.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcSetTextColor.freeArg();
			return new Color(0);
		}

		tmp = ajcSetTextColor.answerAsInteger();
		return new Color(tmp & 0xFF, (tmp & 0xFF00) >> 8, (tmp & 0xFF0000) >> 16);
	}
	
	/**
	 * Reads the text color with the same unpacking; black when the call cannot be made.
	 */
	public Color GetTextColor() throws SecurityException
	{
		int tmp, result;
		Coroutine ajcGetTextColor = new Coroutine("GDI32", "GetTextColor");

		ajcGetTextColor.addArg(pdc);
		
		try{
		result = ajcGetTextColor.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcGetTextColor.freeArg();
			return new Color(0);
		}
			
		tmp = ajcGetTextColor.answerAsInteger();
		return new Color(tmp & 0xFF, (tmp & 0xFF00) >> 8, (tmp & 0xFF0000) >> 16);
	}
	
	
	/**
	 * Creates a halftone palette for pdc; 0 when the call cannot be made.
	 */
	private int CreateHalftonePalette() throws SecurityException
	{
		int result;
		Coroutine ajcCreateHalftonePalette;

		ajcCreateHalftonePalette = new Coroutine("GDI32", "CreateHalftonePalette");
		ajcCreateHalftonePalette.addArg(pdc);
		
		try{
		result = ajcCreateHalftonePalette.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcCreateHalftonePalette.freeArg();
			return 0;
		}
		
		return ajcCreateHalftonePalette.answerAsInteger();
	}
	
	private int SetStretchBltMode(int mode) throws SecurityException
	{
		int result;
		Coroutine ajcSetStretchBltMode = new Coroutine("GDI32", "SetStretchBltMode");

		ajcSetStretchBltMode.addArg(pdc);
		ajcSetStretchBltMode.addArg(mode);
		
		try{
		result = ajcSetStretchBltMode.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcSetStretchBltMode.freeArg();
			return 0;
		}
		
		return ajcSetStretchBltMode.answerAsInteger();
	}
	
	/**
	 * The boolean is the force-background flag; UseHalftonePallete passes true.
	 */
	private int SelectPalette(int palette, boolean mode ) throws SecurityException
	{
		int result;
		Coroutine ajcSelectPalette = new Coroutine("GDI32", "SelectPalette");
		
		ajcSelectPalette.addArg(pdc);
		ajcSelectPalette.addArg(palette);
		ajcSelectPalette.addArg(mode);
		
		try{
		result = ajcSelectPalette.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcSelectPalette.freeArg();
			return 0;
		}
		
		return ajcSelectPalette.answerAsInteger();
	}
	
	/**
	 * Maps the selected palette into pdc and returns the number of entries mapped, or 0 when the
	 * call cannot be made.
	 */
	private int RealizePalette() throws SecurityException
	{
		int result;
		Coroutine ajcRealizePalette = new Coroutine("GDI32", "RealizePalette");
		
		ajcRealizePalette.addArg(pdc);
		
		try{
		result = ajcRealizePalette.invoke();
		} catch (Exception e) { throw (SecurityException)e; }
		if (result != 0)
		{
			ajcRealizePalette.freeArg();
			return 0;
		}
		
		return ajcRealizePalette.answerAsInteger();
	}
	
	/**
	 * Prepares pdc for halftoned image stretching in steps that must run in this order: halftone
	 * stretch mode, palette creation, selection, realization. Each failure returns false; a
	 * palette already created stays in halftonePalette for ReleasePrinter to delete.
	 */
	public boolean UseHalftonePallete() throws SecurityException
	{
		if ( SetStretchBltMode(STRETCH_HALFTONE) == 0 )
			return false;
		
		halftonePalette = CreateHalftonePalette();
		if ( halftonePalette == 0 )
			return false;
		
		if ( SelectPalette(halftonePalette, true) == 0 )
			return false;
		
		// Only -1 counts as failure, since 0 entries mapped is a valid answer.
		if ( RealizePalette() == -1 )
			return false;
		
		
		return true;
	}
	
	/**
	 * Opens a spooler handle for the named printer; the handle arrives in a 4-byte output buffer,
	 * and -1 is returned when the call cannot be made or answers false. The null third argument
	 * requests no particular defaults.
	 */
	public static int OpenPrinter(String printerName) throws SecurityException
	{
		Coroutine ajcOpenPrinter = new Coroutine("WINSPOOL.DRV", "OpenPrinterA");
		ajcOpenPrinter.addArg(printerName);
		ExternalObject eo = new ExternalObject(new byte[4], 4);
		ajcOpenPrinter.addArg(eo);
		ajcOpenPrinter.addArgNull();
		
		if (ajcOpenPrinter.invoke() != 0)
			return -1;
		
		if (ajcOpenPrinter.answerAsBoolean() == false)
			return -1;
		
		return Coroutine.getDWORDAtOffset(ajcOpenPrinter.parameterAt(1).valueAsByteArray(4), 0);
	}
	
	public static boolean ClosePrinter(int aPrinterHandle) throws SecurityException
	{
		Coroutine ajcClosePrinter = new Coroutine("WINSPOOL.DRV", "ClosePrinter");
		ajcClosePrinter.addArg(aPrinterHandle);
		
		if (ajcClosePrinter.invoke() != 0)
			return false;
		
		return ajcClosePrinter.answerAsBoolean();
	}

	/**
	 * Sends raw bytes to an open job and returns the count written, read from the 4-byte output
	 * buffer; -1 on failure.
	 */
	public static int WritePrinter(int aPrinterHandle, byte[] data) throws SecurityException
	{
		Coroutine ajcWritePrinter = new Coroutine("WINSPOOL.DRV", "WritePrinter");
		ajcWritePrinter.addArg(aPrinterHandle);
		ajcWritePrinter.addArg(data, data.length);
		ajcWritePrinter.addArg(data.length);
		
		byte[] ch = new byte[4];
		ajcWritePrinter.addArg(ch, 4);
		
		if (ajcWritePrinter.invoke() != 0)
			return -1;
		
		if (ajcWritePrinter.answerAsBoolean() == false)
			return -1;
			
		return Coroutine.getDWORDAtOffset(ajcWritePrinter.parameterAt(3).valueAsByteArray(4), 0);
	}
	
	/**
	 * Same as the byte form, with text.length() sent as the byte count.
	 */
	public static int WritePrinter(int aPrinterHandle, String text) throws SecurityException
	{
		Coroutine ajcWritePrinter = new Coroutine("WINSPOOL.DRV", "WritePrinter");
		ajcWritePrinter.addArg(aPrinterHandle);
		ajcWritePrinter.addArg(text);
		ajcWritePrinter.addArg(text.length());
		
		byte[] ch = new byte[4];
		ajcWritePrinter.addArg(ch, 4);
		
		if (ajcWritePrinter.invoke() != 0)
			return -1;
		
		if (ajcWritePrinter.answerAsBoolean() == false)
			return -1;
			
		return Coroutine.getDWORDAtOffset(ajcWritePrinter.parameterAt(3).valueAsByteArray(4), 0);
	}

	/**
	 * Starts a spooler job with a 12-byte level-1 block: document name pointer at 0, no output
	 * file at 4, data type "RAW" at 8, so WritePrinter data reaches the printer as given. Returns
	 * the job id, 0 when the spooler refuses, -1 when the call cannot be made.
	 */
	public static int StartDocPrinter(int aPrinterHandle, String docName) throws SecurityException
	{
		Coroutine ajcStartDocPrinter = new Coroutine("WINSPOOL.DRV", "StartDocPrinterA");
		ajcStartDocPrinter.addArg(aPrinterHandle);
		ajcStartDocPrinter.addArg(1);
		
		byte[] diB = new byte[12];
		ExternalObject eo = new ExternalObject(docName);
		Coroutine.setDWORDAtOffset(diB, eo.getValue(), 0);
		Coroutine.setDWORDAtOffset(diB, 0, 4);
		eo = new ExternalObject("RAW");
		Coroutine.setDWORDAtOffset(diB, eo.getValue(), 8);
		ajcStartDocPrinter.addArg(diB, diB.length);

		if (ajcStartDocPrinter.invoke() != 0)
			return -1;
		
		return ajcStartDocPrinter.answerAsInteger();
	}
	
	/**
	 * Ends a job begun with StartDocPrinter; false on failure.
	 */
	public static boolean EndDocPrinter(int aPrinterHandle) throws SecurityException
	{
		Coroutine ajcEndDocPrinter = new Coroutine("WINSPOOL.DRV", "EndDocPrinter");
		ajcEndDocPrinter.addArg(aPrinterHandle);
		
		if (ajcEndDocPrinter.invoke() != 0)
			return false;
			
		return ajcEndDocPrinter.answerAsBoolean();
	}
	
	/**
	 * Opens a page for raw output; WritePrinter calls for the page go between this and
	 * EndPagePrinter.
	 */
	public static boolean StartPagePrinter(int aPrinterHandle) throws SecurityException
	{
		Coroutine ajcStartPagePrinter = new Coroutine("WINSPOOL.DRV", "StartPagePrinter");
		ajcStartPagePrinter.addArg(aPrinterHandle);
		
		if (ajcStartPagePrinter.invoke() != 0)
			return false;
			
		return ajcStartPagePrinter.answerAsBoolean();
	}

	public static boolean EndPagePrinter(int aPrinterHandle) throws SecurityException
	{
		Coroutine ajcEndPagePrinter = new Coroutine("WINSPOOL.DRV", "EndPagePrinter");
		ajcEndPagePrinter.addArg(aPrinterHandle);
		
		if (ajcEndPagePrinter.invoke() != 0)
			return false;
			
		return ajcEndPagePrinter.answerAsBoolean();
	}
	
	/**
	 * Two calls: the first, with no buffers and mode 0, answers the DEVMODE size in bytes; the
	 * second fills a buffer of exactly that size with DM_OUT_BUFFER, adding DM_IN_PROMPT when
	 * promptUser is true, so the mode is 2 or 6. Null unless the second call answers IDOK.
	 */
	public static byte[] GetDocumentProperties(int aPrinterHandle, boolean promptUser) throws SecurityException
	{
		final int DM_OUT_BUFFER 	= 2;
		final int DM_IN_PROMPT 		= 4;
		final int DM_OUT_DEFAULT	= 0;
		final int IDOK				= 1;
		
		Coroutine ajcDPGetSize  = new Coroutine("WINSPOOL.DRV", "DocumentPropertiesA");
		ajcDPGetSize.addArgNull();
		ajcDPGetSize.addArg(aPrinterHandle);
		ajcDPGetSize.addArgNull();
		ajcDPGetSize.addArgNull();
		ajcDPGetSize.addArgNull();
		ajcDPGetSize.addArg(DM_OUT_DEFAULT);
		
		if (ajcDPGetSize.invoke() != 0)
			return null;
		
		int 			devModeSize = ajcDPGetSize.answerAsInteger();
		
		if (devModeSize <= 0)
			return null;
			
		Coroutine ajcDPAllocateAndFill  = new Coroutine("WINSPOOL.DRV", "DocumentPropertiesA");
		ajcDPAllocateAndFill.addArgNull();
		ajcDPAllocateAndFill.addArg(aPrinterHandle);
		ajcDPAllocateAndFill.addArgNull();
		byte[] devModeAvailable = new byte[devModeSize];
		ajcDPAllocateAndFill.addArg(devModeAvailable);
		ajcDPAllocateAndFill.addArgNull();
		ajcDPAllocateAndFill.addArg(0 | (promptUser ? DM_IN_PROMPT : 0) | DM_OUT_BUFFER);
		
		if (ajcDPAllocateAndFill.invoke() != 0)
			return null;
		
		if (ajcDPAllocateAndFill.answerAsInteger() != IDOK)
			return null;
		
		return ajcDPAllocateAndFill.byteArrayFromParameterAt(3, devModeSize);
	}

	/**
	 * Returns the platform id, -1 when the call cannot be made, -2 when GetVersionExA answers
	 * false. The size DWORD at offset 0 is set to 148, the buffer's length, and only the first 20
	 * bytes are copied back, enough to reach the id.
	 */
	public static int GetOSVersion()
	{
		Coroutine ajcGVE = new Coroutine("KERNEL32", "GetVersionExA");
		byte[] osInfo = new byte[148];
		Coroutine.setDWORDAtOffset(osInfo, osInfo.length, 0);
		ajcGVE.addArg(osInfo);
		int result = ajcGVE.invoke();
		if (result != 0)
			return -1;

		if (!ajcGVE.answerAsBoolean())
			return -2;
		
		// platform id: DWORD at offset 16 of the structure
		return Coroutine.getDWORDAtOffset(
			ajcGVE.byteArrayFromParameterAt(0, 5*4)
			, 4*4);
	}

	
	/**
	 * Creates a DC for the named printer from a DEVMODE array; on the NT platform the driver name
	 * is "WINSPOOL", otherwise null. GetOSVersion is queried on each call, and 0 is returned when
	 * the call cannot be made.
	 */
	public static int CreateDC(String printerName, byte[] devModeData)
	{
		Coroutine ajcCreateDC = new Coroutine("GDI32", "CreateDCA");
		
		String driverName = null;
		if (GetOSVersion() == VER_PLATFORM_WIN32_NT)
			driverName = "WINSPOOL";
		ajcCreateDC.addArg(driverName);
		ajcCreateDC.addArg(printerName);
		ajcCreateDC.addArgNull();
		ajcCreateDC.addArg(devModeData);
		
		if (ajcCreateDC.invoke() != 0)
		{
			return 0;
		}
		
		return ajcCreateDC.answerAsInteger();
		
	}
	
	public boolean GetPrinter(String printerName) throws SecurityException
	{
		return GetPrinter(printerName, 1, null);
	}
	
	public boolean GetPrinter(String printerName, int copies) throws SecurityException
	{
		return GetPrinter(printerName, copies, null);
	}

	public boolean GetPrinter(String printerName, byte[] devModeData) throws SecurityException
	{
		return GetPrinter(printerName, 1, devModeData);
	}

	/**
	 * Opens the printer by name, takes the given DEVMODE or the printer's defaults, sets the copy
	 * count in it and creates a DC from it. On success the object holds the spooler handle,
	 * DEVMODE, DC and name and the page metrics are refreshed; false when opening, reading
	 * defaults or creating the DC fails.
	 */
	public boolean GetPrinter(String printerName, int copies, byte[] devModeData) throws SecurityException
	{
		int printerHandle = OpenPrinter(printerName);
		if (printerHandle == -1)
			return false;
		
		byte[] dmOrg = null;
		if (devModeData == null)
		{
			dmOrg = GetDocumentProperties(printerHandle, false);
			if (dmOrg == null)
				return false;
		}
		
		// Copies go into dmCopies at offset 54, flagged by DM_COPIES in dmFields at offset 40,
		// before the DC is created from them. A caller's own array is changed in place.
		Coroutine.setDWORDAtOffset((devModeData == null ? dmOrg : devModeData), Coroutine.getDWORDAtOffset((devModeData == null ? dmOrg : devModeData), 40) | DM_COPIES, 40);
		Coroutine.setWORDAtOffset((devModeData == null ? dmOrg : devModeData), copies, 54);
		int tempHdc = CreateDC(printerName, devModeData == null ? dmOrg : devModeData);
		if (tempHdc == 0)
			return false;

		// These fields are overwritten, not released; ReleasePrinter should run before switching
		// to another printer on the same object.
		this.privHandle = printerHandle;
		this.devMode = (devModeData == null ? dmOrg : devModeData);
		this.pdc = tempHdc;
		this.printerName = printerName;
		
		// GetDeviceCaps(int) targets pdc, so these reads must follow the assignment above.
		vertPix = GetDeviceCaps(DEVCAPS_VERTRES);
		horzPix = GetDeviceCaps(DEVCAPS_HORZRES);
		vertSize = GetDeviceCaps(DEVCAPS_VERTSIZE);
		horzSize = GetDeviceCaps(DEVCAPS_HORZSIZE);
		logPixSy = GetDeviceCaps(DEVCAPS_LOGPIXELSY);
		logPixSx = GetDeviceCaps(DEVCAPS_LOGPIXELSX);

		return true;
	}
	public static boolean isWinNT()
	{
		if (JPrint.GetOSVersion() != JPrint.VER_PLATFORM_WIN32_NT)
			return false;

		return true;
	}

	/**
	 * Lists printer names with two EnumPrintersA calls at info level 1, the third argument: the
	 * first, with a 1-byte buffer, only learns the size needed from the sixth argument's output;
	 * the second allocates exactly that size and reads the count from the seventh. Returns null
	 * when a step fails or no printer is found.
	 */
	public static String[] EnumeratePrinters(String serverName) throws SecurityException
	{
		int enumLevel = 2;
		
		// enumeration flags depend on the platform
		if (GetOSVersion() != VER_PLATFORM_WIN32_NT)
			enumLevel = 2;
		else
			enumLevel = 8;

		Coroutine ajcEnumPrinters = new Coroutine("WINSPOOL.DRV", "EnumPrintersA");
		ajcEnumPrinters.addArg(enumLevel);
		ajcEnumPrinters.addArg(serverName);
		ajcEnumPrinters.addArg(1);
		ajcEnumPrinters.addArg(new byte[1]);
		ajcEnumPrinters.addArg(1);
		ajcEnumPrinters.addArg(new byte[4]);
		ajcEnumPrinters.addArg(new byte[4]);
		
		if (ajcEnumPrinters.invoke() != 0)
			return null;
		
		// The first call's answer is not checked; only the size it reports is used.
		int bytesNeeded = ajcEnumPrinters.intFromParameterAt(5);
		
		ajcEnumPrinters = new Coroutine("WINSPOOL.DRV", "EnumPrintersA");
		ajcEnumPrinters.addArg(enumLevel);
		ajcEnumPrinters.addArg(serverName);
		ajcEnumPrinters.addArg(1);
		ajcEnumPrinters.addArg(new byte[bytesNeeded]);
		ajcEnumPrinters.addArg(bytesNeeded);
		ajcEnumPrinters.addArg(new byte[4]);
		ajcEnumPrinters.addArg(new byte[4]);

		if (ajcEnumPrinters.invoke() != 0)
			return null;
		
		if (ajcEnumPrinters.answerAsBoolean() == false)
			return null;
		
		int numPrinters = ajcEnumPrinters.intFromParameterAt(6);
		
		if (numPrinters == 0)
			return null;
		String r[] = new String[numPrinters];
		
		byte[] asBuffer = ajcEnumPrinters.byteArrayFromParameterAt(3, bytesNeeded);
		int i;
		// With three printers the name pointers are read at offsets 8, 24 and 40.
		for (i = 0; i < numPrinters; i++)
		{
			// the name pointer sits at offset 8 of each 16 byte entry
			int ptr = Coroutine.getDWORDAtOffset(asBuffer, 16 * i + 8);
			r[i] = Coroutine.StringFromPtr(ptr);
		}
		
		return r;
	}
	/**
	 * Opens the printer, reads its level-2 information and closes the handle again; null when the
	 * open fails, since -1 is not positive.
	 */
	public static PrinterInfo GetPrinterInfo(String printerName) throws SecurityException
	{
		int printerHandle = OpenPrinter(printerName);
		if (printerHandle <= 0)
			return null;
		
		PrinterInfo pi = GetPrinterInfo(printerHandle);
		
		JPrint.ClosePrinter(printerHandle);
		
		return pi;
	}

	/**
	 * Two GetPrinterA calls at level 2: the first, with size 0, reports the bytes needed through
	 * the fifth argument; the second fills a buffer of that size. If the second call reports a
	 * different size, null is returned.
	 */
	public static PrinterInfo GetPrinterInfo(int ajHandle) throws SecurityException
	{
		Coroutine ajcGetPrinter = new Coroutine("WINSPOOL.DRV", "GetPrinterA");
		ajcGetPrinter.addArg(ajHandle);
		ajcGetPrinter.addArg(2);
		ajcGetPrinter.addArg(new byte[4]);
		ajcGetPrinter.addArg(0);
		ajcGetPrinter.addArg(new byte[4]);
		if (ajcGetPrinter.invoke() != 0)
		{
			return null;
		}
		
		int sizeNeeded = ajcGetPrinter.intFromParameterAt(4);
		
		if (sizeNeeded <= 0)
			return null;
		
		ajcGetPrinter = new Coroutine("WINSPOOL.DRV", "GetPrinterA");
		ajcGetPrinter.addArg(ajHandle);
		ajcGetPrinter.addArg(2);
		ajcGetPrinter.addArg(new byte[sizeNeeded]);
		ajcGetPrinter.addArg(sizeNeeded);
		ajcGetPrinter.addArg(new byte[4]);
		if (ajcGetPrinter.invoke() == 0)
		{
			if (ajcGetPrinter.answerAsBoolean() == false)
			{
				return null;
			}
			
			if (sizeNeeded != ajcGetPrinter.intFromParameterAt(4))
			{
				return null;
			}
			
			byte[] prInfo = ajcGetPrinter.byteArrayFromParameterAt(2, sizeNeeded);
			
			return new PrinterInfo(prInfo);
		}
		
		return null;
	}

	/**
	 * Draws a Code 39 barcode of value between asterisk start and stop characters, then prints
	 * each character centered beneath its symbol. Each character takes 16 modules: five bars and
	 * four spaces, three of them wide (3 modules) and six narrow (1 module), plus a 1-module gap.
	 * Returns false for a character outside the table or a width too small for one pixel per
	 * module.
	 */
	public boolean drawBarcode39( String value, int width, int height, int xStart, int yTop)
	{
		String BC_Font = "";
		// Each pattern is five bar digits, a space, four space digits and '_', and sits at the
		// index of its character in oAscii; a 1 marks a wide element.
		String[] bc_patt = {"10001 0100_", "01001 0100_", "11000 0100_", "00101 0100_", "10100 0100_", "01100 0100_",
							"00011 0100_", "10010 0100_", "01010 0100_", "00110 0100_", "10001 0010_", "01001 0010_",
							"11000 0010_", "00101 0010_", "10100 0010_", "01100 0010_", "00011 0010_", "10010 0010_",
							"01010 0010_", "00110 0010_", "10001 0001_", "01001 0001_", "11000 0001_", "00101 0001_",
							"10100 0001_", "01100 0001_", "00011 0001_", "10010 0001_", "01010 0001_", "00110 0001_",
							"10001 1000_", "01001 1000_", "11000 1000_", "00101 1000_", "10100 1000_", "01100 1000_",
							"00011 1000_", "10010 1000_", "01010 1000_", "00110 1000_",
							"00000 1110_", "00000 1101_", "00000 1011_", "00000 0111_" };
		
		value = "*" + value + "*";
		
		String oAscii = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";
		
		// Total width is 16 modules per character minus the final gap: "AB" becomes "*AB*", 4
		// characters, 63 modules, so width 630 gives xModule 10.
		int xModule = width / ((16 * value.length() - 1));
		if (xModule == 0)
			return false;
		int xW = xModule * 3;
		int xB = xModule * 1;
		int xSpace = xModule * 1;
		int width2 = (16 * xModule * value.length() - xSpace);
		Object sc = null;

		int i, c, l, xBR, xBW, xB2;
		char ch;
		char[] gFont;
		
		// Every character is checked before anything is drawn, so an invalid value leaves the page
		// untouched; lowercase letters are not in the table.
		for (i = 0; i < value.length(); i++)
		{
			if (oAscii.indexOf(value.charAt(i)) == -1)
				return false;
		}
		
		// B/b = wide/narrow bar, W/w = wide/narrow space, _ = gap between characters
		BC_Font = "";
		for (i = 0; i < value.length(); i++)
		{
			String patt = bc_patt[oAscii.indexOf(value.charAt(i))];
			gFont = new char[10];
			c = 0;
			// Bars and spaces alternate: index l gives bar l and index l+6 the space or gap after
			// it, so each character yields 10 letters ending in '_'.
			for(l = 0; l < 5; l++)
			{
				ch = patt.charAt(l);
				if (ch == '0')
					gFont[c++] = 'b';
				else
					gFont[c++] = 'B';
				ch = patt.charAt(l + 6);
				if (ch == '0')
					gFont[c++] = 'w';
				else if (ch == '1')
					gFont[c++] = 'W';
				else if (ch == '_')
					gFont[c++] = '_';
			}
			BC_Font += new String(gFont);
		}
		// The last character's trailing gap is cut so the drawn width matches the 16n-1 modules
		// used for xModule.
		BC_Font = BC_Font.substring(0, BC_Font.length()-1);
		
		Rectangle rect;
		xBR = xStart;
		xB2 = yTop;
		// Each element is a rectangle filled and outlined in its own color, white for spaces and
		// gaps, black for bars; the selected pen and brush are replaced for each element and left
		// in the last element's color.
		for (i = 0; i < BC_Font.length(); i++)
		{
			ch = BC_Font.charAt(i);
			if (ch == 'W' || ch == 'B')
				xBW = xW;
			else if (ch == '_')
				xBW = xSpace;
			else
				xBW = xB;
			
			rect = new Rectangle(xBR, xB2, xBW, height);
			
			Color colorC;
			if (ch == 'W' || ch == 'w' || ch == '_')
				colorC = Color.white;
			else
				colorC = Color.black;
			
			this.SelectPen(JPrint.PS_SOLID, 1, colorC);
			this.SelectBrush(0, 0, colorC);
			this.DrawRectangle(rect);
			
			xBR += xBW;
		}
		
		// Characters, asterisks included, are spaced evenly across the barcode: with xModule 10
		// and 4 characters, s = 640-10 = 630 and cW = 157, so centers fall at xStart+78,
		// xStart+235 and so on, 15 device pixels below the bars.
		int s = value.length() * (16 * xModule) - xSpace;
		int cW = s / (value.length());
		int g = xStart;
		for (i =0 ; i < value.length(); i++)
		{
			ch = value.charAt(i);
			
			this.SetTextAlign(TA_CENTER);
			// The 8-point font is recreated and selected on each pass, and each pass deletes the
			// font selected before it.
			this.SelectFont(new Font("TimesRoman", Font.PLAIN, 8));
			this.SetBkColor(Color.white);
			this.SetTextColor(Color.black);
			this.DrawText("" + ch, g+cW/2, yTop+height+15);
			
			g += cW;
		}
		
		// Drawing results are not checked, so true means only that the value was accepted.
		return true;
	}
	

	
	/**
	 * Draws a UPC-A barcode for an 11-digit value with its computed check digit appended: 95
	 * modules of guard, data and centre patterns, then the digits printed beneath. Returns false
	 * for a value that is not exactly 11 digits or a width under 95 pixels.
	 */
	public boolean drawUPCBarcode( String value, int width, int height, int x, int y)
	{
		String[] LeftOdds = {"0001101", "0011001", "0010011", "0111101", "0100011", "0110001", "0101111", "0111011", "0110111", "0001011"};
		String[] RightEvens = {"1110010", "1100110", "1101100", "1000010", "1011100", "1001110", "1010000", "1000100", "1001000", "1110100"};
		
		int x1 = 0, x2 = 0;
		String code = "";
		
		if (value.length() != 11)
		{
			return false;
		}
		
		try {
			String T1, T2, T3;
			Long.parseLong(value);
			
			// Digits at even indexes 0 to 10 are summed into x1 and weighted by 3, odd indexes
			// into x2. For "03600029145": x1 = 0+6+0+2+1+5 = 14, x2 = 3+0+0+9+4 = 16, (16+42) % 10
			// = 8, so the check digit is 2.
			for ( int i = 0; i < 10; i += 2)
			{
				T1 = "0"+value.charAt(i);
				T2 = "0"+value.charAt(i+1);
				x1 += Integer.parseInt(T1);
				x2 += Integer.parseInt(T2);
			}
			T3 = "0"+value.charAt(10);
			x1 += Integer.parseInt(T3);
			int checksum = (x2 + (x1 * 3)) % 10;
			String checkSumAsString = "";
			if (checksum == 0)
				checkSumAsString = "0";
			else
				checkSumAsString = ""+(10 - checksum);
			
			value += checkSumAsString;
		} catch (NumberFormatException e) {
			return false;
		}
		
		// The code string is guard 101, six 7-bit left patterns, centre 01010, six 7-bit right
		// patterns and guard 101: 3+42+5+42+3 = 95 characters, one per module.
		code = "101";
		for (int i =0; i< 6; i++)
		{
			try {
				x1 = Integer.parseInt(String.valueOf(value.charAt(i)));
			} catch (NumberFormatException e2) {
				return false;
			}
			code += LeftOdds[x1];
		}
		
		code += "01010";
		
		for (int i =6; i< 12; i++)
		{
			try {
				x2 = Integer.parseInt(String.valueOf(value.charAt(i)));
			} catch (NumberFormatException e2) {
				return false;
			}
			code += RightEvens[x2];
		}
		
		code += "101";
		// Example: width 190 gives xModule 2.
		int xModule = width / code.length();
		// Under 95 pixels a module has no width: no bar could be drawn and no font fit under them.
		if (xModule == 0)
			return false;
		int xLong = 4*xModule;
		int xW = xModule;
		int rectHeight = 0;
		
		this.SelectPen(JPrint.PS_SOLID, 1, Color.black);
		this.SelectBrush(0, 0, Color.black);
		
		Rectangle rect;
		int xPos = x;
		int yPos = y;
		// Indexes 11 to 45 and 50 to 84 are shortened by xLong; the guards and the bars of the
		// first digit (3 to 9) and check digit (85 to 91) keep the full height. Every module
		// advances xPos by xModule, so adjacent 1s merge into wider bars.
		for (int i = 0; i < code.length(); i++)
		{
			if (code.charAt(i) == '1')
			{
				// guard bars are drawn longer than the data bars
				if (((i > 10) && (i < 46)) || ((i > 49) && (i < 85)))
					rectHeight = height - xLong;
				else
					rectHeight = height;
				
				rect = new Rectangle(xPos, yPos, xW, rectHeight);
				this.DrawRectangle(rect);

				xPos += xModule;
			} else
				xPos += xModule;
		}

		
		String cigit = "Courier";
		// Starting size in points is the pixel height 3*xLong converted at logPixSy: xModule 2
		// gives xLong 8, 24 pixels, and 24*72/600 = 2 points at 600 dpi.
		int sz = (3*xLong)*72/this.logPixSy;
		int fs;
		
		// shrink the font until the digit group fits below the bars
		for(;;)
		{
			fs = sz;
			
			this.SelectFont(new Font(cigit, Font.PLAIN, fs));
			
			Dimension siz = this.GetTextExtent( value.substring(1, 6));
			int larg = siz.width;
			
			// The loop stops at the first size whose five-digit group is narrower than 36 modules;
			// each pass selects a new font and deletes the one before.
			if (larg < 18*xModule*2) break;
			
			sz--;
		}
		
		// After the loop sz is the fitting size and fs one point less; the single outer digits use
		// fs, the two middle groups sz.
		fs--;

		this.SelectFont(new Font(cigit, Font.PLAIN, fs));

		this.SetBkColor(Color.white);
		this.SetTextColor(Color.black);

		this.SetTextAlign(TA_RIGHT);
		// The first digit is right-aligned 10 pixels left of the bars and the check digit
		// left-aligned 10 pixels right of them, 5 pixels below the bottom of the shortened bars.
		this.DrawText(value.substring(0, 1), x-10, y+height-xLong+5);

		this.SetTextAlign(TA_LEFT);
		this.DrawText(value.substring(11, 12), x+code.length()*xModule+10, y+height-xLong+5);

		this.SelectFont(new Font(cigit, Font.PLAIN, sz));

		// TA_CENTER carries no vertical bits, so the groups' top edges sit at the bottom of the
		// shortened bars, centered at modules 28 and 67.
		this.SetTextAlign(TA_CENTER);
		this.DrawText(value.substring(1, 6), x+28*xModule, y+height-xLong);
		this.DrawText(value.substring(6, 11), x+67*xModule, y+height-xLong);
		
		return true;
	}

	/**
	 * Returns the default DEVMODE of the named printer, or of the default printer when the name is
	 * null; null when the dialog, open or query fails.
	 */
	public byte[] GetPrinterProperties(String printerName)
	{
		boolean openedDefault = printerName == null;
		if (openedDefault)
		{
			// With a null name the default printer is opened through the dialog path just to learn
			// its name. ReleasePrinter below then drops the DC it created. With a name given, the DC
			// that this object prints on stays.
			if (!this.GetDefaultPrinter(1))
				return null;
			
			printerName = this.GetPrinterName();
		}
		
		
		int printerHandle = OpenPrinter(printerName);
		if (printerHandle == -1)
			return null;
		
		byte[] dmOrg = GetDocumentProperties(printerHandle, false);
		
		if (openedDefault)
			ReleasePrinter();
		
		return dmOrg;
	}
	
	/**
	 * Allocates a zero-filled global block, movable when asked, locks it and copies data into it
	 * byte by byte; returns the block's handle, not the pointer, or 0 when allocation or locking
	 * cannot be done.
	 */
	public int MoveToGlobal(byte[] data, boolean moveable) // returns handle to global memory
	{
		final int GMEM_MOVEABLE = 0X0002;
		final int GMEM_ZEROINIT = 0X0040;
		
		Coroutine ajcGlobalAlloc = new Coroutine("KERNEL32", "GlobalAlloc");
		ajcGlobalAlloc.addArg(GMEM_ZEROINIT | (moveable ? GMEM_MOVEABLE : 0));
		ajcGlobalAlloc.addArg(data.length);
		
		if (ajcGlobalAlloc.invoke() != 0)
			return 0;
		
		int hglb = ajcGlobalAlloc.answerAsInteger();
		if (hglb == 0)
			return 0;
		
		Coroutine ajcGlobalLock = new Coroutine("KERNEL32", "GlobalLock");
		ajcGlobalLock.addArg(hglb);
		
		if (ajcGlobalLock.invoke() != 0)
			return 0;
		
		int ptr = ajcGlobalLock.answerAsInteger();

		for (int i=0; i<data.length; i++)
		{
			ajcGlobalLock.copyByte(ptr + i, data[i]);
		}
	
		return hglb;		
	}
	
	/**
	 * Each helper ORs its bit into the field mask at offset 40 and writes the value into the
	 * DEVMODE array in place; nothing reaches the printer until the array is used, for example by
	 * GetPrinter(String, byte[]) or GetPrinter(byte[]).
	 */
	public static void SetPrinterProperty_OrientationLandscape(byte[] devMode)
	{
		Coroutine.setDWORDAtOffset(devMode, Coroutine.getDWORDAtOffset(devMode, 40) | DM_ORIENTATION, 40);
		Coroutine.setWORDAtOffset(devMode, DMORIENT_LANDSCAPE, 44);
	}
	public static void SetPrinterProperty_OrientationPortarait(byte[] devMode)
	{
		Coroutine.setDWORDAtOffset(devMode, Coroutine.getDWORDAtOffset(devMode, 40) | DM_ORIENTATION, 40);
		Coroutine.setWORDAtOffset(devMode, DMORIENT_PORTRAIT, 44);
	}
	/**
	 * The quality WORD sits at offset 58; DMRES_ values are negative, other values are written as
	 * given.
	 */
	public static void SetPrinterProperty_PrintQuality(byte[] devMode, int quality) // DMRES_*
	{
		Coroutine.setDWORDAtOffset(devMode, Coroutine.getDWORDAtOffset(devMode, 40) | DM_PRINTQUALITY, 40);
		Coroutine.setWORDAtOffset(devMode, (short)quality, 58);
	}
	public static void SetPrinterProperty_PaperSize(byte[] devMode, int paperSize) // DMPAPER_*
	{
		Coroutine.setDWORDAtOffset(devMode, Coroutine.getDWORDAtOffset(devMode, 40) | DM_PAPERSIZE, 40);
		Coroutine.setWORDAtOffset(devMode, paperSize, 46);
	}
	/**
	 * Length is written at 48 and width at 50, the reverse of the argument order; the two field
	 * bits together add 0x0C to the mask.
	 */
	public static void SetPrinterProperty_PaperDimension(byte[] devMode, int dmPaperWidth, int dmPaperLength)
	{
		Coroutine.setDWORDAtOffset(devMode, Coroutine.getDWORDAtOffset(devMode, 40) | DM_PAPERLENGTH | DM_PAPERWIDTH, 40);
		Coroutine.setWORDAtOffset(devMode, dmPaperLength, 48);
		Coroutine.setWORDAtOffset(devMode, dmPaperWidth, 50);
	}
	/**
	 * Writes DMCOLOR_COLOR or DMCOLOR_MONOCHROME at offset 60.
	 */
	public static void SetPrinterProperty_Color(byte[] devMode, boolean color)
	{
		Coroutine.setDWORDAtOffset(devMode, Coroutine.getDWORDAtOffset(devMode, 40) | DM_COLOR, 40);
		Coroutine.setWORDAtOffset(devMode, (color ? (short)DMCOLOR_COLOR : (short)DMCOLOR_MONOCHROME), 60);
	}

	/**
	 * The paper source WORD sits at offset 56; pass a DMBIN_ value.
	 */
	public static void SetPrinterProperty_PaperSource(byte[] devMode, int paperSource) //DMBIN_*
	{
		Coroutine.setDWORDAtOffset(devMode, Coroutine.getDWORDAtOffset(devMode, 40) | DM_DEFAULTSOURCE, 40);
		Coroutine.setWORDAtOffset(devMode, paperSource, 56);
	}
	
	// returns printers current position
	public Point GetCurrentPosition() throws SecurityException
	{
		// The position comes back in an 8-byte buffer, x at 0 and y at 4; MoveTo and LineTo change
		// it, and null is returned when GetCurrentPositionEx answers false.
		Coroutine ajcGCP = new Coroutine("GDI32", "GetCurrentPositionEx");
		ajcGCP.addArg(this.pdc);	// hdc
		ajcGCP.addArg(new byte[8]);	// lpPoint
		
		try {
			ajcGCP.invoke();
		} catch (Exception e) {
			throw (SecurityException)e;
		}
		
		if (!ajcGCP.answerAsBoolean())
			return null;
		
		byte[] pAnswer = ajcGCP.byteArrayFromParameterAt(1, 8);
		int x = Coroutine.getDWORDAtOffset(pAnswer, 0);
		int y = Coroutine.getDWORDAtOffset(pAnswer, 4);
		
		return new Point(x, y);
	}
	
	
	/**
	 * Queries the paper bins in two passes of DeviceCapabilitiesA: the first, with no output
	 * buffer, answers the bin count; the second fills two bytes per bin, split into WORD values.
	 * Three bins give a 6-byte buffer and three ints. Returns null for an error answer (-1) or no
	 * bins.
	 */
	public static int[] GetDeviceCapabilities_AvailableBins(String printerName, String port) throws SecurityException
	{
		final int DC_BINS = 6;
		
		int nNeed = 0;
		byte[] bins = null;
		Coroutine ajcDC;
		while(true)
		{
			ajcDC = new Coroutine("WINSPOOL.DRV", "DeviceCapabilitiesA");
			ajcDC.addArg(printerName);
			ajcDC.addArg(port);
			ajcDC.addArg(DC_BINS);
			if (bins == null)
			{
				ajcDC.addArg(0);
			} else
			{
				ajcDC.addArg(bins);
			}
				
			try {
				ajcDC.invoke();
			} catch (Exception e) {
				throw (SecurityException)e;
			}
			
			nNeed = ajcDC.answerAsInteger();
			if (nNeed == -1)
				return null;
			
			if (bins != null)
				break;

			if (nNeed == 0)
				return null;

			bins = new byte[nNeed*2];
		}
		
		int[] result = new int[bins.length / 2];
		byte[] d = ajcDC.byteArrayFromParameterAt(3, bins.length);
			
		for (int i=0; i<d.length / 2; i++)
			result[i] = Coroutine.getWORDAtOffset(d, 2*i);
		
		return result;
	}
	
	public static boolean GetDeviceCapabilities_DuplexSupport(String printerName, String port) throws SecurityException
	{
		final int DC_DUPLEX = 7;
		
		if (GetDeviceCapabilities_XXX(printerName, port, DC_DUPLEX) != 1) // in case of error (-1) or not supported (0)
			return false;
		
		return true;
	}

	/**
	 * Single-value capability queries return DeviceCapabilitiesA's answer as given, -1 on error.
	 */
	public static int GetDeviceCapabilities_NumberOfCopies(String printerName, String port) throws SecurityException
	{
		final int DC_COPIES = 18;
		return GetDeviceCapabilities_XXX(printerName, port, DC_COPIES);
	}
	
	public static int GetDeviceCapabilities_Landscape(String printerName, String port) throws SecurityException
	{
		final int DC_ORIENTATION = 17;
		return GetDeviceCapabilities_XXX(printerName, port, DC_ORIENTATION);
	}
	
	public static int GetDeviceCapabilities_TrueType(String printerName, String port) throws SecurityException
	{
		final int DC_TRUETYPE = 15;
		return GetDeviceCapabilities_XXX(printerName, port, DC_TRUETYPE);
	}
	
	/**
	 * Same two-pass query for bin names with 25 bytes per name. The filled buffer is split at zero
	 * bytes and runs of zeros are skipped, so each name lands in the next slot of an array of
	 * nNeed entries.
	 */
	public static String[] GetDeviceCapabilities_AvailableBinNames(String printerName, String port) throws SecurityException
	{
		final int DC_BINNAMES = 12;
		int nNeed = 0;
		byte[] bins = null;
		for(;;)
		{
			Coroutine ajcDC = new Coroutine("WINSPOOL.DRV", "DeviceCapabilitiesA");
			ajcDC.addArg(printerName);
			ajcDC.addArg(port);
			ajcDC.addArg(DC_BINNAMES);
			if (bins == null)
				ajcDC.addArg(0);
			else
				ajcDC.addArg(bins);
			
			try {
				ajcDC.invoke();
			} catch (Exception e) {
				throw (SecurityException)e;
			}
			
			nNeed = ajcDC.answerAsInteger();
			if (nNeed == -1)
				return null;

			if (bins != null)
			{
				int h = 0;
				String[] r = new String[bins.length / 25];
				String chGlob = "";
				byte[] d = ajcDC.byteArrayFromParameterAt(3, bins.length);
				
				h = 0;
				for (int i=0; i<d.length; i++)
				{
					if (d[i] == 0)
					{
						if (chGlob.length() == 0)
							continue;
							
						r[h++] = chGlob;
						chGlob = "";
					} else
					{
						chGlob += (char)d[i];
					}
				}
				
				return r;
			}

			if (nNeed == 0)
				return null;

			bins = new byte[nNeed*25];
		}
	}

	/**
	 * Same two-pass query as the bins, returning paper size values as ints, one WORD each.
	 */
	public static int[] GetDeviceCapabilities_Papers(String printerName, String port) throws SecurityException
	{
		final int DC_PAPERS = 2;
		
		int nNeed = 0;
		byte[] bins = null;
		Coroutine ajcDC;
		while(true)
		{
			ajcDC = new Coroutine("WINSPOOL.DRV", "DeviceCapabilitiesA");
			ajcDC.addArg(printerName);
			ajcDC.addArg(port);
			ajcDC.addArg(DC_PAPERS);
			if (bins == null)
				ajcDC.addArg(0);
			else
				ajcDC.addArg(bins);
			
			try {
				ajcDC.invoke();
			} catch (Exception e) {
				throw (SecurityException)e;
			}
			
			nNeed = ajcDC.answerAsInteger();
			if (nNeed == -1)
				return null;
			
			if (bins != null)
				break;

			if (nNeed == 0)
				return null;

			bins = new byte[nNeed*2];
		}
		
		int[] result = new int[bins.length / 2];
		byte[] d = ajcDC.byteArrayFromParameterAt(3, bins.length);
			
		for (int i=0; i<d.length / 2; i++)
			result[i] = Coroutine.getWORDAtOffset(d, 2*i);
		
		return result;
	}


	/**
	 * Same as the bin names with 65 bytes per paper name.
	 */
	public static String[] GetDeviceCapabilities_PaperNames(String printerName, String port) throws SecurityException
	{
		final int DC_PAPERNAMES = 16;
		int nNeed = 0;
		byte[] bins = null;
		for(;;)
		{
			Coroutine ajcDC = new Coroutine("WINSPOOL.DRV", "DeviceCapabilitiesA");
			ajcDC.addArg(printerName);
			ajcDC.addArg(port);
			ajcDC.addArg(DC_PAPERNAMES);
			if (bins == null)
				ajcDC.addArg(0);
			else
				ajcDC.addArg(bins);
			
			try {
				ajcDC.invoke();
			} catch (Exception e) {
				throw (SecurityException)e;
			}
			
			nNeed = ajcDC.answerAsInteger();
			if (nNeed == -1)
				return null;

			if (bins != null)
			{
				int h = 0;
				String[] r = new String[bins.length / 65];
				String chGlob = "";
				byte[] d = ajcDC.byteArrayFromParameterAt(3, bins.length);
				
				h = 0;
				for (int i=0; i<d.length; i++)
				{
					if (d[i] == 0)
					{
						if (chGlob.length() == 0)
							continue;
							
						r[h++] = chGlob;
						chGlob = "";
					} else
					{
						chGlob += (char)d[i];
					}
				}
				
				return r;
			}

			if (nNeed == 0)
				return null;

			bins = new byte[nNeed*65];
		}
	}

	/**
	 * Issues one DeviceCapabilitiesA query with no output buffer and returns its answer unchanged,
	 * so -1 marks an error and other values depend on dc.
	 */
	public static int GetDeviceCapabilities_XXX(String printerName, String port, int dc) throws SecurityException
	{
		Coroutine ajcDC = new Coroutine("WINSPOOL.DRV", "DeviceCapabilitiesA");
		ajcDC.addArg(printerName);
		ajcDC.addArg(port);
		ajcDC.addArg(dc);
		ajcDC.addArg(0);
		
		try {
			ajcDC.invoke();
		} catch (Exception e) {
			throw (SecurityException)e;
		}
		
		return ajcDC.answerAsInteger();
	}
	
	/**
	 * Copies the face name of the font selected into pdc into a 128-byte buffer and returns it as
	 * a string; null when the call cannot be made.
	 */
	public String GetTextFace() throws SecurityException
	{
		final int LF_FACESIZE = 32;
		int result;
	
		byte[] lpFaceName = new byte[LF_FACESIZE*4];
		
		Coroutine ajcGTF = new Coroutine("GDI32", "GetTextFaceA");
		ajcGTF.addArg(this.pdc);
		ajcGTF.addArg(lpFaceName.length);
		ajcGTF.addArg(lpFaceName);
		
		try {
			result = ajcGTF.invoke();
		} catch (Exception e) {
			throw (SecurityException)e;
		}
		if (result != 0)
		{
			ajcGTF.freeArg();
			return null;
		}
		
		return ajcGTF.StringFromParameterAt(2);
	}
	
	/**
	 * Rebuilds an AWT Font from the font selected into pdc: face from GetTextFace, italic from a
	 * nonzero byte at offset 48, bold from a weight of FW_BOLD or more, and size from cell height
	 * minus internal leading converted back to points.
	 */
	public Font GetTextFont() throws SecurityException
	{
		int result;
		
		if (this.pdc == 0)
			return null;
		
		byte[] tmBuf = new byte[57];
		Coroutine ajcGTF = new Coroutine("GDI32", "GetTextMetricsA");
		ajcGTF.addArg(this.pdc);
		ajcGTF.addArg(tmBuf);
		
		try {
			result = ajcGTF.invoke();
		} catch (Exception e) {
			throw (SecurityException)e;
		}
		if (result != 0)
		{
			ajcGTF.freeArg();
			return null;
		}
		
		if (!ajcGTF.answerAsBoolean())
			return null;
		
		// Only the first 56 bytes (TEXTMETRICA) are read back: tmHeight 0, tmInternalLeading 12,
		// tmWeight 28, tmItalic 48.
		byte[] tm = ajcGTF.byteArrayFromParameterAt(1, 56);
		
		String face = this.GetTextFace();
		if (face == null)
			return null;
		
		int tf = 0;
		if (Coroutine.getBYTEAtOffset(tm, 48) != 0)
			tf += Font.ITALIC;
		if (Coroutine.getDWORDAtOffset(tm, 28) >= FW_BOLD)
			tf += Font.BOLD;
		
		// Example: height 117 and internal leading 17 at 600 dpi give 100*72/600 = 12.0, and
		// adding 0.5 before truncation rounds to 12.
		float fontSize = (float)((float)((Coroutine.getDWORDAtOffset(tm, 0) - Coroutine.getDWORDAtOffset(tm, 12)) * 72) / this.logPixSy + 0.5);
		
		return new Font(face, tf, (int)fontSize);
	}
	

}
