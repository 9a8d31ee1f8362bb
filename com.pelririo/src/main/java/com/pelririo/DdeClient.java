/*
 * Drives DDE conversations from Java by handing each operation to a message-pump thread and
 * blocking until that thread signals. connect starts a DdeClientMessagePump on a new thread and
 * waits on this object's monitor until answered and lastError are set or the timeout passes. Each
 * later operation creates a DdeClientMessage with a fresh id stored in pending, posts a WM_USER_*
 * thread message carrying that id to tid, waits on the message's native event, then reads
 * intResult and objectResult from the message. getMessage turns an id back into its message and
 * removes it from pending. Only one listener is held at a time.
 */
package com.pelririo;

import java.util.Hashtable;
import java.util.TooManyListenersException;

public class DdeClient {

  /**
   * Thread id that postMessage posts to; connect resets it to 0 before starting a new pump.
   */
  protected int tid;
  protected String service;
  protected String topic;
  protected int filter;
  protected int codepage;

  /**
   * Next message id; createMessage keeps it in the range 0 to 0x7ffffff0.
   */
  private int nextId = 0;
  private DdeClientMessagePump pump;
  private Thread pumpThread;
  /**
   * Messages by Integer id, filled by createMessage and emptied by getMessage.
   */
  private Hashtable pending;
  /**
   * Used by the connect overload without a timeout and as the wait limit for TIMEOUT_ASYNC
   * operations.
   */
  private static int defaultTimeout = 10000;//ms
  protected int lastError;
  protected boolean answered; // set by the pump when it has connected or failed

  public DdeClient() {
    transactionListener = new DdeClientTransactionEventAdaptor();
    pending = new Hashtable(100);
    filter = DdeUtil.APPCMD_CLIENTONLY;
    pump = null;
    codepage = DdeUtil.CP_WINANSI;
  }

  // Implementation of TransactionEventListeners
  //
  private DdeClientTransactionEventListener transactionListener = null;
  public void addDdeClientTransactionEventListener(DdeClientTransactionEventListener listener)
         throws TooManyListenersException {
    // The default adaptor may be replaced once; a second real listener raises
    // TooManyListenersException until it is removed.
    if(transactionListener==null || (transactionListener instanceof DdeClientTransactionEventAdaptor) == true) {
      transactionListener = listener;
    } else {
      throw new TooManyListenersException();
    }
  }

  /**
   * After removal the listener is null, so connect throws until a new listener is added.
   */
  public void removeDdeClientTransactionEventListener(DdeClientTransactionEventListener listener) {
    if(transactionListener==listener) {
      transactionListener = null;
    }
  }

  public DdeClientTransactionEventListener getTransactionListener() {
    return transactionListener;
  }

  protected int getInstanceId() {
   	return (pump == null)? 0 : pump.getInstanceId();
  }

  /**
   * Synchronized so ids are unique per client. Trace: if nextId is 0x7ffffff0, that value becomes
   * the id, nextId becomes 0x7ffffff1, and the check resets it to 0, so ids never go negative.
   */
  protected synchronized DdeClientMessage createMessage() {
    DdeClientMessage msg = new DdeClientMessage();
    msg.intResult = 0;
    msg.lock = true;
    msg.id = nextId++;
    if (nextId > 0x7ffffff0) {
      nextId = 0;
    }
    pending.put(new Integer(msg.id), msg);
    return msg;
  }

  protected synchronized DdeClientMessage getMessage(int id) {
    return (DdeClientMessage) pending.remove(new Integer(id));
  }

  public synchronized void connect(
      String service,
      String topic)
      throws  DdeException, InterruptedException {
    connectWithTimeout(
      service,
      topic,
      0,
      defaultTimeout);
  }

  /**
   * The filter is always passed as 0, replacing the APPCMD_CLIENTONLY value the constructor set.
   */
  public synchronized void connect(
      String service,
      String topic,
      int timeout)
      throws DdeException, InterruptedException {
    connectWithTimeout(
      service,
      topic,
      0,
      timeout);
  }

  private synchronized void connectWithTimeout(
      String service,
      String topic,
      int filter,
      int timeout)
      throws DdeException, InterruptedException {
    if (transactionListener == null)
      throw new DdeException(transform(""));
    this.tid = 0;
    this.filter = filter;
    this.service = service;
    this.topic = topic;
    // Each connect builds a fresh pump and thread; answered is cleared before start so a stale
    // answer cannot count.
    pump = new DdeClientMessagePump(this);
    pumpThread = new Thread(pump);
    answered = false;
    pumpThread.start();
    // wait releases the monitor so the pump can reach this object; it can return on notify,
    // timeout or spuriously, which is why answered is checked. A timeout of 0 waits with no limit.
    wait(timeout);
    if (!answered)
      lastError = -1; // the pump did not answer within the timeout
    if (lastError != 0) {
      // The error is copied before disconnect(250), so the thrown code is the connect error; any
      // failure of that cleanup disconnect is ignored.
      int error = lastError;
      try {
        disconnect(250);
      } catch (Exception e) {}
      throw DdeException.newException(error);
    }
  }

