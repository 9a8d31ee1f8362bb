/*
 * Adds launch, dial and collaboration buttons to the Notes toolbar and keeps the dial and collab
 * buttons' enabled state in step with the contacts selected in Notes. The constructor registers
 * with the SelectionManager singleton, whose change callback enables or disables those buttons,
 * and dispose unregisters it. fill must run before the callback has any effect: it builds the
 * items, stores the toolbar, listens for the toolbar's disposal and forces a selection update so
 * the buttons start in the right state. Click handlers read the current selection and pass a phone
 * number or a semicolon-joined email list to Proxy, most of them after checking that Proxy reports
 * the assistant running.
 */
package CounterPath.YourAssistantPlugin.NotesToolbar;

import CounterPath.PluginActivator;
import CounterPath.Resources;
import CounterPath.YourAssistantPlugin.Integration.Contact;
import CounterPath.YourAssistantPlugin.Integration.Email;
import CounterPath.YourAssistantPlugin.Integration.Phone;
import CounterPath.YourAssistantPlugin.Integration.SelectionManager;
import CounterPath.YourAssistantPlugin.PluginProxy.Proxy;
import CounterPath.YourAssistantPlugin.Util.LogFacility;
import CounterPath.YourAssistantPlugin.Windows.MessageBox;

import com.ibm.rcp.jface.action.ISContributionItem;
import com.ibm.rcp.swt.swidgets.SCoolBar;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This is the Eclipse Platform ToolBar used to add options to the toolbar
 * at the top of the Notes Window
 */
