/*
 * Stand-in for the XML editor's plug-in API (ro.sync), which is not here: what the host knows of a
 * plug-in, here its folder (the one that holds plugin.xml).
 */
package ro.sync.exml.plugin;

import java.io.File;

public class PluginDescriptor
{
	private final File baseDir;

	public PluginDescriptor(File baseDir)
	{
		this.baseDir = baseDir;
	}

	public File getBaseDir()
	{
		return baseDir;
	}
}
