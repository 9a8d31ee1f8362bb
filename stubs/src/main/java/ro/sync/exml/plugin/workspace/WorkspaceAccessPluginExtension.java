/*
 * Stand-in for the XML editor's plug-in API (ro.sync), which is not here: the extension that
 * plugin.xml names, which the host calls when it has started and when it closes.
 */
package ro.sync.exml.plugin.workspace;

import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

public interface WorkspaceAccessPluginExtension
{
	void applicationStarted(StandalonePluginWorkspace pluginWorkspaceAccess);

	/** False keeps the host open. */
	boolean applicationClosing();
}
