/*
 * Stand-in for the chat client's Community (not here): the community a person belongs to.
 */
package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.RtcSession;

public interface Community
{
	String getId();

	RtcSession getRtcSession();

	Object getService(String serviceType);
}
