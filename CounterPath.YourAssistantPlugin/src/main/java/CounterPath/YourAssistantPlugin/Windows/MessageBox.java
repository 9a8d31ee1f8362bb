/*
 * Static shortcuts for showing a modal SWT message box and returning the id of the button the user
 * chose.
 */
package CounterPath.YourAssistantPlugin.Windows;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MessageBox 
{
	public static int Show(String text, String title, int buttons, int icon, Shell shell )
	{
		org.eclipse.swt.widgets.MessageBox dlg = new 	org.eclipse.swt.widgets.MessageBox (shell, icon | buttons );
	    dlg.setText (title);
	    dlg.setMessage (text);
	    return dlg.open ();
	} 
	
	/**
	 * Parents the box on a temporary shell on the current display, disposed in finally even if
	 * opening throws.
	 */
	public static int Show(String text, String title, int buttons, int icon )
	{
		Shell shell = new Shell(Display.getCurrent());
		try
		{
			return Show(text, title, buttons, icon, shell);
		}
		finally
		{
			shell.dispose();
		}
	} 
	
	/**
	 * Shows an error icon with a single OK button and ignores the result.
	 */
	public static void Show(String text)
	{
		Show(text, "Error", MessageBoxButtons.OK, MessageBoxIcon.Error ); 
	} 

}
