/*
 * Stand-in for the chat client's BuddyListAction (not here): the base of an action that the
 * buddy list shows as a button and runs.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.action.Action;

public class BuddyListAction extends Action
{
	public BuddyListAction()
	{
	}

	/** Called by the buddy list when it drops the action. */
	public void dispose()
	{
	}
}
