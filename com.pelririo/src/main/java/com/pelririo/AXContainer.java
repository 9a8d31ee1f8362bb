/*
 * Hosts a COM control inside an AWT panel, with its setup driven from the native window's message
 * thread. The first paint installs a GETMESSAGE hook on the top-level window and posts a private
 * message. When ProcessMessage receives that message on that thread, it builds the in-place site
 * object, gets the control's IDispatch from an application id or a class GUID, registers it in the
 * global interface table, and activates it through QuickActivate or Link; it then starts a thread
 * that calls OnLoad. After that, Invoke, GetIDOfName and GetEmbeddedObjectHwnd reach the control
 * from any thread through the stored table cookie.
 */
package com.pelririo;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Subclasses override OnLoad and OnMessage. Errors are reported through state and errorString
 * rather than exceptions, and paint shows errorString once state is STATE_ERROR.
 */
public class AXContainer extends Panel implements MessageHookProc, Runnable {
    /**
     * Native handle of the top-level window found by Instantiate. It is passed to the site builder
     * and to DoVerb as the parent window, and it stays zero until found.
     */
    private int handle;
    public static int AX_INSTANTIATE = 0x12345678;
    public static int AX_INVOKE = 0xABC;
    public static int AX_NULL = 0xFFFF;
    public static int AX_INSTANTIATE_EX = 0x1001;
    public static int AX_INVOKE_EX = 0xABC;    
    private int NOQUICKACTIVE = 0;
    private int QUICKACTIVE = 1;
    /**
     * Registered from this object's toString, so each instance gets its own message number; here
     * it is only returned by GetMsgId.
     */
    private int msgId;
    private Container parent;
    private String initFilePath;
    private int initFileMode;
    private COMHResult hr;
    private COMDispatch2VTable d2v;
    private Object sinkobj;
    /**
     * Created empty here and filled by AttachDispatch or QueryInterface in ProcessMessage.
     */
    private COMIDispatch dsp;
    public COMStdDispatch sink;
    public COMIOleObject oleObject;
    /**
     * Advise token from ConnectSink; it stays 0 when no sink was connected or when QuickActivate
     * was used.
     */
    public int connToken;
    private String application;
    private GUID guid;
    private boolean initialized;
    private boolean isLoaded;
    private boolean isVisible;
    private MessageHook msgHk;
    private MessageHook msgHkCall;
    /**
     * Static, so only the first instance whose activation message is handled calls COM
     * initialization through CoInitialize.
     */
    public static boolean coInitialized = false;
    public COMStdUnknown inplacecontainer;
    private COMVTable[] vtabs;
    /**
     * Native interface pointers returned by BuildStdUnknown. ptrs[0] is handed to the control as
     * its site by SetClientSite, DoVerb and QuickActivate.
     */
    private int[] ptrs;
    public static int STATE_INITIAL = 0;
    public static int STATE_LOADED = 1;
    public static int STATE_ERROR   = -1;
    public String errorString;
    public int state;
    private int tid;
    /**
     * Global interface table cookie set in ProcessMessage after RegisterInterface. The
     * cross-thread methods fetch the control with it, and finalized revokes it.
     */
    private int cookie;

    /**
     * Every public constructor chains here first and then sets the source, sink and persistence
     * fields.
     */
    private AXContainer() {
	handle = 0;
	msgId = NativeWindow.RegisterWindowMessage(toString());
	dsp = new COMIDispatch();
	dsp.axcontainer = this;
	guid = null;
	application = null;
	initialized = false;
	msgHk = null;
	sink = null;
	d2v = null;
	sinkobj = null;
	connToken = 0;
	hr = new COMHResult(0L);
	errorString = "OK";
	state = STATE_INITIAL;
	initFilePath = null;
	initFileMode = 0;
	isLoaded = false;
        isVisible = true;
    }

    /**
     *
     * Creates a new AXContainer instance.
     *
     * @param guid is a GUID identifying the ActiveX component to create.
     *
     */
    public AXContainer(GUID guid) {
	this(guid, null, null, null, 0);
    }

