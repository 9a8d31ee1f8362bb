/*
 * Opens a file chooser at the plugin's attachment directory. When the user approves a file, it
 * rebuilds the path from the chooser's current directory and the file name, turns it into a file
 * URL and asks the workspace to open it externally. Cancelling does nothing, and a malformed URL
 * is reported through showError.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.awt.Frame;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;

public class AttachmentFileChooser
{
	static void showFileChooser(Frame fram, String title, OxygenWorkspaceAccessPluginExtension plugin)
	{
		JFileChooser jfc = new JFileChooser(plugin.getAttachmentDir());
		
		if (jfc.showOpenDialog(fram) == JFileChooser.APPROVE_OPTION)
		{		
			File file = new File(jfc.getCurrentDirectory() + "\\" + jfc.getSelectedFile().getName());
			
			URL fileURL = null;
			
	        try
	        {
	        	fileURL = file.toURI().toURL();
	            
	            plugin.getPluginWorkspaceAccess().openInExternalApplication(fileURL, true);
	        }
	        catch (MalformedURLException e)
	        {
	            plugin.showError(e.toString());
	            e.printStackTrace();
	        }
		}
	}
}
