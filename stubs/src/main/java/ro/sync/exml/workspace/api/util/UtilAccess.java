/*
 * Stand-in for the XML editor's workspace API (ro.sync), which is not here: the host's utilities.
 */
package ro.sync.exml.workspace.api.util;

public class UtilAccess
{
	/**
	 * Makes a well-formed URL of one built by hand: backslashes become slashes, spaces are escaped,
	 * and the slashes after "file:" become one ("file://C:/a b" gives "file:/C:/a%20b").
	 */
	public String correctURL(String url)
	{
		String corrected = url.replace('\\', '/').replace(" ", "%20");
		return corrected.startsWith("file:") ? "file:/" + corrected.substring(5).replaceFirst("^/+", "") : corrected;
	}
}
