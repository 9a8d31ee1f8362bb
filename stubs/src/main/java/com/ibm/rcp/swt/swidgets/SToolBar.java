/*
 * Stand-in for the mail client's tool bar widget (not here): a composite that holds an SWT tool
 * bar, into which SToolItems go.
 */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

public class SToolBar extends Composite
{
	final ToolBar toolBar;

	public SToolBar(Composite parent, int style)
	{
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		toolBar = new ToolBar(this, style);
	}
}
