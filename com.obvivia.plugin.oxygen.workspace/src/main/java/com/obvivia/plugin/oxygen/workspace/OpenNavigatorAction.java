/*
 * Opens the navigator through the vui object. It refreshes the extension's menu items when the
 * database connection was down before the call and up after it. COM failures are only printed.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.obvivia.vui.vui;

public class OpenNavigatorAction implements Runnable {

	private OxygenWorkspaceAccessPluginExtension plugin = null;
	private vui obvivia = null;

	public OpenNavigatorAction(OxygenWorkspaceAccessPluginExtension plugin, vui obvivia) {
		this.plugin = plugin;
		this.obvivia = obvivia;
	}

	@Override
	public void run() {
		if(plugin != null && obvivia != null){
			try {
				boolean firstCheck = obvivia.CheckDBConnection();
				obvivia.OpenNavigator();
				// Only a change from disconnected to connected triggers the refresh; an already
				// connected session skips it.
				if (!firstCheck && obvivia.CheckDBConnection()) {
					// must have authenticated, so update the menu items
					plugin.updateVUIMenuItemsOnly();
				}
			} catch (COMException e) {
				e.printStackTrace();
			}
		}
	}

}
