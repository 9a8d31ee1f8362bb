/*
 * Handles DDE callbacks for a DdeClient by turning each recognised transaction type into a
 * DdeClientTransactionEvent. Each event goes onto that client's notification queue, paired with an
 * Integer tag. The client comes from the callback's private data, and all the work runs while
 * holding that client's monitor. The shared DdeClient.flowFlag chooses which type codes are
 * handled: when it is zero three types are recognised, otherwise only 32962, through the data
 * branch. A failure while building an event is logged and queued as an event carrying the
 * exception, with tag 0.
 */
package com.pelririo;

class DdeCallback2 extends JCallback
{
  public int DdeCallback(int uType, int uFmt, int hConv, int h1, int h2, int hd, int dwData, int dwData2)
  {
    // Read the flag once so that every branch in this call sees the same value.
    int tmp = DdeClient.flowFlag;
    DdeClient privateData = (DdeClient)getPrivateData();
    int instanceId = privateData.getInstanceId();
    DdeClient client = privateData;
    if(tmp == 0)
      if(client == null)
        return 0;
      else
        client = privateData;
    
    // Holding the client's monitor makes callbacks for the same client run one at a time, so their
    // events reach its queue in the order they were handled.
    synchronized(client) {
      byte data[];
      // This is the only case that returns a non-zero value; its event carries null strings and
      // null data, and only the conversation handle.
      if(uType == 32962 && tmp == 0) {
        DdeClientTransactionEvent event = new DdeClientTransactionEvent(privateData, null, null, 0, null, 0, true, hConv);
        Object message[] = { event, new Integer(32962) };
        privateData.notificationQueue.put(message);
        return 32768;
      }
      
      if(uType == 16400 && tmp == 0)
      {
        data = null;
        
        // A zero handle queues the event with null data; if a non-zero handle yields null, the
        // method returns without queuing anything.
        boolean hasData = hd != 0;
        try {
          if(hasData) {
            data = DdeUtil.dataFromHandle(hd);
            if(data == null)
              return 0;
          }
          DdeClientTransactionEvent event = new DdeClientTransactionEvent(privateData, DdeUtil.stringFromHandle(instanceId, h1, privateData.codepage), DdeUtil.stringFromHandle(instanceId, h2, privateData.codepage), uFmt, data, 0, true, hConv);
          
          Object message[] = { event, new Integer(16400) };
          privateData.notificationQueue.put(message);
        } 
        
        catch(Exception exception)
        {
          try {
            DdeClient.OutputDebugString(exception);
            // The error event reuses whatever data was read before the failure, which may still be
            // null.
            DdeClientTransactionEvent event = new DdeClientTransactionEvent(privateData, DdeUtil.stringFromHandle(instanceId, h1, privateData.codepage), DdeUtil.stringFromHandle(instanceId, h2, privateData.codepage), uFmt, data, 0, true, exception);
            
            Object message[] = { event, new Integer(0) };
            privateData.notificationQueue.put(message);
          }
          catch(Exception e)
          {}
        } 
        return 0;
      }

      // with the flow flag set, this branch is taken for type 32962 instead of 32896
      if(uType == (tmp == 0 ? 32896 : 32962)) {
        data = null;
        
        boolean hasData = true;
        try {
          // With the flag at zero, handle 0 means no data and handle 1 marks data as present
          // without reading it; any other handle is read. With the flag set, every handle is read,
          // including 0 and 1.
          if(hd == 0 && tmp == 0) {
            hasData = false;
            data = null;
          } else if(hd == 1 && tmp == 0) {
            hasData = true;
            data = null;
          } else {
            data = DdeUtil.dataFromHandle(hd);
          }
          DdeClientTransactionEvent event = new DdeClientTransactionEvent(privateData, DdeUtil.stringFromHandle(instanceId, h1, privateData.codepage), DdeUtil.stringFromHandle(instanceId, h2, privateData.codepage), uFmt, data, dwData, hasData, hConv);
          
          // Both type codes that can reach this branch are queued under tag 32896.
          Object message[] = { event, new Integer(32896) };
          privateData.notificationQueue.put(message);
        }
        catch(Exception exception) {
          try {
            DdeClient.OutputDebugString(exception);
            DdeClientTransactionEvent event = new DdeClientTransactionEvent(privateData, DdeUtil.stringFromHandle(instanceId, h1, privateData.codepage), DdeUtil.stringFromHandle(instanceId, h2, privateData.codepage), uFmt, data, dwData, hasData, exception);
            
            Object message[] = { event, new Integer(0) };
            privateData.notificationQueue.put(message);
          }
          catch(Exception e)
          {}
        }
        return 0;
      }
      return 0;
    }
  }
}
