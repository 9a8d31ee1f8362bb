/*
 * Stand-in for the chat client's DirectoryInfo (not here): the attributes a directory holds for
 * a person.
 */
package com.ibm.collaboration.realtime.contacts.search;

public interface DirectoryInfo
{
	boolean hasAttributes();

	Object get(String key);
}
