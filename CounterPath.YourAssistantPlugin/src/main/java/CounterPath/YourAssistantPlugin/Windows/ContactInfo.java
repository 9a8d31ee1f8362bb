/*
 * Shows a borderless, non-blocking popup that holds a contact's full text at a chosen screen point
 * and closes itself once that text loses focus. show builds it on the active workbench window's
 * shell, stores the point and opens it, returning at once with the popup still visible.
 */
package CounterPath.YourAssistantPlugin.Windows;

import CounterPath.YourAssistantPlugin.Integration.Contact;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ContactInfo extends SimpleWindow implements FocusListener
{
	private Contact contact;
	private Text label;
	/**
	 * Location from setInitialLocation; kept here because getInitialLocation below reads this
	 * field, not the base class one.
	 */
	private Point point ;

	public static ContactInfo show(Contact contact, Point position) 
	{
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			ContactInfo info = new ContactInfo(shell, contact);		
			info.setInitialLocation(position);
			info.open();		
			return info;		
	}
	
	private ContactInfo(Shell shell,Contact contact) 
	{
		// With only NO_TRIM and no added buttons, the base class builds no title and no button
		// bar, so the text is the whole popup.
		super(shell, SWT.NO_TRIM, false);
		setBlockOnOpen(false);
		this.contact = contact;
	}
	
	/**
	 * A set point is used exactly as given, skipping the base class screen-edge adjustment; only
	 * without one does the base class location apply.
	 */
	protected Point getInitialLocation(Point intitialSize) {
		Point pt = point;
		if (pt == null)
			pt = super.getInitialLocation(intitialSize);
		
		return pt;		
	}

	public void setInitialLocation(Point point) {
		this.point = point;
	}

	protected Control build(Composite parent) 
	{
		// Multi-line wrapping text; its focus loss is what closes the popup.
		label = new Text(parent, SWT.MULTI | SWT.WRAP );
		label.setText(contact.toFullString());
		label.addFocusListener(this);
		
		parent.layout();
		return label;
	}

	public void focusGained(FocusEvent arg0) {
	}

	/**
	 * Closes with return code 0 as soon as the text loses focus, e.g. when the user clicks
	 * elsewhere.
	 */
	public void focusLost(FocusEvent arg0) {
		setReturnCode(0);
		close();
	}
}
