/*
 * Receives DDE callback notifications for a client and turns disconnect, advise-data and
 * asynchronous-completion transactions into DdeClientTransactionEvent calls on the client's single
 * transaction listener. The DdeClient is recovered from the callback's private data, and all
 * handling runs while holding that client's monitor, so it is serialised with the client's
 * synchronized methods. Item and topic handles become strings through the client's instance id and
 * codepage, and data handles are copied into byte arrays. A failure while building or delivering
 * an event is reported once through onException, and any exception from that report is swallowed.
 */
package com.pelririo;

class DdeCallback2 extends JCallback {
  
public int DdeCallback(int msgType, int uFmt, int hConv, int hsz1, int hsz2, int hData, int dwData1, int dwData2)
{
    DdeClient client = (DdeClient)getPrivateData();
    // With no client attached, every message type is answered with 0.
    if (client == null)
      return 0;
    int instanceId = client.getInstanceId();
    synchronized(client)
    {
        switch(msgType) {
       
        // Only this branch checks for a missing listener before calling it, and only this branch
        // acknowledges with DDE_FACK.
        case DdeUtil.XTYP_DISCONNECT:
          DdeClientTransactionEvent event = new DdeClientTransactionEvent(client, null, null, 0, null, 0, true);
          if (client.getTransactionListener() != null)
            client.getTransactionListener().onDisconnect(event);
          return DdeUtil.DDE_FACK;
          
        // An hData of 0 means the advise carried no data, so the event gets null; a handle whose
        // copy fails returns 0 without notifying the listener.
        case DdeUtil.XTYP_ADVDATA:
          byte[] data = null;
          try {
            if (hData != 0) {
              data = DdeUtil.dataFromHandle(hData);
              if (data == null)
                return 0;
            }
            client.getTransactionListener().onAdviseData(new DdeClientTransactionEvent(
                            client,
                            DdeUtil.stringFromHandle(instanceId, hsz1, client.codepage), 
                            DdeUtil.stringFromHandle(instanceId, hsz2, client.codepage),
                            uFmt,
                            data,
                            0,
                            true));
          } catch (Exception e) {
            // The inner catch keeps a failing listener or handle conversion from escaping into the
            // DDE callback.
            try { client.getTransactionListener().onException(new DdeClientTransactionEvent(
                client,
                DdeUtil.stringFromHandle(instanceId, hsz1, client.codepage),
                DdeUtil.stringFromHandle(instanceId, hsz2, client.codepage),
                uFmt,
                data,
                0,
                true,
                e)); } catch (Exception e1) {}
          }
          
            
          return 0;

          
        // dwData1 is passed through to the event unchanged, and isBinaryFormat is false only when
        // there is no result at all.
        case DdeUtil.XTYP_XACT_COMPLETE:
          data = null;
          boolean isBinaryFormat = true;
          try {
            // a handle of 0 means no result, 1 means a result without data
            if (hData == 0)
                isBinaryFormat = false;
            else
            if (hData != 1)
                data = DdeUtil.dataFromHandle(hData);
        	 
            
            client.getTransactionListener().onAsyncComplete(new DdeClientTransactionEvent(
                client,
                DdeUtil.stringFromHandle(instanceId, hsz1, client.codepage), 
                DdeUtil.stringFromHandle(instanceId, hsz2, client.codepage),
                uFmt,
                data,
                dwData1,
                isBinaryFormat )); 
          } catch (Exception e) {
            try { client.getTransactionListener().onException(new DdeClientTransactionEvent(
                client,
                DdeUtil.stringFromHandle(instanceId, hsz1, client.codepage),
                DdeUtil.stringFromHandle(instanceId, hsz2, client.codepage),
                uFmt,
                data,
                dwData1,
                isBinaryFormat,
                e)); 
            } catch (Exception e1) {}
          }
          return 0;
        }
      // Any other message type is answered with 0.
      return 0;
    }
  }
}
