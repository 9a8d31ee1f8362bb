/*
 * Asks the vui object to create a new component from a template and opens the resulting file in
 * the workspace. The path comes back through a one-element COMVariant array and is turned into a
 * "file:/" URL. Menu items are refreshed if the database connection came up during the call. COM
 * and URL failures are only printed.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.net.MalformedURLException;
import java.net.URL;

import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public class NewFromTemplateAction implements Runnable {

	private OxygenWorkspaceAccessPluginExtension extension = null;
	private StandalonePluginWorkspace plugin = null;
	private vui obvivia = null;

	public NewFromTemplateAction(OxygenWorkspaceAccessPluginExtension extension, StandalonePluginWorkspace plugin, vui obvivia) {
		this.extension = extension;
		this.plugin = plugin;
		this.obvivia = obvivia;
	}

	@Override
	public void run() {
		if(obvivia != null){
			try {
				COMVariant cvnull = new COMVariant("");
				// The one-element array acts as an out parameter; the COM call writes the new
				// file's path into element 0.
				COMVariant[] ccvpDirectoryName = {cvnull};
				boolean firstCheck = obvivia.CheckDBConnection();
				int iWasSuccessful = obvivia.CreateNewComponentFromTemplate(ccvpDirectoryName);
				// Only a return of 1 leads to opening the file.
				if (iWasSuccessful==1) {
					String blanktemplatePathFileName = ccvpDirectoryName[0].asString();
					// construct the path and file name to use
					URL blankXmlFile = null;						
					// A returned "C:/t/blank.xml" becomes "file:/C:/t/blank.xml". The workspace's
					// correctURL then normalizes it before the URL is built.
					blanktemplatePathFileName = "file:/" + blanktemplatePathFileName;
					blankXmlFile = new URL(plugin.getUtilAccess().correctURL(blanktemplatePathFileName));
					plugin.open(blankXmlFile);
				}
						
				if (!firstCheck && obvivia.CheckDBConnection()) {
					// must have authenticated, so update the menu items
					extension.updateVUIMenuItemsOnly();
				}
			} catch (COMException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

}
