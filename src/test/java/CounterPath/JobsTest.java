/*
 * Runs one JUnit test per job of the plug-in against the window that Host opens, driving it the
 * way a user would. The tests set the selection through CounterPathExample.select or the buddy
 * list, click tool items and pop-up menu items, and check enabled states, the contacts that
 * SelectionManager reports, and the calls recorded by CoroutineCalls while it is open.
 * Host.softphoneRunning makes the softphone proxy report that it runs for the span of a try block,
 * and Host.Dialogs closes and counts any dialog that opens. Host keeps one window for all tests,
 * so selections left by one test can carry into the next.
 */
package CounterPath;

import static examples.CounterPathExample.BUDDY_LIST;
import static examples.CounterPathExample.NOTES_VIEW;
import static examples.CounterPathExample.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import CounterPath.YourAssistantPlugin.Integration.Contact;
import CounterPath.YourAssistantPlugin.Integration.ContactResolver;
import CounterPath.YourAssistantPlugin.Integration.ContactResolverResults;
import CounterPath.YourAssistantPlugin.Integration.Contacts;
import CounterPath.YourAssistantPlugin.Integration.SelectionManager;
import CounterPath.YourAssistantPlugin.NotesToolbar.ToolbarConstants;
import CounterPath.YourAssistantPlugin.Windows.MessageBox;

import com.pelririo.CoroutineCalls;

import examples.CounterPathExample;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/** One test for each job of the plug-in, run from the host that the example plays. */
public class JobsTest
{
	/**
	 * Host.start copies the address book afresh before every test but opens the window and starts
	 * the bundles only once.
	 */
	@Before
	public void start() throws Exception
	{
		Host.start();
	}

	/** The chat client's buddy list selects these people, as the example's list does. */
	static void selectBuddies(int... indices)
	{
		// Index 1 is the second List found by Host.find's depth-first walk of the window.
		List buddies = Host.find(List.class).get(1);
		buddies.setSelection(indices);
		// The Selection event is sent by hand because setSelection by itself runs no selection
		// listeners.
		buddies.notifyListeners(SWT.Selection, new Event());
	}

	/** The buddy list's pop-up menu, filled as when it shows. */
	static MenuItem[] popUp()
	{
		Menu menu = Host.find(List.class).get(1).getMenu();
		// Sending SWT.Show runs the menu's show listeners, which fill in the items before they are
		// read.
		menu.notifyListeners(SWT.Show, new Event());
		return menu.getItems();
	}

	/** The item of the buddy list's pop-up menu with that label, its menu filled as when shown. */
	static MenuItem popUp(String action, String item)
	{
		// A cascade item's submenu is filled the same way, by sending it SWT.Show before its items
		// are searched.
		for (MenuItem cascade : popUp())
			if (cascade.getText().equals(action)) {
				Menu menu = cascade.getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				for (MenuItem i : menu.getItems())
					if (i.getText().equals(item)) return i;
			}
		// Reached when no cascade has that label or its submenu has no such item.
		throw new AssertionError("no " + action + " > " + item);
	}

	@Test
	public void job1_bothBundlesStartAndRegisterTheirSelectionHandlersAndProviders()
	{
		assertNotNull(PluginActivator.getInstance());
		assertNotNull(NotesPluginActivator.getInstance());
		// Each selection goes through a different provider, so both bundles must have registered
		// for both names to resolve.
		select(NOTES_VIEW, Host.doc(Host.ANN));
		select(BUDDY_LIST, Host.person(Host.CAT));
		assertEquals("Ann Lee", SelectionManager.getInstance().getSelectedNotesContacts()[0].fullName);
		assertEquals("Cat Poe", SelectionManager.getInstance().getSelectedSametimeContacts()[0].fullName);
	}

	@Test
	public void job2_selectingAPersonEnablesDialAndCollab()
	{
		// Selecting nothing in NOTES_VIEW clears the selection, so Dial starts out disabled.
		select(NOTES_VIEW);
		assertFalse(Host.item("Dial the selected contact").getEnabled());
		select(NOTES_VIEW, Host.doc(Host.ANN));
		assertTrue(Host.item("Dial the selected contact").getEnabled());
		assertTrue(Host.item("Invite to a collab session").getEnabled());
		selectBuddies(0);
		assertTrue(Host.item("Dial").getEnabled());
		MenuItem[] actions = popUp();
		// The pop-up menu has two actions; with one buddy selected, both must be enabled.
		assertEquals(2, actions.length);
		for (MenuItem action : actions)
			assertTrue(action.getText(), action.getEnabled());
	}

	@Test
	public void job3_launchReachesTheSoftphone()
	{
		// Only the calls recorded while calls is open count, so one launch click must give exactly
		// one call matching "vtable[11]".
		try (CoroutineCalls calls = new CoroutineCalls()) {
			Host.click(Host.item(ToolbarConstants.TOOL_TIP));
			assertEquals(1, calls.matching("vtable[11]").size());
		}
	}

