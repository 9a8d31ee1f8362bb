/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: the host's workspace,
 * a window with the host's menus (File with "Print...", Edit, Tools, Project, Document, DITA,
 * Window), its toolbars ("Quick_Find", "toolbar.review") and the plug-in's, and an editing area
 * where XML files open as editors with an Author page, firing the editor listeners of the area.
 * Its global options are kept in memory, imported from and saved to XML properties files.
 */
package ro.sync.exml.workspace.api.standalone;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import ro.sync.exml.workspace.api.PluginWorkspace;
import ro.sync.exml.workspace.api.PluginWorkspaceProvider;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;
import ro.sync.exml.workspace.api.listeners.WSEditorChangeListener;
import ro.sync.exml.workspace.api.util.UtilAccess;

public class StandalonePluginWorkspace extends JFrame implements PluginWorkspace
{
	private static final long serialVersionUID = 1L;

	private final UtilAccess utilAccess = new UtilAccess();
	/** The editor listeners of the main editing area (0) and of the DITA maps manager (1). */
	private final List<List<WSEditorChangeListener>> listeners = Arrays.asList(new ArrayList<WSEditorChangeListener>(), new ArrayList<WSEditorChangeListener>());
	private final Map<String, ToolbarInfo> toolbars = new LinkedHashMap<String, ToolbarInfo>();
	private final Map<String, Object> globalOptions = new HashMap<String, Object>();
	private final JTabbedPane editingArea = new JTabbedPane();
	private final List<WSEditor> editors = new ArrayList<WSEditor>();
	private WSEditor current;
	private boolean opening;

