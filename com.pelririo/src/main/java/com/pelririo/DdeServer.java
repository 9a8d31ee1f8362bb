package com.pelririo;

import java.util.TooManyListenersException;

/**  
 * The DdeServer class provides a DDE server.
 * 
 * @see DdeServerConnectionEvent 
 * @see DdeServerConnectionEventListener 
 * @see DdeServerConnectionEventAdaptor
 * 
 * @see DdeServerTransactionEvent 
 * @see DdeServerTransactionEventListener 
 * @see DdeServerTransactionEventAdaptor
 */
public class DdeServer {

	private DdeServerConnectionEventListener connectionListener = null;
	private DdeServerTransactionEventListener transactionListener = null;

	protected String[] service;
	protected int lastError;

	protected int tid;
	private int codePage = DdeUtil.CP_WINANSI;
	private DdeMessagePump pump;
	private Thread pumpThread;
	protected int filter;

	public DdeServer() {
		service = null;
	}

	/**
	 * Bind to a single service name that is passed as the parameter.
	 * 
	 * @param s The service name as a String
	 */
	public void setService(String s) {
		service = new String[1];
		service[0] = s;
	}

	/**
	 * Bind to any number of service names that are given in an array.
	 * 
	 * @param s The service names as a String[] 
	 */
	public void setService(String s[]) {
		service = s;
	}

	/**
	 * @return The service names as an array of Strings;
	 * null is returned if service name is not set
	 */
	public String[] getService() {
		return service;
	}

	/**
	 * Adds the specified DdeServerConnectionEvent listener
	 * to receive ddeServerConnectionEvents from this
	 * DdeServer.
	 *
	 * @param listenerToAdd the DdeServerConnectionEventListener to be added
	 * 
	 * @exception TooManyListenersException 
	 * to prevent more than one listener 
	 * from being added
	 */
	public void addDdeServerConnectionEventListener(
		DdeServerConnectionEventListener listenerToAdd)
		throws TooManyListenersException {
		if (connectionListener != null) {
			throw new TooManyListenersException();
		}
		connectionListener = listenerToAdd;
	}

	/**
	 * Removes the specified DdeServerConnectionEvent 
	 * listener so that it no longer 
	 * receives DdeServerConnectionEvents from this DdeServer 
	 * (added with addDdeServerConnectionEventListener).
	 * If listenerToRemove is not the current listener
	 * for this DdeServer, or if it is null,
	 * this method does not throw an exception and 
	 * no action is performed.
	 * 
	 * @param listenerToRemove the specified DdeServerConnectionEventListener
	 * to be removed
	 */
	public void removeDdeServerConnectionEventListener(
		DdeServerConnectionEventListener listenerToRemove) {

		if (connectionListener != listenerToRemove)
			return;
		connectionListener = null;
	}

	/**
	 * Adds the specified DdeServerTransactionEvent listener
	 * to receive ddeServerTransactionEvents from this
	 * DdeServer.
	 *
	 * @param listenerToAdd the DdeServerTransactionEventListener to be added
	 * 
	 * @exception TooManyListenersException 
	 * to prevent more than one listener 
	 * from being added
	 */
	public void addDdeServerTransactionEventListener(
		DdeServerTransactionEventListener listenerToAdd)
		throws TooManyListenersException {
		if (transactionListener != null) {
			throw new TooManyListenersException();
		}
		transactionListener = listenerToAdd;
	}

	/**
	 * Removes the specified DdeServerTransactionEvent 
	 * listener so that it no longer 
	 * receives DdeServerTransactionEvents from this DdeServer 
	 * (added with addDdeServerTransactionEventListener).
	 * If listenerToRemove is not the current listener
	 * for this DdeServer, or if it is null,
	 * this method does not throw an exception 
	 * and no action is performed.
	 * 
	 * @param listenerToRemove the specified 
	 * DdeServerTransactionEventListener
	 * to be removed
	 */
	public void removeDdeServerTransactionEventListener(
		DdeServerTransactionEventListener listenerToRemove) {
		if (transactionListener != listenerToRemove)
			return;
		transactionListener = null;
	}

	/** 
	 * @return The DdeServerConnectionEventListener,
	 * registered as a listener for this server;
	 * null is returned if no listeners
	 */
	public DdeServerConnectionEventListener getConnectionListener() {
		return connectionListener;
	}

	/** 
	 * @return The DdeServerTransactionEventListener,
	 * registered as a listener for this server;
	 * null is returned if no listeners
	 */
	public DdeServerTransactionEventListener getTransactionListener() {
		return transactionListener;
	}

	private int currentInstanceId() {
		return pump == null ? 0 : pump.getInstanceId();
	}

	private synchronized void startServer(int flag) throws DdeException {
		if (service == null)
			throw new DdeException(decode(""));
		if (connectionListener == null)
			throw new DdeException(decode(""));
		if (transactionListener == null)
			throw new DdeException(decode(""));
		tid = 0;
		filter = flag;
		pump = new DdeMessagePump(this);
		pumpThread = new Thread(pump);
		pumpThread.start();
		try {
			this.wait();
		} catch (Exception ex) {
		}
		if (lastError != 0)
			throw DdeException.newException(lastError);
	}

