package com.pelririo;

import java.util.EventObject;

public class DdeServerTransactionEvent extends EventObject {
	private String topic;
	private String ddeItem;
	private int transactionFormatId;
	private int convHandle;
	private byte[] ddeData;
	private byte[] requestedData;
	private Exception lastException; 
    
	/**
	 *  Represents the DDE transaction event requested
	 * by a client and sent to the DDE server.  
	 */
	public DdeServerTransactionEvent(DdeServer source, String topic, String ddeItem,
		int format, byte[] data, int conv) {
		super(source);
		this.ddeItem = ddeItem;
		this.topic = topic;
		this.ddeData = data;
		this.transactionFormatId = format;
		this.convHandle = conv;
		this.requestedData = null;
	}

	public DdeServerTransactionEvent(DdeServer source, String topic, String ddeItem,
		int format, byte[] data, int conv, Exception ex) {
		super(source);
		this.ddeItem = ddeItem;
		this.topic = topic;
		this.ddeData = data;
		this.transactionFormatId = format;
		this.convHandle = conv;
		this.requestedData = null;
		this.lastException = ex;
	}
    
	/**
	 * @return The topic name as a String.
	 */
	public String getTopic() {
		return topic;
	}
    
	/**
	 * @return The ddeItem name as a String. 
	 */
	public String getItem() {
		return ddeItem;
	}
    
	/**
	 * @return The clipboard format id of the transaction.
	 */
	public int getFormat() {
		return transactionFormatId;
	}
    
	/**
	 * @return The conversation handle.
	 */
	public int getConvHandle() {
		return convHandle;
	}

	/**
	 * @return The data (caught from "transaction").
	 */
	public byte[] getDdeData() {
		return ddeData;
	}
	
	public byte[] getRequestedData() {
		return this.requestedData;
	}
    
	/**
	 * Sets the data to be returned to the client.
	 */
	public void setRequestedData(byte[] requestedData) {
		this.requestedData = requestedData;
	}
	
	public Exception getLastException(){
		return lastException;
	}
}
