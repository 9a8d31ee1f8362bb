package CounterPath.YourAssistantPlugin.Menus;

import CounterPath.Resources;
import CounterPath.YourAssistantPlugin.Integration.Contact;
import CounterPath.YourAssistantPlugin.Integration.Phone;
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
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class PersonCallAction implements IObjectActionDelegate, IActionDelegate2, SelectionManager.SelectedContactsChangedHandler
	{
	// Members
	private IAction action;
	private MyMenuCreator menuCreator;
	
	// Constructor
	public PersonCallAction()
		{
		SelectionManager.getInstance().addSelectedContactsChangedHandler (this);
		}

	public void dispose()
		{
		SelectionManager.getInstance().removeSelectedContactsChangedHandler (this);
		}

	public void init (IAction action)
		{
		}

	public void runWithEvent (IAction action, Event event)
		{
		run (action);
		}
	
	public void setActivePart (IAction action, IWorkbenchPart targetPart)
		{
		this.action = action;
		this.action.setMenuCreator (getMenuCreator());
		}

	public void selectionChanged (IAction action, ISelection selection)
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
	
	/**
	 * With one or no phones this dials directly; with several it shows a menu to choose from.
	 */
	public void run (IAction action)
		{
		Contact[] contacts = SelectionManager.getInstance().getSelectedContacts();
		if (contacts.length > 0)
			{
			// If we have several phone numbers, we need to allow the user to pick one
			if (contacts[0].telephones.size() <= 1)
				{
				// Check
				if (!Proxy.IsYARunning())
					{
					MessageBox.Show (Resources.uca_NotRunning());
					return;
					}
					
				// Dial the only number
				String number = ((Phone)contacts[0].telephones.get (0)).number;
				Proxy.Dial (number);
				}

			else
				{
				// We have a choice of possible numbers to dial.  Show popup
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				Menu menu = getMenuCreator().getMenu (shell);
				if (menu != null)
					menu.setVisible (true);
				}
			}
		}
	
	public void OnSelectedContactsChanged (Contact[] selectedContacts)
		{
		// Activate if we have one contact with a phone number selected
		if (action != null)
			{
			// Enabled only for exactly one selected contact with at least one phone.
			boolean canDial = (selectedContacts.length == 1 && selectedContacts[0].telephones.size() > 0);
			action.setEnabled (canDial);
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
	     * The menu is returned empty and filled when it is shown, so its items reflect the
	     * selection at display time.
	     */
	    private Menu getMenu (Menu parent, boolean popUp)
			{
	    	// Clear any previous menu
			if (menu != null)
				menu.dispose();
			
			// Query the current selection
			SelectionManager.getInstance().getSelectedContacts();
			
			// Create menu
			menu = popUp ? parent : new Menu (parent);
			
			// Add callback
			menu.addMenuListener (new MenuListener()
				{
				// Existing items are disposed first so repeated showings don't accumulate
				// duplicate entries.
				public void menuShown (MenuEvent e)
					{
					// Clear any existing menu items
					MenuItem[] items = menu.getItems();
					for (int i = 0; items != null && i < items.length; i++)
						items[i].dispose();
					
					// Rebuild dial menu for real this time
					SelectionManager.getInstance().fillDialMenu (menu, false);
					}
				
				public void menuHidden (MenuEvent e)
					{
					}
				});
			
			// Return the blank menu - will be filled at the last possible moment
			return menu;
			}
		}
	}
