/*
 * Default transaction listener that refuses every request: each of the six transaction callbacks
 * throws DdeServerTransactionRejectedException, and onException prints the event's exception.
 * Subclasses override only the transaction kinds they serve.
 */
package com.pelririo;

public class DdeServerTransactionEventAdaptor	implements DdeServerTransactionEventListener {

	/**
	 * An override that answers should pass its reply bytes to setRequestedData on the event, since
	 * requestedData starts null.
	 */
	public void onRequest(DdeServerTransactionEvent ddeEvent)
		throws DdeServerTransactionRejectedException {
        throw new DdeServerTransactionRejectedException();
    }

	public void onAdvStart(DdeServerTransactionEvent ddeEvent)
		throws DdeServerTransactionRejectedException {
        throw new DdeServerTransactionRejectedException();
    }

	public void onAdvStop(DdeServerTransactionEvent ddeEvent)
		throws DdeServerTransactionRejectedException {
        throw new DdeServerTransactionRejectedException();
    }

	public void onAdvReq(DdeServerTransactionEvent ddeEvent)
		throws DdeServerTransactionRejectedException {
        throw new DdeServerTransactionRejectedException();
    }

	public void onPoke(DdeServerTransactionEvent ddeEvent)
		throws DdeServerTransactionRejectedException {
        throw new DdeServerTransactionRejectedException();
    }

	public void onExecute(DdeServerTransactionEvent ddeEvent)
		throws DdeServerTransactionRejectedException {
        throw new DdeServerTransactionRejectedException();
    }
    
	/**
	 * As in the connection adaptor, an event without an exception makes this line throw
	 * NullPointerException.
	 */
	public void onException(DdeServerTransactionEvent ddeEvent) {
        ddeEvent.getLastException().printStackTrace();
    }
    
}
