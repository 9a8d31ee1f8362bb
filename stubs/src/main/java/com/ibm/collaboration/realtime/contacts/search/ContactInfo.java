/*
 * Stand-in for the chat client's ContactInfo (not here): the person a directory answer is about.
 */
package com.ibm.collaboration.realtime.contacts.search;

public interface ContactInfo
{
	DirectoryInfo getDirectoryInfo();
}
