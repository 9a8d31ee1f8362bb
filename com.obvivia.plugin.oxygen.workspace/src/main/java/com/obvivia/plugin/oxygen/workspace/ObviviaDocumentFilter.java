/*
 * Vetoes or allows edits in an Oxygen Author editor and records which elements were changed. Each
 * override checks its conditions before calling the superclass method that applies the edit.
 * Depending on the method, these are the plugin's lock flag, a configured read-only attribute on
 * the target or any ancestor (shouldProtectNode), and, for deletions, unresolved review comments
 * in the range (testAction). After an allowed edit, markNodeOrAncestorAsChanged switches the
 * nearest ancestor whose change-tracking attribute holds the unchanged value to the changed value.
 * The inner Runnable classes form a marker-based delete pipeline that obviviaDelete queues on the
 * Swing event thread in a fixed order.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.AuthorDocumentFilter;
import ro.sync.ecss.extensions.api.AuthorDocumentFilterBypass;
import ro.sync.ecss.extensions.api.AuthorDocumentType;
import ro.sync.ecss.extensions.api.AuthorOperationException;
import ro.sync.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;
import ro.sync.exml.workspace.api.editor.WSEditor;
import ro.sync.exml.workspace.api.editor.page.author.WSAuthorEditorPage;

/**
 * One instance works against one document controller, and every node lookup and change mark goes
 * through it. The plugin supplies the current editor, the dialogs, the lock flag and the getbDND
 * flag.
 */
public class ObviviaDocumentFilter extends AuthorDocumentFilter {
	private OxygenWorkspaceAccessPluginExtension plugin = null;
	private AuthorDocumentController controller = null;
	/**
	 * Read by shouldProtectNode and markNodeOrAncestorAsChanged; nothing in this class sets either
	 * flag to false, so both checks stay active.
	 */
	private boolean performReadOnlyLogic = true;
	private boolean performDocumentChangedLogic = true;
	/**
	 * The read-only attribute name and the value that protect an element and its whole subtree;
	 * compared with String.equals, so the match is exact and case-sensitive.
	 */
	private String readOnlyAttributeName = "";
	private String readOnlyTriggerValue = "";
	/**
	 * The change-tracking attribute name and its two values; only an element whose attribute
	 * equals docUnchangedValue is rewritten to docChangedValue.
	 */
	private String docChangedAttributeName = "";
	private String docChangedValue = "";
	private String docUnchangedValue = "";
	/**
	 * The outcome that obviviaDelete returns; set to false there when queuing the marker-insertion
	 * task throws.
	 */
	private Boolean deleteSuccess;
	/**
	 * True only while markNodeOrAncestorAsChanged is writing the change attribute.
	 */
	private boolean markingChanged = false;

	public Boolean getDeleteSuccess() {
		return deleteSuccess;
	}

	public void setDeleteSuccess(Boolean deleteSuccess) {
		this.deleteSuccess = deleteSuccess;
	}

	/**
	 * Copies the five attribute settings out of the properties object once, so the filter keeps
	 * using the values it read here.
	 */
	public ObviviaDocumentFilter(AuthorDocumentController _controller, ClientSpecificAttributesProperties _props,
			OxygenWorkspaceAccessPluginExtension _plugin) {
		this.plugin = _plugin;
		this.controller = _controller;
		this.readOnlyAttributeName = _props.getReadOnlyAttributeName();
		this.readOnlyTriggerValue = _props.getReadOnlyAttributeValue();
		this.docChangedAttributeName = _props.getChangeTrackingAttributeName();
		this.docChangedValue = _props.getChangedAttributeValue();
		this.docUnchangedValue = _props.getUnchangedAttributeValue();
	}

