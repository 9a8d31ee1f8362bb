/*
 * Plugs Notes contact support into the assistant framework for as long as this bundle is active.
 * The platform constructs the activator, which publishes itself through the static instance. start
 * then registers a Notes selection handler with the shared SelectionManager and a Notes contact
 * provider with ContactResolver. stop removes both, clears the static instance and only then lets
 * the base class shut down.
 */
package CounterPath;

import CounterPath.YourAssistantPlugin.Integration.ContactResolver;
import CounterPath.YourAssistantPlugin.Integration.NotesContactProvider;
import CounterPath.YourAssistantPlugin.Integration.NotesSelectionHandler;
import CounterPath.YourAssistantPlugin.Integration.SelectionManager;

/**
* Bundle class.
**/
public class NotesPluginActivator extends org.eclipse.ui.plugin.AbstractUIPlugin
{
public static final String PLUGIN_ID = "CounterPath.PhonePlugin.Notes";

/**
 * Set by the constructor and cleared in stop, so getInstance returns null before construction and
 * after the bundle stops.
 */
private static NotesPluginActivator plugin;

// The selection handler and contact provider registered in start, removed again in stop
private NotesSelectionHandler selectionHandler;
private NotesContactProvider contactProvider;

public NotesPluginActivator()
{
  plugin = this;
}

public void start(org.osgi.framework.BundleContext context) throws Exception
{
  // The base class starts first, so the plugin is initialised before the handler and provider can
  // be reached from outside.
  super.start(context);
  selectionHandler = new NotesSelectionHandler();
  SelectionManager.getInstance().addSelectionHandler(selectionHandler);
  contactProvider = new NotesContactProvider();
  ContactResolver.addProvider(contactProvider,true);
}

public void stop(org.osgi.framework.BundleContext context) throws Exception
{
  // Unregisters the exact objects created in start; stop assumes start ran, otherwise both fields
  // are still null.
  SelectionManager.getInstance().removeSelectionHandler(selectionHandler);
  ContactResolver.removeProvider(contactProvider);
  plugin = null;
  super.stop(context);
}

public static NotesPluginActivator getInstance()
{
  return plugin;
}//getInstance()

}//NotesPluginActivator
