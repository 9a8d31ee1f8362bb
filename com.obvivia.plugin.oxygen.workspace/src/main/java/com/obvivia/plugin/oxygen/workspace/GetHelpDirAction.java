package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.obvivia.vui.vui;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.net.MalformedURLException;

import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/*
 *	This class handles the operation for
 *	retrieving the Help Directory to the user.
 */
public class GetHelpDirAction implements Runnable 
{
	private OxygenWorkspaceAccessPluginExtension extension = null;
	private StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;

	public GetHelpDirAction(OxygenWorkspaceAccessPluginExtension extension, StandalonePluginWorkspace plugin, vui obvivia) {
		this.extension = extension;
		this.plugin = plugin;
		this.obvivia = obvivia;
	}

	@Override
	public void run() {
		// Does nothing without a vui instance; no cursor change and no message are shown.
		if (obvivia == null) return;
		
		Component glassPane = extension.getRootGlassPane();
		
		// Default shown if GetHelpDir throws; the null check below only catches a null return.
		String helpDir = new String("No Help Directory");
		try {
			if (glassPane != null) {
				// Busy cursor on the glass pane blocks clicks while the COM call runs; the finally
				// block restores it even on error.
				glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				glassPane.setVisible(true);
			}
			
			try {
				helpDir = obvivia.GetHelpDir();
			} catch (COMException ex) {
				plugin.showErrorMessage("API call to retrieve Help directory failed due to error: " + ex.toString());
				ex.printStackTrace();
			}
			
		} finally {
			if (glassPane != null) {
				glassPane.setCursor(Cursor.getDefaultCursor());
				glassPane.setVisible(false);
			}
		}
			
		//Retrieve the Help file
		if(helpDir == null){
			//The API call did not return a help directory
			extension.showError("No help file was returned.  Please contact your system administrator.");
			return;
		} else{
			//we have a help directory, so append the name of the help file
			String helpFileName = new String("/collaborativereview.chm");

			// Help file is expected directly under the returned directory, e.g. C:/help plus
			// /collaborativereview.chm.
			File helpFile = new File(helpDir + helpFileName);
			if(helpFile.exists()==true){
				try {
					//open the help file
					extension.getPluginWorkspaceAccess().openInExternalApplication(helpFile.toURI().toURL(), true);
				} catch (MalformedURLException e) {
					//problem with the file path
					extension.showError(e.toString());
					e.printStackTrace();
				}		
			} else{
				//help file does not exist
				extension.showError("File: " + helpFile.toString() + " does not exist. Please contact your system administrator.");
				return;
			}
		}
	}

}
