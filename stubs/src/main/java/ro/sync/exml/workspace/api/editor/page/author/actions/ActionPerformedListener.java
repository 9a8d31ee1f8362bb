/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: hears one of the host's
 * Author actions run; false before it stops the action.
 */
package ro.sync.exml.workspace.api.editor.page.author.actions;

public abstract class ActionPerformedListener
{
	public boolean beforeActionPerformed(Object action)
	{
		return true;
	}

	public void afterActionPerformed(Object action) { }
}