  public void disconnect(int timeout)
      throws DdeException, InterruptedException {
    if (pump == null)
      throw DdeException.newException( DdeUtil.DMLERR_DLL_NOT_INITIALIZED);
    // The wait is bounded at 1.2 times the timeout, e.g. 1000 ms gives (1000*12)/10 = 1200 ms, and
    // TIMEOUT_ASYNC waits defaultTimeout.
    DdeClientMessage msg = createMessage();
    msg.eventHandle = DdeUtil.CreateEvent();
    if (!postMessage(DdeUtil.WM_USER_DISCONNECT, msg.id, 0))
      throw DdeException.newException( -1);
    int handleResponse;
    if (timeout == DdeUtil.TIMEOUT_ASYNC)
      handleResponse = waitOnEvent(msg.eventHandle, defaultTimeout);
    else
      handleResponse = waitOnEvent(msg.eventHandle, (timeout*12)/10);
    DdeUtil.CloseHandle(msg.eventHandle);
    // A nonzero wait result becomes error -1; otherwise handleResponse is 0, so the call returns
    // when intResult is 0 and throws intResult otherwise.
    if (handleResponse != 0)
      throw DdeException.newException( -1);
    else if (handleResponse == msg.intResult)
      return;
    throw DdeException.newException( msg.intResult);
  }

  public void disconnect() throws DdeException, InterruptedException {
    disconnect(defaultTimeout);
  }

  public void poke(String item,
           byte[] data,
           int format,
           int timeout)
           throws DdeException, InterruptedException {
    if (pump == null)
      throw DdeException.newException( DdeUtil.DMLERR_DLL_NOT_INITIALIZED);
    // One-element array through which a result object can be handed back on the message.
    Object[] objectResult = new Object[1];
    DdeClientMessage msg = createMessage();
    msg.eventHandle = DdeUtil.CreateEvent();
    msg.item = item;
    msg.data = data;
    msg.format = format;
    msg.duration = timeout;
    msg.objectResult = objectResult;
    if (!postMessage(DdeUtil.WM_USER_POKE, msg.id, 0))
      throw DdeException.newException( -1);
    int handleResponse;
    if (timeout == DdeUtil.TIMEOUT_ASYNC)
      handleResponse = waitOnEvent( msg.eventHandle, defaultTimeout);
    else
      handleResponse = waitOnEvent(msg.eventHandle, (timeout*12)/10);
    DdeUtil.CloseHandle(msg.eventHandle);
    if (handleResponse != 0)
      throw DdeException.newException( -1);
    else if (handleResponse == msg.intResult)
      return;
    throw DdeException.newException( msg.intResult);
  }

  public void execute(
      String command,
      int timeout)
      throws DdeException, InterruptedException {
    if (pump == null)
      throw DdeException.newException( DdeUtil.DMLERR_DLL_NOT_INITIALIZED);
    DdeClientMessage msg = createMessage();
    msg.command = command;
    msg.duration = timeout;
    msg.eventHandle = DdeUtil.CreateEvent();
    if( !postMessage(DdeUtil.WM_USER_EXECUTE, msg.id, 0))
      throw DdeException.newException( -1);
    int handleResponse;
    if (timeout == DdeUtil.TIMEOUT_ASYNC)
      handleResponse = waitOnEvent(msg.eventHandle, defaultTimeout);
    else
      handleResponse = waitOnEvent(msg.eventHandle, (timeout*12)/10);
    DdeUtil.CloseHandle(msg.eventHandle);
    if (handleResponse != 0)
      throw DdeException.newException( -1);
    else if (handleResponse == msg.intResult)
      return;
    throw DdeException.newException( msg.intResult);
  }

