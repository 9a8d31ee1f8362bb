/*
 * Tracks which contacts the user has selected in workbench views, and builds dial menus from them.
 * A background thread waits for the workbench to run, then attaches one shared selection listener
 * to the active window and to every window opened later. On each structured selection, the
 * registered handlers turn the selection into ids, and the active ContactResolver maps those ids
 * to Contact objects. The result is stored as either the Notes or the Sametime selection, chosen
 * by the source view's registered name, and is then broadcast to three groups of change listeners.
 * The getters move a hinted person to the front, and the menu builders turn phones into items that
 * dial through Proxy.
 */
package CounterPath.YourAssistantPlugin.Integration;

import CounterPath.Resources;
import CounterPath.YourAssistantPlugin.PluginProxy.Proxy;
import CounterPath.YourAssistantPlugin.Util.LogFacility;
import CounterPath.YourAssistantPlugin.Windows.MessageBox;

import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Selection manager for YourAssistant
 */
public class SelectionManager
{
    /**
     * Created on the first getInstance call, which also starts the initializer thread; later calls
     * return the same object.
     */
    private static SelectionManager instance = null;

    /**
     * A single listener object is shared by every window's selection service, so the same
     * reference can be removed again when a window closes.
     */
    final ISelectionListener selectionListener = new SelectionListener();

    // init thread class for monitoring selection service (which appears
    // after workbench initialization).
    static class SelectionServiceInitializer extends Thread
    {
        final SelectionManager manager;
        SelectionServiceInitializer(SelectionManager manager)
        {
            this.manager = manager;
        }

        /**
         * The wait is bounded: after 100 one-second sleeps without a running workbench, the thread
         * ends with no listener registered.
         */
        public void run()
        {
            // Polls until a workbench runs, then registers the listeners once and stops.
            for(int i=0; i<100; i++)
            {
                try
                {
                    // The sleep comes before the check, so even an already running workbench is
                    // only seen after one second.
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {
                    // An interruption is only logged, and the loop goes on to the workbench check
                    // as usual.
                    LogFacility.LogException(ex);
                }
                // getWorkbench() throws until the workbench is running
                final IWorkbench wb = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench() : null;
                if(wb != null)
                {
                    // syncExec runs the registration on the display thread and blocks this thread
                    // until it is done.
                    wb.getDisplay().syncExec(new Runnable()
                        {
                            public void run()
                            {
                                // The window active at this moment gets the listener directly;
                                // windows opened later are covered by the window listener added
                                // below.
                                IWorkbenchWindow workbenchWindow =
                                    wb.getActiveWorkbenchWindow();
                                if(workbenchWindow != null)
                                {
                                    ISelectionService selectionService =
                                        workbenchWindow.getSelectionService();
                                    if(selectionService != null)
                                        selectionService.addSelectionListener(manager.selectionListener);
                                }
                        // Keeps registration in step with window lifetime by adding on open and
                        // removing on close; activation and deactivation need no action.
                        wb.addWindowListener(
                            new IWindowListener()
                            {
                                public void windowActivated(IWorkbenchWindow window)
                                {
                                }
                                public void windowClosed(IWorkbenchWindow window)
                                {
                                    ISelectionService selectionService =
                                        window.getSelectionService();
                                    if(selectionService != null)
                                        selectionService.removeSelectionListener(manager.selectionListener);
                                }
                                public void windowDeactivated(IWorkbenchWindow window)
                                {
                                }
                                public void windowOpened(IWorkbenchWindow window)
                                {
                                    ISelectionService selectionService =
                                        window.getSelectionService();
                                    if(selectionService != null)
                                        selectionService.addSelectionListener(manager.selectionListener);
                                }
                            }
                        );
                            }
                        }
                        );
                    // Returning right after the first registration means later polls can never add
                    // a second window listener.
                    return;
                }
            }
        }
    };




