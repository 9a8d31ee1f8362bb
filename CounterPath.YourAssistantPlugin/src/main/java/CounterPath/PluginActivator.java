package CounterPath;

import CounterPath.YourAssistantPlugin.Integration.BuddyContactProvider;
import CounterPath.YourAssistantPlugin.Integration.ContactResolver;
import CounterPath.YourAssistantPlugin.Integration.LiveNameSelectionHandler;
import CounterPath.YourAssistantPlugin.Integration.SelectionManager;
import CounterPath.YourAssistantPlugin.Util.LogFacility;

import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class PluginActivator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "CounterPath.YourAssistantPlugin";

    // The shared instance
    private static PluginActivator plugin;

    // The selection handler and contact provider registered in start, removed again in stop
    private LiveNameSelectionHandler selectionHandler;
    private BuddyContactProvider contactProvider;

    // Map of all images categorized by icon name
    private static final HashMap imageMap = new HashMap();
    
    /**
     * The constructor
     */
    public PluginActivator() {
	// The framework constructs the activator, so the shared instance is set here. getInstance()
	// can return it before start() has run.
	plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
	// The superclass start runs first so the bundle is fully set up before any handler or provider
	// registered below can call back into it.
	super.start(context);
	
	LogFacility.LogInfo("YA", "Starting YourAssistant Plugin");
	
	// Register the yourassistant selection handler
	selectionHandler = new LiveNameSelectionHandler();
	SelectionManager.getInstance().addSelectionHandler(selectionHandler);
	
	// The contact provider is registered after the selection handler, once per start.
	contactProvider = new BuddyContactProvider();
	ContactResolver.addProvider(contactProvider, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
	// After stop, getInstance() returns null. A later loadStream call then fails inside its try
	// block, so it logs the error and returns null.
	if (selectionHandler != null) {
	    SelectionManager.getInstance().removeSelectionHandler(selectionHandler);
	    selectionHandler = null;
	}
	if (contactProvider != null) {
	    ContactResolver.removeProvider(contactProvider);
	    contactProvider = null;
	}
	plugin = null;
	super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static PluginActivator getInstance() {
	return plugin;
    }
  
    /**
     * A helper method which returns the image descriptor for the specified file
     * within the plug-in's "icons/" folder.
     */
    public static ImageDescriptor loadImageDescriptor(String strPath) {
        // The name is relative to the icons folder, so "button_hold.gif" resolves to
        // "icons/button_hold.gif". The descriptor is null when the plug-in is not available.
        return AbstractUIPlugin.imageDescriptorFromPlugin(
                PLUGIN_ID,
                (new StringBuffer("icons/")).append(strPath).toString());
    }

    /**
     * A helper method which grabs a toolbar icon with the specified filename.  It provides
     * caching of the resulting images
     */
    public static Image loadImage(String strFilename) {
        // containsKey is used instead of a null check on get, so a cached null entry is returned
        // at once and the load is not retried.
        if (imageMap.containsKey(strFilename)) {
            return (Image) imageMap.get(strFilename);
        }
        
        // First create the image
        ImageDescriptor desc = loadImageDescriptor(strFilename);
        Image image = null;
        if (desc != null) {
            // Images created here are shared through the cache. Callers must not dispose them, or
            // every later lookup of the same name gets a disposed image.
            image = desc.createImage();
        }
        
        // Store the image in our map even if it is null so that future attempts
        // to create it are short-circuited
        imageMap.put(strFilename, image);
        
        // Return the created image
        return image;
    }

    /**
     * A helper method which grabs a data resource stream
     */
    public static InputStream loadStream(String strFilename) {
    	InputStream retVal = null;
    	try {
    		LogFacility.LogInfo("Attempting to load " + strFilename + " from JAR...");
    		LogFacility.LogInfo("Current bundle: " + PluginActivator.getInstance().getBundle().toString());
    		// The path is taken from the bundle root, not from icons, and is used literally with
    		// no $nl$-style substitution. The caller owns the returned stream and must close it.
    		retVal = FileLocator.openStream(PluginActivator.getInstance().getBundle(), new Path(strFilename), false);
    	}
    	catch (Exception ex) {
    		// Any failure, such as a missing file or no active instance, is logged and reported to
    		// the caller as a null stream.
    		LogFacility.LogException(ex);
    	}

        return retVal;
    }
}
