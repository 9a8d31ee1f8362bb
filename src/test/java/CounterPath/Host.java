package CounterPath;

import CounterPath.YourAssistantPlugin.PluginProxy.ICommunicationInitiator;
import CounterPath.YourAssistantPlugin.PluginProxy.Proxy;

import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.csi.types.DocumentSummary;

import examples.CounterPathExample;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lotus.domino.AddressBook;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Test helper: the host as the example plays it, started once, over a fresh copy of the example's
 * address book (Ann Lee, one number; Bob Roe, two) and its chat directory (Cat Poe, Dan Ode).
 */
public class Host
{
	public static final String ANN = AddressBook.URL + "/1", BOB = AddressBook.URL + "/2";
	public static final String CAT = "CN=Cat Poe/O=Acme", DAN = "CN=Dan Ode/O=Acme";
	public static Shell shell;

	public static Display display()
	{
		return Display.getDefault();
	}

	public static Shell start() throws Exception
	{
		File book = new File("target/test-addressbook.txt");
		Files.copy(new File("examples/addressbook.txt").toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("addressbook.file", book.getPath());
		System.setProperty("directory.file", "examples/directory.txt");
		if (shell == null) {
			CounterPathExample.startBundles();
			shell = CounterPathExample.open(display());
		}
		return shell;
	}

	public static DocumentSummary doc(String url)
	{
		return new DocumentSummary(url, null);
	}

	public static Object person(String id)
	{
		return ((PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE)).getPerson(id, "default");
	}

	/** The widgets of that type in the window. */
	public static <T extends Widget> List<T> find(Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		find(shell, type, found);
		return found;
	}

	private static <T extends Widget> void find(Control control, Class<T> type, List<T> found)
	{
		if (type.isInstance(control)) found.add(type.cast(control));
		if (control instanceof ToolBar)
			for (ToolItem item : ((ToolBar) control).getItems())
				if (type.isInstance(item)) found.add(type.cast(item));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) find(child, type, found);
	}

	/** The tool item with that tool tip, or with that text. */
	public static ToolItem item(String tip)
	{
		for (ToolItem item : find(ToolItem.class))
			if (tip.equals(item.getToolTipText()) && item.getText().isEmpty() || tip.equals(item.getText())) return item;
		throw new AssertionError("no tool item " + tip);
	}

	public static void click(Widget widget)
	{
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** The softphone answers that it runs while this is open (the Coroutine stand-in answers "not"). */
	public static AutoCloseable softphoneRunning() throws Exception
	{
		final Field field = Proxy.class.getDeclaredField("proxy");
		field.setAccessible(true);
		final Object before = field.get(null);
		field.set(null, new ICommunicationInitiator() {
			public boolean IsYARunning()
			{
				return true;
			}
		});
		return () -> field.set(null, before);
	}

	/** Closes, as a user would, each dialog that opens while this is open, and counts them. */
	public static class Dialogs implements AutoCloseable, Runnable
	{
		public int closed;
		private final Set<Shell> before = new HashSet<Shell>();

		public Dialogs()
		{
			for (Shell s : display().getShells()) before.add(s);
			display().timerExec(50, this);
		}

		public void run()
		{
			for (Shell s : display().getShells())
				if (!before.contains(s)) {
					s.dispose();
					closed++;
				}
			display().timerExec(50, this);
		}

		public void close()
		{
			display().timerExec(-1, this);
		}
	}
}
