/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: a button in the host's
 * toolbar style.
 */
package ro.sync.exml.workspace.api.standalone.ui;

import javax.swing.Action;
import javax.swing.JButton;

public class ToolbarButton extends JButton
{
	private static final long serialVersionUID = 1L;

	public ToolbarButton(Action action, boolean showText)
	{
		super(action);
		setHideActionText(!showText);
	}
}
