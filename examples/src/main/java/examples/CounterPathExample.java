package examples;

import CounterPath.YourAssistantPlugin.Integration.SelectionManager;

import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.csi.types.DocumentSummary;
import com.ibm.notes.java.api.util.NotesPlatform;
import com.ibm.rcp.jface.action.ISContributionItem;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import lotus.domino.AddressBook;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesThread;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plays the mail and chat client for the CounterPath plug-in (both bundles), and no more: starts both
 * bundles' activators (META-INF/MANIFEST.MF) with a stand-in BundleContext, opens a window with the
 * plug-in's tool bar and status line (plugin.xml), an address book view and a buddy list whose
 * selections go to the plug-in's selection listener, the person pop-up actions on the buddy list
 * and the buddy list's Dial button. It selects the address book's first person, as a user would.
 * Run from the project root: arguments are the address book file and the chat directory file; the
 * system property example.seconds closes the window after that many seconds.
 */
public class CounterPathExample
{
	public static final String NOTES_BUNDLE = "CounterPath.PhonePlugin.Notes", MAIN_BUNDLE = "CounterPath.YourAssistantPlugin";
	/** The registered names of the address book view and of the buddy list. */
	public static final String NOTES_VIEW = "Notes View", BUDDY_LIST = "Buddy List";

	private static boolean started;

	public static void main(String[] args) throws Exception
	{
		if (args.length > 0) System.setProperty("addressbook.file", args[0]);
		if (args.length > 1) System.setProperty("directory.file", args[1]);
		Display display = Display.getDefault();
		startBundles();
		Shell shell = open(display);
		String seconds = System.getProperty("example.seconds");
		if (seconds != null) display.timerExec(1000 * Integer.parseInt(seconds), shell::dispose);
		while (!shell.isDisposed())
			if (!display.readAndDispatch()) display.sleep();
		System.exit(0);
	}

