/*
 * Declares one callback that turns a workbench part's structured selection into an ArrayList.
 */
package CounterPath.YourAssistantPlugin.Integration;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public interface IStructuredSelectionHandler
{
	ArrayList convertSelectionToIds(IWorkbenchPart part, IStructuredSelection selection);
}