    /**
     * A non-static inner class, so it writes the manager's selection fields directly.
     */
    private class SelectionListener implements ISelectionListener
    {
        public void selectionChanged(IWorkbenchPart part, ISelection selection)
        {
            // Non-structured selections are ignored and leave the stored contacts and flags as
            // they were.
            if(selection instanceof IStructuredSelection)
            {
                // notes view has name "Notes View"
                lastSelectedWasNotes = part.getSite().getRegisteredName().equals("CSIViewPart")
                                    || part.getSite().getRegisteredName().equals("Notes View");

                IStructuredSelection ss = (IStructuredSelection)selection;

                // Only the flag for the source side is updated. For example, selecting 3 entries
                // in a Notes view sets isNotesSelectionMultiple to true and leaves the Sametime
                // flag at its previous value.
                if(lastSelectedWasNotes)
                    isNotesSelectionMultiple = ss.size() > 1;
                else
                    isSametimeSelectionMultiple = ss.size() > 1;


                // Ids are gathered from every handler in registration order; duplicates across
                // handlers are not merged here.
                ArrayList ids = new ArrayList();

                {
                    Iterator iter = selectionHandlers.iterator();
                    while( iter.hasNext() )
                    {
                        IStructuredSelectionHandler handler = (IStructuredSelectionHandler) iter.next();

                        // addAll needs a non-null collection from each handler, or this selection
                        // change aborts with an exception.
                        ids.addAll(handler.convertSelectionToIds(part, ss));
                    }
                }


                setSelectedContacts(ids);

                return;
            }

        }
    }


    /**
     * Handlers are kept in registration order with no duplicate check, so a handler added twice
     * converts each selection twice.
     */
    private Vector selectionHandlers = new java.util.Vector();
    /**
     * Rewritten on every structured selection; it decides which side setSelectedContacts stores
     * into and which side the combined getters read.
     */
    private boolean lastSelectedWasNotes;
    /**
     * The person to move to index 0 whenever a selection is read through a getter; it stays in
     * force until it is replaced.
     */
    private LiveName selectionHint;

    private boolean isNotesSelectionMultiple;
    private boolean isSametimeSelectionMultiple;

    /**
     * Both start as empty arrays, so the getters and fillMenu see zero contacts before any
     * selection arrives.
     */
    private Contact[] selectedNotesContacts = new Contact[0];
    private Contact[] selectedSametimeContacts = new Contact[0];

    /**
     * Private, so the only instance comes from getInstance; construction starts the polling
     * thread.
     */
    private SelectionManager()
    {
        // initialize selection service for Notes and Sametime

        new SelectionServiceInitializer(this).start();
    }

    public static SelectionManager getInstance()
    {
        if(instance == null)
            instance = new SelectionManager();
        return instance;
    }

    /**
     * Added handlers take effect from the next selection change.
     */
    public void addSelectionHandler(IStructuredSelectionHandler handler)
    {
        selectionHandlers.add(handler);
    }

    public void removeSelectionHandler(IStructuredSelectionHandler handler)
    {
        selectionHandlers.remove(handler);
    }


    // Contact selection accessors

    public Contact[] getSelectedNotesContacts()
    {
        // Reorders the stored array in place and returns that same array, so the manager and the
        // caller both see the hinted order afterwards.
        processContactsForHint(selectedNotesContacts);
        return selectedNotesContacts;
    }

    public Contact[] getSelectedSametimeContacts()
    {
        processContactsForHint(selectedSametimeContacts);
        return selectedSametimeContacts;
    }

    /**
     * Picks the side that produced the most recent structured selection.
     */
    public Contact[] getSelectedContacts()
    {
        if(lastSelectedWasNotes)
            return getSelectedNotesContacts();
        else
            return getSelectedSametimeContacts();
    }


    public boolean isNotesSelectionMultiple()
    {
        return isNotesSelectionMultiple;
    }

    public boolean isSametimeSelectionMultiple()
    {
        return isSametimeSelectionMultiple;
    }

