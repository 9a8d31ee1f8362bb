/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: one of the host's
 * toolbars, as a customizer sees it.
 */
package ro.sync.exml.workspace.api.standalone;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JToolBar;

public class ToolbarInfo
{
	private final String id;
	final JToolBar bar;

	ToolbarInfo(String id, JToolBar bar)
	{
		this.id = id;
		this.bar = bar;
	}

	public String getToolbarID()
	{
		return id;
	}

	public Component[] getComponents()
	{
		return bar.getComponents();
	}

	public void setComponents(JComponent[] components)
	{
		bar.removeAll();
		for (JComponent c : components) bar.add(c);
		bar.revalidate();
	}

	public void setTitle(String title)
	{
		bar.setName(title);
	}
}
