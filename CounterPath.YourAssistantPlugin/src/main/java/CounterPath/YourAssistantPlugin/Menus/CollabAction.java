/*
 * Provides an Eclipse action whose menu starts a desktop or custom collaboration with the
 * currently selected contacts. The constructor registers with SelectionManager, whose change
 * callbacks enable the action only when the first selected contact has an email address, while
 * selectionChanged records a LiveName selection hint. setActivePart attaches one lazily created
 * menu creator, and run shows its pop-up menu on the active workbench shell. Both menu items
 * gather the first email address of each selected contact, separated by semicolons, and pass the
 * list to Proxy only when YA is running.
 */
package CounterPath.YourAssistantPlugin.Menus;

import CounterPath.Resources;
import CounterPath.YourAssistantPlugin.Integration.Contact;
import CounterPath.YourAssistantPlugin.Integration.Email;
import CounterPath.YourAssistantPlugin.Integration.SelectionManager;
import CounterPath.YourAssistantPlugin.PluginProxy.Proxy;
import CounterPath.YourAssistantPlugin.Windows.MessageBox;

import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class CollabAction implements IObjectActionDelegate, IActionDelegate2, SelectionManager.SelectedContactsChangedHandler
	{
	// Members
	private IAction action;
	private MyMenuCreator menuCreator;
	
	// Constructor
	public CollabAction()
		{
		// Registration here is paired with the removal in dispose; until dispose runs,
		// SelectionManager keeps calling OnSelectedContactsChanged on this delegate.
		SelectionManager.getInstance().addSelectedContactsChangedHandler (this);
		}

	public void dispose()
		{
		SelectionManager.getInstance().removeSelectedContactsChangedHandler (this);
		}

	public void init(IAction action)
		{
		}

	public void runWithEvent(IAction action, Event event)
		{
		run (action);
		}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
		{
		this.action = action;
		// getMenuCreator returns the same creator on every call, so repeated calls keep one
		// creator that owns the last built menu.
		this.action.setMenuCreator (getMenuCreator());
		}

	public void selectionChanged(IAction action, ISelection selection)
		{
		// Kill any selection hint
		LiveName hint = null;
		if (selection instanceof IStructuredSelection)
			{
			IStructuredSelection ss = (IStructuredSelection)selection;
			if (ss != null)
				{
				// Convert the selection to a List
				@SuppressWarnings("unchecked")
				List<Object> items = ss.toList();
				Iterator it = items.iterator();
				// Only the first selected item is inspected; any other selection leaves hint null,
				// which clears the previous hint below.
				if (it.hasNext())
					{
					Object item = it.next();
					if (item instanceof LiveNameSelection)
						{
						LiveNameSelection sel = (LiveNameSelection)item;
						hint = sel.getLiveName();
						}
					}
				}
			}
		SelectionManager.getInstance().setSelectionHint (hint);
		}

	public IMenuCreator getMenuCreator()
		{
		if (menuCreator == null)
			menuCreator = new MyMenuCreator();
		
		return menuCreator;
		}
	
	public void run(IAction action)
		{
		// Make a corresponding menu popup visible
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Each call builds a fresh pop-up menu on the shell and disposes the one built before.
		Menu menu = getMenuCreator().getMenu (shell);
		if (menu != null)
			menu.setVisible (true);
		}
	
	public void OnSelectedContactsChanged (Contact[] selectedContacts)
		{
		// Activate if the first selected contact has an email address
		if (action != null)
			{
			// Only the first contact is checked, e.g. a selection of [no email, has email]
			// disables the action although gatherEmailList would still find one address.
			boolean canCollab = (selectedContacts.length >= 1 && selectedContacts[0].emails.size() > 0);
			action.setEnabled (canCollab);
			}
		}
	
	private class MyMenuCreator implements IMenuCreator
		{
		// Members
		private Menu menu = null;
		
		// Constructor
		public MyMenuCreator()
			{
			}
	
	    public void dispose()
			{
			if (menu != null)
				menu.dispose();
			}

	    public Menu getMenu (Control parent)
			{
			// A pop-up menu, so that run() can show it
			return getMenu (new Menu(parent.getShell(), SWT.POP_UP), true);
			}

	    public Menu getMenu (Menu parent)
			{
			return getMenu (parent, false);
			}

	    /**
	     * Disposing the previous menu first keeps at most one menu alive per creator; in the
	     * pop-up case parent itself becomes the stored menu, otherwise a drop-down menu is created
	     * on parent.
	     */
	    private Menu getMenu (Menu parent, boolean popUp)
			{
	    	// Clear any previous menu
			if (menu != null)
				menu.dispose();
			
			// Rebuild menu
			menu = popUp ? parent : new Menu (parent);

			// Add option
			MenuItem item = new MenuItem (menu, 0);
			item.setText ("Start Desktop Collab");
			item.addSelectionListener (new SelectionListener()
				{
				// Default selection delegates so that both triggers start the collaboration the
				// same way.
				public void widgetDefaultSelected (SelectionEvent e)
					{
					widgetSelected (e);
					}
				
				public void widgetSelected (SelectionEvent e)
					{
					// List all experts selected
					Contact[] contacts = SelectionManager.getInstance().getSelectedContacts();
					String emailList = gatherEmailList (contacts);

					// Check
					if (emailList.length() > 0)
						{
						// Check
						if (!Proxy.IsYARunning())
							{
							// When YA is not running, a message is shown and nothing is sent to
							// Proxy.
							MessageBox.Show (Resources.uca_NotRunning());
							return;
							}
						
						// Start the collaboration with the gathered addresses
						Proxy.DesktopCollab (emailList);
						}
					}
				});

			// Add option
			item = new MenuItem (menu, 0);
			item.setText ("Start Custom Collab");
			item.addSelectionListener (new SelectionListener()
				{
				public void widgetDefaultSelected (SelectionEvent e)
					{
					widgetSelected (e);
					}
				
				public void widgetSelected (SelectionEvent e)
					{
					// List all experts selected
					Contact[] contacts = SelectionManager.getInstance().getSelectedContacts();
					String emailList = gatherEmailList (contacts);

					// Check
					if (emailList.length() > 0)
						{
						// Check
						if (!Proxy.IsYARunning())
							{
							MessageBox.Show (Resources.uca_NotRunning());
							return;
							}
						
						// Start the collaboration with the gathered addresses
						Proxy.CustomCollab (emailList);
						}
					}
				});

			return menu;
			}
	    
	    private String gatherEmailList (Contact[] contacts)
	    	{
			// List all experts selected
			String emailList = new String();
			for (int i = 0; i < contacts.length; i++)
				if (contacts[i].emails.size() > 0)
					{
					// The separator goes only between entries, e.g. contacts with a@x, none, b@y
					// give "a@x;b@y"; if no contact has an email the result is empty and the menu
					// item does nothing.
					if (emailList.length() > 0)
						emailList += ";";
					emailList += ((Email)contacts[i].emails.elementAt (0)).address;
					}
	    	
	    	return emailList;
	    	}
		}
	}
