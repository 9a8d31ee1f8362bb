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

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import examples.OxygenExample;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Test helper: starts the plug-in as the example does, with a home folder of its own, and works the
 * window as a person would: opens files, answers dialogs, looks for the windows that open.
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

	@Override
	protected void after()
	{
		onEventThread(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
		folder.delete();
	}

	/**
	 * Starts the plug-in in its folder, as the example does; answers the message that the start
	 * shows (the content server cannot be created: see the README).
	 */
	public String start() throws Exception
	{
		AtomicReference<Exception> failed = new AtomicReference<Exception>();
		Thread starting = new Thread(() -> {
			try {
				plugin = (OxygenWorkspaceAccessPluginExtension) OxygenExample.start(new File(System.getProperty("basedir"), "003_workspace"));
			} catch (Exception e) {
				failed.set(e);
			}
		});
		starting.start();
		String message = answer("OK");
		starting.join();
		if (failed.get() != null) throw failed.get();
		workspace = plugin.getPluginWorkspaceAccess();
		return message;
	}

	/** Writes the XML to the file and opens it; answers its editor. */
	public WSEditor open(File file, String xml) throws Exception
	{
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		workspace.open(file.toURI().toURL());
		return plugin.getCurrentEditor();
	}

	public WSEditor open(String xml) throws Exception
	{
		return open(new File(folder.getRoot(), "doc.xml"), xml);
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

	private static <T extends Component> void collect(Component c, Class<T> type, List<T> found)
	{
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) collect(child, type, found);
	}

	/** Waits for a message dialog with the button, presses it; answers the dialog's message. */
	public static String answer(String button) throws InterruptedException
	{
		AtomicReference<String> message = new AtomicReference<String>();
		await("a dialog with " + button, () -> {
			onEventThread(() -> {
				for (Window w : Window.getWindows()) {
					List<JOptionPane> panes = new ArrayList<JOptionPane>();
					if (w instanceof JDialog && w.isShowing() && message.get() == null) collect(w, JOptionPane.class, panes);
					List<AbstractButton> buttons = new ArrayList<AbstractButton>();
					for (JOptionPane pane : panes) collect(pane, AbstractButton.class, buttons);
					for (AbstractButton b : buttons) {
						if (button.equals(b.getText())) {
							message.set(String.valueOf(panes.get(0).getMessage()));
							b.doClick();
							break;
						}
					}
				}
			});
			return message.get() != null;
		});
		return message.get();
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