    /**
     *
     * Creates a new AXContainer instance.
     *
     * @param guid If non-null, is a GUID identifying the ActiveX component to create
     *
     * @param d2v If non-null, is a vtable for IDispatch which is used to handle events
     *        triggered by the embedded ActiveX control. If you don't need the
     *        callback functionality provided otherwise by d2v then setting
     *        this parameter to null, is OK.
     *
     */
    
    public AXContainer(GUID guid, COMDispatch2VTable d2v, Object sinkobj){
	this(guid, d2v, sinkobj, null, 0);
    }

    /**
     * A null guid makes ProcessMessage report the missing source. A non-empty initFilePath is
     * loaded through IPersistFile in Link, using initFileMode.
     */
    public AXContainer(GUID guid, COMDispatch2VTable d2v, Object sinkobj, String initFilePath, int initFileMode){
      this();
      this.guid = guid;
      this.d2v = d2v;
      this.sinkobj = sinkobj;
      this.initFilePath = initFilePath;
      this.initFileMode = initFileMode;
    }

    /**
     * Creates a new AXContainer instance for the given application id.
     *
     */
    public AXContainer(String application) {
  	this(application, null, null);
    }
    
    public AXContainer(String application, COMDispatch2VTable d2v, Object sinkobj){
	this(application, d2v, sinkobj, null, 0);
    }
    
    /**
     * A non-null application takes precedence over any GUID in ProcessMessage. QuickActivate needs
     * both d2v and sinkobj, while ConnectSink needs only d2v.
     */
    public AXContainer(String application, COMDispatch2VTable d2v, Object sinkobj, String initFilePath, int initFileMode)
    {
        this();
        this.d2v = d2v;
        this.application = application;
        this.sinkobj = sinkobj;
        this.initFilePath = initFilePath;
        this.initFileMode = initFileMode;
    }

  /**
   * Builds one native COM object that answers for all eight site interfaces, giving it the window
   * handle and the panel's bounds in top-window client coordinates. On failure it returns false
   * with errorString set; the exception path also sets STATE_ERROR, and ProcessMessage sets it for
   * the null case.
   */
  private boolean BuildInPlaceContainer() {
    inplacecontainer = new COMStdUnknown();

    GUID guids[] = new GUID[8];
    vtabs = new COMVTable[8];

    /* (I)IOleClientSite */
    guids[0] = COMIOleClientSite.IID();
    vtabs[0] = COMIOleClientSite.VTable();

    /* (I)IOleContainer */
    guids[1] = COMIOleContainerImpl.IID();
    vtabs[1] = COMIOleContainerImpl.VTable();

    /* (I)IServiceProvider */
    guids[2] = COMIServiceProvider.IID();
    vtabs[2] = COMIServiceProvider.VTable();

    /* (I)IOleInPlaceSite */
    guids[3] = COMIOleInPlaceSite.IID();
    vtabs[3] = COMIOleInPlaceSite.VTable();

    /* (I)IOleInPlaceUIWindow */
    guids[4] = COMIOleInPlaceUIWindow.IID();
    vtabs[4] = COMIOleInPlaceUIWindow.VTable();

    /* (I)IOleInPlaceFrame */
    guids[5] = COMIOleInPlaceFrame.IID();
    vtabs[5] = COMIOleInPlaceFrame.VTable();

    /* (I)IOleInPlaceSiteEx */
    guids[6] = COMIOleInPlaceSite.IID2();
    // The extended in-place site interface reuses the plain in-place site vtable under its second
    // IID.
    vtabs[6] = COMIOleInPlaceSite.VTable();

    /* (I)IOleControlSite */
    guids[7] = COMIOleControlSite.IID();
    vtabs[7] = COMIOleControlSite.VTable();

    try {
      Vector args = new Vector();
      args.addElement(new Integer(handle));
      args.addElement(getRealBounds());
      ptrs = inplacecontainer.BuildStdUnknown(guids,vtabs,args);
    } catch(Exception e) {
      state = STATE_ERROR;
      errorString = "BuildStdUnknown error: "+e.toString();
      return false;
    }
    if (ptrs == null) {
      errorString = "BuildStdUnknown error: ptr0";
      return false;
    }

    int ptr0 = ptrs[0];
    // Takes a reference on the site object before its pointer is handed to the control.
    inplacecontainer.AddRef();

    return true;
  }

