/*
 * Stand-in for the XML editor's plug-in API (ro.sync), which is not here: the plug-in class that a
 * plug-in's plugin.xml names; the host creates it with the plug-in's descriptor.
 */
package ro.sync.exml.plugin;

public class Plugin
{
	private final PluginDescriptor descriptor;

	public Plugin(PluginDescriptor descriptor)
	{
		this.descriptor = descriptor;
	}

	public PluginDescriptor getDescriptor()
	{
		return descriptor;
	}
}
