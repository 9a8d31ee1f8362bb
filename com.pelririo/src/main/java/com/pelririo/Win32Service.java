/*
 * Runs a Java class as a Windows service and manages services, all through native calls made with
 * Coroutine. main loads the class named by its first argument, finds its String[] method, and
 * stores the class, method, instance and arguments in static fields. It then builds the service
 * table and passes it, with a ServiceMain callback, to the native layer. ServiceMain registers
 * Handler and reports the service as running, and run() invokes the stored method on its own
 * thread. Handler answers control codes by reporting status through the static statusHandle that
 * ServiceMain stores. The static helpers install, delete, control and query services and write
 * event-log entries.
 */
package com.pelririo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

public class Win32Service extends JCallback implements Runnable
{
  private int serviceType;
  /**
   * Counts status reports for this instance; makeServiceStatus writes it and then increments it,
   * so the first report carries 0, the next 1, and so on.
   */
  private int checkPoint = 0;
  /**
   * Native address of the Handler callback; start stores it on one instance and ServiceMain reads
   * it on another, which is why it is static.
   */
  private static int handlerCallback;
  /**
   * Status handle returned by registration in ServiceMain; Handler runs on a different instance,
   * so the handle has to be shared statically.
   */
  private static int statusHandle = 0;
  /**
   * Class, method, instance, arguments and listener are set once by main before start runs, and
   * are later read by run() and Handler.
   */
  private static Class serviceClass = null;
  private static Method serviceMethod = null;
  private static Object serviceInstance = null;
  private static String[] serviceArgs = new String[0];
  /**
   * Non-null only when the service instance implements Win32ServiceEventListener.
   */
  private static Win32ServiceEventListener eventListener = null;
  /**
   * Written into offset 24 of each status structure.
   */
  int WAIT_HINT = 5000;
  /**
   * State codes passed as currentState and written at offset 4 of the status structure.
   */
  public static final int SERVICE_STATE_STOPPED = 1,
         SERVICE_STATE_START_PENDING = 2,
         SERVICE_STATE_STOP_PENDING = 3,
         SERVICE_STATE_RUNNING = 4,
         SERVICE_STATE_CONTINUE_PENDING = 5,
         SERVICE_STATE_PAUSE_PENDING = 6,
         SERVICE_STATE_PAUSED = 7;
  /**
   * Accept flags are combined with OR in makeServiceStatus (1 | 4 = 5); the two error codes form
   * the exit codes reported when the service fails.
   */
  static final int SERVICE_ACCEPT_STOP = 1,
         SERVICE_ACCEPT_PAUSE_CONTINUE = 2,
         SERVICE_ACCEPT_SHUTDOWN = 4,
         SERVICE_CONTROL_STOP = 1,
         SERVICE_CONTROL_PAUSE = 2,
         SERVICE_CONTROL_CONTINUE = 3,
         SERVICE_CONTROL_INTERROGATE = 4,
         SERVICE_CONTROL_SHUTDOWN = 5,
         SERVICE_CONTROL_PARAMCHANGE = 6,
         SERVICE_CONTROL_USER = 128,
         SERVICE_CONTROL_USER_MAX = 255,
         ERROR_SERVICE_SPECIFIC_ERROR = 1066,
         ERROR_JAVASERVICE_EXCEPTION = 255;
  /**
   * Start types pass straight through CreateService; the event types and IDs are used by the
   * ReportEvent wrappers and by main.
   */
  public static final int SERVICE_START_BOOT_START = 0,
         SERVICE_START_SYSTEM_START = 1,
         SERVICE_START_AUTO_START = 2,
         SERVICE_START_DEMAND_START = 3,
         SERVICE_START_DISABLED = 4,
         EVENTLOG_EVENT_TYPE_SUCCESS = 0,
         EVENTLOG_EVENT_TYPE_ERROR = 1,
         EVENTLOG_EVENT_TYPE_WARNING = 2,
         EVENTLOG_EVENT_TYPE_INFORMATION = 4,
         EVENTLOG_EVENT_TYPE_AUDIT_SUCCESS = 8,
         EVENTLOG_EVENT_TYPE_AUDIT_FAILURE = 16,
         EVENTLOG_EVENT_ID_COROUTINE4JAVA = 1,
         EVENTLOG_EVENT_ID_JAVA2COM = 2,
         EVENTLOG_EVENT_ID_JAVACOMSERVER = 3,
         EVENTLOG_EVENT_ID_JAVADDE = 4,
         EVENTLOG_EVENT_ID_APPLICATION = 5;
  /**
   * Lazily cached String[] class used to look up the service method.
   */
  static Class stringArrayClass;