    /**
     * Like getSelectedContacts, this follows whichever side was selected last.
     */
    public boolean isSelectionMultiple()
    {
        if(lastSelectedWasNotes)
            return isNotesSelectionMultiple;
        else
            return isSametimeSelectionMultiple;
    }

    /**
     * A menu-item listener that holds the number to dial when the item is clicked.
     */
    static class DialHandler extends SelectionAdapter
    {
        final SelectionManager manager;
        private Contact contact;
        private String number;
        public DialHandler(SelectionManager manager, Contact contact, String number)
        {
            this.manager = manager;
            this.contact = contact;
            this.number = number;
        }
        public void widgetSelected(SelectionEvent e)
        {
            String number_ = number;
            // If Proxy reports the assistant is not running, a message box is shown instead and
            // nothing is dialled.
            if(!Proxy.IsYARunning())
            {
                MessageBox.Show(Resources.uca_NotRunning());
                return;
            }

            Proxy.Dial(number_);

        }
    }

    /**
     * Reads the stored Notes array directly, so no hint reordering happens here.
     */
    public void fillNotesDialMenu(Menu parent)
    {
        fillMenu(parent, selectedNotesContacts);
    }

    public void fillSametimeDialMenu(Menu parent)
    {
        fillMenu(parent, selectedSametimeContacts);
    }

    /**
     * Uses the last-selected side with hint ordering applied. With 3 contacts and multipleContacts
     * false, the menu is built for contacts[0] only, which is the hinted contact when one matched.
     */
    public Menu fillDialMenu(Menu parent, boolean multipleContacts)
    {
        Contact[] contacts = getSelectedContacts();

        if(contacts != null && contacts.length > 1 && !multipleContacts)
            contacts = new Contact[] { contacts[0] };

        return fillMenu(parent, contacts);
    }

    /**
     * Re-sends the stored arrays to the Notes and Sametime listeners; the combined listeners are
     * not notified.
     */
    public void forceSelectionUpdate()
    {
        if(selectedNotesContacts != null)
            fireSelectedNotesContactsChanged(selectedNotesContacts);
        if(selectedSametimeContacts != null)
            fireSelectedSametimeContactsChanged(selectedSametimeContacts);
    }


    private void setSelectedContacts(ArrayList ids)
    {
        // A null lookup result becomes an empty list, so the stored arrays are never null.
        ArrayList result = ContactResolver.getActive().lookup(ids);
        if(result == null)
            result = new ArrayList();

        // The cast through toArray requires every element the resolver returns to be a Contact.
        Contact[] contacts = (Contact[])result.toArray(new Contact[result.size()]);

        // Only the source side is stored and notified, then the combined listeners always receive
        // the same array.
        if(lastSelectedWasNotes)
        {
            selectedNotesContacts = contacts;
            fireSelectedNotesContactsChanged(contacts);
        }
        else
        {
            selectedSametimeContacts = contacts;
            fireSelectedSametimeContactsChanged(contacts);
        }

        fireSelectedContactsChanged(contacts);
    }

    public void setSelectionHint(LiveName person)
    {
        selectionHint = person;
    }


    /**
     * Finds the hinted contact and swaps it into index 0. The name search runs first, comparing
     * against fullName, and the id search runs second, so an id match overrides a name match. For
     * example, with [A,B,C], a hint name equal to C.fullName and a hint id equal to B.id, iBest
     * becomes 1 and the array becomes [B,A,C].
     */
    private void processContactsForHint(Contact[] contacts)
    {
        if(selectionHint == null || contacts.length <= 0)
            return;
        int iBest = 0;
        String id = selectionHint.getContactId();
        String name = selectionHint.getDisplayName();

        // An empty display name skips the name search.
        if(name.length() > 0)
        for(int i=0; i<contacts.length; i++)
        {
            Contact contact = contacts[i];
            if(contact.fullName.equals(name))
            {
                iBest = i;
                break;
            }
        }

        for(int i=0; i<contacts.length; i++)
        {
            Contact contact = contacts[i];
            if(contact.id.equals(id))
            {
                iBest = i;
                break;
            }
        }

        // Index 0 means either no match or the best match is already first; either way no swap is
        // needed.
        if(iBest == 0)
            return;
        Contact temp = contacts[0];
        contacts[0] = contacts[iBest];
        contacts[iBest] = temp;
    }

