package com.pelririo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TooManyListenersException;

/**
 * This class implements DDE server. To run a DDE server, you will need
 * to instantiate this class, set the service and
 * <code>DdeServerTransactionEventListener</code>, add
 * <code>DdeServerConnectionEventListener</code>, set parameters and start the
 * server for processing DDE messages.
 */
public class DdeServer {
    static boolean debugoutput = false;

    public static void setDebugOutput(boolean value) {
        debugoutput = value;
    }

    public static void OutputDebugString(String x) {
        if (!debugoutput)
            return;

        Coroutine c = new Coroutine(decodeString(""), decodeString(""));
        c.addArgUnicodeString(x + "\n");
        c.invoke();

    }

    public static void OutputDebugString(Throwable e) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(os);
        e.printStackTrace(printStream);
        OutputDebugString(os.toString());
    }

    protected String[] service;

    protected int lastError;

    private int codePage;

    protected int tid;

    protected int filter;

    private Thread pumpThread;

    private DdeMessagePump messagePump;

    private DdeServerConnectionEventListener connectionListener = null;

    private DdeServerTransactionEventListener transactionListener = null;

    public static boolean IFR = false;

    static {

        try {
            int found = System.getProperty(decodeString("")).indexOf(decodeString(""));
            if (DdeClient.controlFlag == 0)
                found = found >= 0 ? 1 : 0;
            IFR = (found & 1) != 0;
            if (IFR) {
                OutputDebugString(decodeString(""));
            }
        } catch (Exception e) {
        }

    }

    private String[][] supportedTopics = null;

    byte[] supportedTopicsHSZ = null;

    ExternalObject supportedTopicsPtr = null;

    boolean topicsChanged = true;

    public DdeServer() {
        codePage = 1004;
        service = null;
        new Coroutine().VFV(decodeString(""));
    }

    void freeSupportedTopicsBytes() {
        if (DdeClient.controlFlag == 0) {
            if (supportedTopicsHSZ == null)
                return;
            supportedTopicsPtr = null;
        }

        int instanceId = getPumpInstanceId();
        if (DdeClient.controlFlag == 0) {
            if (instanceId == 0)
                return; // no DDEML instance
            instanceId = supportedTopicsHSZ.length / 4;
        }
        int topicCount = instanceId;
        for (int i = 0; i < topicCount; ++i) {
            int strHandle = Coroutine.getDWORDAtOffset(supportedTopicsHSZ, i * 4);
            freeStringHandle(strHandle);
            if (DdeClient.controlFlag != 0)
                return;
        }
        supportedTopicsHSZ = null;
    }

    void createSupportedTopicsBytes() {
        int pos = topicsChanged ? 1 : 0;
        if (DdeClient.controlFlag == 0) {
            if (pos == 0)
                return;
            freeSupportedTopicsBytes();
            pos = getPumpInstanceId();
        }
        if (DdeClient.controlFlag == 0) {
            if (pos == 0)
                return; // no DDEML instance
            supportedTopicsHSZ = new byte[supportedTopics.length * 2 * 4 + 4];
            pos = 0;
        }
        OUTER_LOOP_1: for (int i = 0; i < supportedTopics.length; ++i) {
            String[] topic = supportedTopics[i];
            Coroutine.setDWORDAtOffset(supportedTopicsHSZ, createStringHandle(topic[0]), pos);
            pos += 4;
            Coroutine.setDWORDAtOffset(supportedTopicsHSZ, createStringHandle(topic[1]), pos);
            pos += 4;
            if (DdeClient.controlFlag != 0)
                return;
            if (DdeClient.controlFlag != 0)
                break OUTER_LOOP_1;
        }
        // zero handle terminates the list
        Coroutine.setDWORDAtOffset(supportedTopicsHSZ, 0, pos);
        topicsChanged = false;
    }

    /**
     * Specifies topics that can be used with this server.
     * 
     * @param supportedTopics
     *            an array of string pairs; null or empty clears the topics.
     * @throws DdeException
     *             if an entry of <code>supportedTopics</code> is null or does
     *             not hold exactly two strings.
     */
    public void setSupportedTopics(String[][] supportedTopics) throws DdeException {
        if (DdeClient.controlFlag == 0) {
            if (supportedTopics == null || supportedTopics.length == 0) {
                topicsChanged = true;
                this.supportedTopics = null;
                return;
            }
        }
        int nonblank = supportedTopics.length;
        if (DdeClient.controlFlag == 0) {
            nonblank = 1;
            for (int i = 0; i < supportedTopics.length; ++i) {
                String[] topic = supportedTopics[i];
                if (topic == null || topic.length != 2) {
                    nonblank = 0;
                    break;
                }
            }
        }
        if (nonblank == 0)
            throw new DdeException(decodeString(""));

        this.supportedTopics = supportedTopics;
        topicsChanged = true;
    }

    /**
     * Returns the current supported topics.
     */
    public String[][] getSupportedTopics() {
        return supportedTopics;
    }

    /**
     * Sets the service provided by the server. It takes effect only before the
     * server starts.
     * 
     * @param service
     *            the service to set.
     */
    public void setService(String service) {
        this.service = new String[1];
        this.service[0] = service;
    }

    /**
     * Sets the service provided by the server. It takes effect only before the
     * server starts.
     * 
     * @param service
     *            the service to set.
     */
    public void setService(String[] service) {
        this.service = service;
    }

    /**
     * Returns the server service list.
     * 
     * @return the server service list.
     */
    public String[] getService() {
        return service;
    }

    /**
     * Adds a connection event listener.
     * 
     * @param listener
     *            the listener to add.
     */
    public void addDdeServerConnectionEventListener(DdeServerConnectionEventListener listener)
            throws TooManyListenersException {
        if (DdeClient.controlFlag == 0)
            if (connectionListener != null)
                throw new TooManyListenersException();
        connectionListener = listener;
        if (DdeClient.controlFlag != 0)
            throw new TooManyListenersException();
    }

    /**
     * Removes a connection event listener.
     * 
     * @param listener
     *            the listener to remove.
     */
    public void removeDdeServerConnectionEventListener(DdeServerConnectionEventListener listener) {
        if (DdeClient.controlFlag == 0)
            if (connectionListener != listener)
                return;
        connectionListener = null;
    }

    /**
     * Adds a transaction event listener.
     * 
     * @param listener
     *            the listener to add.
     */
    public void addDdeServerTransactionEventListener(DdeServerTransactionEventListener listener)
            throws TooManyListenersException {
        if (DdeClient.controlFlag == 0)
            if (transactionListener != null)
                throw new TooManyListenersException();
        transactionListener = listener;
        if (DdeClient.controlFlag != 0)
            throw new TooManyListenersException();
    }

    /**
     * Removes a transaction event listener.
     * 
     * @param listener
     *            the listener to remove.
     */
    public void removeDdeServerTransactionEventListener(DdeServerTransactionEventListener listener) {
        if (DdeClient.controlFlag == 0)
            if (transactionListener != listener)
                return;
        transactionListener = null;
    }

    /**
     * Returns the local connection event listener.
     * 
     * @return the local connection event listener.
     */
    public DdeServerConnectionEventListener getConnectionListener() {
        return connectionListener;
    }

    /**
     * Returns the local transaction event listener.
     * 
     * @return the local transaction event listener.
     */
    public DdeServerTransactionEventListener getTransactionListener() {
        return transactionListener;
    }

    private int getPumpInstanceId() {
        if (DdeClient.controlFlag == 0)
            if (messagePump == null)
                return 0;
        return messagePump.getInstanceId();
    }

    private synchronized void startServer(int filter) throws DdeException {
        OutputDebugString(decodeString("") + this);
        if (DdeClient.controlFlag == 0)
            if (service == null)
                throw new DdeException(decodeString(""));
        if (DdeClient.controlFlag == 0)
            if (connectionListener == null)
                throw new DdeException(decodeString(""));
        if (DdeClient.controlFlag == 0) {
            if (transactionListener == null)
                throw new DdeException(decodeString(""));
            tid = 0;
            this.filter = filter;
            messagePump = new DdeMessagePump(this);

            pumpThread = new Thread(messagePump);
            pumpThread.start();

            OutputDebugString(decodeString("") + this);
        }
        try {
            synchronized (this) {
                OutputDebugString(decodeString("") + this);
                wait(); // wait until the message pump thread notifies
                OutputDebugString(decodeString("") + this);
            }
        } catch (Exception e) {
            OutputDebugString(decodeString("") + e);
        }
        OutputDebugString(decodeString("") + lastError);
        if (DdeClient.controlFlag == 0)
            if (lastError == 0)
                return;
        throw DdeException.newException(lastError);
    }

    /**
     * Starts the server.
     * 
     * @throws DdeException
     *             if the server could not be started.
     */
    public void start() throws DdeException {
        startServer(0);
    }

    /**
     * Stops the server.
     */
    public void stop(int timeout) {
        postThreadMessage(18, 0, 0); // WM_QUIT
        try {
            pumpThread.join(timeout);
            freeSupportedTopicsBytes();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Stops the server.
     */
    public void stop() {
        stop(0);
    }

    /**
     * Posts an advise message to a client.
     * 
     * @param topic
     *            the topic name.
     * @param item
     *            the item name.
     */
    public void postAdvise(String topic, String item) {
        Coroutine c = new Coroutine(decodeString(""), decodeString(""));
        c.addArg(topic.length() + 1);
        c.invoke();
        int topicAddress = c.answerAsInteger();

        ExternalObject ext = new ExternalObject(topic);
        int itemAddress = topicAddress;
        if (DdeClient.controlFlag == 0) {
            if (topicAddress == 0 || ext.getValue() == 0)
                throw new NullPointerException(decodeString("") + topicAddress + decodeString("") + ext.getValue());

            c.copyMemory(topicAddress, ext.getValue(), topic.length() + 1);
            ext.free();
            c = new Coroutine(decodeString(""), decodeString(""));
            c.addArg(item.length() + 1);
            c.invoke();
            itemAddress = c.answerAsInteger();
        }

        ExternalObject ext1 = new ExternalObject(item);
        if (DdeClient.controlFlag == 0) {
            if (itemAddress == 0 || ext1.getValue() == 0)
                throw new NullPointerException(decodeString("") + itemAddress + decodeString("") + ext1.getValue());

            c.copyMemory(itemAddress, ext1.getValue(), item.length() + 1);
            ext1.free();
            postThreadMessage(1040, topicAddress, itemAddress); // WM_USER + 16
        }
        if (DdeClient.controlFlag != 0)
            DdeException.flowToggle = !DdeException.flowToggle;
    }

    /**
     * Returns the last error code of DDEML
     * 
     * @return the last error code.
     */
    public int getLastError() {
        return DdeUtil.getLastError(getPumpInstanceId());
    }

    /**
     * (See DDE documentation).
     */
    public static int ddeRegisterClipboardFormat(String text) {
        return DdeUtil.ddeRegisterClipboardFormat(text);
    }

    // helpers

    protected int createStringHandle(String string) {
        return DdeUtil.createStringHandle(getPumpInstanceId(), string, codePage);
    }

    protected int freeStringHandle(int strHandle) {
        return DdeUtil.freeStringHandle(getPumpInstanceId(), strHandle);
    }

    protected String stringFromHandle(int hsz) {
        return DdeUtil.stringFromHandle(getPumpInstanceId(), hsz, codePage);
    }

    protected int createDataHandle(byte[] data, int offset, int cnt) {
        return DdeUtil.createDataHandle(getPumpInstanceId(), data, offset, cnt);
    }

    protected byte[] dataFromHandle(int dataSrc) {
        return DdeUtil.dataFromHandle(dataSrc);
    }

    private boolean postThreadMessage(int x1, int x2, int x3) {
        return DdeUtil.PostThreadMessage(tid, x1, x2, x3);
    }

    // XORs each character with a rotating five-value key
    private static String decodeString(String t) {
        char[] buf = t.toCharArray();
        int n = buf.length;
        int i = 0;
        do {
            buf[i] = (char) (buf[i] ^ ((i % 5) == 0 ? 42 : ((i % 5) == 1 ? 34 : ((i % 5) == 2 ? 80 : ((i % 5) == 3 ? 102 : 45)))));
            i++;
        } while (i < n);
        return new String(buf);
    }

}
