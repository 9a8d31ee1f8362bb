/*
 * Listener with empty callbacks, so a subclass overrides only what it needs; onException prints
 * the event's exception stack trace.
 */
package com.pelririo;

public class DdeClientTransactionEventAdaptor implements
        DdeClientTransactionEventListener
{
    public void onException(DdeClientTransactionEvent e)
    {
        e.getLastException().printStackTrace();
    }
    
    public void onDisconnect(DdeClientTransactionEvent e) {
    }

    public void onAdviseData(DdeClientTransactionEvent e) {
    }

    public void onAsyncComplete(DdeClientTransactionEvent e) {
    }
}