	/**
	 * Returns false, after showing an error, only when a comment lies wholly inside [startOffset,
	 * endOffset] and the processing instruction just before it has no non-empty status value.
	 * A comment that has a status is skipped, and the comments after it are checked too.
	 */
	public boolean testAction(int startOffset, int endOffset) {
		boolean isGood = true;
		// Used here only to pull the status value out of a processing instruction's text.
		CommentHandler ch = new CommentHandler(this.plugin);
		WSEditor editor = this.plugin.getCurrentEditor();
		WSAuthorEditorPage currentPage = (WSAuthorEditorPage) editor.getCurrentPage();
		AuthorPersistentHighlight[] commentHighlightsArr = currentPage.getAuthorAccess().getReviewController()
				.getCommentHighlights();
		int commentCount = 0;
		commentCount = commentHighlightsArr.length;
		// Each comment highlight on the current Author page is examined, and it counts only when
		// both of its ends lie inside the inclusive range. Example: for range 10..50, a comment at
		// 12..20 is checked, while one at 5..20 or 40..60 is ignored.
		for (int i = 0; i < commentCount; i++) {
			int commentStart = commentHighlightsArr[i].getStartOffset();
			int commentEnd = commentHighlightsArr[i].getEndOffset();
			if (commentStart >= startOffset && commentStart <= endOffset) {
				if (commentEnd >= startOffset && commentEnd <= endOffset) {
					// make sure track changes ends up on
					if (currentPage.getReviewController().isTrackingChanges())
						currentPage.getReviewController().toggleTrackChanges();
					if (!currentPage.getReviewController().isTrackingChanges())
						currentPage.getReviewController().toggleTrackChanges(); // turn track changes back on

					//attempt to get comment processing instruction
					try {
						// The node one offset before the comment start is taken as its
						// instruction. It blocks only if its display name contains
						// processing-instruction and its text contains vasontx; any other node
						// lets the comment pass.
						AuthorNode node = this.controller.getNodeAtOffset(commentStart - 1);
						if ((node.getDisplayName().contains("processing-instruction"))
								&& (node.getTextContent().contains("vasontx"))) {
							//means you have comment pi. now check to see if the status value is set.
							String statusValue = ch.getAttr(node.getTextContent(), "status=");
							// A non-empty status lets this comment pass, and the loop goes on with
							// the next highlight.
							if (statusValue != null && !statusValue.isEmpty())
								continue;
							// The first blocking comment ends the scan with an error dialog.
							this.plugin.showError(
									"You cannot delete text that is commented on without first accepting or rejecting the comment(s) within the selected text range.");
							isGood = false;
							return isGood;
						}
					} catch (BadLocationException e1) {
						// An offset that cannot be resolved leaves that comment unchecked, so it
						// does not block the delete.
						e1.printStackTrace();
					}
				}
			}
		}

		return isGood;
	}

	/**
	* Called when a range of the document is deleted. Deletes the given range
	* unless it holds open comments, touches a read-only element or editing is locked.
	*/
	@Override
	public boolean delete(AuthorDocumentFilterBypass filterBypass, int startOffset, int endOffset,
			boolean withBackspace) {
		WSEditor editor = this.plugin.getCurrentEditor();
		WSAuthorEditorPage currentPage = (WSAuthorEditorPage) editor.getCurrentPage();

		boolean bDeleteSuccess = true;
		// Both ends are looked up before the edit, while the offsets still point at the original
		// nodes. nodeAt gives null for a bad offset, which shouldProtectNode treats as
		// unprotected.
		AuthorNode startNode = nodeAt(startOffset);
		AuthorNode endNode = nodeAt(endOffset);
		// When the plugin's getbDND flag is set, the delete is refused, the flag is cleared here,
		// and the selection collapses to offset 0.
		if (this.plugin.getbDND()) {
			bDeleteSuccess = false;
			this.plugin.setbDND(false);
			currentPage.select(0, 0);
		} else if (shouldProtectNode(startNode) || shouldProtectNode(endNode) || this.plugin.isLockEditing())
			bDeleteSuccess = false;
		else
			bDeleteSuccess = testAction(startOffset, endOffset);
		if (bDeleteSuccess)
			bDeleteSuccess = super.delete(filterBypass, startOffset, endOffset, withBackspace);
		if (bDeleteSuccess)
			markNodeOrAncestorAsChanged(startNode);
		// The editor is saved after every call, whether or not anything was deleted, and tracking
		// is then switched back on if it is off.
		editor.save();
		if (!currentPage.getReviewController().isTrackingChanges())
			currentPage.getReviewController().toggleTrackChanges();
		return bDeleteSuccess;
	}

	@Override
	public boolean deleteNode(AuthorDocumentFilterBypass filterBypass, AuthorNode node) {
		WSEditor editor = this.plugin.getCurrentEditor();
		WSAuthorEditorPage currentPage = (WSAuthorEditorPage) editor.getCurrentPage();
		// The comment scan uses the current selection range rather than the offsets of the node
		// being deleted.
		int offset = currentPage.getSelectionStart();
		int endOffset = currentPage.getSelectionEnd();

		boolean bDeleteSuccess = true;
		if (this.plugin.getbDND()) {
			bDeleteSuccess = false;
			this.plugin.setbDND(false);
			currentPage.select(0, 0);
		} else
			bDeleteSuccess = testAction(offset, endOffset);
		if (bDeleteSuccess)
			bDeleteSuccess = super.deleteNode(filterBypass, node);
		// As in delete, the save and the re-enabling of tracking happen even when the deletion was
		// refused.
		editor.save();
		if (!currentPage.getReviewController().isTrackingChanges())
			currentPage.getReviewController().toggleTrackChanges();
		return bDeleteSuccess;
	}

