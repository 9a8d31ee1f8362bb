/*
 * Tests the rules under selection, lookup and ContactResolver on the address book copy that
 * Host.start makes before each test. lookup sends ids to the resolver, and phones prints a
 * contact's labelled telephones and emails for comparison with expected strings. Other tests check
 * searching, contact creation and update, popup display, the selection service initializer thread,
 * a provider lookup whose job outlives its wait, and the listeners a popup window leaves behind.
 */
package CounterPath.YourAssistantPlugin.Integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import CounterPath.Host;
import CounterPath.YourAssistantPlugin.Windows.SimpleWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/** The rules that selection, lookup and the contact resolver rest on. */
public class IntegrationTest
{
	/**
	 * Taken when JUnit constructs the instance for each test, which is before start() runs.
	 */
	private final ContactResolver resolver = ContactResolver.getActive();

	@Before
	public void start() throws Exception
	{
		Host.start();
	}

	private Contact[] lookup(String... ids)
	{
		// The ids are copied into a growable ArrayList before being passed to the resolver.
		return (Contact[]) resolver.lookup(new ArrayList(Arrays.asList(ids))).toArray(new Contact[0]);
	}

	private static String phones(Contact c)
	{
		return c.telephones.toString() + " " + c.emails.toString();
	}

	@Test
	public void contactsTakeTheirPhonesAndEmailsFromTheirItems()
	{
		// Phone 3 is the last phone; a primary phone equal to a later one takes that one's label.
		assertEquals("[Business: 555-2000, Mobile: 555-2001, Phone 3: 555-2002] [Email: bob@acme.example, Email 2: bob@home.example]", phones(lookup(Host.BOB)[0]));
		// Dan's only phone keeps the "Phone 3" label.
		assertEquals("[Phone 3: 555-4000] [Email: dan@acme.example]", phones(lookup(Host.DAN)[0]));
		assertEquals("[Business: 555-1234] [Email: ann@acme.example]", phones(lookup(Host.ANN)[0]));
	}

	@Test
	public void eachChatLookupResolvesItsOwnPerson()
	{
		assertEquals("Cat Poe", lookup(Host.CAT)[0].fullName);
		assertEquals("Dan Ode", lookup(Host.DAN)[0].fullName);
		// Asking for Cat again after Dan must still give Cat, so an earlier lookup's person is not
		// reused.
		assertEquals("Cat Poe", lookup(Host.CAT)[0].fullName);
		// An id with no matching person gives an empty array, not an error.
		assertEquals(0, lookup("CN=Nobody/O=Acme").length);
		// The search takes an address written as a display name followed by the address in angle
		// brackets.
		assertEquals("Cat Poe", ((Contact) resolver.SearchByEmail("Cat <Cat Poe/Acme@acme>").get(0)).fullName);
	}

	@Test
	public void onlyPersonDocumentsResolve()
	{
		// Document "/3" is not a person and "/99" does not exist; neither resolves.
		assertEquals(0, lookup(lotus.domino.AddressBook.URL + "/3", lotus.domino.AddressBook.URL + "/99").length);
	}

	@Test
	public void theNotesThreadStaysBalancedAfterEachCall()
	{
		assertTrue(resolver.CanModifyContact(null));
		assertFalse(resolver.CanModifyContact(Host.ANN));
		// Without the address book file property, CreateContact returns null; the property is then
		// restored so the last check runs as before.
		String book = System.clearProperty("addressbook.file");
		assertNull(resolver.CreateContact("Eve Ray", Contacts.MobilePhoneIndex, "555-4444"));
		System.setProperty("addressbook.file", book);
		assertTrue(resolver.CanModifyContact(null));
	}

	@Test
	public void updatingAPhoneMovesThePrimaryWithIt()
	{
		// UpdateContact returns true, and the new number replaces 555-1234 under the same Business
		// label.
		assertTrue(resolver.UpdateContact(lookup(Host.ANN)[0], Contacts.OfficePhoneIndex, "555-1111"));
		assertEquals("[Business: 555-1111] [Email: ann@acme.example]", phones(lookup(Host.ANN)[0]));
	}

	@Test
	public void searchRanksByNameAndResolvesByNumber()
	{
		// A name search fills matchedContacts but resolves no single contact; only a number search
		// sets resolvedContact.
		ContactResolverResults byName = resolver.Search("Bob Roe", "");
		assertEquals("Bob Roe", byName.matchedContacts[0].fullName);
		assertNull(byName.resolvedContact);
		assertEquals("Bob Roe", resolver.Search("", "555 2001").resolvedContact.fullName);
		assertEquals(0, resolver.Search("Zed", "").matchedContacts.length);
	}

	@Test
	public void displayFallsBackToTheContactInfoWindowOfTheWorkbench()
	{
		// DisplayPopup returns false, and Display falls back to a workbench window, which throws
		// because no workbench has been created.
		assertFalse(resolver.DisplayPopup(Host.ANN, new Point(0, 0)));
		try {
			resolver.Display(lookup(Host.ANN)[0], new Point(0, 0));
			fail();
		} catch (IllegalStateException noWorkbench) {
			assertEquals("Workbench has not been created yet.", noWorkbench.getMessage());
		}
	}

	@Test
	public void theSelectionServiceInitializerWaitsForTheWorkbench() throws Exception
	{
		SelectionManager.getInstance();
		// After 1200 units of sleep, an initializer thread must still be alive, waiting for a
		// workbench that never comes.
		Thread.sleep(1200);
		boolean waiting = false;
		for (Thread t : Thread.getAllStackTraces().keySet())
			waiting |= t instanceof SelectionManager.SelectionServiceInitializer && t.isAlive();
		assertTrue(waiting);
	}

	@Test
	public void aNotesLookupThatOutlastsItsWaitAddsNothingOnceReturned() throws Exception
	{
		NotesContactProvider provider = new NotesContactProvider();
		// WaitTimeout is private, so reflection lowers it to 200 on this provider alone, so the
		// lookup gives up quickly.
		Field wait = NotesContactProvider.class.getDeclaredField("WaitTimeout");
		wait.setAccessible(true);
		wait.setLong(provider, 200);
		// The lookup's job is held at its first contact until the lookup has returned.
		final Thread caller = Thread.currentThread();
		final CountDownLatch returned = new CountDownLatch(1);
		Handler hold = new Handler() {
			public void publish(LogRecord record)
			{
				try {
					// Any thread other than the caller that logs a "Resolved to" message is
					// blocked here until the latch opens or 5 seconds pass.
					if (Thread.currentThread() != caller && record.getMessage().contains("Resolved to")) returned.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			public void flush() { }
			public void close() { }
		};
		Logger log = Logger.getLogger("CounterPath.YourAssistantPlugin");
		log.addHandler(hold);
		try {
			// This returns once the 200 wait has run out, while the job is still held at its first
			// contact.
			ArrayList found = provider.lookup(new ArrayList(Arrays.asList(Host.ANN, Host.BOB)));
			// Releasing the latch lets the held job finish after the lookup has already returned.
			returned.countDown();
			// Polls up to 50 × 100 = 5000 for the job manager to have no jobs, so the late results
			// have had their chance to be added.
			for (int i = 0; i < 50 && Job.getJobManager().find(null).length > 0; i++) Thread.sleep(100);
			// The returned list stays empty, so results that arrive after the wait are not added
			// to it.
			assertEquals(0, found.size());
		} finally {
			// Counting down again is harmless, and it releases the job even if lookup threw before
			// the first countDown.
			returned.countDown();
			log.removeHandler(hold);
		}
	}

	@Test
	public void aContactPopupHasNoButtonBarAndLeavesNoListenerOnTheTopWindow()
	{
		// Move listeners on the top window are counted before any popup opens.
		int moveListeners = Host.shell.getListeners(SWT.Move).length;
		// Two rounds: a listener left by each open would show as a growing count.
		for (int i = 0; i < 2; i++) {
			// A borderless popup like ContactInfo, which needs a workbench to show.
			SimpleWindow popup = new SimpleWindow(Host.shell, SWT.NO_TRIM, false) {
				protected Control build(Composite parent)
				{
					return new Text(parent, SWT.MULTI | SWT.WRAP);
				}
			};
			popup.open();
			// The shell's first child holds only the built Text, so no button bar was added for
			// this style.
			assertEquals(1, ((Composite) popup.getShell().getChildren()[0]).getChildren().length);
			popup.close();
		}
		// The count matches the starting one, so each popup removed the Move listener it added to
		// the top window.
		assertEquals(moveListeners, Host.shell.getListeners(SWT.Move).length);
	}
}
