/*
 * Byte messaging per channel: put under a key, get by subscription id or value, or do both in one
 * call; each may throw COMException.
 */
package com.pelririo;

public interface IPutGet {

  public void Put(int channelId, String key, byte[] value)
  throws COMException;
  
  public byte[] Get(int channelId, String subscriptionIdOrValue)
  throws COMException;
  
  public byte[] PutGet(int channelId, String subscriptionId, byte[] message)
  throws COMException;
  
}
