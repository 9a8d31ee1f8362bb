package examples;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.sync.exml.plugin.PluginDescriptor;
import ro.sync.exml.plugin.workspace.WorkspaceAccessPluginExtension;
import ro.sync.exml.workspace.api.PluginWorkspaceProvider;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Plays the XML editor for the Obvivia plug-in (com.obvivia.plugin.oxygen.workspace): reads the plug-in's plugin.xml,
 * creates the plug-in class and the workspace extension that it names, starts the extension in the
 * stand-in workspace with the plug-in's toolbars, opens the XML file given on the command line
 * and, when the window is closed, asks the extension whether the editor may close.
 *
 * Usage: OxygenExample plugin-folder [file.xml]
 */
public class OxygenExample {

	/** Loads the plug-in in its folder into a new workspace window; answers its extension. */
	public static WorkspaceAccessPluginExtension start(File pluginFolder) throws Exception {
		Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(pluginFolder, "plugin.xml")).getDocumentElement();
		Class.forName(plugin.getAttribute("class")).getConstructor(PluginDescriptor.class)
				.newInstance(new PluginDescriptor(pluginFolder));
		Element extension = (Element) plugin.getElementsByTagName("extension").item(0);
		WorkspaceAccessPluginExtension started = (WorkspaceAccessPluginExtension) Class
				.forName(extension.getAttribute("class")).getConstructor().newInstance();
		NodeList toolbars = plugin.getElementsByTagName("toolbar");
		String[] toolbarIDs = new String[toolbars.getLength()];
		for (int i = 0; i < toolbarIDs.length; i++) toolbarIDs[i] = ((Element) toolbars.item(i)).getAttribute("id");

		SwingUtilities.invokeAndWait(() -> {
			StandalonePluginWorkspace workspace = new StandalonePluginWorkspace(toolbarIDs);
			workspace.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			workspace.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					if (started.applicationClosing()) workspace.dispose();
				}
			});
			try {
				started.applicationStarted(workspace);
			} catch (Throwable e) {
				// a host reports a plug-in that fails to start, and goes on
				e.printStackTrace();
			}
			workspace.setVisible(true);
		});
		return started;
	}

	public static void main(String[] args) throws Exception {
		start(new File(args[0]));
		StandalonePluginWorkspace workspace = (StandalonePluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();
		workspace.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// the plug-in's extract server keeps running: the host ends the program
				System.exit(0);
			}
		});
		if (args.length > 1) workspace.open(new File(args[1]).getAbsoluteFile().toURI().toURL());
	}
}
