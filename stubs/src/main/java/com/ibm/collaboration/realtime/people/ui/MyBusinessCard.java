/*
 * Stand-in for the chat client's business card pop-up (not here); only close() is called.
 */
package com.ibm.collaboration.realtime.people.ui;

public interface MyBusinessCard
{
	void close();
}
