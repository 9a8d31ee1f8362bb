package com.pelririo;

/**
 * Wraps IOleCommandTarget. QueryStatus sits at slot 3 and Exec at slot 4, after IUnknown's three
 * methods.
 */
public class COMIOleCommandTarget extends COMIUnknown {
	// IOleCommandTarget - {B722BCCB-4E68-101B-A2BC-00AA00404770}
	public final String IID() {
		return "{B722BCCB-4E68-101B-A2BC-00AA00404770}";
	}

	//---------------------------------------------------------------------
	//OLECMDEXECOPT - Options when executing command
	//---------------------------------------------------------------------
	public static int OLECMDEXECOPT_DODEFAULT     		=	0;
	public static int OLECMDEXECOPT_PROMPTUSER    		=	1;
	public static int OLECMDEXECOPT_DONTPROMPTUSER		=	2;
	public static int OLECMDEXECOPT_SHOWHELP      		=	3;
	
	//---------------------------------------------------------------------
	//OLECMDF - Command Status (for IOleCommandTarget)
	//---------------------------------------------------------------------
  public static int OLECMDF_SUPPORTED    				= 0x1; // The command is supported by the object.
	/**
	 * These flags combine bitwise. For example, 0x3 means supported and enabled but not latched.
	 */
	public static int OLECMDF_ENABLED      				= 0x2; // Available command (if not set, then command is disabled or unavailable).
	public static int OLECMDF_LATCHED      				= 0x4; // Latched state of the command. This is used on commands like bold or italic, which can be toggled on and off.
	public static int OLECMDF_NINCHED      				= 0x8; // Indicates the command is a combination of multiple commands. For example, in the Microsoft Office programs, the NINCHED state is used when multiple fonts are selected. The font of the first character belongs to one family, but the fonts of other characters are different.
	//---------------------------------------------------------------------
																											   			
	//OLECMDIDs
    public static int OLECMDID_OPEN            		= 1;    // Open document
    public static int OLECMDID_NEW             		= 2;    // Create new document
    public static int OLECMDID_SAVE            		= 3;    // Save current doc
    public static int OLECMDID_SAVEAS          		= 4;    // Save as..
    public static int OLECMDID_SAVECOPYAS      		= 5;    // Save Copy as..
    public static int OLECMDID_PRINT           		= 6;    // Print the current doc
    public static int OLECMDID_PRINTPREVIEW    		= 7;    // Show print preview
    public static int OLECMDID_PAGESETUP       		= 8;    // Show print page setup dlg
    public static int OLECMDID_SPELL           		= 9;    // Spell check
    public static int OLECMDID_PROPERTIES      		= 10;   // Display doc properties
    public static int OLECMDID_CUT             		= 11;   // Cut
    public static int OLECMDID_COPY            		= 12;   // Copy
    public static int OLECMDID_PASTE           		= 13;   // Paste
    public static int OLECMDID_PASTESPECIAL    		= 14;   // Show Paste Special dlg
    public static int OLECMDID_UNDO            		= 15;   // Undo
    public static int OLECMDID_REDO            		= 16;   // ReDo
    public static int OLECMDID_SELECTALL      		= 17;   // Select All
    public static int OLECMDID_CLEARSELECTION 		= 18;   // Clear Selection
    public static int OLECMDID_ZOOM            		= 19;   // ZoomIn (arg in vtOut)
    public static int OLECMDID_GETZOOMRANGE    		= 20;   // Get current zoom range (vtArg->vtOut)
    public static int OLECMDID_UPDATECOMMANDS  		= 21;   // Update UI Command states in OLECMDF.
    public static int OLECMDID_REFRESH         		= 22;   // Refresh the doc/browse
    public static int OLECMDID_STOP            		= 23;   // Stop button selected
    public static int OLECMDID_HIDETOOLBARS    		= 24;   // Hide the toolbars
    public static int OLECMDID_SETPROGRESSMAX  		= 25;   // Use with OLECMDID_SETPROGRESSPOS/TEXT. This is the max value
    public static int OLECMDID_SETPROGRESSPOS  		= 26;   // Set the current value in the progress bar.  
    public static int OLECMDID_SETPROGRESSTEXT 		= 27;   // Set text in the StatusBar. pvaIn is a BSTR
    public static int OLECMDID_SETTITLE        		= 28;   // Set the title of the browser. pvaIn is a BSTR
    public static int OLECMDID_SETDOWNLOADSTATE		= 29;   // Turn on/off download indicators aka the "IE E" logo.
    public static int OLECMDID_STOPDOWNLOAD    		= 30;   // Stop the download
    public static int OLECMDID_ONTOOLBARACTIVATED = 31;   // Command from the browserbar which toolbar has been activated
    public static int OLECMDID_FIND               = 32;   // Find string
    public static int OLECMDID_DELETE             = 33;
    public static int OLECMDID_HTTPEQUIV          = 34;   // Command to have the webbrowser send a pragma: no-cache to the server.
    public static int OLECMDID_HTTPEQUIV_DONE     = 35;
    public static int OLECMDID_ENABLE_INTERACTION = 36;
    public static int OLECMDID_ONUNLOAD           = 37;
    public static int OLECMDID_PROPERTYBAG2       = 38;   // pvaIn is an IPropertyBag2 that represents information relating to the current document.
    public static int OLECMDID_PREREFRESH         = 39;
	//---------------------------------------------------------------------

