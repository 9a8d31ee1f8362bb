/*
 * Turns a workbench selection into a list of document ids, keeping selection order. For each
 * DocumentSummary element it takes the runtime URL when non-empty, otherwise the document key's
 * unique id when non-empty. Elements of any other type, and summaries with neither value, add
 * nothing.
 */
package CounterPath.YourAssistantPlugin.Integration;

import java.util.ArrayList;
import java.util.Iterator;

public class NotesSelectionHandler implements IStructuredSelectionHandler
{

public ArrayList convertSelectionToIds(org.eclipse.ui.IWorkbenchPart part, org.eclipse.jface.viewers.IStructuredSelection sel)
{
  ArrayList ids = new ArrayList();
  for(Iterator iter = sel.iterator(); iter.hasNext();)
  {
    Object obj = iter.next();
    if (obj instanceof com.ibm.csi.types.DocumentSummary)
    {
      com.ibm.csi.types.DocumentSummary summary = (com.ibm.csi.types.DocumentSummary) obj;
      // The runtime URL is preferred; the unique id is used only when no URL is present.
      if (summary.getRuntimeUrl() != null && !summary.getRuntimeUrl().isEmpty())
      {
        ids.add(summary.getRuntimeUrl());
      }
      else
      {
        if (summary.getDocumentKey() != null && summary.getDocumentKey().getUniqueId() != null && !summary.getDocumentKey().getUniqueId().isEmpty())
        {
          ids.add(summary.getDocumentKey().getUniqueId());
        }//not empty, not null unique ID
      }
    }
  }//for all selection items
  return ids;
}//convertSelectionToIds
  
  
}//NotesSelectionHandler
