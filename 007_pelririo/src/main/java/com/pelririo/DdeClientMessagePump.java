/*
 * Runs the client side of a DDE conversation on its own thread, and turns requests queued to that
 * thread into native DDE transactions. run() first sets up the DDE instance and the connection
 * through initializeConversation(), stores the result in client.lastError and wakes any thread
 * waiting on the client's monitor. It then reads queued messages until a disconnect arrives or the
 * queue returns null. Each handled message looks up a client message by its wParam, writes
 * intResult and objectResult into it, and sets its event so the waiting requester can continue.
 * instanceId, convHandle and the callback object are shared by all steps, and
 * releaseConversation() tears them down once the loop ends.
 */
package com.pelririo;

/**
 * Used as the body of a thread. Every native call on the conversation happens on that thread, so
 * other threads reach the conversation only through queued messages.
 */
class DdeClientMessagePump implements Runnable
     {
          /**
           * Message ids that the switch in run() handles. For each one, wParam selects the
           * DdeClientMessage that holds the request's parameters and receives its results.
           */
          private static final int WM_DISCONNECT              = 1041;
          private static final int WM_DDE_POKE                = 1042;
          private static final int WM_DDE_EXECUTE             = 1043;
          private static final int WM_DDE_REQUEST             = 1044;
          private static final int WM_DDE_ADVISE              = 1045;
          private static final int WM_DDE_UNADVISE            = 1046;
          private static final int WM_CONVERSATION_COMMAND    = 1056;
          private static final int WM_LIST_CONVERSATIONS      = 1057;
          private static final int WM_DISCONNECT_CONVERSATION = 1058;
          private static final int WM_CONVERSATION_INFO       = 1059;

          /**
           * Transaction-type values passed to transact() as xOpt. XTYPF_NODATA is only OR-ed into
           * XTYP_ADVSTART, when an advise request arrives with lParam 0.
           */
          private static final int XTYPF_NODATA   = 4;
          private static final int XTYP_ADVSTART  = 4144;
          private static final int XTYP_REQUEST   = 8368;
          private static final int XTYP_EXECUTE   = 16464;
          private static final int XTYP_POKE      = 16528;
          private static final int XTYP_ADVSTOP   = 32832;

          /**
           * Shared with the requesting threads: the pump writes tid and lastError into it, reads
           * service, topic, filter and codepage from it, and uses its monitor for the start-up
           * handshake.
           */
          DdeClient client;
          /**
           * Native entry point produced from cbk. It is 0 until initializeConversation() converts
           * the callback, and it is passed to ddeInitialize.
           */
          int       pCallback;
          /**
           * Callback object registered with the DDE instance. It carries the client as private
           * data and is released when the conversation ends or fails to start.
           */
          DdeCallback2 cbk;
          /**
           * The single conversation when client.hasList() is false, or the conversation list when
           * it is true; disconnect, list walking and findNextConversation() all branch on the same
           * hasList() test.
           */
          private int convHandle;
          /**
           * DDE instance id filled in by ddeInitialize. It stays 0 until initialization succeeds
           * and is set back to 0 when the connect step fails.
           */
          private int instanceId;
          
          /**
           * Only stores the client; no native work happens until run() executes on the pump
           * thread.
           */
          public DdeClientMessagePump(DdeClient client)
               {
                    this.client   = client;                
                    this.pCallback = 0;
                    this.instanceId = 0;
               }
               
          /**
           * Returns 0 before run() has initialized the instance, and also after a failed connect
           * has reset it.
           */
          protected int getInstanceId()
               {
                    return instanceId;
               }

          /**
           * Exits after a handled disconnect, when GetMessage returns null, or at once if
           * initialization failed; releaseConversation() runs in all three cases.
           */
          public void run()
               {
                    byte[] message = null;
                    DdeClientMessage msg;
                    // Records the pump thread's id in the client; the handshake below lets the
                    // starting thread read it once woken.
                    client.tid = DdeUtil.GetCurrentThreadId();
                    DdeUtil.PeekMessage();
                    // Its result decides whether the loop runs at all: any nonzero code skips the
                    // loop and goes straight to releaseConversation().
                    int err = initializeConversation();
                    client.lastError = err;
                    // The monitor must be held to call notify(); lastError is written before the
                    // wake-up, so the woken thread sees the initialization result.
                    synchronized(client)
                         {
                              client.notify();
                         }
                    // The label lets the disconnect case leave both the switch and the loop with a
                    // single break.
                    pump:
                    while (err == 0 && (message = DdeUtil.GetMessage()) != null)
                         {
                              // Reads the message id, wParam and lParam from the 32-bit MSG
                              // layout, at byte offsets 4, 8 and 12.
                              int msgId  = Coroutine.getDWORDAtOffset(message,4);
                              int wParam = Coroutine.getDWORDAtOffset(message,8);
                              int lParam = Coroutine.getDWORDAtOffset(message,12);
                              switch(msgId)
                                   {
                                        // Each transaction case follows the same pattern: fetch
                                        // the request, run transact() on the pump thread, store
                                        // its code, then set the event so the requester stops
                                        // waiting.
                                        case WM_DDE_POKE: 
                                             msg = client.getMessage(wParam);
                                             // objectResult is passed through so that, with a
                                             // duration of -1, transact() can store the
                                             // transaction id in it.
                                             msg.intResult = transact(XTYP_POKE,msg.item,msg.data,msg.format,msg.duration,msg.objectResult);
                                             DdeUtil.SetEvent(msg.eventHandle);
                                             break;
                                        case WM_DDE_EXECUTE:
                                             msg = client.getMessage(wParam);
                                             // The command text travels in transact's item
                                             // parameter with no data buffer; transact() then
                                             // forces the format to 0.
                                             msg.intResult = transact(XTYP_EXECUTE,msg.command,null,0,msg.duration,msg.objectResult);
                                             DdeUtil.SetEvent(msg.eventHandle);
                                             break;
                                        case WM_DDE_REQUEST:
                                             msg = client.getMessage(wParam);
                                             // For a request, transact() stores the returned bytes
                                             // in objectResult[0].
                                             msg.intResult = transact(XTYP_REQUEST,msg.item,null,msg.format,msg.duration,msg.objectResult);
                                             DdeUtil.SetEvent(msg.eventHandle);
                                             break;
                                        case WM_DDE_ADVISE: 
                                             {
                                                  msg = client.getMessage(wParam);
                                                  int type = XTYP_ADVSTART;
                                                  // Example: lParam 0 gives 4144 | 4 = 4148, an advise
                                                  // start flagged as no-data; any other lParam keeps
                                                  // 4144.
                                                  if (lParam == 0) type |= XTYPF_NODATA;
                                                  // Advise transactions receive a null result array,
                                                  // so an asynchronous id is never stored for them.
                                                  msg.intResult = transact(type,msg.item,null,msg.format,msg.duration,null);
                                                  DdeUtil.SetEvent(msg.eventHandle);
                                             }
                                             break;
                                        case WM_DDE_UNADVISE:
                                             msg = client.getMessage(wParam);
                                             // Stops the advise loop for the item, using the same
                                             // format and timeout the request carries.
                                             msg.intResult = transact(XTYP_ADVSTOP,msg.item,null,msg.format,msg.duration,null);
                                             DdeUtil.SetEvent(msg.eventHandle);
                                             break;
                                        case WM_DISCONNECT:
                                             {
                                                  // ends the pump after the conversation handle has been released
                                                  if (client.hasList())
                                                       {
                                                            // Closes convHandle, whether it is the single
                                                            // conversation or the list. The native call's status
                                                            // maps to 0 on success and -1 on failure.
                                                            msg = client.getMessage(wParam);
                                                            int ok;
                                                            Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                                                            c.addArg(convHandle);
                                                            if (c.invoke() == 0)
                                                                 {
                                                                      ok = 0;
                                                                 }
                                                            else
                                                                 {
                                                                      ok = -1;
                                                                 }
                                                            msg.intResult = ok;
                                                            DdeUtil.SetEvent(msg.eventHandle);
                                                            // Leaves the loop at once, so this message is not
                                                            // passed to DispatchMessage; releaseConversation()
                                                            // then shuts the instance down.
                                                            break pump;
                                                       }
                                                  // Without a list, the same native close runs on the
                                                  // single conversation handle and also ends the pump.
                                                  msg = client.getMessage(wParam);
                                                  Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                                                  c.addArg(convHandle);
                                                  int ok;
                                                  if (c.invoke() == 0)
                                                       {
                                                            ok = 0;
                                                       }
                                                  else
                                                       {
                                                            ok = -1;
                                                       }
                                                  msg.intResult = ok;
                                                  DdeUtil.SetEvent(msg.eventHandle);
                                                  break pump;
                                             }
                                        case WM_DISCONNECT_CONVERSATION:
                                             {                                                       
                                                  // Closes the handle named in the request instead of
                                                  // the pump's own convHandle, and the pump keeps
                                                  // running afterwards.
                                                  msg = client.getMessage(wParam);
                                                  Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                                                  c.addArg(msg.convHandle);
                                                  int ok;
                                                  if (c.invoke() == 0)
                                                       {
                                                            ok = 0;
                                                       }
                                                  else
                                                       {
                                                            ok = -1;
                                                       }
                                                  msg.intResult = ok;
                                                  DdeUtil.SetEvent(msg.eventHandle);
                                             }
                                             break;
                                        case WM_CONVERSATION_COMMAND:
                                             {                                                       
                                                  // Passes the instance, the conversation chosen by
                                                  // findNextConversation() and the request's format
                                                  // field. The call's status becomes intResult, and
                                                  // its answer as a boolean goes into objectResult[0].
                                                  msg  = client.getMessage(wParam);
                                                  int ok;
                                                  Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                                                  c.addArg(instanceId);
                                                  c.addArg(findNextConversation());
                                                  c.addArg(msg.format);
                                                  if (c.invoke() == 0)
                                                       {
                                                            ok = 0;
                                                       }
                                                  else
                                                       {
                                                            ok = -1;
                                                       }
                                                  msg.intResult = ok;
                                                  // The boolean answer is stored even when the invoke
                                                  // status was nonzero.
                                                  msg.objectResult[0] = new Boolean(c.answerAsBoolean());
                                                  DdeUtil.SetEvent(msg.eventHandle);
                                             }
                                             break;
                                        case WM_CONVERSATION_INFO:
                                        {                                                       
                                             msg = client.getMessage(wParam);
                                             // A 96-byte structure whose first DWORD is set to its
                                             // own size, 96, before it is passed to the native
                                             // call.
                                             byte[] ci = new byte[96];
                                             Coroutine.setDWORDAtOffset(ci,ci.length,0);
                                             Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                                             c.addArg(msg.format);
                                             c.addArg(-1);
                                             c.addArg(ci);
                                             // The request's format field is passed as the handle
                                             // to query, together with -1 and the buffer.
                                             if (c.invoke() != 0)
                                                  msg.intResult = -1;
                                             else
                                                  {
                                                       // An answer of 0 or less stores the instance's last
                                                       // error, but the buffer is still read and the names
                                                       // are still built after that.
                                                       if (c.answerAsInteger() <= 0)
                                                            msg.intResult = DdeUtil.getLastError(instanceId);
                                                       // Copies back argument index 2, the buffer, since
                                                       // format and -1 occupy indexes 0 and 1.
                                                       ci = c.byteArrayFromParameterAt(2,ci.length);
                                                       int i0,i1;
                                                       // The DWORDs at offsets 12 and 20 are read as string
                                                       // handles and converted with the client's codepage.
                                                       i0 = Coroutine.getDWORDAtOffset(ci,12);
                                                       String name0 = DdeUtil.stringFromHandle(instanceId,i0,client.codepage);
                                                       i1 = Coroutine.getDWORDAtOffset(ci,20);
                                                       String name1 = DdeUtil.stringFromHandle(instanceId,i1,client.codepage);
                                                       String sInfo = name0 + "" + name1;
                                                       // getBytes() encodes with the platform default
                                                       // charset, not with client.codepage.
                                                       msg.objectResult[0] = sInfo.getBytes();
                                                  }
                                             
                                             DdeUtil.SetEvent(msg.eventHandle);		    
                                             break;
                                        }
                                        case WM_LIST_CONVERSATIONS:
                                        {
                                             msg = client.getMessage(wParam);
                                             // These defaults are what the requester sees when
                                             // there is no conversation list.
                                             msg.intResult = 0;                                                  
                                             msg.objectResult[0] = new Integer(1);                            

                                             int nConvs = 0;
                                             int conv   = 0;
                                             // Without a list there is nothing to walk, so only
                                             // the event is set.
                                             if (!client.hasList())
                                                  {
                                                       DdeUtil.SetEvent(msg.eventHandle);
                                                  }
                                             else
                                                  {
                                                       // count the conversations first
                                                       while (true)
                                                            {
                                                                 // Each call passes the previous conversation handle,
                                                                 // starting from 0, and gets the next one back; a 0
                                                                 // answer ends the walk. A failed call stops the
                                                                 // count early and marks intResult -1.
                                                                 msg.intResult = 0;
                                                                 Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                                                                 c.addArg(convHandle);
                                                                 c.addArg(conv);
                                                                 if (c.invoke() != 0)
                                                                      {
                                                                           msg.intResult = -1;
                                                                           break;
                                                                      }
                                                                 if ((conv = c.answerAsInteger()) == 0)
                                                                      break;
                                                                 nConvs++;
                                                            }
                                                       // The array is sized from the first pass. Example: a
                                                       // list holding A and B returns A, B, then 0, so
                                                       // nConvs is 2.
                                                       int[] r = new int[nConvs];
                                                       msg.objectResult[0] = r;
                                                       int idx = 0;
                                                       conv = 0;
                                                       // The second pass repeats the walk from 0 and fills
                                                       // the array in the same order, so r becomes {A, B}
                                                       // in the example.
                                                       do
                                                            {  
                                                                 msg.intResult = 0;
                                                                 Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                                                                 c.addArg(convHandle);
                                                                 c.addArg(conv);
                                                                 if (c.invoke() != 0)
                                                                      {
                                                                           msg.intResult = -1;
                                                                           break;
                                                                      }
                                                                 conv = c.answerAsInteger();
                                                                 if (conv == 0)
                                                                      break;
                                                                 r[idx++] = conv;
                                                            }
                                                       while(true);                          
                                                  }
                                             DdeUtil.SetEvent(msg.eventHandle);
                                             break;
                                        }
                                        default:
                                             break;
                                   }
                              // Every message that did not end the loop is dispatched, including
                              // those the switch handled or ignored.
                              DdeUtil.DispatchMessage(message);
                         }
                    // Runs once, after the loop ends or after a failed initialization.
                    releaseConversation();
               }

          // Returns the single conversation handle, or the selected one of the conversation list.
          private int findNextConversation()
               {
                    // Returns convHandle when there is no list. With a list it returns the
                    // conversation at the client's current index, or 0 if that index is negative
                    // or past the end.
                    boolean mc=client.hasList();
                    int result;
                    if (!mc)
                         {
                              result = convHandle;
                         }
                    else
                         {
                              // A negative index skips the walk and yields 0.
                              int cconv = client.getCurrentConnection();
                              int idx = 0;
                              if (cconv >= 0)
                                   {  
                                        int conv = 0;
                                        while(true)
                                             {
                                                  // The walk restarts from 0 on each call, so every
                                                  // transaction re-reads the list.
                                                  Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                                                  c.addArg(convHandle);
                                                  c.addArg(conv);
                                                  if (c.invoke() != 0)
                                                       {
                                                            // A failed native call is treated like the end of
                                                            // the list, so the method returns 0 instead of
                                                            // reporting an error.
                                                            conv = 0;
                                                       }
                                                  else
                                                       {
                                                            conv = c.answerAsInteger();
                                                       }
                                                  if (conv == 0)
                                                       return 0;
                                                  // Example: with current index 1 and list A, B, C,
                                                  // index 0 yields A and moves on, then index 1
                                                  // returns B.
                                                  if (idx == cconv)
                                                       {
                                                            return conv;
                                                       }
                                                  idx++;                                   
                                             }
                                   }
                              // Only reached when the index is negative.
                              result = 0;
                         }
                    return result;          
               }

          /**
           * Runs one transaction and returns 0 on success, -1 when the native call fails, or the
           * instance's last error when a handle is 0. For a request, or for an asynchronous call
           * given a result array, it also fills result[0].
           */
          private int transact(int xOpt,String item,byte[] data,
                             int format,int timeout,Object[] result)
               {
                    boolean rc;
                    int cbData = 0, 
                    hItem = 0;
                    // Called before the arguments are built; its return value is discarded.
                    DdeUtil.getLastError(instanceId);
                    Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                    switch(xOpt)
                         {
                              // The first argument is the command text itself; the byte count is
                              // its character count, with no item handle and a format of 0.
                              case XTYP_EXECUTE:
                                   c.addArg(item);
                                   hItem = 0;
                                   format = 0;
                                   cbData = item.length();
                                   break;
                              // The data buffer, or 0 when there is none, becomes the first
                              // argument. A string handle for the item is created here, and if
                              // that fails the method returns before invoking.
                              case XTYP_POKE:
                                   if (data == null)
                                        c.addArg(0);
                                   else
                                        c.addArg(data);
                                   hItem = DdeUtil.createStringHandle(instanceId,item,client.codepage);
                                   if (hItem == 0) return DdeUtil.getLastError(instanceId);                                        
                                   cbData = data == null ? 0 : data.length;
                                   break;
                              // Request, advise start and advise stop send no data and use an item
                              // string handle; a 0 handle is passed on unchecked.
                              default:
                                   c.addArg(0);
                                   cbData = 0;
                                   hItem = DdeUtil.createStringHandle(instanceId,item,client.codepage);
                                   break;
                         }
                    // The remaining arguments follow the first one in a fixed order: byte count,
                    // conversation, item handle, format, transaction type, timeout, and a 4-byte
                    // result buffer at index 7.
                    c.addArg(cbData);
                    c.addArg(findNextConversation());
                    c.addArg(hItem);
                    c.addArg(format);
                    c.addArg(xOpt);
                    c.addArg(timeout);
                    // Output slot that the native call writes, read back as argument 7.
                    c.addArg(new byte[4]);
                    rc = c.invoke() == 0;
                    // The item handle is freed whatever the outcome, so no early return after the
                    // invoke leaks it.
                    if (hItem != 0)
                         DdeUtil.freeStringHandle(instanceId,hItem);
                    if (!rc)
                         {
                              return -1;
                         }
                    // The answer is a data handle; 0 means the transaction failed and the
                    // instance's error code is returned.
                    int hData = c.answerAsInteger();
                    if (hData == 0)
                         {
                              return DdeUtil.getLastError(instanceId);
                         }
                    DdeUtil.getLastError(instanceId);
                    // Reads argument 7 and discards the value.
                    c.intFromParameterAt(7);
                    // With a timeout of -1 and a result array, the value in the 4-byte buffer is
                    // stored as an Integer and the method returns before the per-type handling.
                    if (timeout == -1)
                         {
                              if (result != null)
                                   {
                                        result[0] = new Integer(c.intFromParameterAt(7));
                                        return 0;
                                   }
                         }
                    switch(xOpt)
                         {
                              // Copies the returned data out and frees the handle, so the caller
                              // gets bytes rather than a native handle.
                              case XTYP_REQUEST:
                                   hData = c.answerAsInteger();                            
                                   result[0] = DdeUtil.dataFromHandle(hData);
                                   DdeUtil.freeDataHandle(hData);
                                   return 0;
                              // An advise start reports the instance's current error code rather
                              // than 0.
                              case XTYP_ADVSTART:
                                   return DdeUtil.getLastError(instanceId);
                              default:
                                   return 0;
                         }
               }

          /**
           * Order matters: callback, then instance, then service and topic string handles, then
           * the connect call. Each failure undoes the earlier steps that succeeded, stores the
           * code in client.lastError and returns it.
           */
          private int initializeConversation()
               {
                    // The client is attached as private data so that callbacks can reach it.
                    cbk = new DdeCallback2();
                    ((JCallback) cbk).setCallback(decodeText(""),8,JCallback.CC_stdcall);
                    ((JCallback) cbk).setPrivateData(this.client);
                    try
                         {
                              // An exception or a 0 pointer both end initialization with -1 before
                              // any instance exists.
                              pCallback = ((JCallback) cbk).asWin32Callback();
                         }
                    catch(Exception e)
                         {                              
                              return client.lastError = -1;
                         }
                    if (pCallback == 0)
                         {
                              return client.lastError = -1;
                         }
                    int[] idInst = new int[1];
                    // Passes the callback pointer, the client's filter, a one-element array that
                    // receives the instance id, and the codepage.
                    int result = DdeUtil.ddeInitialize(pCallback,client.filter,idInst,client.codepage);
                    if (0 != result)
                         {
                              client.lastError = result;
                              return result;
                         }
                    // Later native calls rely on this id being set.
                    instanceId = idInst[0];

                    result = 0;

                    int hermesService = 0;
                    int hermesTopic   = 0;
                    Coroutine c;
                    // A null service or topic leaves its handle at 0, and that 0 is passed to the
                    // connect call.
                    if (client.service != null)
                         {
                              hermesService = DdeUtil.createStringHandle(instanceId,client.service,client.codepage);
                              if (hermesService == 0)
                                   return client.lastError = DdeUtil.getLastError(instanceId);
                         }
                    if (client.topic != null)
                         {
                              hermesTopic = DdeUtil.createStringHandle(instanceId,client.topic,client.codepage);
                              // When the topic fails, the service handle created just before it is
                              // freed.
                              if (hermesTopic == 0)
                                   {
                                        if (hermesService != 0)
                                             DdeUtil.freeStringHandle(instanceId,hermesService);                               
                                        return client.lastError = DdeUtil.getLastError(instanceId);
                                   }
                         }    

                    // The single-conversation connect takes four arguments; the list connect below
                    // takes one more trailing 0. Either answer is kept in convHandle.
                    if (!client.hasList())
                         {
                              c = new Coroutine(decodeText(""),decodeText(""));
                              c.addArg(instanceId);
                              c.addArg(hermesService);
                              c.addArg(hermesTopic);
                              c.addArg(0);
                              if (0 != c.invoke())
                                   {
                                        if (hermesService != 0) DdeUtil.freeStringHandle(instanceId,hermesService);
                                        if (hermesTopic   != 0) DdeUtil.freeStringHandle(instanceId,hermesTopic);
                                        client.lastError = -1;
                                        return -1;
                                   }
                              else
                                   {                                                            
                                        // On the list path this answer is the list handle, which
                                        // later walks pass as their first argument.
                                        convHandle = c.answerAsInteger();
                                   }
                              // A 0 handle means no connection: the error is stored first, then
                              // the string handles are freed, the instance is shut down and the
                              // callback is released.
                              if (0 == convHandle)
                                   {
                                        client.lastError = DdeUtil.getLastError(instanceId);
                                        if (hermesTopic   != 0) DdeUtil.freeStringHandle(instanceId,hermesTopic);
                                        if (hermesService != 0) DdeUtil.freeStringHandle(instanceId,hermesService);
                                        c = new Coroutine(decodeText(""),decodeText(""));
                                        c.addArg(instanceId);
                                        c.invoke();
                                        // result is still 0 here, so this clears instanceId after
                                        // the instance is shut down.
                                        instanceId = result;
                                        
                                        ((JCallback) cbk).release();
                                        return client.lastError;
                                   }
                         }
                    else
                         {
                              // List path: same steps as above, with one extra 0 argument.
                              c = new Coroutine(decodeText(""),decodeText(""));
                              c.addArg(instanceId);
                              c.addArg(hermesService);
                              c.addArg(hermesTopic);
                              c.addArg(0);
                              c.addArg(0);
                              if (0 != c.invoke())
                                   {
                                        if (hermesService != 0) DdeUtil.freeStringHandle(instanceId,hermesService);
                                        if (hermesTopic   != 0) DdeUtil.freeStringHandle(instanceId,hermesTopic);
                                        client.lastError = -1;
                                        return -1;
                                   }
                              else
                                   {                                                            
                                        // Kept as the list handle for WM_LIST_CONVERSATIONS,
                                        // findNextConversation() and disconnect.
                                        convHandle = c.answerAsInteger();
                                   }
                              if (0 == convHandle)
                                   {
                                        client.lastError = DdeUtil.getLastError(instanceId);
                                        if (hermesTopic   != 0) DdeUtil.freeStringHandle(instanceId,hermesTopic);
                                        if (hermesService != 0) DdeUtil.freeStringHandle(instanceId,hermesService);
                                        c = new Coroutine(decodeText(""),decodeText(""));
                                        c.addArg(instanceId);
                                        c.invoke();
                                        instanceId = result;
                                        ((JCallback) cbk).release();
                                        return client.lastError;
                                   }
                         }

                    // Once connected, the service and topic handles are freed here, since the
                    // connection does not use them afterwards.
                    if (hermesService != 0) DdeUtil.freeStringHandle(instanceId,hermesService);
                    if (hermesTopic   != 0) DdeUtil.freeStringHandle(instanceId,hermesTopic);
                    return client.lastError = 0;
               }

          /**
           * Shuts down the instance using instanceId, then releases the callback object; run()
           * calls it once as its final step.
           */
          private void releaseConversation()
               {
                    Coroutine c = new Coroutine(decodeText(""),decodeText(""));
                    c.addArg(instanceId);
                    c.invoke();
                    ((JCallback) cbk).release();
               }

          // XOR-decodes a string with a five-value rotating key.
          private static String decodeText(String text)
               {
                    // Works on the character array from toCharArray(), so the argument string is
                    // left unchanged.
                    char[] chars = text.toCharArray();
                    int length = chars.length;
                    int pos = 0;
                    do
                         {
                              int key;
                              // The key cycles with the position: for example, position 7 gives 7
                              // % 5 = 2, so key 3.
                              switch(pos % 5)
                                   {
                                        case 0:
                                             key = 41;
                                             break;
                                        case 1:
                                             key = 93;
                                             break;
                                        case 2:
                                             key = 3;
                                             break;
                                        case 3:
                                             key = 35;
                                             break;
                                        default:
                                             key = 71;
                                             break;
                                   }
                              // Only the low bits covered by the key change, and the result is
                              // cast back to char.
                              chars[pos] = (char)(chars[pos] ^ key);
                              pos++;
                         }
                    while(pos < length);
                    return new String(chars);
               }
     }
