/*
 * Event that a DdeClient passes to its listeners. It carries the topic, item, clipboard format,
 * data bytes, an asynchronous transaction id with its success flag and, optionally, an exception,
 * all fixed at construction.
 */
package com.pelririo;

import java.util.EventObject;

public class DdeClientTransactionEvent extends EventObject
{
    private String item;
    private String topic;
    private boolean asyncSuccess;
    private int format;
    private byte[] ddeData;
    private int asyncTransId;
    private Exception lastException;

    
    public DdeClientTransactionEvent(DdeClient source, String topic, String item, int format, byte[] ddeData, int asyncTransId, boolean asyncSuccess,Exception lastException)
    {
 super(source);
 this.item = item;
 this.topic = topic;
 // The array reference is stored as given, and getDdeData returns that same array, so a change
 // made through one holder is seen by all.
 this.ddeData = ddeData;
 this.format = format;
 this.asyncTransId = asyncTransId;
 this.asyncSuccess = asyncSuccess;
 this.lastException = lastException;
    }
    /**
     * This constructor leaves lastException null, so getLastException() returns null for events
     * built this way.
     */
    public DdeClientTransactionEvent(DdeClient source, String topic, String item, int format, byte[] ddeData, int asyncTransId, boolean asyncSuccess)
    {
 super(source);
 this.item = item;
 this.topic = topic;
 this.ddeData = ddeData;
 this.format = format;
 this.asyncTransId = asyncTransId;
 this.asyncSuccess = asyncSuccess;
 
    }
    /**
     * @return Returns the topic.
     */
    public String getTopic() {
 return topic;
    }
    /**
     * @return Returns the item.
     */
    public String getItem() {
 return item;
    }
    /**
     * @return Returns the format.
     */
    public int getFormat() {
 return format;
    }
    /**
     * @return Returns the ddeData.
     */
    public byte[] getDdeData() {
 return ddeData;
    }
    /**
     * @return Returns the asyncSuccess.
     */
    public boolean getAsyncTransSuccess() {
 return asyncSuccess;
    }
    /**
     * @return Returns the asyncTransId.
     */
    public int getAsyncTransId() {
 return asyncTransId;
    }
    /**
     * @return Returns the lastException.
     */
    public Exception getLastException() {
        return lastException;
    }
}