	/**
	 * Start service.
	 * Creates the DdeMessagePump thread for the registered
	 * services and waits for it.
	 * 
	 * @exception DdeException if the service name or a listener
	 * is not set, or if the message pump reported an error
	 * @see #setService(String)
	 */
	public void start() throws DdeException {
		startServer(0);
	}

	/**
	 * Stop service. Posts a quit message to the DDE message
	 * pump thread and waits for its termination.
	 * 
	 * @param time The time to wait in milliseconds for the 
	 * termination of the DDE message pump thread; parameter value for   
	 * Thread.join(long millis) method;
	 * @see #setService(String)
	 */
	public void stop(int time) {
		postThreadMessage(DdeUtil.WM_QUIT, 0, 0);
		try {
			pumpThread.join(time);
		} catch (Exception e) {
		}
	}

	/**
	 * Stop service and wait until the DDE message pump
	 * thread terminates.
	 * 
	 * @see #stop(int)
	 */
	public void stop() {
		stop(0);
	}

	/**
	 * Posts an advise for the given item and topic to the
	 * DDE message pump thread.
	 * 
	 * @param item The subset of advised items that are to be updated.
	 * @param topic The application topic .
	 */
	public void postAdvise(String item, String topic) {
		// copy both strings into natively allocated buffers for the pump thread
		Coroutine coroutine = new Coroutine(decode(""), decode(""));
		coroutine.addArg(item.length() + 1);
		coroutine.invoke();
		int ptr1 = coroutine.answerAsInteger();
		coroutine.copyMemory(ptr1, new ExternalObject(item).getValue(), item.length() + 1);

		coroutine = new Coroutine(decode(""), decode(""));
		coroutine.addArg(topic.length() + 1);
		coroutine.invoke();
		int ptr2 = coroutine.answerAsInteger();
		coroutine.copyMemory(ptr2, new ExternalObject(topic).getValue(), topic.length() + 1);

		postThreadMessage(DdeUtil.WM_USER_POSTADVISE, ptr2, ptr1); // the pump reads the topic first, then the item
	}

	/**
	 * Get the last DDE error (DMLERR_xxx) for the DDE
	 * instance of this server.
	 * 
	 * @return The last error
	 */
	public int getLastError() {
		return DdeUtil.getLastError(currentInstanceId());
	}

	/**
	 * Get the clipboard format that is associated with the specified
	 * clipboard format name.
	 * 
	 * @param formatName The name of the clipboard format to be registered
	 * @return The clipboard format id
	 */
	public static int ddeRegisterClipboardFormat(String formatName) {
		return DdeUtil.ddeRegisterClipboardFormat(formatName);
	}

	/**
	 * Creates a handle identifying the specified string.
	 * 
	 * @param string Specifies an existing string.
	 *
	 *	@return A handle to the string if successful. Otherwise, returns zero.
	 */
	protected int createStringHandle(String string) {
		return DdeUtil.createStringHandle(
			currentInstanceId(), string, codePage);
	}

	/**
	 * Frees a string handle in the calling application.
	 * 
	 * @param stringHandle Handle to a string that is to be freed.
	 * 
	 *  @return Nonzero indicates a successful function call. A return value
	 * of zero indicates a failure.
	 */
	protected int freeStringHandle(int stringHandle) {
		return DdeUtil.freeStringHandle(
			currentInstanceId(), stringHandle);
	}

	/**
	 * Returns the string identified by the specified string handle.
	 * 
	 * @param stringHandle The string handle.
	 * 
	 * @return The translated string.
	 */
	protected String stringFromHandle(int stringHandle) {
		return DdeUtil.stringFromHandle(
			currentInstanceId(), stringHandle, codePage);
	}

	/**
	 * Creates a DDE data handle from the specified bytes.
	 * 
	 * @param source The bytes to be copied to the data object.
	 * @param length The number of bytes to copy from the source value.
	 * @param offset The offset in bytes from the start of the DDE 
	 * data handle to where the value is to be copied.
	 * 
	 * @return The DDE data handle of the data object.
	 */
	protected int createDataHandle(byte[] source, int length, int offset) {
		return DdeUtil.createDataHandle(
				currentInstanceId(),
				source,
				length,
				offset);
	}

	/**
	 * Access the data contained in a DDE data handle. 
	 * 
	 * @param dataHandle The DDE data handle that identifies 
	 * the data object.
	 * 
	 * @return The bytes containing the data.
	 */
	protected byte[] dataFromHandle(int dataHandle) {
		return DdeUtil.dataFromHandle(dataHandle);
	}

	private boolean postThreadMessage(int msg, int wParam, int lParam) {
		return DdeUtil.PostThreadMessage(tid, msg, wParam, lParam);
	}

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 11;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 80;
				break;
			case 3:
				key = 93;
				break;
			default:
				key = 20;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
