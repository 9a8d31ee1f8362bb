package com.obvivia.plugin.oxygen.workspace;

import com.pelririo.COMException;
import com.pelririo.COMVariant;
import com.obvivia.vui.vui;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;

/**
 * Runnable that asks Obvivia for content and applies it to the element at the caret, using the
 * returned operation code. The editor's extract ID is passed along with the root entity ID.
 */
public class PickFromObviviaAction implements Runnable
{
	/**
	 * A reference to the workspace plugin extension
	 * used to access the current editor and the Obvivia menu items */
	private OxygenWorkspaceAccessPluginExtension extension = null;

	private vui obvivia = null;


	public PickFromObviviaAction(OxygenWorkspaceAccessPluginExtension extension, vui value)
	{
		this.extension = extension;
		obvivia = value;
	}

	public void run()
	{
		// Cleared by any failed lookup. Each later step runs only while it is still true, so a
		// missing editor, controller or node skips the pick entirely.
		boolean hasEvent = true;
		if(obvivia != null)
		{
			/* obtain the current editor from the Oxygen API */
			WSEditor editor = extension.getCurrentEditor();
			if (editor == null)
			{
				hasEvent = false;
			}

			AuthorDocumentController controller = null;
			if(hasEvent)
			{
				controller = extension.getDocumentController(editor);
				if(controller == null)
				{
					hasEvent = false;
				}
			}

			int currentEntityID = -1;
			if(hasEvent)
			{
				currentEntityID = extension.getRootEntityID(editor);
			}

			int currentExtractID = -1;
			if(hasEvent)
			{
				// Read only after the controller check has passed, and sent to PickListIntoEditor
				// as the second argument.
				currentExtractID = extension.getExtractID(editor);                    
			}

			AuthorNode startingNode = null;
			if(hasEvent)
			{
				startingNode = extension.getCurrentNode(editor);
			}

			AuthorNode authorNode = null;
			if(hasEvent)
			{
				authorNode = extension.getFirstElementalNode(startingNode);
			}
				
			// Checked outside the hasEvent guard. When an earlier lookup failed, authorNode is
			// still null, so this only repeats the false.
			if(authorNode == null)
			{
				hasEvent = false;
			}

			String ancestor = "";
			String topic = "";
			String ancestry = "";
			if(hasEvent)
			{
				ancestor = authorNode.getDisplayName();
				ancestry = extension.getAncestryString(authorNode);
			}
			
			if(hasEvent)
			{
				/* receives the content picked in Obvivia */
				String pickedTopic = "";
				String trailingPathName = "";
				int op = -1;

				try {
					String name = "test";
					COMVariant[] param = new COMVariant[1];
					// A one-element array gives PickListIntoEditor an out parameter. The picked
					// content is read back from param[0] after the call.
					param[0] = new COMVariant(pickedTopic);
					
					/* Checks for a connected database */
					boolean databaseizedState = obvivia.CheckDBConnection();

					/* Ask to pick a resource */
					op = obvivia.PickListIntoEditor(currentEntityID, currentExtractID, ancestry, ancestor, param);

					/* If there previously was no DB connection but now there is, refresh the Obvivia menu items */
					if (!databaseizedState && obvivia.CheckDBConnection() == true)
					{
						extension.updateVUIMenuItemsOnly();
					}

					pickedTopic = param[0].asBSTR();
					
					// Codes 0 to 4 are handled. Any other code, including -1, does nothing.
					switch(op)
					{
						case 0:
							JOptionPane.showMessageDialog(null, "You have selected a component that is not tracked in Obvivia.");
							break;
						case 1:
							/* The picked content is an attribute name and value separated by an equal sign */
							int dividerIndex = -1;
							dividerIndex = pickedTopic.indexOf("=");
							// Splits on the first equal sign only. For "id=x=y" the name is "id"
							// and the value is "x=y". A leading "=" gives an empty name.
							if(dividerIndex > -1)
							{
								// The cast relies on getFirstElementalNode returning an element.
								AuthorElement authorElement = (AuthorElement)authorNode;
								AttrValue attrValue2 = new AttrValue(pickedTopic.substring(dividerIndex + 1));
								String attrName2 = pickedTopic.substring(0, dividerIndex);

								/* Update the attribute on the element */
								UpdateAttributeOnAWTThread updateAttr = new UpdateAttributeOnAWTThread(controller, attrName2, attrValue2, authorElement);
								try
								{
									/* send the runnable object to the dispatch thread */
									SwingUtilities.invokeAndWait(updateAttr);
								
								}
								catch (InterruptedException ie)
								{
									// The dispatch-thread failure shows the same
									// missing-equal-sign message as the parse failure, so the two
									// causes look alike to the user.
									JOptionPane.showMessageDialog(null, "Unable to apply the selected content to the \"" + ancestor + "\" Element -- The content:  " + pickedTopic + " does not contain an equal sign and is not valid as a reference attribute for the element!");
								}
								catch (InvocationTargetException ite)
								{
									JOptionPane.showMessageDialog(null, "Unable to apply the selected content to the \"" + ancestor + "\" Element -- The content:  " + pickedTopic + " does not contain an equal sign and is not valid as a reference attribute for the element!");
								}
							}
							else
							{
								JOptionPane.showMessageDialog(null, "Unable to apply the selected content to the \"" + ancestor + "\" Element -- The content:  " + pickedTopic + " does not contain an equal sign and is not valid as a reference attribute for the element!");
							}
							break;
						case 2:
						case 3:
							/* This operation means I need to replace the range that the current author node has with the new value that I got from Obvivia */
							try
							{
								WSAuthorEditorPage tmp = extension.getAuthorEditorPage(editor);
								if(tmp != null)
								{
									int startOffset = authorNode.getStartOffset();
									int endOffset = authorNode.getEndOffset();
									/* extend the range one position past the node's end offset */
									++endOffset;

									/* send the runnable object to the dispatch thread */
									InsertXMLFragmentWithReplaceOnAWTThread insertXMLFragment = new InsertXMLFragmentWithReplaceOnAWTThread(controller, tmp, true, startOffset, endOffset, pickedTopic);

									SwingUtilities.invokeAndWait(insertXMLFragment);
								}
							}
							catch (Exception exception)
							{
								exception.printStackTrace();
								JOptionPane.showMessageDialog(null, "Unable to apply the selected content to the \"" + ancestor + "\" Element.");
							}

							break;
						case 4:
							/* Replace the range starting one position after the node's start offset up to its end offset */
							try
							{
								WSAuthorEditorPage tmp = extension.getAuthorEditorPage(editor);
								if(tmp != null)
								{
									int startOffset = authorNode.getStartOffset();
									int endOffset = authorNode.getEndOffset();
									// For code 4 the range starts one past the node's start, so
									// the node stays and only the range inside it up to the end
									// offset is replaced.
									++startOffset;

									/* send the runnable object to the dispatch thread */
									InsertXMLFragmentWithReplaceOnAWTThread insertXMLFragment = new InsertXMLFragmentWithReplaceOnAWTThread(controller, tmp, true, startOffset, endOffset, pickedTopic);

									SwingUtilities.invokeAndWait(insertXMLFragment);
								}
							}
							catch (Exception exception)
							{
								exception.printStackTrace();
								JOptionPane.showMessageDialog(null, "Unable to apply the selected content to the \"" + ancestor + "\" Element.");
							}

							break;
					}
				} catch (COMException e)
				{
					// COM failures are printed, and the user is shown a message.
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, "Unable to pick content from Obvivia for the \"" + ancestor + "\" Element.");
				}
			}
		}
	}
}