  /**
   * Synchronous requests return the byte[] left in objectResult[0]; errors in intResult are
   * checked before that slot is read.
   */
  public byte[] request(
      String item,
      int format,
      int timeout)
      throws DdeException, InterruptedException {
    if (pump == null)
      throw DdeException.newException( DdeUtil.DMLERR_DLL_NOT_INITIALIZED);
    Object[] objectResult = new Object[1];
    DdeClientMessage msg = createMessage();
    msg.item = item;
    msg.format = format;
    msg.duration = timeout;
    msg.objectResult = objectResult;
    msg.eventHandle = DdeUtil.CreateEvent();
    if (!postMessage(DdeUtil.WM_USER_REQUEST, msg.id, 0))
      throw DdeException.newException( -1);
    int handleResponse;
    if (timeout == DdeUtil.TIMEOUT_ASYNC)
      handleResponse = waitOnEvent(msg.eventHandle, defaultTimeout);
    else
      handleResponse = waitOnEvent(msg.eventHandle, (timeout*12)/10);
    DdeUtil.CloseHandle(msg.eventHandle);
    if (handleResponse != 0)
      throw DdeException.newException( -1);
    if (msg.intResult != 0)
      throw DdeException.newException( msg.intResult);
    byte[] data;
    if (timeout != DdeUtil.TIMEOUT_ASYNC) {
      data = (byte[]) objectResult[0];
    } else {
      // with a timeout of -1 the answer is an int, returned as four bytes
      data = new byte[4];
      int v = ((Integer) objectResult[0]).intValue();
      // The int is written into the four bytes starting at offset 0.
      Coroutine.setDWORDAtOffset(data, v, 0);
    }
    return data;
  }

  public void startAdvise(
      String item,
      int format,
      boolean sendDataNow,
      int timeout)
      throws DdeException, InterruptedException {
    if (pump == null)
      throw DdeException.newException( DdeUtil.DMLERR_DLL_NOT_INITIALIZED);
    DdeClientMessage msg = createMessage();
    msg.item = item;
    msg.format = format;
    msg.duration = timeout;
    msg.eventHandle = DdeUtil.CreateEvent();
    // sendDataNow travels in lParam as 1 or 0.
    if (!postMessage(
      DdeUtil.WM_USER_ADVSTART,
      msg.id,
      sendDataNow ? 1 : 0))
        throw DdeException.newException( -1);
    int handleResponse;
    if (timeout == DdeUtil.TIMEOUT_ASYNC)
      handleResponse = waitOnEvent(msg.eventHandle, defaultTimeout);
    else
      handleResponse = waitOnEvent(msg.eventHandle, (timeout*12)/10);
    DdeUtil.CloseHandle(msg.eventHandle);
    if (handleResponse != 0)
      throw DdeException.newException( -1);
    if (msg.intResult == 0)
      return;
    throw DdeException.newException( msg.intResult);
  }

  /**
   * Defaults sendDataNow to true.
   */
  public void startAdvise(
      String item,
      int format,
      int timeout)
      throws DdeException, InterruptedException {
    startAdvise(
      item,
      format,
      true,
      timeout);
  }

  public void stopAdvise(
      String item,
      int format,
      int timeout)
      throws DdeException, InterruptedException {
    if (pump == null)
      throw DdeException.newException( DdeUtil.DMLERR_DLL_NOT_INITIALIZED);
    DdeClientMessage msg = createMessage();
    msg.item = item;
    msg.format = format;
    msg.duration = timeout;
    msg.eventHandle = DdeUtil.CreateEvent();
    if (!postMessage(DdeUtil.WM_USER_ADVSTOP, msg.id, 0))
      throw DdeException.newException( -1);
    int handleResponse;
    if (timeout == DdeUtil.TIMEOUT_ASYNC)
      handleResponse = waitOnEvent(msg.eventHandle, defaultTimeout);
    else
      handleResponse = waitOnEvent(msg.eventHandle, (timeout*12)/10);
    DdeUtil.CloseHandle(msg.eventHandle);
    if (handleResponse != 0)
      throw DdeException.newException( -1);
    if (msg.intResult == 0)
      return;
    throw DdeException.newException( msg.intResult);
  }

  private boolean postMessage(
      int msg,
      int wParam,
      int lParam) {
    // Returns false when posting fails; every caller then throws error -1.
    return DdeUtil.PostThreadMessage(tid, msg, wParam, lParam);
  }

  private int waitOnEvent(
      int eventHandle,
      int timeout)
      throws com.pelririo.DdeException {
    // Calls a native wait through Coroutine with the event handle and timeout as its two
    // arguments. A failed invoke throws -1; otherwise the native answer is returned, and callers
    // treat any nonzero answer as failure.
    Coroutine c = new Coroutine(
       transform("") ,
       transform(""));
    c.addArg(eventHandle);
    c.addArg(timeout);
    int ret = c.invoke();
    if (ret != 0)
      throw DdeException.newException( -1);
    return c.answerAsInteger();
  }

/**
 * XORs each character with a repeating five-character key, cycling with i % 5; applying it twice
 * gives back the input.
 */
private static String transform(String source) {

	char[] c = source.toCharArray();
	
	for (int i = 0; i < c.length; i++) c[i] = (char)
		(c[i] ^ "r09Y\u0018".charAt(i % 5));
	return String.copyValueOf(c);
}
}