	public COMHResult Exec(GUID guidGroup, int dwCmdID, int dwCmdExecOpt,
						  COMVariant pvaIn, COMVariant[] pvaOut) {
		// Slot 4 selects Exec.
		Coroutine cor = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 4);

		// A null group pointer selects the standard OLECMDID command set above.
		if (guidGroup == null)
			cor.addArg(0);
		else
			cor.addArg(guidGroup.bytes());

		// dwCmdID is read within guidGroup, and dwCmdExecOpt takes one of the OLECMDEXECOPT
		// values.
		cor.addArg(dwCmdID);
		cor.addArg(dwCmdExecOpt);

		byte[] pvaIn_body = null;
		byte[] pvaOut_body = null;
		ExternalObject outData = null;

		if (pvaIn == null)
			cor.addArg(0);
		else {
			// The variant body is wrapped in an ExternalObject, and its address is passed instead
			// of the Java array.
			pvaIn_body = pvaIn.body();
			ExternalObject extData = new ExternalObject(pvaIn_body,
					pvaIn_body.length);
			cor.addArg(extData.getValue());
		}

		if (pvaOut == null)
			cor.addArg(0);
		else {
			// Only pvaOut[0] is used, so a non-null array needs at least one element.
			pvaOut_body = pvaOut[0].body();
			outData = new ExternalObject(pvaOut_body,
					pvaOut_body.length);
			cor.addArg(outData.getValue());
		}

		// A nonzero result means the call itself could not be made. That is separate from a
		// failing HRESULT.
		if (cor.invoke() != 0)
			return COMHResult.CoroutineError();

		if (outData != null)
			pvaOut[0].setBody(outData.valueAsByteArray(16));
		return new COMHResult(cor.answerAsInteger());
	}

	/**
	 * Queries a single command and returns its OLECMDF flags in stat[0].
	 */
	public COMHResult QueryStatus(GUID guidGroup,int cmdID,int[] stat){
		Coroutine cor = Coroutine.BuildCoroutineFromObjectPtr(ifPtr(), 3);

		if (guidGroup == null)
			cor.addArg(0);
		else
			cor.addArg(guidGroup.bytes());
		
		//The number of elements in the array.
		cor.addArg(1);
		
		// OLECMD: cmdID at offset 0, cmdf at offset 4
		byte cmds[]={0,0,0,0,0,0,0,0};
		Coroutine.setDWORDAtOffset(cmds,cmdID,0x0);
		
		// The 8-byte OLECMD array goes in with its length, so the callee can fill cmdf in place.
		cor.addArg(cmds,cmds.length);
		// A null text pointer means no command name or status text is requested.
		cor.addArg(0);
		
		if (cor.invoke() != 0)
			return COMHResult.CoroutineError();
		COMHResult hr = new COMHResult(cor.answerAsInteger());
		if (hr.success()) {
			// Parameter 3 is the OLECMD buffer, and 4*2 is its two DWORDs, cmdID and cmdf.
			byte[] ret = cor.byteArrayFromParameterAt(3, 4*2);
			// cmdf sits at offset 4. stat needs at least one element and is left untouched when
			// the HRESULT fails.
			stat[0]=Coroutine.getDWORDAtOffset(ret,0x4);
		}
		return hr;
	}
}