public class ToolbarContribution extends ContributionItem implements ISContributionItem, 
							DisposeListener, SelectionManager.SelectedNotesContactsChangedHandler{
	/**
	 * Set by fill; widgetDisposed nulls these, and the selection callback and showDialMenu skip
	 * their work while they are null.
	 */
	private SToolBar toolbar;
	private SToolItem dial;
	private SToolItem collab;
	private SToolItem separator;
	/**
	 * Pop-up menus are kept between clicks so that clicking while a menu is open hides it instead
	 * of building a new one.
	 */
	private Menu dialDropDown;
	private Menu collabDropDown;
	
	
	/**
	 * Registration happens before any toolbar exists; OnSelectedNotesContactsChanged ignores calls
	 * until fill creates the buttons.
	 */
	public ToolbarContribution(){
		SelectionManager.getInstance().addSelectedNotesContactsChangedHandler(this);
	}
	
	/**
	 * Unregistering stops the singleton from holding and calling this item after it is dropped.
	 */
	public void dispose(){
		SelectionManager.getInstance().removeSelectedNotesContactsChangedHandler(this);
	}
	
	/**
	 * This method populates the toolbar with controls
	 */
	public void fill(SToolBar toolbar, int index) {
		
		// Kept for widgetDisposed's source check, the dial menu's parent shell and mapping click
		// points to display coordinates.
		this.toolbar = toolbar;
		SToolItem item;
		
		// create the launch button
		int style = SWT.PUSH | SWT.FLAT;
		item = new SToolItem(toolbar, style);

		// set up the launch button
		item.setImage(PluginActivator.loadImage(ToolbarConstants.LAUNCH_IMG));
		item.setToolTipText(ToolbarConstants.TOOL_TIP);
		// Default and normal selection both launch; an exception from the launch is caught and
		// only logged, so it does not reach the SWT event loop.
		item.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent event) {
				try {
					Proxy.LaunchYA();
					LogFacility.LogWarning("Able to launch YA");
				} catch (Exception e) {
					LogFacility.LogWarning("Unable to launch YA");
				}
			}
		});
		
		separator = new SToolItem(toolbar,SWT.SEPARATOR);
		
		
		//Create and add a Dial Button
		style = SWT.PUSH | SWT.FLAT;
		dial = new SToolItem(toolbar, style);
		dial.setImage(PluginActivator.loadImage("icon_make_a_call.gif"));
		// Starts disabled; the forced selection update at the end of fill sets the real state.
		dial.setEnabled(false);
		dial.setToolTipText("Dial the selected contact");
		dial.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e) 
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				Contact[] contacts = SelectionManager.getInstance().getSelectedNotesContacts();
				if (contacts.length > 0)
				{
					// Dials directly only for one contact with at most one telephone; for example
					// two selected contacts, or one contact with two numbers, opens the number
					// menu instead.
					if (contacts.length <= 1 && contacts[0].telephones.size() <= 1)
					{
						if (!Proxy.IsYARunning())
						{
							MessageBox.Show(Resources.uca_NotRunning());
							return;
						}
						String number = ((Phone)contacts[0].telephones.get(0)).number;
						Proxy.Dial(number);
					}
					else
					{
						// The click point is mapped from toolbar coordinates to display
						// coordinates (null target) because the pop-up menu's setLocation expects
						// display coordinates.
						Point point = new Point(e.x, e.y);
						point = dial.getDisplay().map(toolbar, null, point);
						showDialMenu(point);
					}
				}
				
			}
		});

		//create and add a Collaboration button
		style = SWT.PUSH | SWT.FLAT;
		collab = new SToolItem(toolbar, style);
		collab.setImage(PluginActivator.loadImage("collab_desktop.gif"));
		// Disabled until the selection callback finds at least one email among the selected
		// contacts.
		collab.setEnabled(false);

		collab.setToolTipText("Invite to a collab session");


		collab.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e) 
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) 
			{
				
				// The running check comes first so nothing is gathered or sent while the assistant
				// is down; an empty email list also sends nothing.
				if (!Proxy.IsYARunning())
				{
					MessageBox.Show(Resources.uca_NotRunning());
					return;
				}
				Contact[] contacts = SelectionManager.getInstance().getSelectedNotesContacts();
				String emailList = gatherEmailList(contacts);
				if (emailList.length() > 0)
				{
					Proxy.CustomCollab(emailList);
				}

			}

		});

		//clears the item references once the toolbar is disposed
		this.toolbar.addDisposeListener(this);
		// Fires the change callback now so the freshly created buttons match the current selection
		// rather than staying disabled.
		SelectionManager.getInstance().forceSelectionUpdate();
	}
	
	/**
	 * Joins the first email of each contact that has any, skipping contacts without email; first
	 * addresses p and q from two of three contacts give "p;q", and an empty array gives an empty
	 * string.
	 */
	private String gatherEmailList(Contact[] contacts)
	{
		String emailList = new String();
		for (int i=0; i < contacts.length; i++)
		{
			if (contacts[i].emails.size() > 0)
			{
				// The separator goes only between entries, so there is never a leading or trailing
				// semicolon.
				if (emailList.length() > 0)
					emailList += ";";
				emailList += ((Email)contacts[i].emails.elementAt(0)).address;
			}
		}
		return emailList;
	}

	/**
	 * Only the stored toolbar's disposal clears the fields, so disposal events from other sources
	 * leave them intact.
	 */
	public void widgetDisposed(DisposeEvent e)
	{
		//drop the references to the disposed toolbar and its items
		if (e.getSource() == toolbar)
		{
			toolbar = null;
			dial = null;
			collab = null;
			separator = null;
		}
	}

	public void fill(SCoolBar coolBar, int index){
		//not used in this plugin
	}

	/**
	 * Dial is enabled when the selection holds at least one telephone and the manager does not
	 * report a multiple selection; collab is enabled when any contact has an email. Example: two
	 * contacts each with one phone and one email in a multiple selection gives dial off and collab
	 * on.
	 */
	public void OnSelectedNotesContactsChanged(Contact[] contacts)
	{
		if (dial != null)
		{
			int telephones= 0;
			for (int i=0; i < contacts.length; i++)
				telephones += contacts[i].telephones.size();
			dial.setEnabled(telephones > 0 && !SelectionManager.getInstance().isNotesSelectionMultiple());
		}
		
		if (collab != null)
		{
			int emails = 0;
			for (int i=0; i < contacts.length; i++)
				emails += contacts[i].emails.size();
			collab.setEnabled(emails > 0);
		}
	}
	
	
	private void showDialMenu(Point position)
	{
		if (toolbar == null)
			return;
		
		// A menu is rebuilt, filled by the selection manager and positioned only when none exists
		// or the old one is hidden; disposing the old one first keeps menus from piling up on the
		// shell.
		if (dialDropDown == null || !dialDropDown.getVisible())
		{
			if (dialDropDown != null)
				dialDropDown.dispose();
			dialDropDown = new Menu(toolbar.getShell(), SWT.POP_UP);
			SelectionManager.getInstance().fillNotesDialMenu(dialDropDown);
			dialDropDown.setLocation(position);
		}
		// Toggles visibility: a freshly built menu is hidden, so it opens; a click while it is
		// open skips the rebuild and hides it.
		dialDropDown.setVisible(!dialDropDown.getVisible());
	}
	
	/**
	 * Uses the same build-or-toggle pattern as showDialMenu, with three fixed items that each
	 * check the assistant is running and send the gathered email list to the matching Proxy collab
	 * call.
	 */
	private void showCollabMenu(Point position)
	{
		if (toolbar == null)
			return;
		
		if (collabDropDown == null || !collabDropDown.getVisible())
		{
			if (collabDropDown != null)
				collabDropDown.dispose();
			collabDropDown = new Menu(toolbar.getShell(), SWT.POP_UP);
					
			MenuItem menuItem = new MenuItem(collabDropDown, SWT.NONE);		
			menuItem.setText("Start Video Collab");

			menuItem.addSelectionListener(new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent e) 
				{
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) 
				{
					if (!Proxy.IsYARunning())
					{
						MessageBox.Show(Resources.uca_NotRunning());
						return;
					}
					Contact[] contacts = SelectionManager.getInstance().getSelectedNotesContacts();
					String emailList = gatherEmailList(contacts);
					if (emailList.length() > 0)
					{
						Proxy.VideoCollab(emailList);
					}
				}
			});
			
			menuItem = new MenuItem(collabDropDown, SWT.NONE);
			menuItem.setText("Start Desktop Collab");

			menuItem.addSelectionListener(new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent e) 
				{
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) 
				{
					if (!Proxy.IsYARunning())
					{
						MessageBox.Show(Resources.uca_NotRunning());
						return;
					}
					Contact[] contacts = SelectionManager.getInstance().getSelectedNotesContacts();
					String emailList = gatherEmailList(contacts);
					if (emailList.length() > 0)
					{
						Proxy.DesktopCollab(emailList);
					}
				}
			});

			menuItem = new MenuItem(collabDropDown, SWT.NONE);
			menuItem.setText("Start Custom Collab");

			menuItem.addSelectionListener(new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent e) 
				{
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) 
				{
					if (!Proxy.IsYARunning())
					{
						MessageBox.Show(Resources.uca_NotRunning());
						return;
					}
					Contact[] contacts = SelectionManager.getInstance().getSelectedNotesContacts();
					String emailList = gatherEmailList(contacts);
					if (emailList.length() > 0)
					{
						Proxy.CustomCollab(emailList);
					}
				}
			});
			

			// The position is set only when the menu is rebuilt; toggling an open menu keeps its
			// first location.
			collabDropDown.setLocation(position);
		}
		collabDropDown.setVisible(!collabDropDown.getVisible());
	}
}