    /**
     * Adds one item for each contact with one phone, and a cascade submenu for each contact with
     * several phones. Later contacts that duplicate earlier ones are skipped. If no phone item is
     * added, a placeholder item is added instead.
     */
    private Menu fillMenu(Menu menu, Contact[] contacts)
    {
        // Counted over the whole array before any duplicates are skipped.
        int contactsWithPhones = 0;
        for(int i=0; i<contacts.length; i++)
        if(contacts[i].telephones.size() > 0)
            contactsWithPhones++;

        int telephones = 0;

        for(int i=0; i<contacts.length; i++)
        {
            Contact contact = (Contact)contacts[i];
            // check duplicates
            boolean duplicate = false;
            // A contact is a duplicate of an earlier one with an equal non-null name whose phone
            // list is equal element by element and of the same length.
            for(int j=0; j<i && !duplicate; j++)
            {
                Contact temp = (Contact)contacts[j];
                if(temp.name == null || !temp.name.equals(contact.name))
                    continue;
                int k=0;
                // k stops at the first mismatch, so duplicate holds only if k reached the end of
                // both lists. For example, [p1,p2] against [p1,p2] gives k=2, a duplicate; [p1]
                // against [p1,p2] gives k=1, which is less than 2, so not a duplicate.
                for(; k<temp.telephones.size() && k<contact.telephones.size(); k++)
                {
                    if(!temp.telephones.get(k).equals(contact.telephones.get(k)))
                        break;
                }
                if(k>=temp.telephones.size() && k>=contact.telephones.size())
                    duplicate = true;
            }
            if(duplicate)
                continue;

            // Contacts with no phones add no items.
            if(contact.telephones.size() == 1)
            {
                MenuItem item = new MenuItem(menu, SWT.NONE);
                item.setText(contact.toString());
                item.addSelectionListener(new DialHandler(this, contact, ((Phone)contact.telephones.get(0)).number));
                ++telephones;
            }
            else if(contact.telephones.size() > 1)
            {
                Menu submenu;
                // When exactly one contact has phones, its numbers are listed directly in the menu
                // instead of under a cascade.
                if(contactsWithPhones == 1)
                {
                    submenu = menu;
                }
                else
                {
                    MenuItem item = new MenuItem(menu, SWT.CASCADE);
                    item.setText(contact.toString());
                    submenu = new Menu(menu);
                    item.setMenu(submenu);
                }
                for(int j=0; j<contact.telephones.size(); j++)
                {
                    MenuItem item = new MenuItem(submenu, SWT.NONE);
                    String name = ((Phone)contact.telephones.get(j)).name;
                    String number = ((Phone)contact.telephones.get(j)).number;
                    // The item label reads "name: number".
                    item.setText(name + ": " + number);
                    item.addSelectionListener(new DialHandler(this, contact, number));
                    ++telephones;
                }
            }
        }

        // The placeholder has no listener, so clicking it does nothing.
        if(telephones == 0)
        {
            MenuItem item = new MenuItem(menu, SWT.NONE);
            item.setText("No telephones");
        }

        return menu;
    }

    // selection event handlers