  // Builds a 28-byte SERVICE_STATUS structure.
  byte[] makeServiceStatus(int currentState, int win32ExitCode, int serviceSpecificExitCode)
  {
    // Seven DWORDs at offsets 0, 4, 8, 12, 16, 20 and 24 fill exactly 28 bytes.
    byte[] status = new byte[28];

    Coroutine.setDWORDAtOffset(status, 0x00000010, 0);
    Coroutine.setDWORDAtOffset(status, currentState, 4);
    // Only stop and shutdown are declared accepted, so pause and continue are not advertised.
    Coroutine.setDWORDAtOffset(status, SERVICE_ACCEPT_STOP | SERVICE_ACCEPT_SHUTDOWN, 8);
    Coroutine.setDWORDAtOffset(status, win32ExitCode, 12);
    Coroutine.setDWORDAtOffset(status, serviceSpecificExitCode, 16);
    Coroutine.setDWORDAtOffset(status, checkPoint++, 20);
    Coroutine.setDWORDAtOffset(status, WAIT_HINT, 24);
    return status;
  }

  /**
   * Reports a state through the native call built by the Coroutine, using the static status
   * handle; it throws one error when the call cannot be made and another, carrying the OS error,
   * when the call returns false.
   */
  void SetServiceStatus(int currentState, int win32ExitCode, int serviceSpecificExitCode)
      throws COMException
  {
    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));

    wincall.addArg(statusHandle);
    wincall.addArg(makeServiceStatus(currentState, win32ExitCode, serviceSpecificExitCode));
    // A non-zero invoke result means the call itself failed, which is separate from the function's
    // own boolean answer checked below.
    if (wincall.invoke() != 0)
    {
      throw new COMException(COMHResult.CoroutineError());
    }
    if (!wincall.answerAsBoolean())
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
  }

  /**
   * Reports a state with both exit codes zero.
   */
  void SetServiceStatus(int currentState) throws COMException
  {
    SetServiceStatus(currentState, 0, 0);
  }

  /**
   * Registers the control callback for the named service and returns the non-zero handle; a zero
   * answer is turned into an exception that carries the OS error.
   */
  static int RegisterServiceCtrlHandler(String serviceName, int handlerCallback)
      throws COMException
  {
    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArgUnicodeString(serviceName);
    wincall.addArg(handlerCallback);
    if (wincall.invoke() != 0)
    {
      throw new COMException(COMHResult.CoroutineError());
    }
    int result = wincall.answerAsInteger();
    if (result == 0)
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
    return result;
  }

  /**
   * Control callback that always returns 0. Stop and shutdown report stop-pending, notify the
   * listener and then report stopped. Interrogate reports running. Codes 128 to 255 go to the
   * listener and then report running.
   */
  public int Handler(int nControl)
  {

    try
    {
      OutputDebugString(decipher("") + Integer.toString(nControl, 16));
      Win32ServiceEvent controlEvent = new Win32ServiceEvent(this, nControl);
      switch (nControl)
      {
        case SERVICE_CONTROL_CONTINUE:
          break;
        case SERVICE_CONTROL_PAUSE:
          break;
        case SERVICE_CONTROL_STOP:
        case SERVICE_CONTROL_SHUTDOWN:
          SetServiceStatus(SERVICE_STATE_STOP_PENDING);
          OutputDebugString(decipher(""));
          if (eventListener != null) eventListener.OnServiceControlEvent(controlEvent);
          SetServiceStatus(SERVICE_STATE_STOPPED);
          break;
        case SERVICE_CONTROL_INTERROGATE:
          SetServiceStatus(SERVICE_STATE_RUNNING);
          break;
        // Other codes fall through here; for example PARAMCHANGE (6) is below 128, so nothing
        // happens for it.
        default:
          if ((nControl >= SERVICE_CONTROL_USER) && (nControl <= SERVICE_CONTROL_USER_MAX))
          {
            if (eventListener != null) eventListener.OnServiceControlEvent(controlEvent);
            SetServiceStatus(SERVICE_STATE_RUNNING);
          }
      }
      return 0;
    }
    catch (Exception e)
    {
      OutputDebugString(decipher("") + e);
      OutputDebugString(e);
      try
      {
        // Any exception while handling reports stopped with the service-specific error pair;
        // failures of that report are ignored because the process exits next anyway.
        SetServiceStatus(SERVICE_STATE_STOPPED, ERROR_SERVICE_SPECIFIC_ERROR,
            ERROR_JAVASERVICE_EXCEPTION);
      }
      catch (Exception e2)
      {
      }
      System.exit(0);
      return 0;
    }
  }

  /**
   * Service entry point given the argument count and a pointer to an array of wide-string
   * pointers. It registers Handler under the first argument, reports start-pending, starts run()
   * on a new thread and reports running; any exception ends the process.
   */
  public int ServiceMain(int dwNumServicesArgs, int lpServiceArgVectors)
  {

    try
    {
      // With no native arguments the name defaults to a one-element array, so serviceArgs[0] below
      // always exists.
      String[] serviceArgs = new String[] { "" };
      int sH;

      if (dwNumServicesArgs > 0 && lpServiceArgVectors > 0)
      {
        serviceArgs = new String[dwNumServicesArgs];
        for (int i = 0; i < dwNumServicesArgs; i++)
        {
          // Each entry is a 4-byte pointer, so argument 2 is read from lpServiceArgVectors + 8.
          int argPointer = new Coroutine().intFromPtr(lpServiceArgVectors + 4 * i);
          serviceArgs[i] = new Coroutine().UnicodeStringFromPtr(argPointer);
        }
      }
      sH = RegisterServiceCtrlHandler(serviceArgs[0], handlerCallback);

      // Stored before the first SetServiceStatus, which reads statusHandle.
      statusHandle = sH;

      SetServiceStatus(SERVICE_STATE_START_PENDING);

      // The worker thread starts before running is reported, so the service method may already be
      // executing by then.
      new Thread(this).start();
      OutputDebugString(decipher(""));
      SetServiceStatus(SERVICE_STATE_RUNNING);
    }
    catch (Exception e)
    {
      OutputDebugString(decipher("") + e);
      OutputDebugString(e);
      System.exit(0);
    }
    return 0;
  }

  /**
   * Wraps two new instances as stdcall callbacks, one taking one argument (the handler) and one
   * taking two (the service main). It then lays out a service table that points at the service
   * name and the main callback and passes the table's address to the native call.
   */
  void start(String serviceName) throws COMException
  {
    JCallback controlHandlerCallback = new Win32Service();
    controlHandlerCallback.setCallback(decipher(""), 1,
        JCallback.CC_stdcall);
    // Kept static so that ServiceMain, on the other instance, can register it.
    handlerCallback = controlHandlerCallback.asWin32Callback();

    JCallback serviceMainCallback = new Win32Service();
    serviceMainCallback.setCallback(decipher(""), 2,
        JCallback.CC_stdcall);

    int serviceMainCallbackAddr = serviceMainCallback.asWin32Callback();

    COMBSTR name = new COMBSTR(serviceName);

    // SERVICE_TABLE_ENTRY followed by a zeroed terminating entry
    byte[] serviceTable = new byte[16];

    // The first entry holds the name pointer at offset 0 and the callback address at offset 4;
    // bytes 8 to 15 stay zero and end the table.
    Coroutine.setDWORDAtOffset(serviceTable, name.asPtr(), 0);
    Coroutine.setDWORDAtOffset(serviceTable, serviceMainCallbackAddr, 4);

    ExternalObject serviceTableExternal = new ExternalObject(serviceTable,
        serviceTable.length);
    // The table is copied to external memory, and that address, not the Java array, is what the
    // native call receives.
    int serviceTablePointer = serviceTableExternal.getValue();
    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(serviceTablePointer);
    if (wincall.invoke() != 0)
    {
      OutputDebugString(decipher("")
          + wincall.lastError());
      throw new COMException(COMHResult.CoroutineError());
    }
    // For a false answer the error is built once, so the logged value and the thrown value are the
    // same.
    if (!wincall.answerAsBoolean())
    {
      COMHResult hr = new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError());
      OutputDebugString(decipher("") + hr);
      throw new COMException(hr);
    }
  }

  /**
   * Worker thread body: it calls the stored service method with the stored arguments and reports
   * stopped when the method returns; an exception reports stopped with the error pair and exits
   * the process.
   */
  public void run()
  {
    try
    {
      OutputDebugString(decipher("") + serviceMethod
          + decipher(""));
      // The String[] is wrapped as a single element so reflection passes it as one argument
      // instead of spreading it.
      Object[] args = new Object[] { serviceArgs };
      serviceMethod.invoke(serviceInstance, args);
      SetServiceStatus(SERVICE_STATE_STOPPED);
    }
    catch (Exception e)
    {
      OutputDebugString(decipher("") + e);
      OutputDebugString(e);
      try
      {
        SetServiceStatus(SERVICE_STATE_STOPPED, ERROR_SERVICE_SPECIFIC_ERROR,
            ERROR_JAVASERVICE_EXCEPTION);
      }
      catch (Exception e2)
      {
      }
      System.exit(0);
    }
  }

  static void CloseServiceHandle(int sH) throws COMException
  {
    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(sH);
    if (wincall.invoke() != 0)
    {
      throw new COMException(COMHResult.CoroutineError());
    }
  }

  /**
   * args[0] names the service class and is also used as the service name; the remaining arguments
   * become the method's arguments. Any failure is written to the event log, with logging errors
   * ignored, and to debug output, and then the process exits.
   */
  public static void main(String[] args)
  {
    try
    {
      OutputDebugString(decipher("")
          + ((args.length > 0) ? args[0] : ""));
      for (int i = 0; i < args.length; i++)
      {
        OutputDebugString(decipher("") + i
            + " " + args[i]);
      }
      // A missing or empty class name is rejected before any class loading.
      if (args.length == 0 || args[0].length() == 0)
      {
        throw new Exception(decipher(""));
      }
      serviceClass = Class.forName(args[0]);
      Class[] classes = new Class[1];
      // Resolves and caches the String[] class on first use; classForName turns a lookup failure
      // into an error.
      classes[0] = (stringArrayClass != null) ? stringArrayClass
          : (stringArrayClass = classForName(decipher("")));
      // getDeclaredMethod finds only methods declared by this class itself, not inherited ones.
      serviceMethod = serviceClass.getDeclaredMethod(
                     decipher(""), classes);
      // Needs an accessible no-argument constructor.
      serviceInstance = serviceClass.newInstance();
      try
      {
        // A class that does not implement the listener interface makes the cast throw, and the
        // listener stays null.
        eventListener = (Win32ServiceEventListener)serviceInstance;
      }
      catch (Exception e)
      {
        eventListener = null;
      }
      // For example, args of a class name followed by "a" and "b" give serviceArgs {"a", "b"}.
      if (args.length > 1)
      {
        serviceArgs = new String[args.length - 1];
        for (int i = 0; i < args.length - 1; i++)
        {
          serviceArgs[i] = args[i + 1];
        }
      }
      else
      {
        serviceArgs = new String[0];
      }
      Win32Service sw;
      sw = new Win32Service();
      sw.start(args[0]);
    }
    catch (Exception e)
    {
      try
      {

        ReportJavaException(EVENTLOG_EVENT_ID_JAVACOMSERVER,
                                         decipher(""), e);
      }
      catch (Exception e2)
      {
      }
      OutputDebugString(decipher("") + e);
      OutputDebugString(e);
      System.exit(0);
    }
  }

  /**
   * Opens a manager handle on the machine, creates the service and closes both handles. On failure
   * after the open it closes the manager handle before throwing.
   */
  public static void CreateService(String machine, String name, String display,
      int startType, boolean interactive, String exePath, String exeArgs,
      String accountName, String password) throws COMException
  {

    // An interactive service with an explicit account is rejected before any native call; the
    // variable is then reused for the access mask.
    int dwDesiredAccess = interactive ? 1 : 0;
    if (dwDesiredAccess != 0 && accountName != null)
    {
      throw new COMException(decipher(""),
          new COMHResult(-2147024809L), null);
    }
    dwDesiredAccess = 0x40000000;
    int dwServiceAccess = 983551;
    int dwServiceType = 0x00000010;
    // The interactive flag is combined into the service type with OR.
    if (interactive) dwServiceType = dwServiceType | 256;
    int dwErrorControl = 1;

    int result;
    int sh, h;
    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(machine);
    wincall.addArgNull();
    wincall.addArg(dwDesiredAccess);
    result = wincall.invoke();
    if (result != 0)
    {
      throw new COMException(COMHResult.CoroutineError());
    }
    h = wincall.answerAsInteger();
    if (h == 0)
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
    wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(h);
    wincall.addArg(name);
    wincall.addArg(display);
    wincall.addArg(dwServiceAccess);
    wincall.addArg(dwServiceType);
    wincall.addArg(startType);
    wincall.addArg(dwErrorControl);
    // The executable path is quoted so spaces in it survive; for example "svc.exe" with arguments
    // "-x" becomes "\"svc.exe\" -x", and null arguments give just "\"svc.exe\"".
    wincall.addArg("\"" + exePath + "\"" + (exeArgs == null ? "" : " " + exeArgs));
    wincall.addArgNull();
    wincall.addArgNull();
    wincall.addArgNull();
    wincall.addArg(accountName);
    wincall.addArg(password);
    result = wincall.invoke();
    if (result == 0)
    {
      sh = wincall.answerAsInteger();
    }
    else
    {
      CloseServiceHandle(h);
      throw new COMException(COMHResult.CoroutineError());
    }
    if (sh == 0)
    {
      // The OS error is captured before CloseServiceHandle runs, so closing cannot replace it.
      COMHResult hr = new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError());
      CloseServiceHandle(h);
      throw new COMException(hr);
    }
    // Both handles are closed only on success; the failure paths above close just the manager
    // handle.
    CloseServiceHandle(h);
    CloseServiceHandle(sh);
  }
 
  /**
   * Installs a service whose display name equals its name, on a null machine with no account or
   * password, and adds javaArgs after a fixed argument prefix.
   */
  public static void CreateJavaService(String name, int startType,
      boolean interactive, String javaArgs) 
    throws COMException
  {
    CreateService(null, name, name, startType, interactive,
        decipher(""),
        decipher("") + javaArgs, null, null);
  }

  /**
   * Opens the manager, opens the named service, issues the delete call and closes both handles;
   * the boolean answer is checked only after both are closed.
   */
  public static void DeleteService(String machine, String name)
      throws COMException
  {

    int dwDesiredAccess = 0x40000000;
    int dwServiceAccess = 983551;
    int result;
    int sh, h;
    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(machine);
    wincall.addArgNull();
    wincall.addArg(dwDesiredAccess);
    result = wincall.invoke();
    if (result != 0)
    {
      throw new COMException(COMHResult.CoroutineError());
    }
    h = wincall.answerAsInteger();
    if (h == 0)
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
    wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(h);
    wincall.addArg(name);
    wincall.addArg(dwServiceAccess);
    result = wincall.invoke();
    if (result == 0)
    {
      sh = wincall.answerAsInteger();
    }
    else
    {
      CloseServiceHandle(h);
      throw new COMException(COMHResult.CoroutineError());
    }
    if (sh == 0)
    {
      COMHResult hr = new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError());
      CloseServiceHandle(h);
      throw new COMException(hr);
    }
    wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(sh);

    result = wincall.invoke();
    if (result == 0)
    {
      result = wincall.answerAsBoolean() ? 1 : 0;
    }
    else
    {
      CloseServiceHandle(h);
      throw new COMException(COMHResult.CoroutineError());
    }
    CloseServiceHandle(h);
    CloseServiceHandle(sh);
    if (result == 0)
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
  }

  public static void DeleteService(String name) throws COMException
  {
    DeleteService(null, name);
  }

  /**
   * Follows the same open, call and close sequence as DeleteService, sending serviceCode to the
   * opened service.
   */
  public static void ControlService(String machine, String name, int serviceCode)
      throws COMException
  {

    int dwDesiredAccess = 0x40000000;
    int dwServiceAccess = 983551;
    int result;
    int sh, h;
    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(machine);
    wincall.addArgNull();
    wincall.addArg(dwDesiredAccess);
    result = wincall.invoke();
    if (result != 0)
    {
      throw new COMException(COMHResult.CoroutineError());
    }
    h = wincall.answerAsInteger();
    if (h == 0)
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
    wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(h);
    wincall.addArg(name);
    wincall.addArg(dwServiceAccess);
    result = wincall.invoke();
    if (result == 0)
    {
      sh = wincall.answerAsInteger();
    }
    else
    {
      CloseServiceHandle(h);
      throw new COMException(COMHResult.CoroutineError());
    }
    if (sh == 0)
    {
      COMHResult hr = new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError());
      CloseServiceHandle(h);
      throw new COMException(hr);
    }
    wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(sh);
    // The control code is passed unchanged, so any value, including the user range 128 to 255,
    // reaches the service.
    wincall.addArg(serviceCode);
    // receives a SERVICE_STATUS structure
    wincall.addArg(new byte[28]);
    result = wincall.invoke();
    if (result == 0)
    {
      result = wincall.answerAsBoolean() ? 1 : 0;
    }
    else
    {
      CloseServiceHandle(h);
      throw new COMException(COMHResult.CoroutineError());
    }
    CloseServiceHandle(h);
    CloseServiceHandle(sh);
    if (result == 0)
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
  }

  /**
   * Opens the manager and the service, asks for the status into a 28-byte buffer, closes both
   * handles and returns the state read back from that buffer.
   */
  public static int QueryServiceState(String machine, String name)
      throws COMException
  {

    int dwDesiredAccess = 0x40000000;
    int dwServiceAccess = 983551;
    int result;
    int sh, h;
    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(machine);
    wincall.addArgNull();
    wincall.addArg(dwDesiredAccess);
    result = wincall.invoke();
    if (result != 0)
    {
      throw new COMException(COMHResult.CoroutineError());
    }
    h = wincall.answerAsInteger();
    if (h == 0)
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
    wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(h);
    wincall.addArg(name);
    wincall.addArg(dwServiceAccess);
    result = wincall.invoke();
    if (result == 0)
    {
      sh = wincall.answerAsInteger();
    }
    else
    {
      CloseServiceHandle(h);
      throw new COMException(COMHResult.CoroutineError());
    }
    if (sh == 0)
    {
      COMHResult hr = new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError());
      CloseServiceHandle(h);
      throw new COMException(hr);
    }
    wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(sh);
    wincall.addArg(new byte[28]);
    // Offset 4 read below is the same field that makeServiceStatus fills with currentState.
    result = wincall.invoke();
    if (result == 0)
    {
      result = wincall.answerAsBoolean() ? 1 : 0;
    }
    else
    {
      CloseServiceHandle(h);
      throw new COMException(COMHResult.CoroutineError());
    }
    CloseServiceHandle(h);
    CloseServiceHandle(sh);
    if (result == 0)
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
    // dwCurrentState of the returned SERVICE_STATUS
    return Coroutine.getDWORDAtOffset(
        wincall.byteArrayFromParameterAt(2, 28), 4);
  }


  /**
   * Sends one line of debug text; the invoke result is not checked, so a failed write is silent
   * and never throws.
   */
  public static void OutputDebugString(String s)
  {
    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArgUnicodeString(s + "\n");
    wincall.invoke();
  }

  /**
   * Captures the full stack trace into a string and sends it as one debug message.
   */
  public static void OutputDebugString(Throwable e)
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    e.printStackTrace(new PrintStream(baos));
    OutputDebugString(baos.toString());
  }


  /**
   * Opens an event-source handle, writes one entry with one text string and optional raw data, and
   * closes the handle through a third call; each step throws on call failure or a false or zero
   * answer.
   */
  public static void ReportEvent(String uncComputerName, int eventType,
      int eventId, String eventText, byte[] eventData) throws COMException
  {
    int dwParamCount = 1;
    int h;

    int result;

    Coroutine wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(uncComputerName);
    wincall.addArg(decipher(""));
    result = wincall.invoke();
    if (result != 0)
    {
      throw new COMException(COMHResult.CoroutineError());
    }
    h = wincall.answerAsInteger();
    if (h == 0)
    {
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
    int dataBytesCount = 0;
    // A null array gives a count of 0, and then 0 is passed in place of the data below.
    if (eventData != null) dataBytesCount = eventData.length;
    wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(h);
    wincall.addArg(eventType);
    wincall.addArg(0);
    wincall.addArg(eventId);
    wincall.addArg(0);
    wincall.addArg(dwParamCount);
    wincall.addArg(dataBytesCount);
    // The text is copied to external memory; the 4-byte array holds its address, forming an array
    // of one string pointer that matches dwParamCount = 1.
    ExternalObject stringExternal = new ExternalObject(eventText);
    byte[] arr = new byte[4];
    Coroutine.setDWORDAtOffset(arr, stringExternal.getValue(), 0); 
    wincall.addArg(arr);
    // Data is passed only when the count is positive, so an empty array is treated like null.
    if (dataBytesCount > 0)
    {
      wincall.addArg(eventData);
    }
    else
      wincall.addArg(0);
    result = wincall.invoke();
    if (result == 0)
    {
      result = wincall.answerAsBoolean() ? 1 : 0;
    }
    else
    {
      throw new COMException(COMHResult.CoroutineError());
    }
    if (result == 0)
    {        
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
    wincall = new Coroutine(decipher(""),
        decipher(""));
    wincall.addArg(h);
    result = wincall.invoke();
    if (result == 0)
    {
      result = wincall.answerAsBoolean() ? 1 : 0;
    }
    else
    {
      throw new COMException(COMHResult.CoroutineError());
    }
    if (result == 0)
    {        
      throw new COMException(new COMHResult(1, COMHResult.FACILITY_WIN32, wincall.lastOsError()));
    }
  }

  /**
   * Writes an error entry with a null computer name and no data.
   */
  public static void ReportError(int javaErrCode, String javaErrText)
      throws COMException
  {
    ReportEvent(null, EVENTLOG_EVENT_TYPE_ERROR, javaErrCode, javaErrText,
        null);
  }

  public static void ReportError(int javaErrCode, String javaErrText,
      byte[] eventData) throws COMException
  {
    ReportEvent(null, EVENTLOG_EVENT_TYPE_ERROR, javaErrCode, javaErrText,
        eventData);
  }


  /**
   * Appends a newline and the exception's stack trace to the text before writing it as an error
   * entry.
   */
  public static void ReportJavaException(int javaErrCode, String javaErrText,
      Throwable e) throws COMException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    e.printStackTrace(new PrintStream(baos));
    ReportEvent(null, EVENTLOG_EVENT_TYPE_ERROR, javaErrCode, javaErrText
        + "\n" + baos.toString(), null);
  }


  public static void ReportInformation(int javaErrCode, String javaErrText)
      throws COMException
  {
    ReportEvent(null, EVENTLOG_EVENT_TYPE_INFORMATION, javaErrCode, javaErrText,
        null);
  }

  public static void ReportInformation(int javaErrCode, String javaErrText,
      byte[] eventData) throws COMException
  {
    ReportEvent(null, EVENTLOG_EVENT_TYPE_INFORMATION, javaErrCode, javaErrText,
        eventData);
  }


  public static void ReportWarning(int javaErrCode, String javaErrText)
      throws COMException
  {
    ReportEvent(null, EVENTLOG_EVENT_TYPE_WARNING, javaErrCode, javaErrText,
        null);
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError so that the lookup can be
   * used inside an expression.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Decodes an obfuscated string by XOR with a repeating five-value key.
  private static String decipher(String string)
  {
    char resultChars[] = string.toCharArray();
    for (int i=0; i<resultChars.length; i++)
    {
      char c = resultChars[i];
      int code = 0;
      // The key value is chosen by position modulo 5; for example index 7 uses the third value,
      // 0x13.
      switch (i % 5) {
        case 0: code=0x22; break;
        case 1: code=0x45; break;
        case 2: code=0x13; break;
        case 3: code=0x26; break;
        case 4: code=0x5f; break;
      }
      // XOR is its own inverse, so applying the routine twice returns the input, and the length
      // never changes.
      c ^= code;
      resultChars[i] = c;
    }
    return new String(resultChars);
  }

}
