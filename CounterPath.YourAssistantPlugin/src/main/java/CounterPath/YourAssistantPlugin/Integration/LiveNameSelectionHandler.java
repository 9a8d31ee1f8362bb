package CounterPath.YourAssistantPlugin.Integration;

import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns the chat client's selections into contact ids: a LiveName gives its contact id, a
 * LiveNameSelection the id of the LiveName it carries; other items are skipped.
 */
public class LiveNameSelectionHandler implements IStructuredSelectionHandler
{
	public ArrayList convertSelectionToIds(org.eclipse.ui.IWorkbenchPart part, org.eclipse.jface.viewers.IStructuredSelection sel)
	{
		ArrayList ids = new ArrayList();
		for (Iterator iter = sel.iterator(); iter.hasNext();)
		{
			Object obj = iter.next();
			if (obj instanceof LiveNameSelection)
				obj = ((LiveNameSelection) obj).getLiveName();
			if (obj instanceof LiveName && ((LiveName) obj).getContactId() != null)
				ids.add(((LiveName) obj).getContactId());
		}
		return ids;
	}
}
