package com.pelririo;

import java.util.EventObject;

public class DdeServerConnectionEvent extends EventObject {
	private String topic;
	private String service;
	private int convHandle;
	private Exception lastException;
    
	/**
	 *  The "event" represents the DDE initiate transaction event 
	 * requested by a client and sent to the DdeServer. 
	 */
	public DdeServerConnectionEvent(DdeServer source, String service, String topic, int conv) {
		super(source);
		this.service = service;
		this.topic = topic;
		this.convHandle = conv;
	}

	public DdeServerConnectionEvent(DdeServer source, String service, String topic, int conv, Exception ex) {
		super(source);
		this.service = service;
		this.topic = topic;
		this.convHandle = conv;
		this.lastException = ex;
	}
    
	/**
	 * @return The service name (caught from "initiate transaction") 
	 */
	public String getService() {
		return service;
	}
    
	/**
	 * @return The topic name (caught from "initiate transaction") 
	 */
	public String getTopic() {
		return topic;
	}
    
	/**
	 * @return The conversation handle (caught from initiate transaction).
	 */
	public int getConvHandle() {
		return convHandle;
	}
    
	public Exception getLastException(){
		return lastException;
	}
}