  /**
   * Runs at most once across all instances. The flag is set before the call, so a later container
   * skips initialization even if the first call failed.
   */
  private static synchronized void CoInitialize() {
    if (coInitialized)
      return;
    coInitialized = true;
    COMClassObject.CoInitialize(2);
  }

  /**
   * Connects the event sink by hand when QuickActivate is not used. With no d2v there is nothing
   * to connect, so it succeeds. On failure hr holds the reason, E_UNEXPECTED for non-COM
   * exceptions, so that ProcessMessage can put it in errorString.
   */
  private boolean ConnectSink() {
    if (d2v == null)
      return true;
    try {
      COMIConnectionPointContainer ipc = new COMIConnectionPointContainer();
      hr = dsp.QueryInterface(ipc);
      if (!hr.success())
        return false;
      COMIConnectionPoint cp;
      try {
        // Looks up the connection point by d2v's event interface GUID; the container is released
        // whether or not the lookup throws.
        cp = ipc.FindConnectionPoint(d2v._TypeGUID2());
      } finally {
        ipc.Release();
      }
      if (cp == null)
        return false;
      try {
        // Advises the sink dispatch built from sinkobj and keeps the returned token in connToken.
        // The connection point is released even if Advise throws.
        connToken = cp.Advise(d2v.GetStdDispatch2(sinkobj).asNativePtr());
      } finally {
        cp.Release();
      }
    }
    catch (COMException e) {
       hr = e.hresult();
       return false;
    }
    catch (Exception e) {
      hr = new COMHResult(COMHResult.E_UNEXPECTED);
      return false;
    }
    return true;
  }

  // Returns: -2 = sink is missing
  // -1 = QI(IQuickActivate) error
  //  0 = Success
  //  1 = QuickActivate() failed
  private int DoQuickActivate() {
    // Returns -2 or -1 to make ProcessMessage fall back to ConnectSink and to Link with
    // SetClientSite.
    if (d2v == null || sinkobj == null)
      return -2; // missing sink

    COMIQuickActivate act = new COMIQuickActivate();
    if (!result(() -> dsp.QueryInterface(act)).success())
      return -1;

    // Six-int output buffer handed to the native QuickActivate together with the site pointer, the
    // sink vtable and the sink object.
    int[] misc = new int[6];
    hr = act.QuickActivate(ptrs[0],d2v,sinkobj,misc);
    act.Release();

    if (!hr.success()) {
      return 1;
    }
    return 0;
  }

  /**
   * This will return the Dispatch interface of the AXContainer
   * class embedded Activex object.
   *
   * @return the COMIDispatch object of the embedded object
   *
   * @see COMIDispatch
   */
    public COMIDispatch GetEmbeddedObject() {
        // Returns the same dsp instance on each call, not a copy fetched from the global table.
        dsp.axcontainer = this;
        return dsp;
    }

    /**
     * This will return a HWND handle of embedded ActiveX object window
     * This may not be a parent (container) handle
     *
     * @return a COMHResult value and an integer Window handle
     *
     */
	public COMHResult GetEmbeddedObjectHwnd(int[] hwnd) {
		COMIOleWindow olewin;
		COMIOleInPlaceObject inpl;
		COMIUnknown unk;
		COMHResult eHr = new COMHResult(0L);

		// Initializes COM on the calling thread, since this may run on a thread other than the one
		// that registered the cookie.
		COMClassObject.CoInitialize();

		unk = new COMIDispatch();

		eHr = COMIGlobalInterfaceTable.GetInterface(cookie, unk);

		if (!eHr.success()) {
			return eHr;
		}

		olewin = new COMIOleWindow();
		eHr = result(() -> unk.QueryInterface(olewin));
		if (eHr.success()) {
			eHr = olewin.GetWindow(hwnd);
			olewin.Release();
			unk.Release();
			unk.setIfPtr(0L);
			return eHr;
		}
		inpl = new COMIOleInPlaceObject();
		eHr = result(() -> unk.QueryInterface(inpl));
		if (eHr.success()) {
			eHr = inpl.GetWindow(hwnd);
			inpl.Release();
			unk.Release();
			unk.setIfPtr(0L);
			return eHr;
		}
		unk.Release();
		unk.setIfPtr(0L);
		return eHr;
	}

