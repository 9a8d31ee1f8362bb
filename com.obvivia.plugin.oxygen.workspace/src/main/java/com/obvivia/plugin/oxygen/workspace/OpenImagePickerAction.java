/*
 * Opens the image pick list through the vui object, first connecting to the database if needed.
 * The picker is opened only once a connection exists. Menu items are refreshed when that
 * connection was made by this call.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.obvivia.vui.vui;

public class OpenImagePickerAction implements Runnable {
	private OxygenWorkspaceAccessPluginExtension extension = null;
	private vui obvivia = null;

	public OpenImagePickerAction(OxygenWorkspaceAccessPluginExtension extension, vui obvivia) {
		this.extension = extension;
		this.obvivia = obvivia;
	}

	@Override
	public void run() {
		try {
			if(obvivia != null){
				int iWasSuccessful = 0;
				
				boolean firstCheck = obvivia.CheckDBConnection();
				// Keeps the original connection state, because firstCheck is overwritten by the
				// connect attempt.
				boolean wasConnected = firstCheck;
				if (!firstCheck) {
					// try to connect
					firstCheck = obvivia.ConnectToDB();
				}
				
				if (firstCheck) {
					
					obvivia.OpenImagePickList();
			
					if (!wasConnected) {
						// must have authenticated, so update the menu items
						extension.updateVUIMenuItemsOnly();
					}
				}
			}
		} catch (COMException e) {
			e.printStackTrace();
		}
	}

}
