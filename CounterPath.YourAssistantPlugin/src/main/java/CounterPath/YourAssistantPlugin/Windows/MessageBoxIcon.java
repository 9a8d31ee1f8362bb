/*
 * Names for SWT icon styles passed to MessageBox.Show, which combines them with the button styles
 * into one style value.
 */
package CounterPath.YourAssistantPlugin.Windows;

import org.eclipse.swt.SWT;

public class MessageBoxIcon 
{
	public static final int Error = SWT.ICON_ERROR;
	public static final int Warning = SWT.ICON_WARNING;
	public static final int Information = SWT.ICON_INFORMATION;
	public static final int Question = SWT.ICON_QUESTION;
}
