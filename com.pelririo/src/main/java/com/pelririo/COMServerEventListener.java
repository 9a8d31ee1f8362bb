/*
 * Callbacks for object creation, final release, event sink registration and removal, and sink
 * proxy blanket setup; any callback may throw.
 */
package com.pelririo;

public interface COMServerEventListener extends java.util.EventListener {
	void OnObjectCreate(COMServerEvent serverEvent) throws Exception;
	void OnObjectFinalRelease(COMServerEvent serverEvent) throws Exception;
	void OnRegisterEventSink(COMServerEvent serverEvent) throws Exception;
	void OnUnregisterEventSink(COMServerEvent serverEvent) throws Exception; 
	void OnSinkSetProxyBlanket(COMServerEvent serverEvent) throws Exception; 
}
