/*
 * Stand-in for the mail client's tool item (not here): an SWT tool item in an SToolBar.
 */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

public class SToolItem
{
	private final ToolItem item;

	public SToolItem(SToolBar parent, int style)
	{
		item = new ToolItem(parent.toolBar, style);
	}

	public void setImage(Image image)
	{
		item.setImage(image);
	}

	public void setToolTipText(String text)
	{
		item.setToolTipText(text);
	}

	public void addSelectionListener(SelectionListener listener)
	{
		item.addSelectionListener(listener);
	}

	public void setEnabled(boolean enabled)
	{
		item.setEnabled(enabled);
	}

	public Display getDisplay()
	{
		return item.getDisplay();
	}
}
