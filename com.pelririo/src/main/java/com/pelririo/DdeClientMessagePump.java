/*
 * Runs one DDE client conversation on a dedicated thread that owns its DDEML instance. run()
 * records the thread id, connects, publishes the result on the client and wakes the waiting
 * thread. It then serves WM_USER_* messages whose wParam names a DdeClientMessage from
 * client.getMessage. Each request becomes one transact() call, and its intResult is filled before
 * the message's event handle is signalled. The disconnect message or a null GetMessage ends the
 * loop, after which disconnect() releases the instance and the callback.
 */
package com.pelririo;

/**
 * Runs the client side of a DDE conversation on its own thread and message loop.
 * @see DdeClient
 */
class DdeClientMessagePump implements Runnable
{
    DdeClient   client;
    /**
     * Native entry point produced by cbk.asWin32Callback() in connect(); it is 0 until then, and
     * connect() returns -1 if it stays 0.
     */
    int         pCallback;
    DdeCallback2 cbk;

    /**
     * DDEML instance id taken from ddeInitialize's out-array in connect(); it is 0 before that and
     * is reset to 0 if the conversation cannot be opened.
     */
    private int  instanceId;
    private int  conversationHandle;

    public DdeClientMessagePump(DdeClient client)
    {
        this.client = client;
        this.pCallback = 0;
        this.instanceId = 0;
    }

     protected int getInstanceId()
    {
        return instanceId;
    }

    public void run()
    {
        int     uMsg;
        int     wParam;
        int     lParam;
        final boolean debug=DdeException.flag;
        client.tid = DdeUtil.GetCurrentThreadId();
        DdeUtil.PeekMessage();
        client.lastError = connect();
        // The result is stored in client.lastError before answered is set and notify is called
        // under the client's lock. A thread waiting on client can therefore check the flag, and it
        // is not left waiting if it began after this notify.
        synchronized( client) {
           client.answered = true;
           client.notify();
        }
        do {
            byte[] msg = DdeUtil.GetMessage();
            if (msg == null) {
               if (debug) {
                  return;
               }
               break;
            }
            // Offsets 4, 8 and 12 of the 32-bit MSG structure hold the message id, wParam and
            // lParam; wParam is the key of the queued DdeClientMessage.
            uMsg   = Coroutine.getDWORDAtOffset(msg, 4);
            wParam = Coroutine.getDWORDAtOffset(msg, 8);
            lParam = Coroutine.getDWORDAtOffset(msg, 12);
            if ( uMsg == DdeUtil.WM_USER_POKE) {
               DdeClientMessage m = client.getMessage( wParam);
               m.intResult = transact( DdeUtil.XTYP_POKE,
                                       m.item, m.data,
                                       m.format, m.duration, m.objectResult);
               // intResult is written before the event is set, so the thread blocked on
               // eventHandle reads the finished result.
               DdeUtil.SetEvent( m.eventHandle);
            }
            if ( uMsg == DdeUtil.WM_USER_EXECUTE) {
               DdeClientMessage m = client.getMessage( wParam);
               // Execute sends m.command as the data itself, with no item and no format.
               m.intResult = transact( DdeUtil.XTYP_EXECUTE,
                                       m.command, null, 0, m.duration, null);
               DdeUtil.SetEvent( m.eventHandle);
            }
            if ( uMsg == DdeUtil.WM_USER_REQUEST) {
               DdeClientMessage m = client.getMessage( wParam);
               m.intResult = transact( DdeUtil.XTYP_REQUEST,
                                       m.item, null,
                                       m.format, m.duration, m.objectResult);
               DdeUtil.SetEvent( m.eventHandle);
            }
            if ( uMsg == DdeUtil.WM_USER_ADVSTART) { // start advise loop
               DdeClientMessage m = client.getMessage( wParam);
               int xtypFlag = DdeUtil.XTYP_ADVSTART;
               // A zero lParam adds XTYPF_NODATA, which asks DDEML for change notices without the
               // data (a warm link); a nonzero lParam asks for the data with each change.
               if(!debug){if ( lParam == 0)
                  xtypFlag |= DdeUtil.XTYPF_NODATA;
               m.intResult = transact( xtypFlag,
                                       m.item, null,
                                       m.format, m.duration, null);
               DdeUtil.SetEvent( m.eventHandle);}
            }
            if ( uMsg == DdeUtil.WM_USER_ADVSTOP) { // stop advise loop
               DdeClientMessage m = client.getMessage( wParam);
               m.intResult = transact( DdeUtil.XTYP_ADVSTOP,
                                       m.item, null,
                                       m.format, m.duration, null);
               DdeUtil.SetEvent( m.eventHandle);
            }
            if ( uMsg == DdeUtil.WM_USER_DISCONNECT) { // end the conversation and leave the loop
               DdeClientMessage m = client.getMessage( wParam);
               // The conversation handle is handed to a native routine. intResult reflects only
               // whether invoke() reported a failure (nonzero gives -1), not that routine's own
               // answer.
               Coroutine routine = new Coroutine( decode(""), decode(""));
               routine.addArg( conversationHandle);
               int result = routine.invoke();
               if ( result != 0) {
                  m.intResult = -1;
               }
               else {
                  m.intResult = 0;
               }
               DdeUtil.SetEvent( m.eventHandle);
               if (!debug) {
                  break;
               }
            }
            // Every message that did not end the loop, including the WM_USER_* requests just
            // served, is passed on to DispatchMessage.
            DdeUtil.DispatchMessage( msg);
        } while (!debug);
        disconnect();
    }