  /**
   * This method will be used by other apartments wishing to access the
   * COMIDispatch interface pointer of the embedded Activex control
   * to perform a IDispatch::GetIDOfName() call on that COMIDispatch interface.
   * The interface is fetched from the global interface table.
   *
   * @return a COMHResult value
   */
  public final synchronized COMHResult GetIDOfName(String name, int lcid, int[] dispids) {
	COMIDispatch unk = null;

	COMHResult eHr = new COMHResult(0L);

	COMClassObject.CoInitialize();

	unk = new COMIDispatch();
	eHr = COMIGlobalInterfaceTable.GetInterface(cookie, unk);

	if (!eHr.success()) {
		return eHr;
	}

	eHr = unk.GetIDOfName(name, lcid, dispids);
	unk.Release();
	unk.setIfPtr(0L);

	return eHr;
  }

    /**
     * Lets COM calls that may throw be passed to result as lambdas.
     */
    private interface Call { COMHResult run() throws COMException; }

    /** The call's COMHResult, also when the call throws it as a COMException. */
    private static COMHResult result(Call c) {
        try { return c.run(); } catch (COMException e) { return e.hresult(); }
    }

    public int GetMsgId() {
        return msgId;
    }

    /**
     * Walks getParent up to the topmost ancestor and returns null when the panel has no parent;
     * for example, a panel in a panel in a frame gives the frame.
     */
    public Container GetSuperParent() {
        Container c1, c2;
        c1 = this.getParent();
        c2 = null;
        while (true) {
            if (c1 == null) {
                break;
            }
            c2 = c1.getParent();
            if (c2 == null) {
                return c1;
            }
            c1 = c2;
            c2 = null;
        }
        return c1;
    }

    public static synchronized int GetWindowsThreadId() {
        return MessageHook.GetWindowsThreadId();
    }

	/**
	 * Runs on the first paint and fails without a top-level window handle. The hook is installed
	 * on that window's message queue with this object as callback. The posted message carries
	 * hashCode as wParam, so ProcessMessage can tell it apart from other instances' messages; if
	 * any step fails, paint sets STATE_ERROR.
	 */
	private boolean Instantiate() {
		this.parent = GetSuperParent();
		this.handle = MessageHook.FindTopWindowHandle(this);
		if (this.handle == 0) {
			return false;
		}
		this.tid = NativeWindow.GetWindowThreadId(this.handle);
		this.msgHk = new MessageHook();
		if (!this.msgHk.setHookW(MessageHook.WH_GETMESSAGE, this.handle, this)) {
			return false;
		}
		if (!this.msgHk.PostMessage(this.hashCode(), AXContainer.AX_INSTANTIATE)) {
			return false;
		}
		return true;
	}

  /**
   * This method will be used by other apartments wishing to access the
   * COMIDispatch interface pointer of the embedded Activex control
   * to perform a IDispatch::Invoke() call on that COMIDispatch interface.
   * The interface is fetched from the global interface table.
   *
   * @return a COMHResult value
   *
   */

	public final synchronized COMHResult Invoke(int dispid, int lcid, int wFlags, COMDispParams params, COMVariant result, COMExcepInfo info) {
		COMIDispatch unk = null;

		COMHResult eHr = new COMHResult(0L);

		COMClassObject.CoInitialize();

		unk = new COMIDispatch();
		eHr = COMIGlobalInterfaceTable.GetInterface(cookie, unk);

		if (!eHr.success()) {
			return eHr;
		}
		eHr = unk.Invoke(dispid, lcid, wFlags, params, result, info);
		unk.Release();
		unk.setIfPtr(0L);

		return eHr;
	}

    /**
     * Activates the control inside the panel. QUICKACTIVE mode skips SetClientSite, while
     * NOQUICKACTIVE first adds a reference to the site pointer it hands over. Persistence comes
     * from IPersistFile when initFilePath is non-empty, otherwise from IPersistStreamInit.InitNew
     * when offered. Each failure releases what was obtained, sets STATE_ERROR and errorString, and
     * returns false.
     */
    private boolean Link(int mode) {
        oleObject = new COMIOleObject();
        hr = result(() -> dsp.QueryInterface(oleObject));
        if (!hr.success()) {
            state = STATE_ERROR;
            errorString = "QueryInterface(IOleObject) error " + hr.toString();
            return false;
        }
        if (mode == NOQUICKACTIVE) {
            COMStdUnknown.AddRefGeneric(ptrs[0]);
            hr = oleObject.SetClientSite(ptrs[0]);
            if (!hr.success()) {
                oleObject.Release();
                state = STATE_ERROR;
                errorString = "SetClientSite error " + hr.toString();
                return false;
            }
        }
        boolean init = false;
        /* try IPersistFile */
        COMIPersistFile ppf = new COMIPersistFile();
        if (result(() -> oleObject.QueryInterface(ppf)).success()) {
            if (initFilePath != null && initFilePath.length() > 0) {
                hr = result(() -> ppf.Load(initFilePath, initFileMode));
                if (!hr.success()) {
                    ppf.Release();
                    oleObject.Release();
                    state = STATE_ERROR;
                    // The mode is printed in hex, so an initFileMode of 18 shows as 12.
                    errorString = "Error " + hr.toString() + " in COMIPersistFile::Load(" + initFilePath + "," + Integer.toString(initFileMode, 16) + ")";
                    return false;
                }
                init = true;
            }
            ppf.Release();
        }
        if (!init) {
            /* try IPersistStreamInit */
            COMIPersistStreamInit pps = new COMIPersistStreamInit();
            hr = result(() -> oleObject.QueryInterface(pps));
            if (hr.success()) {
                pps.InitNew();
                pps.Release();
            }
        }
        int dwAspect = 1;
        int h = getSize().height;
        int w = getSize().width;
        // The extent is the panel's current size, passed as width then height with aspect value 1.
        hr = oleObject.SetExtent(dwAspect, w, h);
        if (!hr.success()) {
            state = STATE_ERROR;
            errorString = "SetExtent error " + hr.toString();
            oleObject.Release();
            return false;
        }
        Rectangle r = getRealBounds();
        hr = oleObject.DoVerb(COMIOleObject.OLEIVERB_INPLACEACTIVATE, 0, ptrs[0], handle, r);
        // When the control cannot be activated in place, it is opened with OLEIVERB_OPEN instead,
        // using the same site, window and rectangle.
        if (hr.is(COMHResult.E_NOT_INPLACEACTIVE)) {
            hr = oleObject.DoVerb(COMIOleObject.OLEIVERB_OPEN, 0, ptrs[0], handle, r);
        }
        if (!hr.success()) {
            oleObject.Release();
            state = STATE_ERROR;
            errorString = "DoVerb error " + hr.toString();
            return false;
        }
        // Success drops the IOleObject reference and marks the control loaded, which lets
        // setVisible act.
        oleObject.Release();
        oleObject = null;
        isLoaded = true;
        return hr.success();
    }

    /**
     * Subclass hook, called on a new thread after ProcessMessage finishes activation.
     */
    protected void OnLoad() {
    }

    /**
     * Receives every hooked message other than the instantiate message; its return value becomes
     * ProcessMessage's result.
     */
    protected boolean OnMessage(int msg) {
        return true;
    }

