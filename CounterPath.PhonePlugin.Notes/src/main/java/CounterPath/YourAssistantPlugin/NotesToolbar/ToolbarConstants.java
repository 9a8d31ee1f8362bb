/*
 * Holds the tooltip text and image file name used by the toolbar's launch button.
 */
package CounterPath.YourAssistantPlugin.NotesToolbar;

public class ToolbarConstants
{
	public static String TOOL_TIP = "Launch MiCollab Client";
	
	public static String LAUNCH_IMG = "fav.png";
}
