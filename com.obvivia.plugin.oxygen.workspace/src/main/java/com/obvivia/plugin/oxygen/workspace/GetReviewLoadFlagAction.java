/*
 * Holds a load flag string. getLoadFlag always sets the flag to "a" before returning it, so a
 * value given to setLoadFlag is never returned.
 */
package com.obvivia.plugin.oxygen.workspace;

import com.obvivia.vui.vui;

public class GetReviewLoadFlagAction implements Runnable {

	private vui obvivia = null;
	private String loadFlag = null;

	public GetReviewLoadFlagAction(OxygenWorkspaceAccessPluginExtension extension, vui obvivia) {
		this.obvivia = obvivia;
	}

	@Override
	public void run() {
		if (obvivia != null) {
			
		}
			
		
	}
	
	public String getLoadFlag() {
   		loadFlag = "a";
		return loadFlag;
	}
	
	public void setLoadFlag(String loadFlag) {
		this.loadFlag = loadFlag;
	}


}