	/**
	* Called when a new text fragment is inserted into the document. Inserts the
	* given fragment unless it contains comments, goes into a read-only element or editing is locked.
	*/
	@Override
	public void insertFragment(AuthorDocumentFilterBypass filterBypass, int offset,
			AuthorDocumentFragment fragment) {
		boolean bInsertSuccess = true;
		if (!this.plugin.getbDND()) {
			// Any comment or custom highlight carried by the pasted fragment refuses the paste
			// with a dialog; refusals for the lock or a read-only target are silent.
			List comments = fragment.getCommentsAndCustomHighlights();
			if ((comments != null) && (comments.size() > 0)) {
				bInsertSuccess = false;
				this.plugin.showError("Paste is not allowed because selected text contains comments.");
			} else if (this.plugin.isLockEditing() || shouldProtectNode(nodeAt(offset)))
				bInsertSuccess = false;
		} else
			bInsertSuccess = false;
		if (bInsertSuccess)
			super.insertFragment(filterBypass, offset, fragment);
	}

	@Override
	public void insertMultipleElements(AuthorDocumentFilterBypass filterBypass,
			AuthorElement parentElem, String[] children, int[] offsets,
			String fragmentToInsertAsChild) {
		// This path checks only the lock flag; no read-only check or change mark is made.
		if (!this.plugin.isLockEditing())
			super.insertMultipleElements(filterBypass, parentElem, children, offsets, fragmentToInsertAsChild);
	}

	/**
	* Called when a new node is inserted into the document. Inserts the new
	* node.
	*/
	@Override
	public boolean insertNode(AuthorDocumentFilterBypass filterBypass, int offset, AuthorNode node) {

		AuthorNode affectedNode = null;
		boolean bInsertSuccess = true;
		try {
			// The node at the insertion point is used by both the read-only check and the change
			// mark.
			affectedNode = this.controller.getNodeAtOffset(offset);

			if (affectedNode != null) {
				if (shouldProtectNode(affectedNode) || this.plugin.isLockEditing())
					bInsertSuccess = false;
			}
		} catch (BadLocationException e) {
			// If the offset cannot be resolved, affectedNode stays null. The insert then proceeds
			// unless editing is locked, and the later change mark does nothing for null.
			e.printStackTrace();
		}

		// The lock flag is read again here, so a null affectedNode still cannot get past the lock.
		if (bInsertSuccess && !this.plugin.isLockEditing()) {
			bInsertSuccess = super.insertNode(filterBypass, offset, node);

			// If the insert succeeded, and we're doing document changed logic...
			// go up in the current tree to look for our document changed attribute and update it
			if (bInsertSuccess)
				markNodeOrAncestorAsChanged(affectedNode);
		}
		return bInsertSuccess;
	}

	/**
	* Called when a new text fragment is inserted into the document. Inserts the
	* given fragment unless it goes into a read-only element or editing is locked.
	*/
	@Override
	public void insertText(AuthorDocumentFilterBypass filterBypass, int offset, String text) {
		if (!this.plugin.isLockEditing() && !shouldProtectNode(nodeAt(offset)))
			super.insertText(filterBypass, offset, text);
	}

	/**
	* Called when a multiple delete is executed. Deletes the given fragments
	*/
	@Override
	public void multipleDelete(AuthorDocumentFilterBypass filterBypass, AuthorElement root,
			int[] startOffsets, int[] endOffsets) {
		boolean bDeleteSuccess = true;
		boolean affectedNodeEndChanged = false;

		AuthorNode startNode = null;

		AuthorNode endNode = null;
		ArrayList<AuthorNode> changedNodes = new ArrayList<AuthorNode>();

		// Ranges are paired by index, so arrays of different lengths make the whole call do
		// nothing.
		if (startOffsets.length == endOffsets.length) {
			for (int i = 0; i < startOffsets.length; i++) {
				try {
					startNode = controller.getNodeAtOffset(startOffsets[i]);
					endNode = controller.getNodeAtOffset(endOffsets[i]);
					// Each start node is queued for marking before its read-only test. The end
					// node is added only when its end offset differs from the start node's, so it
					// lies in another node. Example: a start in a node ending at 80 and an end in
					// one ending at 95 queue both nodes.
					changedNodes.add(startNode);

					if (startNode != null) {
						if (shouldProtectNode(startNode) || this.plugin.isLockEditing())
							bDeleteSuccess = false;
					}
					// Example: <parent><child>Delete this text</parent>
					// The parent tag gets removed, but we need to change the end node
					if (startNode.getEndOffset() != endNode.getEndOffset()) {
						affectedNodeEndChanged = true;
						changedNodes.add(endNode);
						if (endNode != null) {
							if (shouldProtectNode(endNode) || this.plugin.isLockEditing())
								bDeleteSuccess = false;
						}
					}

				} catch (BadLocationException e) {
					// If a range's offsets cannot be resolved, that range is skipped without
					// refusing the delete.
					e.printStackTrace();
				}
			}

			// One protected node in any range refuses every range, since the superclass call
			// deletes them all at once.
			if (bDeleteSuccess && !this.plugin.isLockEditing()) {
				super.multipleDelete(filterBypass, root, startOffsets, endOffsets);

				// If the delete succeeded, and we're doing document changed logic...
				// go up in the current tree to look for our document changed attribute and update it
				for (AuthorNode changedNode : changedNodes)
					markNodeOrAncestorAsChanged(changedNode);
			}
		}
	}

