package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.obvivia.vui.vui;

/**
 * Runnable that shows the Obvivia About box when a vui instance was supplied; the extension
 * argument is not kept.
 */
public class AboutObviviaAction implements Runnable
{
	private vui obvivia = null;

	public AboutObviviaAction(OxygenWorkspaceAccessPluginExtension ext, vui vi) 
	{
		obvivia =  vi;
	}
	
	public void run()
	{
		if (obvivia != null) 
		{
			try 
			{
				obvivia.About();
			} catch (COMException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
