/*
 * Declares integer codes for OLE command-target style requests and one dispatch method that takes
 * them. Callers pass a command group GUID, one of the OLECMDID codes and one of the OLECMDEXECOPT
 * options to commandTargetExec, along with two COMVariant arguments. The OLECMDERR and
 * window-state values are for reading results and testing flag words. Fields in an interface are
 * implicitly final, so these values act as shared constants.
 */
package com.pelririo;

public interface COMIOleCommandTargetIf
{
	/**
	 * Command codes run from 1 to 52 and then 55 to 59. They are not contiguous, so code should
	 * not treat them as a dense range or as array indices.
	 */
	public static int OLECMDID_OPEN = 1;
	public static int OLECMDID_NEW = 2;
	public static int OLECMDID_SAVE = 3;
	public static int OLECMDID_SAVEAS = 4;
	public static int OLECMDID_SAVECOPYAS = 5;
	public static int OLECMDID_PRINT = 6;
	public static int OLECMDID_PRINTPREVIEW = 7;
	public static int OLECMDID_PAGESETUP = 8;
	public static int OLECMDID_SPELL = 9;
	public static int OLECMDID_PROPERTIES = 10;
	public static int OLECMDID_CUT = 11;
	public static int OLECMDID_COPY = 12;
	public static int OLECMDID_PASTE = 13;
	public static int OLECMDID_PASTESPECIAL = 14;
	public static int OLECMDID_UNDO = 15;
	public static int OLECMDID_REDO = 16;
	public static int OLECMDID_SELECTALL = 17;
	public static int OLECMDID_CLEARSELECTION = 18;
	public static int OLECMDID_ZOOM = 19;
	public static int OLECMDID_GETZOOMRANGE = 20;
	public static int OLECMDID_UPDATECOMMANDS = 21;
	public static int OLECMDID_REFRESH = 22;
	public static int OLECMDID_STOP = 23;
	public static int OLECMDID_HIDETOOLBARS = 24;
	public static int OLECMDID_SETPROGRESSMAX = 25;
	public static int OLECMDID_SETPROGRESSPOS = 26;
	public static int OLECMDID_SETPROGRESSTEXT = 27;
	public static int OLECMDID_SETTITLE = 28;
	public static int OLECMDID_SETDOWNLOADSTATE = 29;
	public static int OLECMDID_STOPDOWNLOAD = 30;
	public static int OLECMDID_ONTOOLBARACTIVATED = 31;
	public static int OLECMDID_FIND = 32;
	public static int OLECMDID_DELETE = 33;
	public static int OLECMDID_HTTPEQUIV = 34;
	public static int OLECMDID_HTTPEQUIV_DONE = 35;
	public static int OLECMDID_ENABLE_INTERACTION = 36;
	public static int OLECMDID_ONUNLOAD = 37;
	public static int OLECMDID_PROPERTYBAG2 = 38;
	public static int OLECMDID_PREREFRESH = 39;
	public static int OLECMDID_SHOWSCRIPTERROR = 40;
	public static int OLECMDID_SHOWMESSAGE = 41;
	public static int OLECMDID_SHOWFIND = 42;
	public static int OLECMDID_SHOWPAGESETUP = 43;
	public static int OLECMDID_SHOWPRINT = 44;
	public static int OLECMDID_CLOSE = 45;
	public static int OLECMDID_ALLOWUILESSSAVEAS = 46;
	public static int OLECMDID_DONTDOWNLOADCSS = 47;
	public static int OLECMDID_UPDATEPAGESTATUS = 48;
	public static int OLECMDID_PRINT2 = 49;
	public static int OLECMDID_PRINTPREVIEW2 = 50;
	public static int OLECMDID_SETPRINTTEMPLATE = 51;
	public static int OLECMDID_GETPRINTTEMPLATE = 52;
	/**
	 * The numbering jumps here from 52 to 55. No constants are declared for 53 or 54.
	 */
	public static int OLECMDID_PAGEACTIONBLOCKED = 55;
	public static int OLECMDID_PAGEACTIONUIQUERY = 56;
	public static int OLECMDID_FOCUSVIEWCONTROLS = 57;
	public static int OLECMDID_FOCUSVIEWCONTROLSQUERY = 58;
	public static int OLECMDID_SHOWPAGEACTIONMENU = 59;

	/**
	 * These hex literals have the top bit set, so as Java ints they are negative. For example,
	 * 0x80040100 is below zero. Test them with == against a returned int, not with sign or
	 * ordering checks.
	 */
	public static int OLECMDERR_E_NOTSUPPORTED = 0x80040100;
	public static int OLECMDERR_E_DISABLED = 0x80040101;
	public static int OLECMDERR_E_NOHELP = 0x80040102;
	public static int OLECMDERR_E_CANCELED = 0x80040103;
	public static int OLECMDERR_E_UNKNOWNGROUP = 0x80040104;

	/**
	 * Small option values, 0 to 3, for the cmdexecopt argument of commandTargetExec.
	 */
	public static int OLECMDEXECOPT_DODEFAULT = 0;
	public static int OLECMDEXECOPT_PROMPTUSER = 1;
	public static int OLECMDEXECOPT_DONTPROMPTUSER = 2;
	public static int OLECMDEXECOPT_SHOWHELP = 3;

	/**
	 * Bit flags meant to be combined with OR. The low bits carry a state and the matching high
	 * bits mark that state as valid. For example, USERVISIBLE | USERVISIBLE_VALID gives
	 * 0x00010001.
	 */
	public static int OLECMDIDF_WINDOWSTATE_USERVISIBLE = 0x00000001;
	public static int OLECMDIDF_WINDOWSTATE_ENABLED = 0x00000002;
	public static int OLECMDIDF_WINDOWSTATE_USERVISIBLE_VALID = 0x00010000;
	public static int OLECMDIDF_WINDOWSTATE_ENABLED_VALID = 0x00020000;

	/**
	 * Returns an int status that callers can compare with the OLECMDERR codes above.
	 */
	public int commandTargetExec(GUID groupId, int command_id, int cmdexecopt, COMVariant in_pvaOut, COMVariant out_pvaOut);
}