	/**
	* Called when an attribute is removed from an element.
	*/
	@Override
	public void removeAttribute(AuthorDocumentFilterBypass filterBypass, String attrName,
			AuthorElement elem) {
		boolean bRemoveSuccess = true;
		AuthorElement affectedNode = elem;
		// A null element, a read-only element or ancestor, or the lock each refuse the removal
		// silently.
		if (affectedNode == null || shouldProtectNode(affectedNode) || this.plugin.isLockEditing())
			bRemoveSuccess = false;
		if (bRemoveSuccess && !this.plugin.isLockEditing()) {
			// The superclass method returns nothing, so the change mark follows without any result
			// to check.
			super.removeAttribute(filterBypass, attrName, elem);
			markNodeOrAncestorAsChanged(affectedNode);
		}
	}

	/**
	* Called when an element from the document is renamed.
	*/
	@Override
	public void renameElement(AuthorDocumentFilterBypass filterBypass, AuthorElement elementToBeRenamed,
			String newLocalName, Object newSchemaType) {
		boolean bRenameSuccess = true;
		AuthorElement affectedNode = elementToBeRenamed;
		// Uses the same gate as removeAttribute; after the rename, the element or its nearest
		// tracked ancestor is marked.
		if (affectedNode == null || shouldProtectNode(affectedNode) || this.plugin.isLockEditing())
			bRenameSuccess = false;
		if (bRenameSuccess && !this.plugin.isLockEditing()) {
			super.renameElement(filterBypass, elementToBeRenamed, newLocalName, newSchemaType);
			markNodeOrAncestorAsChanged(affectedNode);
		}

	}

