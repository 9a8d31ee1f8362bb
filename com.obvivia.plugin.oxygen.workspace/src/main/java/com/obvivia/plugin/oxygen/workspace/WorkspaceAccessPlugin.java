package com.obvivia.plugin.oxygen.workspace;

import ro.sync.exml.plugin.Plugin;
import ro.sync.exml.plugin.PluginDescriptor;

/**
 * The plug-in class that plugin.xml names. The host creates it with the plug-in's descriptor, whose
 * base folder holds the layout and options files.
 */
public class WorkspaceAccessPlugin extends Plugin {
	private static WorkspaceAccessPlugin instance = null;

	public WorkspaceAccessPlugin(PluginDescriptor descriptor) {
		super(descriptor);
		instance = this;
	}

	public static WorkspaceAccessPlugin getInstance() {
		return instance;
	}
}