    /**
     * Refuses AX_INSTANTIATE so that a subclass cannot restart setup. Other codes are posted with
     * this instance's hashCode as wParam, which ProcessMessage requires.
     */
    protected final boolean PostMsg(int uMsg) {
        if (this.AX_INSTANTIATE == uMsg) {
            return false;
        }
        return msgHk.PostMessage(hashCode(), uMsg);
    }

    /**
     * Hook callback. For GETMESSAGE hooks, it returns false for messages not tagged with this
     * instance's hashCode and the hook's message id. The instantiate message runs setup on the
     * hooked window's thread and always returns true, with failures recorded in state and
     * errorString.
     */
    public boolean ProcessMessage(int hhk, int nCode, int wParam, int lParam, int type) {
        if (type == MessageHook.WH_GETMESSAGE) {
            if (((this.hashCode() != wParam) || (nCode != MessageHook.ourMessageId))) {
	        return false;
	     }
        }
        if (lParam == AXContainer.AX_INSTANTIATE) {
            msgHk.unhook();
            CoInitialize();
            if (!BuildInPlaceContainer()) {
                state = STATE_ERROR;
                return true;
            }
            if (application != null) {
                hr = result(() -> dsp.AttachDispatch(application));
                if (!hr.success()) {
                    state = STATE_ERROR;
                    errorString = "AttachDispatch error " + hr.toString();
                    return true;
                }
            } else if (guid != null) {
                COMClassObject cls = new COMClassObject();
                // Gets the class factory for guid with context value 5, creates the object, then
                // queries it for IDispatch into dsp. The factory and the plain IUnknown are
                // released once they are no longer needed.
                hr = cls.CoGetClassObject(guid, 5);
                if (!hr.success()) {
                    state = STATE_ERROR;
                    errorString = "CoGetClassObject error " + hr.toString();
                    return true;
                }
                COMIUnknown unk2 = new COMIUnknown();
                hr = cls.CreateInstance(unk2);
                if (!hr.success()) {
                    state = STATE_ERROR;
                    errorString = "CreateInstance error " + hr.toString();
                    cls.Release();
                    return true;
                }
                cls.Release();
                hr = result(() -> unk2.QueryInterface(dsp));
                unk2.Release();
                if (!hr.success()) {
                    state = STATE_ERROR;
                    errorString = "QueryInterface error " + hr.toString();
                    return true;
                }
            } else {
                state = STATE_ERROR;
                errorString = "Source is missing (must be AppId or CLSID)";
                return true;
            }
            int[] mcookie = new int[1];
            // Registration happens before activation, so cookie is already valid by the time
            // OnLoad runs.
            hr = COMIGlobalInterfaceTable.RegisterInterface(dsp, mcookie);
            if (!hr.success()) {
                state = STATE_ERROR;
                errorString = "Unable to marshal interface  " + hr.toString();
                return true;
            }
            this.cookie = mcookie[0];
            // try QuickActivate first
            int rv = DoQuickActivate();
            // An rv of 0 means QuickActivate succeeded: Link then skips SetClientSite, its return
            // value is ignored, and STATE_ERROR alone decides whether OnLoad runs. An rv of 1 is
            // an error, and -1 or -2 falls through to the manual path.
            if (rv == 0) {
                Link(QUICKACTIVE);
                if (state != STATE_ERROR) {
                    new Thread(this).start();
                }
                return true;
            } else if (rv == 1) { // a real error occured
                state = STATE_ERROR;
                errorString = "QuickActivate error " + hr.toString();
                return true;
            }
            // else, quickactivation isn't available, let's do it manually
            if (!ConnectSink()) {
                state = STATE_ERROR;
                errorString = "ConnectSink error " + hr.toString();
                return true;
            }
            // Only link while the dispatch pointer is still valid
            if (dsp.ifPtr() != 0) {
                if (!Link(NOQUICKACTIVE)) {
                    return true;
                }
            }
            // Also reached when dsp has no pointer and Link was skipped.
            new Thread(this).start();
            return true;
        } else {
            return OnMessage(lParam);
        }
    }

