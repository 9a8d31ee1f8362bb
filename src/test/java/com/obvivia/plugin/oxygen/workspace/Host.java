package com.obvivia.plugin.oxygen.workspace;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import examples.OxygenExample;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Test helper: starts the plug-in as the example does, with a home folder of its own, and works the
 * window as a person would: opens files, places the caret, clicks, answers dialogs.
 */
public class Host extends ExternalResource
{
	/** A document extracted from the server, as it comes. */
	public static final String EXTRACT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<?ObviviaExtractInfo entity_id=\"12\" version_id=\"34\"?>\n"
			+ "<topic id=\"t1\"><title>Title</title><body><p id=\"p1\">Some text</p></body></topic>";

	public final TemporaryFolder folder = new TemporaryFolder();
	public OxygenWorkspaceAccessPluginExtension plugin;
	public StandalonePluginWorkspace workspace;

	@Override
	protected void before() throws Throwable
	{
		folder.create();
		System.setProperty("user.home", folder.newFolder("home").getPath());
	}

	/** Starts the plug-in in its folder, as the example does. */
	public void start() throws Exception
	{
		plugin = (OxygenWorkspaceAccessPluginExtension) OxygenExample.start(new File(System.getProperty("basedir"), "com.obvivia.plugin.oxygen.workspace"));
		workspace = plugin.getPluginWorkspaceAccess();
	}

	@Override
	protected void after()
	{
		onEventThread(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
		folder.delete();
	}

	/** Starts the plug-in and opens an extracted document with the caret in its paragraph. */
	public void startAtParagraph() throws Exception
	{
		start();
		open(EXTRACT);
		caretIn("//p");
	}

	/** Writes the XML to a file (in the folder, or the one given) and opens it; answers its editor. */
	public WSEditor open(File file, String xml) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		workspace.open(file.toURI().toURL());
		return plugin.getCurrentEditor();
	}

	public WSEditor open(String xml) throws Exception
	{
		return open(new File(folder.getRoot(), "doc.xml"), xml);
	}

	public WSAuthorEditorPage page()
	{
		return (WSAuthorEditorPage) plugin.getCurrentEditor().getCurrentPage();
	}

	/** The nodes that the XPath expression selects in the current editor. */
	public AuthorNode[] nodes(String xpath)
	{
		try {
			return page().getDocumentController().findNodesByXPath(xpath, true, true, true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of the first node that the XPath expression selects. */
	public String text(String xpath)
	{
		try {
			return nodes(xpath)[0].getTextContent();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the caret just inside the first node that the XPath expression selects. */
	public void caretIn(String xpath)
	{
		page().setCaretPosition(nodes(xpath)[0].getStartOffset() + 1);
	}

	public JMenuItem menuItem(String text)
	{
		for (int i = 0; i < workspace.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = workspace.getJMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) return menu.getItem(j);
		}
		throw new AssertionError("no menu item " + text);
	}

	/** The first component of the type in the window that matches. */
	public <T extends Component> T find(Class<T> type, Predicate<T> matches)
	{
		List<T> found = new ArrayList<T>();
		collect(workspace, type, matches, found);
		if (found.isEmpty()) throw new AssertionError("no " + type.getSimpleName() + " found");
		return found.get(0);
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> matches, List<T> found)
	{
		if (type.isInstance(c) && matches.test(type.cast(c))) found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) collect(child, type, matches, found);
	}

	/** Clicks the button on the event thread, without waiting: what it starts may ask first. */
	public static void click(AbstractButton button)
	{
		SwingUtilities.invokeLater(button::doClick);
	}

	public static void onEventThread(Runnable run)
	{
		try {
			if (SwingUtilities.isEventDispatchThread()) run.run();
			else SwingUtilities.invokeAndWait(run);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to ten seconds for the condition. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		fail("waited in vain for " + what);
	}

	/** Waits for a dialog with the button, presses it; answers the dialog's message. */
	public static String answer(String button) throws InterruptedException
	{
		AtomicReference<String> message = new AtomicReference<String>();
		await("a dialog with " + button, () -> {
			onEventThread(() -> {
				for (Window w : Window.getWindows()) {
					List<AbstractButton> buttons = new ArrayList<AbstractButton>();
					if (w instanceof JDialog && w.isShowing()) collect(w, AbstractButton.class, b -> button.equals(b.getText()), buttons);
					if (buttons.isEmpty() || message.get() != null) continue;
					List<JOptionPane> panes = new ArrayList<JOptionPane>();
					collect(w, JOptionPane.class, p -> true, panes);
					message.set(panes.isEmpty() ? "" : String.valueOf(panes.get(0).getMessage()));
					buttons.get(0).doClick();
				}
			});
			return message.get() != null;
		});
		return message.get();
	}

	/** Waits for a file chooser and chooses the file. */
	public static void choose(File file) throws InterruptedException
	{
		AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
		await("a file chooser", () -> {
			onEventThread(() -> {
				for (Window w : Window.getWindows()) {
					List<JFileChooser> found = new ArrayList<JFileChooser>();
					if (w instanceof JDialog && w.isShowing()) collect(w, JFileChooser.class, c -> true, found);
					if (!found.isEmpty()) chooser.set(found.get(0));
				}
			});
			return chooser.get() != null;
		});
		onEventThread(() -> {
			chooser.get().setSelectedFile(file);
			chooser.get().approveSelection();
		});
	}

	/** Waits for a window of another application whose title holds the text. */
	public static Frame external(String titlePart) throws InterruptedException
	{
		AtomicReference<Frame> frame = new AtomicReference<Frame>();
		await("a window showing " + titlePart, () -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().contains(titlePart)) frame.set(f);
			return frame.get() != null;
		});
		return frame.get();
	}
}