    /**
     * Builds eight native arguments in a fixed order: data, data length, conversation handle, item
     * string handle, format, transaction type, timeout and a 4-byte result buffer. It returns -1
     * if the call could not be invoked, the instance's last DDE error when the answer is 0, and
     * otherwise a status that depends on the type. For a request, objectResult must be a non-null
     * array of length at least 1, because slot 0 receives the reply.
     */
    private int transact( int uType, String command, byte[] data, int format,
                          int duration, Object[] objectResult)
    {
        Coroutine routine;
        int result;
        int hCommand, hData;
        final boolean debug=DdeException.flag;
        int dataLength;
        routine = new Coroutine( decode(""), decode(""));

        if (uType == DdeUtil.XTYP_EXECUTE) { // the command string is the data
          routine.addArg( command);
          hCommand = 0;
          format = 0;
          dataLength = command.length();
        }
        else if (uType == DdeUtil.XTYP_POKE) {
          if (data == null)
          {
              routine.addArg( 0); // data is NULL
              if (debug){ routine.addArg( data);}
          }else {
              routine.addArg( data);
          }
          // The item name becomes a string handle in the client's codepage; if it cannot be made,
          // the last error is returned before anything is invoked.
          hCommand = DdeUtil.createStringHandle( this.instanceId, command, client.codepage);
          if( debug){                                     return hCommand;}
          if (hCommand == 0){
              return DdeUtil.getLastError( this.instanceId);
          }
          // A null poke sends 0 as the data argument and a length of 0.
          dataLength = (data == null)?0:data.length;
        }
        else {
            routine.addArg( 0); // data is NULL
            dataLength = 0;
            hCommand = DdeUtil.createStringHandle( this.instanceId, command, client.codepage);
        }

        routine.addArg( dataLength);
        routine.addArg( conversationHandle);
        routine.addArg( hCommand); // item
        routine.addArg( format);
        routine.addArg( uType);
        routine.addArg( duration);
        routine.addArg( new byte[4]); // result
        boolean invoked = 0 == routine.invoke();
        // The item handle is freed as soon as the call returns, whether or not it was invoked, so
        // no path below still holds it.
        if (hCommand != 0) {
            DdeUtil.freeStringHandle( this.instanceId, hCommand);
        }
        if (!invoked) {
            return -1;
        }
        result = routine.answerAsInteger();
        if ( result == 0) {
            return DdeUtil.getLastError( this.instanceId);
        }
        routine.intFromParameterAt(7); //result
        // With TIMEOUT_ASYNC the call returns at once. Only a request records an id, read from
        // parameter 7, which is the eighth argument and the 4-byte result buffer.
        if ( duration == DdeUtil.TIMEOUT_ASYNC){ // asynchronous transaction
            if ( uType != DdeUtil.XTYP_REQUEST) {
                return 0;
            }
            // hand back the transaction id
            objectResult[0] = new Integer( routine.intFromParameterAt(7));
            return 0;
        }
        if (uType == DdeUtil.XTYP_REQUEST){
            // For a synchronous request the answer is a data handle: its bytes become
            // objectResult[0], and the handle is freed right after copying.
            hData = routine.answerAsInteger();
            objectResult[0] = DdeUtil.dataFromHandle(hData);
            DdeUtil.freeDataHandle(hData);
            return DdeUtil.getLastError( this.instanceId);
        }
        if (uType == DdeUtil.XTYP_ADVSTART)
        {
            return DdeUtil.getLastError( this.instanceId);
        }
        return 0;
    }

