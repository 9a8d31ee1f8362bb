/*
 * Four callbacks, each given a DdeClientTransactionEvent; DdeClientTransactionEventAdaptor
 * implements all four with defaults for partial overriding.
 */
package com.pelririo;

import java.util.EventListener;

public interface DdeClientTransactionEventListener extends EventListener
{   
    public void onException(DdeClientTransactionEvent e);
    
    public void onAdviseData(DdeClientTransactionEvent e);
    
    public void onAsyncComplete(DdeClientTransactionEvent e);
    
    public void onDisconnect(DdeClientTransactionEvent e);
 
 
}
