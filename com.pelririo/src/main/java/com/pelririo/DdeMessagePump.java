/*
 * Runs a DDE server on a dedicated thread that owns its DDEML instance. run() records the thread
 * id, connects and wakes the thread waiting on server, and it returns at once if connecting
 * failed. connect() initializes the instance and registers the names in server.service one by one.
 * The loop then turns each WM_USER_POSTADVISE message into an onLink() call until GetMessage
 * returns null. After that, disconnect() unregisters, frees the instance and releases the
 * callback.
 */
package com.pelririo;

/**
 * Runs the DDE server on its own thread and message loop.
 * @see DdeServer 
 */
class DdeMessagePump implements Runnable
{
    DdeServer server;
    int pCallback;
    JDDECallback cbk;
    private int instanceId;

    /**
     * Bit flags for the name-service argument; only DNS_REGISTER and DNS_UNREGISTER are used here.
     */
    public final static int DNS_REGISTER     = 1;
    public final static int DNS_UNREGISTER   = 2;
    public final static int DNS_FILTERON     = 4;
    public final static int DNS_FILTEROFF    = 8;


    public DdeMessagePump(DdeServer server)
    {
        this.server = server;
        this.pCallback = 0;
        this.instanceId = 0;
    }
    public int getInstanceId(){
        return this.instanceId;
    }

    public void run()
    {
        int uMsg;              // message
        int wParam;            // first message parameter
        int lParam;            // second message parameter
        String topic;
        String item;
        final boolean debug=DdeException.flag;
        server.tid = DdeUtil.GetCurrentThreadId();
        DdeUtil.PeekMessage();
        server.lastError = connect();
        synchronized( server) {
           // lastError is written before notify, so a thread woken on server reads the connect
           // result.
           server.notify();
        }
        if ( server.lastError != 0) {
           return;
        }
        do {
            byte[] msg = DdeUtil.GetMessage();
            if (msg == null && !debug) {
               break;
            }
            uMsg   = Coroutine.getDWORDAtOffset(msg, 4);
            wParam = Coroutine.getDWORDAtOffset(msg, 8);
            lParam = Coroutine.getDWORDAtOffset(msg, 12);
            if (!debug){if (uMsg == DdeUtil.WM_USER_POSTADVISE){ // both parameters point to strings
                    // The topic and item text are copied out of the native pointers before those
                    // pointers are freed. A failure while freeing is ignored, so the link is still
                    // reported.
                    topic = Coroutine.StringFromPtr( wParam);
                    item = Coroutine.StringFromPtr( lParam);
                    try{
                       freeHandle( wParam);
                       freeHandle( lParam);
                    }catch(Exception e){}
                    onLink( topic, item);
               }
               DdeUtil.DispatchMessage(msg);
            }
        } while (!debug);
        disconnect();
    }
    private void freeHandle( int handle) {
        Coroutine routine = new Coroutine( decode(""), decode(""));
        routine.addArg( handle);
        routine.invoke();
    }

/**
 * Builds the stdcall callback with the server as private data and initializes the instance with
 * server.filter. It then registers each service name in turn: make a string handle, register it,
 * free it. With two names, i runs 0 and 1, and at 2 the method returns 0; an empty array returns 0
 * right after initializing.
 */
private int connect() {
    Coroutine  routine;
    int[]      instBuf;
    int        error;
    cbk =  new JDDECallback();
    cbk.setCallback(  decode(""), 8, JCallback.CC_stdcall);
    cbk.setPrivateData( server);
    try {
             this.pCallback = cbk.asWin32Callback();
    }catch (Exception ex){
             return -1;
    }
    if (pCallback == 0) {
        return -1;
    }
    instBuf = new int[1];
    error = DdeUtil.ddeInitialize( pCallback, server.filter, instBuf);
    if ( 0 != error) {
        server.lastError = error;
        return error;
    }
    this.instanceId = instBuf[0];
    int i = 0;
      int serviceHandle;
        for (;;) {
    if ( i >= server.service.length) {
       return 0;
       }
        serviceHandle = server.createStringHandle( server.service[i]);
        if (serviceHandle == 0) {
           return DdeUtil.getLastError( this.instanceId);
        }
        routine = new Coroutine( decode(""), decode(""));
        routine.addArg( this.instanceId);
        routine.addArg( serviceHandle);
        routine.addArg( 0);
        routine.addArg( DNS_REGISTER);
        // -1 means the native routine could not be invoked, as opposed to a 0 answer, which
        // reports the DDE last error after freeing the handle and resetting instanceId to 0.
        if ( 0 != routine.invoke()) {
            return -1;
        }
        int result = routine.answerAsInteger();
        if ( result == 0) {
      error = DdeUtil.getLastError( this.instanceId);
      server.freeStringHandle( serviceHandle);
      routine = new Coroutine( decode(""), decode(""));
      routine.addArg( this.instanceId);
      routine.invoke();
      this.instanceId = 0;
                return error;
        }
        server.freeStringHandle( serviceHandle);
        i++;
           }}
    /**
     * Uses the registration argument layout with 0 for the service handle and DNS_UNREGISTER. It
     * then passes the instance id to a second native routine, releases the callback and returns 0.
     */
    private int disconnect() {
        Coroutine routine;
        routine = new Coroutine( decode(""), decode(""));
           routine.addArg( this.instanceId);
        routine.addArg( 0);
        routine.addArg( 0);
        routine.addArg( DNS_UNREGISTER);
        routine.invoke();

    routine = new Coroutine( decode(""), decode(""));
    routine.addArg( this.instanceId);
    routine.invoke();

    cbk.release();

    return 0;
   }

    /**
     * Turns the topic and item text into string handles and passes them with the instance to a
     * native routine, freeing both handles whether or not it was invoked. It returns the last
     * error if a handle could not be made, -1 if invoking failed, the last error on a false
     * answer, and 0 on success.
     */
    private int onLink( String topic, String item) {

        int topicHandle;
        int itemHandle;
        Coroutine callback;
        final boolean debug=DdeException.flag;
        topicHandle = server.createStringHandle( topic);
           if(debug)              return topicHandle;
        if (topicHandle <= 0) {
            return DdeUtil.getLastError( this.instanceId);           
        }
        itemHandle = server.createStringHandle( item);
    if ( itemHandle <= 0) {
            return DdeUtil.getLastError( this.instanceId);           
        }
        callback = new Coroutine( decode(""), decode(""));
        callback.addArg( this.instanceId);
        callback.addArg( topicHandle);
        callback.addArg( itemHandle);
                if ( 0 != callback.invoke()) {
            server.freeStringHandle( topicHandle);
            server.freeStringHandle( itemHandle);
            return -1;
        }
            server.freeStringHandle( topicHandle);
            server.freeStringHandle( itemHandle);
                int result = callback.answerAsBoolean()? 1: 0;
                if ( result == 0) {
                        return DdeUtil.getLastError( this.instanceId);
                }
        return 0;
    }

    // Strings are stored XOR-masked with a five character key.
    private static String decode( String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int key;
            // The key cycles with the position modulo 5; XOR is its own inverse, so this routine
            // both masks and unmasks.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}

// Local Variables:
// mode: java
// c-basic-offset: 4
// End:
