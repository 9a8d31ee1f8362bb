/*
 * Covers the branches of the tool bar's Dial and of the person pop-up actions, on the window that
 * Host keeps. Menus that a click shows are caught by a display filter for SWT.Show, so their items
 * can be read before the menu is hidden again. Actions built directly in a test are disposed in
 * finally, and the softphone check relies on Host.Dialogs to close the dialog that it opens.
 */
package CounterPath;

import static examples.CounterPathExample.BUDDY_LIST;
import static examples.CounterPathExample.NOTES_VIEW;
import static examples.CounterPathExample.offer;
import static examples.CounterPathExample.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import CounterPath.YourAssistantPlugin.Menus.CollabAction;
import CounterPath.YourAssistantPlugin.Menus.PersonCallAction;

import com.pelririo.CoroutineCalls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.Before;
import org.junit.Test;

/** The branches of the tool bar's Dial and of the person pop-up actions. */
public class MenusTest
{
	@Before
	public void start() throws Exception
	{
		Host.start();
	}

	/**
	 * Item labels in menu order, compared as a List's toString such as "[a, b]".
	 */
	private static List<String> texts(Menu menu)
	{
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getItems()) texts.add(item.getText());
		return texts;
	}

	@Test
	public void dialWithSeveralNumbersShowsAMenuOfThem() throws Exception
	{
		final List<Menu> shown = new ArrayList<Menu>();
		// The filter records each menu that shows anywhere on the display, whichever code opened
		// it.
		Listener listener = e -> shown.add((Menu) e.widget);
		select(NOTES_VIEW, Host.doc(Host.BOB));
		Host.display().addFilter(SWT.Show, listener);
		try {
			Host.click(Host.item("Dial the selected contact"));
			// The event loop is pumped until a menu has shown or readAndDispatch finds nothing
			// more to do; the click may open the menu through the queue rather than at once.
			while (shown.isEmpty() && Host.display().readAndDispatch()) { }
		} finally {
			// The filter is removed even if the click throws, so later tests do not keep adding
			// menus to a list no one reads.
			Host.display().removeFilter(SWT.Show, listener);
		}
		assertEquals("[Business: 555-2000, Mobile: 555-2001, Phone 3: 555-2002]", texts(shown.get(0)).toString());
		// The menu is hidden so it does not stay up for later tests on the same window.
		shown.get(0).setVisible(false);
	}

	@Test
	public void dialWhileTheSoftphoneIsNotRunningTellsSoAndDialsNothing()
	{
		select(NOTES_VIEW, Host.doc(Host.ANN));
		// softphoneRunning is not opened here, so the dial takes the not-running branch: one
		// dialog opens and is closed by Dialogs.
		try (CoroutineCalls calls = new CoroutineCalls(); Host.Dialogs dialogs = new Host.Dialogs()) {
			Host.click(Host.item("Dial the selected contact"));
			assertEquals(1, dialogs.closed);
			// One call matching "vtable[12]" and none matching "vtable[7]" shows the dial stopped
			// after the check.
			assertEquals(1, calls.matching("vtable[12]").size());
			assertTrue(calls.matching("vtable[7]").isEmpty());
		}
	}

	@Test
	public void aMultipleNotesSelectionDisablesDialButNotCollab()
	{
		// With two contacts selected, Dial has no single person to dial, while Collab can still
		// invite both.
		select(NOTES_VIEW, Host.doc(Host.ANN), Host.doc(Host.BOB));
		assertFalse(Host.item("Dial the selected contact").getEnabled());
		assertTrue(Host.item("Invite to a collab session").getEnabled());
	}

	@Test
	public void theMenusThatRunShowsArePopUps()
	{
		PersonCallAction call = new PersonCallAction();
		CollabAction collab = new CollabAction();
		try {
			Menu callMenu = call.getMenuCreator().getMenu(Host.shell);
			Menu collabMenu = collab.getMenuCreator().getMenu(Host.shell);
			// The POP_UP style bit must be set on both menus that the menu creators return.
			assertTrue((callMenu.getStyle() & SWT.POP_UP) != 0);
			assertTrue((collabMenu.getStyle() & SWT.POP_UP) != 0);
			assertEquals("[Start Desktop Collab, Start Custom Collab]", texts(collabMenu).toString());
		} finally {
			// The actions are disposed in finally, along with the menus they made, whether or not
			// an assertion failed.
			call.dispose();
			collab.dispose();
		}
	}

	@Test
	public void callRunDialsTheOneNumberAtOnce() throws Exception
	{
		select(BUDDY_LIST, Host.person(Host.DAN));
		PersonCallAction call = new PersonCallAction();
		try (CoroutineCalls calls = new CoroutineCalls(); AutoCloseable running = Host.softphoneRunning()) {
			// Dan has a single number, so running the offered Call action dials it without showing
			// a menu first.
			offer(call, "Call").run();
			assertFalse(calls.matching("\"555-4000\"").isEmpty());
		} finally {
			call.dispose();
		}
	}
}
