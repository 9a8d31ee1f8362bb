/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: fills or changes one of
 * the host's toolbars.
 */
package ro.sync.exml.workspace.api.standalone;

public interface ToolbarComponentsCustomizer
{
	void customizeToolbar(ToolbarInfo toolbarInfo);
}