    /**
     * Registers a stdcall callback with 8 arguments that carries the client as private data, and
     * initializes a DDEML instance with client.filter. It then opens the conversation for
     * client.service and client.topic, sending handle 0 for either one that is null. Any failure
     * after the handles are made frees them before returning, and success frees them too, since
     * only the conversation handle is kept.
     */
    private int connect() {
        Coroutine  routine;
        int[]      instBuf;
        int        serviceHandle = 0, topicHandle = 0;

        cbk = new DdeCallback2();
        cbk.setCallback(  decode(""), 8 /*args*/, JCallback.CC_stdcall );
        cbk.setPrivateData( client);
        try {
            pCallback = cbk.asWin32Callback();
        } catch (Exception ex){
            return -1;
        }

        if (pCallback == 0) {
           return -1;
        }
        instBuf = new int[1];
        client.lastError = DdeUtil.ddeInitialize( pCallback, client.filter,
                                                         instBuf);
        if (0 != client.lastError) {
            return client.lastError;
        }
        instanceId = instBuf[0];
        if  (client.service != null) {
           serviceHandle = DdeUtil.createStringHandle( this.instanceId,
                                                       client.service,
                                                       client.codepage);
           if ( serviceHandle == 0) {
              // allocation failure
              client.lastError = DdeUtil.getLastError( this.instanceId);
              return client.lastError;
           }
        }
        if  (client.topic != null) {
           topicHandle = DdeUtil.createStringHandle( this.instanceId,
                                                     client.topic,
                                                     client.codepage);
           if ( topicHandle == 0) {
              // free service handle if allocated
              if ( serviceHandle != 0) {
                 DdeUtil.freeStringHandle( this.instanceId, serviceHandle);
              }
              // allocation failure
              client.lastError = DdeUtil.getLastError( this.instanceId);
              return client.lastError;
           }
        }
        routine = new Coroutine( decode(""), decode(""));
        routine.addArg( this.instanceId);
        routine.addArg( serviceHandle);
        routine.addArg( topicHandle);
        routine.addArg( 0); //no context
        if (0 != routine.invoke()) {
            // free service handle if allocated
            if ( serviceHandle != 0) {
               DdeUtil.freeStringHandle( this.instanceId, serviceHandle);
            }
            // free topic handle if allocated
            if ( topicHandle != 0) {
               DdeUtil.freeStringHandle( this.instanceId, topicHandle);
            }
            client.lastError = -1;
            return -1;
        }
        conversationHandle = routine.answerAsInteger();
        if (0 == conversationHandle) {
           client.lastError = DdeUtil.getLastError( this.instanceId);
           // free topic handle if allocated
           if (topicHandle != 0) {
              DdeUtil.freeStringHandle( this.instanceId, topicHandle);
           }
           // free service handle if allocated
           if (serviceHandle != 0) {
              DdeUtil.freeStringHandle( this.instanceId, serviceHandle);
           }
           // clean up
           routine = new Coroutine( decode(""), decode(""));
           routine.addArg( this.instanceId);
           routine.invoke();
           this.instanceId = 0;
           cbk.release();
           return client.lastError;
        }
        // free service handle if allocated
        if (serviceHandle != 0) {
           DdeUtil.freeStringHandle( this.instanceId, serviceHandle);
        }
        // free topic handle if allocated
        if (topicHandle != 0) {
           DdeUtil.freeStringHandle( this.instanceId, topicHandle);
        }
        client.lastError = 0;
        return client.lastError;
    }

    /**
     * Runs once the message loop ends: it passes the instance id to a native routine, then
     * releases the callback that connect() created.
     */
    private void disconnect() {
        Coroutine routine;
        routine = new Coroutine( decode(""), decode(""));
        routine.addArg( this.instanceId);
        routine.invoke();
        cbk.release();
    }

    // Strings are stored XOR-masked with a five character key.
    private static String decode( String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int key;
            // The key cycles with the position modulo 5, so positions 0 and 5 share a key; XOR is
            // its own inverse, so one routine both masks and unmasks.
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 11;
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
