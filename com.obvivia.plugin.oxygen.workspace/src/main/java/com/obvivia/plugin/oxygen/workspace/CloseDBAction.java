package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.obvivia.vui.vui;

/**
 * Runnable that disconnects from the Obvivia database and updates the plugin menus.
 */
public class CloseDBAction implements Runnable
{
	private OxygenWorkspaceAccessPluginExtension extension = null;
	private vui obvivia = null;

	public CloseDBAction(OxygenWorkspaceAccessPluginExtension ext, vui vi) 
	{
		extension = ext;
		obvivia =  vi;
	}
	
	public void run()
	{
		if (obvivia != null) 
		{
			try 
			{
				// Single-element array used as an out/in parameter for the COM call; 0 is passed
				// as the refresh flag.
				int pRefreshFlag [] = new int [1];
				pRefreshFlag[0] = 0;
				
				obvivia.DisconnectFromDB(pRefreshFlag);
				
				// Menus are refreshed and the logout message is shown only if the connection is
				// confirmed closed.
				boolean conn = obvivia.CheckDBConnection();
				if (conn == false)
				{
					extension.updateVUIMenuItemsOnly();
					extension.showMessage("You have been successfully logged out of Obvivia.");
				}
				else
					extension.showMessage("Logout from Obvivia failed; the database connection is still open.");
			} 
			catch (COMException e) 
			{
				e.printStackTrace();
				extension.showMessage("Logout from Obvivia failed: " + e.getMessage());
			}
		}
	}
}
