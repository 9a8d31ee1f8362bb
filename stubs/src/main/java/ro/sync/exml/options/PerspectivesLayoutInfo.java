/*
 * Stand-in for the XML editor's API (ro.sync), which is not here: which layout file the host's
 * perspectives use, set as the global option "perspectives.layout.info".
 */
package ro.sync.exml.options;

public class PerspectivesLayoutInfo
{
	private final String layoutFile;

	public PerspectivesLayoutInfo(boolean fixedLayout, boolean perspectiveLayout, String layoutName, String layoutFile)
	{
		this.layoutFile = layoutFile;
	}

	@Override
	public String toString()
	{
		return layoutFile;
	}
}
