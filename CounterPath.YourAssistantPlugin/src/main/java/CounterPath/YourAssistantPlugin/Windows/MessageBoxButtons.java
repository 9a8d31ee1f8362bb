/*
 * Names for SWT button styles passed to MessageBox.Show.
 */
package CounterPath.YourAssistantPlugin.Windows;

import org.eclipse.swt.SWT;

public class MessageBoxButtons 
{
	public static final int OK = SWT.OK;
	public static final int YES = SWT.YES;
	public static final int NO = SWT.NO;
}
