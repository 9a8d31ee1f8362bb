/*
 * Stand-in for the mail client's ISContributionItem (not here): a contribution item that the
 * client also fills into its own tool bars (com.ibm.rcp.swt.swidgets).
 */
package com.ibm.rcp.jface.action;

import com.ibm.rcp.swt.swidgets.SCoolBar;
import com.ibm.rcp.swt.swidgets.SToolBar;

import org.eclipse.jface.action.IContributionItem;

public interface ISContributionItem extends IContributionItem
{
	void fill(SCoolBar coolBar, int index);

	void fill(SToolBar toolBar, int index);
}
