/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: hands out the host's
 * workspace, which sets itself here when it is created.
 */
package ro.sync.exml.workspace.api;

public class PluginWorkspaceProvider
{
	private static PluginWorkspace workspace;

	public static PluginWorkspace getPluginWorkspace()
	{
		return workspace;
	}

	public static void setPluginWorkspace(PluginWorkspace pluginWorkspace)
	{
		workspace = pluginWorkspace;
	}
}