    public final void addNotify() {
        super.addNotify();
    }

    public void doLayout() {
        super.doLayout();
    }

    /**
     * Releases the dispatch and any IOleObject still held, each only when its pointer is nonzero,
     * then revokes the global interface table cookie.
     */
    public void finalized() {

        if (dsp != null && dsp.ifPtr() != 0) {
            dsp.Release();
            dsp = null;
        }
        if (oleObject != null && oleObject.ifPtr() != 0) {
            oleObject.Release();
            oleObject = null;
        }
        COMIGlobalInterfaceTable.RevokeInterface(this.cookie);
    }

    private synchronized int getParentWindowHandle() {
        return MessageHook.FindTopWindowHandle(this);
    }

    /**
     * Converts the bounds to the top window's client coordinates by adding each ancestor's offset,
     * skipping JRootPane and the top-level container. Example: a panel at (10,20) inside a panel
     * at (5,5) inside a frame without title bar or borders gives (15,25).
     */
    Rectangle getRealBounds() {
        Rectangle r1 = getBounds();
        Container cnt = getParent();
        int totx = 0, toty = 0;
        while (cnt != null && cnt.getParent() != null) {
            if (cnt.getClass().getName().indexOf("JRootPane") == -1) {
                totx += cnt.getBounds().x;
                toty += cnt.getBounds().y;
            }
            cnt = cnt.getParent();
        }
        // A JRootPane sits at the frame's insets; without one the offsets still count the title
        // bar and borders, which lie outside the client area.
        if (cnt != null && !(cnt instanceof javax.swing.RootPaneContainer)) {
            totx -= cnt.getInsets().left;
            toty -= cnt.getInsets().top;
        }
        r1.x += totx;
        r1.y += toty;
        return r1;
    }

  /**
   * Returns the handle Instantiate stored if there is one, otherwise looks it up and caches it; a
   * zero result is looked up again on the next call.
   */
  public synchronized int getWindowHandle() {
    if (handle != 0)
	return handle;
    handle = MessageHook.GetWindowHandle(this);
    return handle;
  }

    /**
     * Reports the flag set by setVisible, not the AWT visibility that paint turns off.
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * The first paint triggers Instantiate. initialized is set first, so later paints never retry,
     * even after a failure. In the error state the panel turns pink and shows errorString at
     * baseline 15.
     */
    public final void paint(Graphics g) {
        if (!initialized) {
            initialized = true;
            if (!Instantiate()) {
                state = STATE_ERROR;
            } else {
                super.setVisible(false);
            } // to avoid any paint() call from Java
        }
        if (this.STATE_ERROR == state) {
            Color c = new Color(0xFF, 0x80, 0x80);
            setBackground(c);
            g.drawString(errorString, 0, 15);
        }
    }

    public final void removeNotify() {

        super.removeNotify();
    }

    /**
     * Runs on the thread started at the end of setup: it initializes COM for that thread, then
     * calls OnLoad.
     */
    public void run() {
        COMClassObject.CoInitialize();
        OnLoad();
    }

    public void setLocation(int x, int y) {
        super.setLocation(x, y);
    }

    public void setLocation(Point point) {
        super.setLocation(point);
    }

    /**
     * Does nothing until Link has loaded the control. Otherwise it shows or hides the control's
     * own native window through ShowWindow with 1 or 0. isVisible changes only when that window
     * was found, and the Java panel's own visibility is left alone.
     */
    public void setVisible(boolean visible) {
        if (!isLoaded) {
            return;
        }
        COMHResult eHr = new COMHResult(0L);
        int[] hwnd = new int[1];
            
        eHr = GetEmbeddedObjectHwnd(hwnd);
        if (!eHr.success()) {
            return;
        }
        isVisible = visible;
        Coroutine coro = new Coroutine("user32", "ShowWindow");
		coro.addArg(hwnd[0]);
		coro.addArg(visible? 1 : 0);
        coro.invoke();
    }

    public void validate() {
        super.validate();
    }
}
