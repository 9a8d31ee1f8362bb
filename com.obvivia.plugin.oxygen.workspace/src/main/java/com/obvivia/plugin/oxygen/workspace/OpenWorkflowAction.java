/*
 * Opens the workflow view through the vui object. It refreshes the menu items only when the call
 * brought the database connection up. COMException is printed and otherwise ignored.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.obvivia.vui.vui;

public class OpenWorkflowAction implements Runnable {

	private OxygenWorkspaceAccessPluginExtension extension = null;
	private vui obvivia = null;

	public OpenWorkflowAction(OxygenWorkspaceAccessPluginExtension extension, vui obvivia) {
		this.extension = extension;
		this.obvivia = obvivia;
	}
	
	@Override
	public void run() {
		if(obvivia != null){
			try {
				boolean firstCheck = obvivia.CheckDBConnection();
				obvivia.OpenWorkflow();
		
				// Compares the connection state after the call with the state recorded before it.
				if (!firstCheck && obvivia.CheckDBConnection()) {
					// must have authenticated, so update the menu items
					extension.updateVUIMenuItemsOnly();
				}
			} catch (COMException e1) {
				e1.printStackTrace();
			}
		}
	}

}