	@Test
	public void job4_toolbarDialDialsTheOneNumber() throws Exception
	{
		select(NOTES_VIEW, Host.doc(Host.ANN));
		// Resources close in reverse order, so the proxy is restored before the call recording
		// ends.
		try (CoroutineCalls calls = new CoroutineCalls(); AutoCloseable running = Host.softphoneRunning()) {
			Host.click(Host.item("Dial the selected contact"));
			assertEquals(1, calls.matching("vtable[7]").size());
			assertFalse(calls.matching("\"555-1234\"").isEmpty());
		}
	}

	@Test
	public void job5_toolbarCollabInvitesTheFirstEmails() throws Exception
	{
		// Two contacts are selected, so the single invite call must carry both email addresses
		// joined by ";".
		select(NOTES_VIEW, Host.doc(Host.ANN), Host.doc(Host.BOB));
		try (CoroutineCalls calls = new CoroutineCalls(); AutoCloseable running = Host.softphoneRunning()) {
			Host.click(Host.item("Invite to a collab session"));
			assertEquals(1, calls.matching("vtable[10]").size());
			assertFalse(calls.matching("\"ann@acme.example;bob@acme.example\"").isEmpty());
		}
	}

	@Test
	public void job6_statusLineShowsItsLabel()
	{
		boolean shown = false;
		// The label may be anywhere in the window, so every Label is checked rather than only the
		// first.
		for (Label label : Host.find(Label.class))
			shown |= label.getText().equals("CounterPath Status Line");
		assertTrue(shown);
	}

	@Test
	public void job7_personPopUpCallsAndInvites() throws Exception
	{
		selectBuddies(0);
		try (CoroutineCalls calls = new CoroutineCalls(); AutoCloseable running = Host.softphoneRunning()) {
			// The three items are clicked in turn, so each matching call is counted once; Cat's
			// email shows up once for each collab item, which gives 2.
			Host.click(popUp("Call", "Cat Poe"));
			Host.click(popUp("Collab", "Start Desktop Collab"));
			Host.click(popUp("Collab", "Start Custom Collab"));
			assertFalse(calls.matching("\"555-3000\"").isEmpty());
			assertEquals(1, calls.matching("vtable[7]").size());
			assertEquals(1, calls.matching("vtable[8]").size());
			assertEquals(1, calls.matching("vtable[10]").size());
			assertEquals(2, calls.matching("\"cat@acme.example\"").size());
		}
	}

	@Test
	public void job8_buddyListDialDialsTheSelectedPerson() throws Exception
	{
		selectBuddies(0);
		try (CoroutineCalls calls = new CoroutineCalls(); AutoCloseable running = Host.softphoneRunning()) {
			Host.click(Host.item("Dial"));
			assertEquals(1, calls.matching("vtable[7]").size());
			assertFalse(calls.matching("\"555-3000\"").isEmpty());
		}
	}

	@Test
	public void job9_aCreatedContactIsFoundByItsNumber()
	{
		// The contact is created in the fresh address book copy that Host.start made for this
		// test.
		Contact created = ContactResolver.getActive().CreateContact("Eve Ray", Contacts.MobilePhoneIndex, "555-4444");
		assertNotNull(created);
		// The number is searched with a space where it was created with a hyphen, and must still
		// resolve to the created contact.
		ContactResolverResults found = ContactResolver.getActive().Search("", "555 4444");
		assertEquals(created.id, found.resolvedContact.id);
		// A number that no contact has leaves resolvedContact null.
		assertNull(ContactResolver.getActive().Search("", "555-9999").resolvedContact);
	}

	@Test
	public void job10_messageBoxShowsUntilClosed()
	{
		try (Host.Dialogs dialogs = new Host.Dialogs()) {
			// Dialogs disposes the new shell on its next 50-unit timer tick, so closed is 1 once
			// Show has returned.
			MessageBox.Show(Resources.uca_NotRunning());
			assertEquals(1, dialogs.closed);
		}
	}

	@Test
	public void job11_restartedBundlesRegisterTheirHandlersAndProvidersOnce() throws Exception
	{
		// The host stops the bundles, then starts each with a new activator, the required one first.
		BundleContext main = CounterPathExample.host(BundleContext.class, "getBundle", PluginActivator.getInstance().getBundle());
		BundleContext notes = CounterPathExample.host(BundleContext.class, "getBundle", NotesPluginActivator.getInstance().getBundle());
		NotesPluginActivator.getInstance().stop(notes);
		PluginActivator.getInstance().stop(main);
		new PluginActivator().start(main);
		new NotesPluginActivator().start(notes);
		select(NOTES_VIEW, Host.doc(Host.ANN));
		select(BUDDY_LIST, Host.person(Host.CAT));
		// Exactly one contact on each side shows that the restart did not leave a second handler
		// or provider adding the same person.
		assertEquals(1, SelectionManager.getInstance().getSelectedNotesContacts().length);
		assertEquals(1, SelectionManager.getInstance().getSelectedSametimeContacts().length);
	}
}
