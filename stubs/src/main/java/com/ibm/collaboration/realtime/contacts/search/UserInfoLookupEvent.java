/*
 * Stand-in for the chat client's UserInfoLookupEvent (not here): one directory answer, type 0
 * when the person was found, 1 when not.
 */
package com.ibm.collaboration.realtime.contacts.search;

public class UserInfoLookupEvent
{
	private final int type;
	private final ContactInfo userInfo;

	public UserInfoLookupEvent(int type, ContactInfo userInfo)
	{
		this.type = type;
		this.userInfo = userInfo;
	}

	public int getType()
	{
		return type;
	}

	public ContactInfo getUserInfo()
	{
		return userInfo;
	}
}
