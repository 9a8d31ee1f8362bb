/*
 * Contributes a status-line item that shows a bordered label with fixed text when filled into a
 * plain SWT composite; the SCoolBar and SToolBar fill variants add nothing.
 */
package CounterPath.YourAssistantPlugin.NotesStatusLine;

import com.ibm.rcp.jface.action.ISContributionItem;
import com.ibm.rcp.swt.swidgets.SCoolBar;
import com.ibm.rcp.swt.swidgets.SToolBar;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StatusLineContribution extends ContributionItem implements ISContributionItem
{

	public void fill(Composite parent) 
	{
		Label label = new Label(parent, SWT.BORDER);
		label.setText("CounterPath Status Line");

	}

	
	public void fill(SCoolBar toolbar, int index)
	{
	}

	
	public void fill(SToolBar toolbar, int index)
	{
	}
	
	

 
}