	/** Starts each bundle once, the one required first, as the host does. */
	public static synchronized void startBundles() throws Exception
	{
		if (started) return;
		for (String bundle : new String[] { MAIN_BUNDLE, NOTES_BUNDLE }) {
			Manifest manifest;
			try (InputStream in = new FileInputStream(bundle + "/META-INF/MANIFEST.MF")) {
				manifest = new Manifest(in);
			}
			String name = manifest.getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0];
			Bundle b = host(Bundle.class, "getSymbolicName", name, "toString", name);
			AbstractUIPlugin activator = (AbstractUIPlugin) create(manifest.getMainAttributes().getValue("Bundle-Activator"));
			activator.start(host(BundleContext.class, "getBundle", b));
			System.out.println("started " + name);
		}
		started = true;
	}

	/** The window: tool bar, address book, buddy list with its Dial button and pop-up menu, status line. */
	public static Shell open(Display display) throws Exception
	{
		Shell shell = new Shell(display);
		// The address book's documents are used while the window is open, so the Notes thread lives as long.
		NotesThread.sinitThread();
		shell.addListener(SWT.Dispose, e -> NotesThread.stermThread());
		shell.setText("Mail and chat client");
		shell.setLayout(new GridLayout(2, true));
		SToolBar toolBar = new SToolBar(shell, SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		((ISContributionItem) contribution(NOTES_BUNDLE, "CounterPath.PhonePlugin.Notes.toolbar")).fill(toolBar, 0);

		final List<Document> docs = persons();
		final org.eclipse.swt.widgets.List book = list(shell);
		for (Document doc : docs) book.add(doc.getItemValueString("FullName"));
		book.addListener(SWT.Selection, e -> {
			List<Object> items = new ArrayList<Object>();
			try {
				for (int i : book.getSelectionIndices()) items.add(new DocumentSummary(docs.get(i).getNotesURL(), null));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			select(NOTES_VIEW, items.toArray());
		});

		Composite buddies = new Composite(shell, SWT.NONE);
		buddies.setLayout(new GridLayout());
		buddies.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		IAction dial = (IAction) contribution(MAIN_BUNDLE, "CounterPath.YourAssistantPlugin.dial");
		ToolBarManager buddyBar = new ToolBarManager(SWT.FLAT);
		buddyBar.add(dial);
		buddyBar.createControl(buddies);
		final Person[] persons = ((PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE)).getPersons();
		final org.eclipse.swt.widgets.List buddyList = list(buddies);
		for (Person person : persons) buddyList.add(((LiveName) person).getDisplayName());
		final IObjectActionDelegate[] delegates = {
			(IObjectActionDelegate) contribution(MAIN_BUNDLE, "CounterPath.YourAssistantPlugin.call"),
			(IObjectActionDelegate) contribution(MAIN_BUNDLE, "CounterPath.YourAssistantPlugin.collab") };
		final IAction[] actions = {
			offer(delegates[0], label(MAIN_BUNDLE, "CounterPath.YourAssistantPlugin.call")),
			offer(delegates[1], label(MAIN_BUNDLE, "CounterPath.YourAssistantPlugin.collab")) };
		MenuManager popUp = new MenuManager();
		for (IAction action : actions) popUp.add(action);
		buddyList.setMenu(popUp.createContextMenu(buddyList));
		buddyList.addListener(SWT.Selection, e -> {
			List<Object> items = new ArrayList<Object>(), liveNames = new ArrayList<Object>();
			for (int i : buddyList.getSelectionIndices()) {
				final LiveName name = (LiveName) persons[i];
				items.add(name);
				liveNames.add((LiveNameSelection) () -> name);
			}
			select(BUDDY_LIST, items.toArray());
			for (int i = 0; i < delegates.length; i++) delegates[i].selectionChanged(actions[i], new StructuredSelection(liveNames));
		});

		Composite statusLine = new Composite(shell, SWT.NONE);
		statusLine.setLayout(new GridLayout());
		statusLine.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
		((ContributionItem) contribution(NOTES_BUNDLE, "CounterPath.PhonePlugin.Notes.statusLine")).fill(statusLine);

		shell.setSize(600, 400);
		shell.open();
		if (!docs.isEmpty()) {
			book.select(0);
			book.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		}
		return shell;
	}

	private static org.eclipse.swt.widgets.List list(Composite parent)
	{
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.MULTI | SWT.BORDER);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return list;
	}

	/** The person documents of the address book. */
	public static List<Document> persons() throws Exception
	{
		List<Document> docs = new ArrayList<Document>();
		NotesThread.sinitThread();
		try {
			Database db = (Database) NotesPlatform.getInstance().getSession().resolve(AddressBook.URL);
			DocumentCollection found = db.search("Type = \"Person\"");
			for (Document doc = found.getFirstDocument(); doc != null; doc = found.getNextDocument()) docs.add(doc);
		} finally {
			NotesThread.stermThread();
		}
		return docs;
	}

	/** Hands the plug-in's selection listener a selection made in the part of that registered name. */
	public static void select(String partName, Object... items)
	{
		try {
			// The host's selection service gets it from the plug-in once a workbench runs.
			Field field = SelectionManager.class.getDeclaredField("selectionListener");
			field.setAccessible(true);
			IWorkbenchPartSite site = host(IWorkbenchPartSite.class, "getRegisteredName", partName);
			IWorkbenchPart part = host(IWorkbenchPart.class, "getSite", site);
			((ISelectionListener) field.get(SelectionManager.getInstance())).selectionChanged(part, new StructuredSelection(items));
		} catch (IllegalAccessException | NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A pop-up menu action for the delegate: the host's action, whose menu the delegate makes. */
	public static IAction offer(final IObjectActionDelegate delegate, String label)
	{
		IAction action = new Action(label, IAction.AS_DROP_DOWN_MENU) {
			public void run()
			{
				delegate.run(this);
			}
		};
		delegate.setActivePart(action, host(IWorkbenchPart.class));
		return action;
	}

	/** A new object of the class that the element of that id in the bundle's plugin.xml names. */
	public static Object contribution(String bundle, String id) throws Exception
	{
		Object made = create(element(bundle, id).getAttribute("class"));
		if (made instanceof IAction) {
			((IAction) made).setText(label(bundle, id));
			((IAction) made).setToolTipText(element(bundle, id).getAttribute("tooltip"));
		}
		return made;
	}

	public static String label(String bundle, String id) throws Exception
	{
		return element(bundle, id).getAttribute("label");
	}

	private static Element element(String bundle, String id) throws Exception
	{
		NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(bundle, "plugin.xml")).getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
			if (id.equals(((Element) all.item(i)).getAttribute("id"))) return (Element) all.item(i);
		throw new IllegalArgumentException("no " + id + " in " + bundle + "/plugin.xml");
	}

	private static Object create(String className) throws Exception
	{
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/** A host object of that interface: it answers the named methods as given, others with nothing. */
	public static <T> T host(Class<T> type, final Object... answers)
	{
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			for (int i = 0; i < answers.length; i += 2)
				if (answers[i].equals(method.getName())) return answers[i + 1];
			if (method.getName().equals("equals")) return proxy == args[0];
			if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
			Class<?> r = method.getReturnType();
			return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
		}));
	}
}