    public static interface SelectedNotesContactsChangedHandler
    {
        public void OnSelectedNotesContactsChanged(Contact[] selectedContacts);
    }
    /**
     * Kept in registration order; the add method ignores a handler that is already present.
     */
    private java.util.Vector selectedNotesContactsChangedHandlers = new java.util.Vector();
    public synchronized void addSelectedNotesContactsChangedHandler(SelectedNotesContactsChangedHandler handler)
    {
        if(selectedNotesContactsChangedHandlers.contains(handler))
          return;
        selectedNotesContactsChangedHandlers.addElement(handler);
    }
    public synchronized void removeSelectedNotesContactsChangedHandler(SelectedNotesContactsChangedHandler handler)
    {
        selectedNotesContactsChangedHandlers.removeElement(handler);
    }
    /**
     * The list is copied under the lock, so handlers can add or remove listeners during
     * notification without changing this pass. Each handler runs on the calling thread, and an
     * exception from one is logged without stopping the rest.
     */
    private void fireSelectedNotesContactsChanged(Contact[] selectedContacts)
    {
        Vector tl;
        synchronized(this)
        {
            tl = (Vector) selectedNotesContactsChangedHandlers.clone();
        }
        int size = tl.size();
        for(int i=0; i<size; i++)
        {
            SelectedNotesContactsChangedHandler handler = (SelectedNotesContactsChangedHandler)tl.elementAt(i);
            try
            {
                handler.OnSelectedNotesContactsChanged(selectedContacts);
            }
            catch (Exception ex)
            {
                LogFacility.LogException(ex);
            }
        }
    }


    public static interface SelectedSametimeContactsChangedHandler
    {
        public void OnSelectedSametimeContactsChanged(Contact[] selectedContacts);
    }
    /**
     * Same copy-then-notify pattern as the Notes handler list.
     */
    private java.util.Vector selectedSametimeContactsChangedHandlers = new java.util.Vector();
    public synchronized void addSelectedSametimeContactsChangedHandler(SelectedSametimeContactsChangedHandler handler)
    {
        if(selectedSametimeContactsChangedHandlers.contains(handler))
          return;
        selectedSametimeContactsChangedHandlers.addElement(handler);
    }
    public synchronized void removeSelectedSametimeContactsChangedHandler(SelectedSametimeContactsChangedHandler handler)
    {
        selectedSametimeContactsChangedHandlers.removeElement(handler);
    }
    private void fireSelectedSametimeContactsChanged(Contact[] selectedContacts)
    {
        Vector tl;
        synchronized(this)
        {
            tl = (Vector) selectedSametimeContactsChangedHandlers.clone();
        }
        int size = tl.size();
        for(int i=0; i<size; i++)
        {
            SelectedSametimeContactsChangedHandler handler = (SelectedSametimeContactsChangedHandler)tl.elementAt(i);
            try
            {
                handler.OnSelectedSametimeContactsChanged(selectedContacts);
            }
            catch (Exception ex)
            {
                LogFacility.LogException(ex);
            }
        }
    }

    public static interface SelectedContactsChangedHandler
    {
        public void OnSelectedContactsChanged(Contact[] selectedContacts);
    }
    /**
     * Notified after every setSelectedContacts call, whichever side the selection came from.
     */
    private java.util.Vector selectedContactsChangedHandlers = new java.util.Vector();
    public synchronized void addSelectedContactsChangedHandler(SelectedContactsChangedHandler handler)
    {
        if(selectedContactsChangedHandlers.contains(handler))
          return;
        selectedContactsChangedHandlers.addElement(handler);
    }
    public synchronized void removeSelectedContactsChangedHandler(SelectedContactsChangedHandler handler)
    {
        selectedContactsChangedHandlers.removeElement(handler);
    }
    private void fireSelectedContactsChanged(Contact[] selectedContacts)
    {
        Vector tl;
        synchronized(this)
        {
            tl = (Vector) selectedContactsChangedHandlers.clone();
        }
        int size = tl.size();
        for(int i=0; i<size; i++)
        {
            SelectedContactsChangedHandler handler = (SelectedContactsChangedHandler)tl.elementAt(i);
            try
            {
                handler.OnSelectedContactsChanged(selectedContacts);
            }
            catch (Exception ex)
            {
                LogFacility.LogException(ex);
            }
        }
    }
}