	/**
	* Called when an attribute is added to an element.
	*/
	@Override
	public void setAttribute(AuthorDocumentFilterBypass filterBypass, String attrName, AttrValue attrValue,
			AuthorElement elemToAddAttribute) {
		boolean bSetAttributeSuccess = true;
		AuthorElement affectedNode = elemToAddAttribute;
		if (affectedNode == null || shouldProtectNode(affectedNode) || this.plugin.isLockEditing())
			bSetAttributeSuccess = false;
		if (bSetAttributeSuccess && !this.plugin.isLockEditing()) {
			// Exceptions from the superclass call are printed and swallowed, and the element is
			// still marked afterwards.
			try {
				super.setAttribute(filterBypass, attrName, attrValue, elemToAddAttribute);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the controller's attribute write inside markNodeOrAncestorAsChanged comes back
			// through this method, the markingChanged flag stops a second mark from starting.
			markNodeOrAncestorAsChanged(affectedNode);
		}
	}

	/**
	* Set the document DOCTYPE information.
	*/
	@Override
	public void setDoctype(AuthorDocumentFilterBypass filterBypass, AuthorDocumentType docType) {
		// Passed straight through: doctype changes are neither gated nor marked.
		super.setDoctype(filterBypass, docType);
	}

	/**
	* Split a node into fragments.
	*/
	@Override
	public boolean split(AuthorDocumentFilterBypass filterBypass, AuthorNode affectedNode, int offsetToSplit) {
		boolean bSplitSuccess = true;
		// A null node skips the checks and goes to the superclass as is.
		if (affectedNode != null) {
			if (shouldProtectNode(affectedNode) || this.plugin.isLockEditing())
				bSplitSuccess = false;
		}
		if (bSplitSuccess) {
			// The mark depends on the superclass result and on the lock flag still being clear.
			bSplitSuccess = super.split(filterBypass, affectedNode, offsetToSplit);
			if (bSplitSuccess && !this.plugin.isLockEditing())
				markNodeOrAncestorAsChanged(affectedNode);
		}
		return bSplitSuccess;
	}

	/**
	 * Surround the specified DocumentFragment with a 'givenName' element.
	 */
	@Override
	public void surroundInFragment(AuthorDocumentFilterBypass filterBypass,
			AuthorDocumentFragment fragment, int startOffset, int endOffset)
			throws AuthorOperationException {
		ArrayList<AuthorNode> selectedNodes = new ArrayList<AuthorNode>();

		AuthorNode startNode = null;
		AuthorNode endNode = null;
		boolean bSurroundSuccess = true;
		try {
			startNode = controller.getNodeAtOffset(startOffset);
			endNode = controller.getNodeAtOffset(endOffset);

			// If the end lies inside the start node, only the end node is checked and marked.
			// Otherwise the loop walks every offset from start to end and adds the node found
			// there whenever its end offset differs from the last node added. Example: offsets
			// 10..14, where 10 and 11 fall in a node ending at 30 and 12..14 in one ending at 40,
			// yield those two nodes.
			if (endNode.isDescendentOf(startNode)) {
				selectedNodes.add(endNode);
			} else {
				selectedNodes.add(startNode);
				// The walk does one controller lookup per offset, so its cost grows with the
				// length of the range.
				for (int i = startOffset; i <= endOffset; i++) {
					AuthorNode tempNode = controller.getNodeAtOffset(i);
					if (tempNode.getEndOffset() != selectedNodes.get(selectedNodes.size() - 1)
							.getEndOffset()) {
						selectedNodes.add(controller.getNodeAtOffset(i));
					}
				}
			}
			// The first protected node stops the scan and refuses the whole surround.
			for (AuthorNode selectedNode : selectedNodes) {
				if (shouldProtectNode(selectedNode) || this.plugin.isLockEditing()) {
					bSurroundSuccess = false;
					break;
				}
			}

		} catch (BadLocationException e) {
			// On an unresolvable offset, bSurroundSuccess stays true, so the surround still runs
			// and marks only the nodes collected so far.
			e.printStackTrace();
		}

		if (bSurroundSuccess && !this.plugin.isLockEditing()) {
			// The nodes collected before the edit are marked afterwards, each through its nearest
			// tracked ancestor.
			super.surroundInFragment(filterBypass, fragment, startOffset, endOffset);
			for (AuthorNode selectedNode : selectedNodes) {
				markNodeOrAncestorAsChanged(selectedNode);
			}
		}

	}

	/**
	 * Surround the specified XML fragment with a new element.
	 */
	@Override
	public void surroundInFragment(AuthorDocumentFilterBypass filterBypass,
			String xmlFragmentToSurround, int startOffset, int endOffset)
			throws AuthorOperationException {
		ArrayList<AuthorNode> selectedNodes = new ArrayList<AuthorNode>();

		AuthorNode startNode = null;
		AuthorNode endNode = null;
		boolean bSurroundSuccess = true;

		try {
			startNode = controller.getNodeAtOffset(startOffset);
			endNode = controller.getNodeAtOffset(endOffset);

			// Collects and checks nodes exactly as the fragment-based surroundInFragment does;
			// only the superclass call differs.
			if (endNode.isDescendentOf(startNode)) {
				selectedNodes.add(endNode);
			} else {
				selectedNodes.add(startNode);
				for (int i = startOffset; i <= endOffset; i++) {
					AuthorNode tempNode = controller.getNodeAtOffset(i);
					if (tempNode.getEndOffset() != selectedNodes.get(selectedNodes.size() - 1)
							.getEndOffset()) {
						selectedNodes.add(controller.getNodeAtOffset(i));
					}
				}
			}
			for (AuthorNode selectedNode : selectedNodes) {
				if (shouldProtectNode(selectedNode) || this.plugin.isLockEditing()) {
					bSurroundSuccess = false;
					break;
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		if (bSurroundSuccess && !this.plugin.isLockEditing()) {
			super.surroundInFragment(filterBypass, xmlFragmentToSurround, startOffset, endOffset);
			for (AuthorNode selectedNode : selectedNodes) {
				markNodeOrAncestorAsChanged(selectedNode);
			}
		}
	}

	/**
	 * Surround the specified text with an elemnent
	 */
	@Override
	public void surroundInText(AuthorDocumentFilterBypass filterBypass,
			String elementLocalName, String surroundWithPrefix, int startOffset, int endOffset)
			throws AuthorOperationException {
		ArrayList<AuthorNode> selectedNodes = new ArrayList<AuthorNode>();

		AuthorNode startNode = null;
		AuthorNode endNode = null;
		boolean bSurroundSuccess = true;
		try {
			startNode = controller.getNodeAtOffset(startOffset);
			endNode = controller.getNodeAtOffset(endOffset);

			// Uses the same node walk and read-only gate as the surroundInFragment overloads, here
			// before wrapping the range in a named element.
			if (endNode.isDescendentOf(startNode)) {
				selectedNodes.add(endNode);
			} else {
				selectedNodes.add(startNode);
				for (int i = startOffset; i <= endOffset; i++) {
					AuthorNode tempNode = controller.getNodeAtOffset(i);
					if (tempNode.getEndOffset() != selectedNodes.get(selectedNodes.size() - 1)
							.getEndOffset()) {
						selectedNodes.add(controller.getNodeAtOffset(i));
					}
				}
			}
			for (AuthorNode selectedNode : selectedNodes) {
				if (shouldProtectNode(selectedNode) || this.plugin.isLockEditing()) {
					bSurroundSuccess = false;
					break;
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		if (bSurroundSuccess && !this.plugin.isLockEditing()) {
			super.surroundInText(filterBypass, elementLocalName, surroundWithPrefix, startOffset, endOffset);
			for (AuthorNode selectedNode : selectedNodes) {
				markNodeOrAncestorAsChanged(selectedNode);
			}
		}
	}

	@Override
	public void surroundWithNode(AuthorDocumentFilterBypass filterBypass, AuthorNode node, int startOffset, int endOffset,
			boolean isEndOffsetCorrected) {

		ArrayList<AuthorNode> selectedNodes = new ArrayList<AuthorNode>();

		AuthorNode startNode = null;
		AuthorNode endNode = null;
		boolean bSurroundSuccess = true;
		try {
			startNode = controller.getNodeAtOffset(startOffset);
			endNode = controller.getNodeAtOffset(endOffset);

			// Uses the same node walk and gate again, then hands the range and the
			// isEndOffsetCorrected flag to the superclass unchanged.
			if (endNode.isDescendentOf(startNode)) {
				selectedNodes.add(endNode);
			} else {
				selectedNodes.add(startNode);
				for (int i = startOffset; i <= endOffset; i++) {
					AuthorNode tempNode = controller.getNodeAtOffset(i);
					if (tempNode.getEndOffset() != selectedNodes.get(selectedNodes.size() - 1)
							.getEndOffset()) {
						selectedNodes.add(controller.getNodeAtOffset(i));
					}
				}
			}
			for (AuthorNode selectedNode : selectedNodes) {
				if (shouldProtectNode(selectedNode) || this.plugin.isLockEditing()) {
					bSurroundSuccess = false;
					break;
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		if (bSurroundSuccess && !this.plugin.isLockEditing()) {
			super.surroundWithNode(filterBypass, node, startOffset, endOffset, isEndOffsetCorrected);
			for (AuthorNode selectedNode : selectedNodes) {
				markNodeOrAncestorAsChanged(selectedNode);
			}
		}

	}

	/**
	 * Climbs from the node through every parent to the root and returns true at the first element
	 * whose read-only attribute equals the trigger value, so a mark on an ancestor protects its
	 * whole subtree. Non-element nodes are skipped, but their parents are still checked; a null
	 * node gives false.
	 */
	private boolean shouldProtectNode(AuthorNode node) {
		AuthorNode current = null;
		boolean bProtect = false;
		if ((node != null) && (this.performReadOnlyLogic)) {
			current = node;
			while (current != null) {
				// Going in ascending order, from descendant to ancestor
				// Check if the node is an AuthorElement
				if (current.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
					// Get the attribute that labels the component (if set)
					AttrValue attVal = ((AuthorElement) current).getAttribute(this.readOnlyAttributeName);
					// A missing attribute gives null and is passed over; any other value,
					// including one that differs only in case, does not protect.
					if ((attVal != null) && (attVal.getValue().equals(this.readOnlyTriggerValue))) {
						bProtect = true;
						break;
					}
				}
				current = current.getParent();
			}
		}
		return bProtect;
	}

	/**
	 * Resolves an offset to its node, returning null instead of throwing when the offset is
	 * outside the document.
	 */
	private AuthorNode nodeAt(int offset) {
		try {
			return this.controller.getNodeAtOffset(offset);
		} catch (BadLocationException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Finds the nearest element, starting at the node itself, whose change-tracking attribute
	 * equals the unchanged value, sets it to the changed value, and stops. Elements holding any
	 * other value are passed over. Example: editing text in an element whose nearest ancestor
	 * already holds the changed value leaves that ancestor alone, and the next one up holding the
	 * unchanged value is switched.
	 */
	private void markNodeOrAncestorAsChanged(AuthorNode node) {
		AuthorNode current = null;

		// Runs only when both logic flags are on, the node is non-null and no mark is already in
		// progress.
		if ((performDocumentChangedLogic) && (node != null) && (performReadOnlyLogic) && !markingChanged) {
			current = node;
			// Go through current node, and all ancestor nodes until the document root
			while (current != null) {
				// Check if the node is an AuthorElement
				if (current.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
					// Get the attribute that labels the component (if set)
					AttrValue attVal = ((AuthorElement) current).getAttribute(this.docChangedAttributeName);
					if ((attVal != null) && (attVal.getValue().equals(this.docUnchangedValue))) {
						// The flag is raised before the write so that any nested call triggered by
						// it returns at once, and the finally block lowers it even if the write
						// throws.
						markingChanged = true;
						try {
							this.controller.setAttribute(this.docChangedAttributeName, new AttrValue(this.docChangedValue),
									((AuthorElement) current));
						} finally {
							markingChanged = false;
						}
						// Only one element is marked per call; higher ancestors keep their values.
						return;
					}
				}
				current = current.getParent();
			}
		}
	}

	/**
	 * Deletes through markers. It keeps a parsed and re-serialized copy of the file as a fallback,
	 * then queues four tasks on the Swing event thread: insert markers, split, delete between
	 * markers, remove markers. invokeLater runs tasks in the order they are queued, which keeps
	 * this sequence.
	 */
	private boolean obviviaDelete(int startOffset, int endOffset, AuthorPersistentHighlight[] commentHighlights,
			WSEditor editor) {
		WSAuthorEditorPage currentPage = null;
		CommentHandler ch = new CommentHandler(this.plugin);
		currentPage = (WSAuthorEditorPage) editor.getCurrentPage();
		currentPage.getAuthorAccess().getReviewController();

		WSEditor obviviaEditor = null;
		obviviaEditor = editor;
		String unsplitFile = null;

		String editorLocation = obviviaEditor.getEditorLocation().toExternalForm();
		try {
			// Each plus is encoded as %2B first because URLDecoder turns a bare plus into a space;
			// the file: prefix is then cut off to leave a path for the parser.
			editorLocation = URLDecoder.decode(editorLocation.replace("+", "%2B"), "UTF-8");
			editorLocation = editorLocation.substring("file:/".length());
			DocumentBuilderFactory dBFactory = DocumentBuilderFactory.newInstance();
			//set feature to not load the external DTD
			dBFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = dBFactory.newDocumentBuilder();
			// The parser reads the file at the editor's location, so this copy holds what is on
			// disk; any parse or I/O error leaves unsplitFile null.
			Document doc = docBuilder.parse(editorLocation);
			unsplitFile = ch.getStringFromDoc(doc);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		currentPage.select(0, 0); // this unselects the current selection
		try {
			endOffset = endOffset + 17;
			SwingUtilities.invokeLater(
					new InsertMarkersOnAWTThread(this.controller, currentPage, editor, startOffset, endOffset));
		} catch (Exception e1) {
			deleteSuccess = false;
			this.plugin.showError(e1.toString());
			e1.printStackTrace();
		}

		SwingUtilities.invokeLater(new SplitDeletesRunnable(ch, editor, unsplitFile));
		SwingUtilities.invokeLater(new PerformDeletes(this.controller, editor));
		SwingUtilities.invokeLater(new DeleteMarkers(ch, editor, unsplitFile));
		// The queued tasks record their outcomes in their own fields and do not change the value
		// returned here.
		return deleteSuccess;
	}

	//Removes the delete markers and reloads the editor. Meant to run on the Swing thread.
	public class DeleteMarkers implements Runnable {
		private CommentHandler ch;
		private WSEditor editor;
		private String origFile;
		/**
		 * Set to true at the start of each run and cleared when the handler fails or the fallback
		 * copy is used; read through isDeleteSuccess.
		 */
		private boolean deleteSuccess;
		private String splitDeleteString;

		public boolean isDeleteSuccess() {
			return deleteSuccess;
		}

		public void setDeleteSuccess(boolean deleteSuccess) {
			this.deleteSuccess = deleteSuccess;
		}

		public DeleteMarkers(CommentHandler ch, WSEditor obviviaEditor, String unsplitFile) {
			this.ch = ch;
			this.editor = obviviaEditor;
			this.origFile = unsplitFile;
			this.deleteSuccess = true;
			this.splitDeleteString = null;
		}

		@Override
		public void run() {
			setDeleteSuccess(true);
			try {
				// The text returned by removeDeletes replaces the editor content. An exception, or
				// a null or empty result, reloads the copy taken in obviviaDelete instead, and the
				// editor is saved either way.
				this.splitDeleteString = ch.removeDeletes();
			} catch (ParserConfigurationException e) {
				setDeleteSuccess(false);
				e.printStackTrace();
			} catch (SAXException e) {
				setDeleteSuccess(false);
				e.printStackTrace();
			} catch (IOException e) {
				setDeleteSuccess(false);
				e.printStackTrace();
			}

			if (this.splitDeleteString == null || this.splitDeleteString.isEmpty()) {
				setDeleteSuccess(false);
				StringReader stringReader = new StringReader(this.origFile); //use original file
				this.editor.reloadContent(stringReader);
			} else {
				StringReader stringReader = new StringReader(this.splitDeleteString);
				this.editor.reloadContent(stringReader);
			}
			this.editor.save();
		}
	}

	//Deletes the content between the delete markers. Meant to run on the Swing thread.
	public class PerformDeletes implements Runnable {
		AuthorDocumentController controller;
		WSEditor editor;

		public PerformDeletes(AuthorDocumentController controller, WSEditor obviviaEditor) {
			this.controller = controller;
			this.editor = obviviaEditor;
		}

		@Override
		public void run() {
			AuthorNode[] deleteStartArr = null;
			AuthorNode[] deleteEndArr = null;
			try {
				// Start and end markers are paired by their index in the two result arrays, so the
				// i-th start marker closes at the i-th end marker.
				deleteStartArr = this.controller.findNodesByXPath("//processing-instruction('xdelete_startx')", true, true,
						true);
				deleteEndArr = this.controller.findNodesByXPath("//processing-instruction('xdelete_endx')", true, true, true);
				// The loop is bounded by the start-marker count, so it needs at least as many end
				// markers as start markers.
				int[] bOffsetArr = new int[deleteStartArr.length];
				int[] eOffsetArr = new int[deleteEndArr.length];
				for (int i = 0; i < deleteStartArr.length; i++) {

					// Each range runs from the end of its start marker to the start of its end
					// marker, so the markers themselves remain for DeleteMarkers. Example: a start
					// marker ending at 120 and an end marker starting at 180 give the range
					// 120..180.
					bOffsetArr[i] = deleteStartArr[i].getEndOffset();
					eOffsetArr[i] = deleteEndArr[i].getStartOffset();
				}
				AuthorElement currentRoot = this.controller.getAuthorDocumentNode().getRootElement();

				this.controller.multipleDelete(currentRoot, bOffsetArr, eOffsetArr);
			} catch (AuthorOperationException e) {
				e.printStackTrace();
			}
		}
	}

	//Splits the deleted nodes and reloads the editor. Meant to run on the Swing thread.
	public class SplitDeletesRunnable implements Runnable {
		private CommentHandler ch;
		private WSEditor editor;
		private String origFile;
		private boolean deleteSuccess;
		private String splitDeleteString;

		public boolean isDeleteSuccess() {
			return deleteSuccess;
		}

		public void setDeleteSuccess(boolean deleteSuccess) {
			this.deleteSuccess = deleteSuccess;
		}

		public SplitDeletesRunnable(CommentHandler ch, WSEditor obviviaEditor, String unsplitFile) {
			this.ch = ch;
			this.editor = obviviaEditor;
			this.origFile = unsplitFile;
			this.deleteSuccess = true;
			this.splitDeleteString = null;
		}

		@Override
		public void run() {
			setDeleteSuccess(true);
			try {
				// Follows the same flow as DeleteMarkers, but with splitDeletes: its text reloads
				// the editor, or the pre-delete copy does on failure, and then the editor is
				// saved.
				this.splitDeleteString = ch.splitDeletes();
			} catch (ParserConfigurationException e) {
				setDeleteSuccess(false);
				e.printStackTrace();
			} catch (SAXException e) {
				setDeleteSuccess(false);
				e.printStackTrace();
			} catch (IOException e) {
				setDeleteSuccess(false);
				e.printStackTrace();
			}

			if (this.splitDeleteString == null || this.splitDeleteString.isEmpty()) {
				setDeleteSuccess(false);
				StringReader stringReader = new StringReader(this.origFile); //use original file
				this.editor.reloadContent(stringReader);
			} else {
				StringReader stringReader = new StringReader(this.splitDeleteString);
				this.editor.reloadContent(stringReader);
			}
			this.editor.save();
		}
	}

	//Inserts the delete start and end markers. Meant to run on the Swing thread.
	public class InsertMarkersOnAWTThread implements Runnable {
		private AuthorDocumentController xcontroller = null;
		private int bOffset = 0;
		private int eOffset = 0;
		private WSAuthorEditorPage authorPage;
		private WSEditor editor;

		public InsertMarkersOnAWTThread(AuthorDocumentController controller, WSAuthorEditorPage currentPage, WSEditor editor,
				int startOffset,
				int endOffset) {
			this.xcontroller = controller;
			this.authorPage = currentPage;
			this.bOffset = startOffset;
			this.eOffset = endOffset;
			this.editor = editor;
		}

		@Override
		public void run() {
			try {
				// Tracking is switched off first so the two marker instructions go in as plain
				// edits rather than tracked insertions; nothing in this task switches it back on.
				if (this.authorPage.getReviewController().isTrackingChanges())
					this.authorPage.getReviewController().toggleTrackChanges();
				// The start marker is inserted before the end marker, and eOffset is used as
				// given, with no adjustment for the start marker just added.
				this.xcontroller.insertXMLFragment("<?xdelete_startx?>", this.bOffset);
				this.xcontroller.insertXMLFragment("<?xdelete_endx?>", this.eOffset);
				this.editor.save();
			} catch (AuthorOperationException e) {
				// A failure is shown in the plugin's message dialog; the tasks queued after this
				// one still run.
				ObviviaDocumentFilter.this.plugin.showMessage(e.toString());
				e.printStackTrace();
			}
		}
	}

	//Deletes a single range of text. Meant to run on the Swing thread.
	public class deleteTextOnAWTThread implements Runnable {
		private AuthorDocumentController controller = null;
		private AuthorElement parentElement = null;
		private int startOffset = 0;
		private int endOffset = 0;

		public deleteTextOnAWTThread(AuthorDocumentController controller, AuthorElement parentElement, int bOffset,
				int eOffset) {
			this.controller = controller;
			this.parentElement = parentElement;
			this.startOffset = bOffset;
			this.endOffset = eOffset;
		}

		@Override
		public void run() {
			// Wraps the single range in one-element arrays because multipleDelete takes parallel
			// arrays of starts and ends.
			int[] startOffsetArr = new int[1];
			int[] endOffsetArr = new int[1];
			startOffsetArr[0] = this.startOffset;
			endOffsetArr[0] = this.endOffset;
			this.controller.multipleDelete(this.parentElement, startOffsetArr, endOffsetArr);

		}
	}
}
