/*
 * Event that carries a source plus an optional info object, which stays null when the one-argument
 * constructor is used.
 */
package com.pelririo;

public class COMServerEvent extends java.util.EventObject {

    public COMServerEvent(Object source) {
        super(source);
    }

    public COMServerEvent(Object source, Object infoObject) {
        super(source);
        this.m_object = infoObject;
    }

    public Object getObject() {
        return this.m_object;
    }

	Object m_object = null;
	
}