	/** The host's window, with a toolbar for each id that the plug-in's plugin.xml declares. */
	public StandalonePluginWorkspace(String... pluginToolbarIDs)
	{
		super("XML editor (stand-in)");
		PluginWorkspaceProvider.setPluginWorkspace(this);
		JMenuBar menuBar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(new JMenuItem(new AbstractAction("Print...") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				try {
					if (current != null) ((WSAuthorEditorPage) current.getCurrentPage()).getView().print();
				} catch (PrinterException ex) {
					showErrorMessage("Cannot print: " + ex.getMessage());
				}
			}
		}));
		menuBar.add(file);
		for (String name : new String[] {"Edit", "Tools", "Project", "Document", "DITA", "Window"}) menuBar.add(new JMenu(name));
		setJMenuBar(menuBar);
		JPanel bars = new JPanel(new FlowLayout(FlowLayout.LEFT));
		List<String> ids = new ArrayList<String>(Arrays.asList("Quick_Find", "toolbar.review"));
		ids.addAll(Arrays.asList(pluginToolbarIDs));
		for (String id : ids) {
			JToolBar bar = new JToolBar(id);
			bars.add(bar);
			toolbars.put(id, new ToolbarInfo(id, bar));
		}
		add(bars, BorderLayout.NORTH);
		add(editingArea, BorderLayout.CENTER);
		editingArea.addChangeListener(e -> {
			if (!opening) select(editingArea.getSelectedIndex() < 0 ? null : editors.get(editingArea.getSelectedIndex()));
		});
		setSize(1000, 700);
	}

	/** Runs the call on the event thread and waits for its answer. */
	private static <T> T onEventThread(Callable<T> call)
	{
		try {
			if (SwingUtilities.isEventDispatchThread()) return call.call();
			FutureTask<T> task = new FutureTask<T>(call);
			SwingUtilities.invokeAndWait(task);
			return task.get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Tells each listener of the main editing area; one that fails is reported, as the host does. */
	private void fire(Consumer<WSEditorChangeListener> event)
	{
		for (WSEditorChangeListener l : new ArrayList<WSEditorChangeListener>(listeners.get(0))) {
			try {
				event.accept(l);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void select(WSEditor editor)
	{
		WSEditor previous = current;
		current = editor;
		if (previous != null && previous != editor && editors.contains(previous)) fire(l -> l.editorDeactivated(previous.getEditorLocation()));
		if (editor != null && editor != previous) {
			fire(l -> l.editorSelected(editor.getEditorLocation()));
			fire(l -> l.editorActivated(editor.getEditorLocation()));
		}
	}

	public UtilAccess getUtilAccess()
	{
		return utilAccess;
	}

	/** Area 0 is the main editing area, 1 the DITA maps manager. */
	public void addEditorChangeListener(WSEditorChangeListener listener, int editingArea)
	{
		listeners.get(editingArea).add(listener);
	}

	/** The selected editor of the main editing area (0); the DITA maps manager (1) holds none. */
	public WSEditor getCurrentEditorAccess(int editingArea)
	{
		return editingArea == MAIN_EDITING_AREA ? current : null;
	}

	/** The editor of the main editing area (0) that has the URL open, or null. */
	public WSEditor getEditorAccess(URL url, int editingArea)
	{
		return onEventThread(() -> {
			for (WSEditor e : editors)
				if (editingArea == MAIN_EDITING_AREA && e.getEditorLocation().toString().equals(url.toString())) return e;
			return null;
		});
	}

	/** Opens the XML file as an editor, or selects the editor that has it open already. */
	public boolean open(URL url)
	{
		return onEventThread(() -> {
			for (WSEditor e : editors) {
				if (e.getEditorLocation().toString().equals(url.toString())) {
					editingArea.setSelectedIndex(editors.indexOf(e));
					return true;
				}
			}
			fire(l -> l.editorAboutToBeOpened(url));
			WSEditor editor;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document dom = factory.newDocumentBuilder().parse(url.toString());
				editor = new WSEditor(url, dom, this);
			} catch (Exception e) {
				showErrorMessage("Cannot open " + url + ": " + e.getMessage());
				return false;
			}
			opening = true;
			editors.add(editor);
			String path = url.getPath();
			editingArea.addTab(path.substring(path.lastIndexOf('/') + 1), new JScrollPane(((WSAuthorEditorPage) editor.getCurrentPage()).getView()));
			editingArea.setSelectedIndex(editors.size() - 1);
			opening = false;
			WSEditor previous = current;
			current = editor;
			if (previous != null) fire(l -> l.editorDeactivated(previous.getEditorLocation()));
			fire(l -> l.editorOpened(url));
			fire(l -> l.editorSelected(url));
			fire(l -> l.editorActivated(url));
			return true;
		});
	}

	/** Closes the editor unless a listener keeps it open. */
	public boolean close(WSEditor editor)
	{
		return onEventThread(() -> {
			for (WSEditorChangeListener l : listeners.get(0))
				if (!l.editorAboutToBeClosed(editor.getEditorLocation())) return false;
			int index = editors.indexOf(editor);
			if (index < 0) return false;
			editors.remove(index);
			if (current == editor) current = null;
			editingArea.removeTabAt(index);
			return true;
		});
	}

	/** Deletes the file. */
	public boolean delete(URL url)
	{
		try {
			return new File(url.toURI()).delete();
		} catch (Exception e) {
			return false;
		}
	}

	/** Shows the file in a window of its own, as another application would. */
	public void openInExternalApplication(URL url, boolean isURL)
	{
		onEventThread(() -> {
			JEditorPane pane = new JEditorPane();
			pane.setEditable(false);
			try {
				pane.setPage(url);
			} catch (IOException e) {
				pane.setText("Cannot show " + url + ": " + e.getMessage());
			}
			JFrame frame = new JFrame(url.toString());
			frame.add(new JScrollPane(pane));
			frame.setSize(700, 500);
			frame.setVisible(true);
			return null;
		});
	}

	/** Asks, with one button for each name; the answer is the id of the button pressed, or -1. */
	public int showConfirmDialog(String title, String message, String[] buttonNames, int[] buttonIds)
	{
		return onEventThread(() -> {
			int pressed = JOptionPane.showOptionDialog(this, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttonNames, buttonNames[0]);
			return pressed < 0 ? -1 : buttonIds[pressed];
		});
	}

	public void showInformationMessage(String message)
	{
		onEventThread(() -> {
			JOptionPane.showMessageDialog(this, message, "Information", JOptionPane.INFORMATION_MESSAGE);
			return null;
		});
	}

	public void showErrorMessage(String message)
	{
		onEventThread(() -> {
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		});
	}

	/** The host's own folder of settings, in the user's home folder. */
	public String getPreferencesDirectory()
	{
		File dir = new File(System.getProperty("user.home"), ".xml-editor");
		dir.mkdirs();
		return dir.getPath();
	}

	public String getVersion()
	{
		return "17.1";
	}

	public Object getParentFrame()
	{
		return this;
	}

	public void showToolbar(String toolbarID)
	{
		if (toolbars.containsKey(toolbarID)) toolbars.get(toolbarID).bar.setVisible(true);
	}

	public void hideToolbar(String toolbarID)
	{
		if (toolbars.containsKey(toolbarID)) toolbars.get(toolbarID).bar.setVisible(false);
	}

	public void addMenuBarCustomizer(MenuBarCustomizer customizer)
	{
		onEventThread(() -> {
			customizer.customizeMainMenu(getJMenuBar());
			return null;
		});
	}

	/** The customizer lays out each toolbar at once. */
	public void addToolbarComponentsCustomizer(ToolbarComponentsCustomizer customizer)
	{
		onEventThread(() -> {
			for (ToolbarInfo info : toolbars.values()) customizer.customizeToolbar(info);
			return null;
		});
	}

	public void setGlobalObjectProperty(String key, Object value)
	{
		globalOptions.put(key, value);
	}

	public Object getGlobalObjectProperty(String key)
	{
		return globalOptions.get(key);
	}

	/** Reads options from an XML properties file. */
	public void importGlobalOptions(File file)
	{
		Properties options = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			options.loadFromXML(in);
		} catch (IOException e) {
			showErrorMessage("Cannot import the options of " + file + ": " + e.getMessage());
		}
		for (String key : options.stringPropertyNames()) globalOptions.put(key, options.getProperty(key));
	}

	/** Writes the options to the host's options file in the preferences folder. */
	public void saveGlobalOptions() throws IOException
	{
		Properties options = new Properties();
		for (Map.Entry<String, Object> e : globalOptions.entrySet())
			options.setProperty(e.getKey(), e.getValue() instanceof Object[] ? Arrays.toString((Object[]) e.getValue()) : String.valueOf(e.getValue()));
		try (OutputStream out = new FileOutputStream(new File(getPreferencesDirectory(), "oxyAuthorOptionsSa" + getVersion() + ".xml"))) {
			options.storeToXML(out, null);
		}
	}
}
