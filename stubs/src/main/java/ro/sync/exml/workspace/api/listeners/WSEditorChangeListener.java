/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: hears the editors of
 * an editing area open, change page, be selected or activated, and close.
 */
package ro.sync.exml.workspace.api.listeners;

import java.net.URL;

public abstract class WSEditorChangeListener
{
	public void editorAboutToBeOpened(URL editorLocation) { }
	public void editorOpened(URL editorLocation) { }
	public void editorPageChanged(URL editorLocation) { }
	public void editorSelected(URL editorLocation) { }
	public void editorActivated(URL editorLocation) { }
	public void editorDeactivated(URL editorLocation) { }
	public void editorRelocated(URL previousEditorLocation, URL newEditorLocation) { }

	/** False keeps the editor open. */
	public boolean editorAboutToBeClosed(URL editorLocation)
	{
		return true;
	}
}
