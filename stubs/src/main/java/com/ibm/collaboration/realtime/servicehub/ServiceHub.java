/*
 * Stand-in for the chat client's service hub (not here): it hands out the community and people
 * services, both answered by the directory stand-in (Directory, over the file that the system
 * property "directory.file" names).
 */
package com.ibm.collaboration.realtime.servicehub;

import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;

public class ServiceHub
{
	/** The service of that type, or null. */
	public static Object getService(String serviceType)
	{
		if (PeopleService.SERVICE_TYPE.equals(serviceType) || CommunityService.SERVICE_TYPE.equals(serviceType))
			return Directory.open();
		return null;
	}
}
