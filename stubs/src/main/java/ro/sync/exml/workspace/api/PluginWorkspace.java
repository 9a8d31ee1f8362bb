/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: the host's workspace,
 * as any plug-in sees it.
 */
package ro.sync.exml.workspace.api;

public interface PluginWorkspace
{
	/** The main editing area, where documents are edited. */
	int MAIN_EDITING_AREA = 0;

	/** Sets one of the host's global options. */
	void setGlobalObjectProperty(String key, Object value);
}
