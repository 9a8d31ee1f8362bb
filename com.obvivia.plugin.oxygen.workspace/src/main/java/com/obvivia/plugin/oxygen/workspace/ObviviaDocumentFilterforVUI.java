/*
 * Guards edits in an Oxygen Author document and records that the document was edited. Most
 * overridden editing callbacks first find the nodes the edit touches through the controller. They
 * then walk each node up to the root with shouldProtectNode, and refuse the edit if an element on
 * that path has the configured read-only attribute set to the trigger value. Allowed edits go to
 * the superclass. After that, markNodeOrAncestorAsChanged switches the nearest element that holds
 * the unchanged value of the change-tracking attribute over to the changed value. A blank
 * attribute name in the ClientSpecificAttributesProperties given to the constructor turns off the
 * matching feature.
 */
package com.obvivia.plugin.oxygen.workspace;

import java.util.ArrayList;

import javax.swing.text.BadLocationException;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.AuthorDocumentFilter;
import ro.sync.ecss.extensions.api.AuthorDocumentFilterBypass;
import ro.sync.ecss.extensions.api.AuthorDocumentType;
import ro.sync.ecss.extensions.api.AuthorOperationException;
import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.sync.ecss.extensions.api.node.AuthorElement;
import ro.sync.ecss.extensions.api.node.AuthorNode;

public class ObviviaDocumentFilterforVUI extends AuthorDocumentFilter {

	/**
	 * Finds the nodes at offsets for the protection checks, and writes the change marker in
	 * markNodeOrAncestorAsChanged.
	 */
	private AuthorDocumentController controller = null;

	/**
	 * The constructor clears this when the read-only attribute name is blank; while it is false,
	 * shouldProtectNode protects nothing and markNodeOrAncestorAsChanged also does nothing.
	 */
	private boolean performReadOnlyLogic = true;
	/**
	 * The constructor clears this when the change-tracking attribute name is blank; while it is
	 * false, no element is ever marked as changed.
	 */
	private boolean performDocumentChangedLogic = true;
	private String readOnlyAttributeName="";
	private String readOnlyTriggerValue="";
	private String docChangedAttributeName="";
	private String docChangedValue="";
	private String docUnchangedValue="";
	/**
	 * A reentry guard, set and cleared around the marker write in markNodeOrAncestorAsChanged.
	 */
	private boolean markingChanged=false;
	private ClientSpecificAttributesProperties clientAttributeSettings=null;

	/**
	 * Reads the settings once, and only trims the names for the blank test, so a stored name keeps
	 * any surrounding whitespace. A disabled feature keeps its values as empty strings, and this
	 * filter never reads clientAttributeSettings again.
	 */
	public ObviviaDocumentFilterforVUI(AuthorDocumentController controller,ClientSpecificAttributesProperties clientAttributeSettings) {
		this.controller = controller;
		this.clientAttributeSettings=clientAttributeSettings;
		if (this.clientAttributeSettings.getChangeTrackingAttributeName().trim().length()==0){
			performDocumentChangedLogic=false;
		} else {
			docChangedAttributeName=this.clientAttributeSettings.getChangeTrackingAttributeName();
			docChangedValue=this.clientAttributeSettings.getChangedAttributeValue();
			docUnchangedValue=this.clientAttributeSettings.getUnchangedAttributeValue();
		}

		if (this.clientAttributeSettings.getReadOnlyAttributeName().trim().length()==0){
			performReadOnlyLogic=false;
		} else {
			readOnlyAttributeName=this.clientAttributeSettings.getReadOnlyAttributeName();
			readOnlyTriggerValue=this.clientAttributeSettings.getReadOnlyAttributeValue();
		}
	}


	/**
	 * Collects the nodes the range touches and refuses the whole delete if any of them is
	 * protected. Otherwise it delegates, and marks each collected node only when the superclass
	 * reports success. It returns false when refused or when the superclass fails.
	 */
	public boolean delete(AuthorDocumentFilterBypass filterBypass, int startOffset, int endOffset, boolean removeWholeNodes) {
		boolean result = true;	
		ArrayList<AuthorNode> affectedNodes = new ArrayList<AuthorNode>();
		AuthorNode startNode=null,endNode = null;
		try {
			startNode = controller.getNodeAtOffset(startOffset);
			endNode=controller.getNodeAtOffset(endOffset);
			// When the end node sits inside the start node, its parent is marked, since the delete
			// may remove the end node itself; the end node is still checked for protection.
			if (endNode.isDescendentOf(startNode) == true) {
				affectedNodes.add(endNode.getParent());
				if (shouldProtectNode(endNode)) {
					result = false;
				}
			} else {
				affectedNodes.add(startNode);
				// Walks every offset in the range and adds the node found there only when its end
				// offset differs from the last node added. Example: start node A ends at 15 and
				// the range is 10–20; offsets 10–15 give A and are skipped, offset 16 gives B
				// ending at 30 and is added, and 17–20 give B again and are skipped.
				for (int i = startOffset; i <= endOffset; i++) {
					if (controller.getNodeAtOffset(i).getEndOffset() == affectedNodes.get(affectedNodes.size() - 1).getEndOffset()) {
						continue;
					} else {
						affectedNodes.add(controller.getNodeAtOffset(i));
					}
				}
			}
			for (AuthorNode node : affectedNodes) {
				if (shouldProtectNode(node)) {
					result = false;
					break;
				}
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		if (result) {
			result = super.delete(filterBypass, startOffset, endOffset, removeWholeNodes);
			if (result) {
				for (AuthorNode authorNode : affectedNodes) {
					markNodeOrAncestorAsChanged(authorNode);
				}
			}
		}
		return result;
	}


	/**
	 * Refuses a node that is itself protected or lies inside a protected element, returning false.
	 * Otherwise the parent is read before the delete, and marking starts from that parent rather
	 * than from the removed node.
	 */
	public boolean deleteNode(AuthorDocumentFilterBypass filterBypass, AuthorNode node) {
		boolean deleteResult = true;
		AuthorNode parentNode = null;
		if (node != null && shouldProtectNode(node)) {
			deleteResult=false;
		} else {
			parentNode = node.getParent();
			deleteResult=super.deleteNode(filterBypass, node);
			if (deleteResult){
				markNodeOrAncestorAsChanged(parentNode);
			}
		}
		return deleteResult;
	}



	/**
	 * The node at the insertion offset, looked up before the insert, decides protection and later
	 * receives the marker. If the lookup fails, currentNode stays null, so the insert goes ahead
	 * and marking returns at once.
	 */
	public void insertFragment(AuthorDocumentFilterBypass filterBypass, int offset, AuthorDocumentFragment fragment) {
		boolean doit = true;
		AuthorNode currentNode = null;
		try {
			currentNode = controller.getNodeAtOffset(offset);
			if (currentNode != null && shouldProtectNode(currentNode)) {
				doit = false;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		if (doit) {
			super.insertFragment(filterBypass, offset, fragment);
			markNodeOrAncestorAsChanged(currentNode);				
		}
	}

	/**
	 * Passed straight to the superclass, with no protection check and no change marking.
	 */
	public void insertMultipleElements(AuthorDocumentFilterBypass filterBypass, AuthorElement parentElement, String[] tagName, int[] offsets, String moveArgs) {
		super.insertMultipleElements(filterBypass, parentElement, tagName, offsets, moveArgs);
	}


	/**
	 * Uses the same pre-insert lookup as insertFragment, but marks only after the superclass
	 * reports success. It returns false when the node at the offset is protected.
	 */
	public boolean insertNode(AuthorDocumentFilterBypass filterBypass, int offset, AuthorNode node) {
		boolean result = true;
		AuthorNode n = null;
		try {
			n = controller.getNodeAtOffset(offset);
			if (n != null && shouldProtectNode(n)) {
				result = false;
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		if (result) {
			result= super.insertNode(filterBypass, offset, node);
			if (result){
				markNodeOrAncestorAsChanged(n);				
			}
		}
		return result;
	}


	/**
	 * Follows the same flow as insertFragment: the node at the offset before insertion decides
	 * protection and receives the marker, since the void superclass call gives no success result.
	 */
	public void insertText(AuthorDocumentFilterBypass filterBypass, int offset, String text) {
		boolean doit = true;
		AuthorNode currentNode = null;
		try {
			currentNode = controller.getNodeAtOffset(offset);
			if (currentNode != null && shouldProtectNode(currentNode)) {
				doit = false;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		if (doit) {
			super.insertText(filterBypass, offset, text);
			markNodeOrAncestorAsChanged(currentNode);				
		}
	}

	/**
	 * Deletes several ranges as one batch: a protected start or end node in any pair vetoes every
	 * range, and arrays of different lengths delete nothing. Each start node is collected; an end
	 * node is collected only when its end offset differs from the start node's, so a pair inside
	 * one paragraph collects that paragraph once.
	 */
	@Override
	public void multipleDelete(AuthorDocumentFilterBypass filterBypass, AuthorElement parentElement, int[] startOffsets, int[] endOffsets) {
		AuthorNode currentNode1 = null;
		AuthorNode currentNode2 = null;
		ArrayList<AuthorNode> affectedNodes = new ArrayList<AuthorNode>();
		boolean doit = true;
		boolean secondCheck=false;
		if (startOffsets.length != endOffsets.length) {
			// the method will not do anything. This is not accepted.
		} else {
			for (int index = 0; index < startOffsets.length; index++) {
				try {
					currentNode1= controller.getNodeAtOffset(startOffsets[index]);
					currentNode2= controller.getNodeAtOffset(endOffsets[index]);
					affectedNodes.add(currentNode1);
					if (currentNode1 != null && shouldProtectNode(currentNode1)) {
						doit = false;
					}
					if (currentNode1.getEndOffset() != currentNode2.getEndOffset()) {
						secondCheck=true;
						affectedNodes.add(currentNode2);
						if (currentNode2 != null && shouldProtectNode(currentNode2)) {
							doit = false;
						}
					}
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
			if (doit) {
				super.multipleDelete(filterBypass, parentElement, startOffsets, endOffsets);
				// The nodes collected from every index pair are marked.
				for (AuthorNode authorNode : affectedNodes) {
					markNodeOrAncestorAsChanged(authorNode);
				}
			}
		}
	}


	/**
	 * A null element is ignored. A protected element, or one with a protected ancestor, is refused
	 * silently; otherwise the attribute is removed and marking starts from the element itself.
	 */
	public void removeAttribute(AuthorDocumentFilterBypass filterBypass, String attributeName, AuthorElement elem) {
		AuthorNode n = elem;
		if (n != null && !shouldProtectNode(n)) {
			super.removeAttribute(filterBypass, attributeName, elem);
			markNodeOrAncestorAsChanged(n);				
		}
	}


	/**
	 * Applies the same guard and marking as removeAttribute to the element being renamed.
	 */
	public void renameElement(AuthorDocumentFilterBypass filterBypass, AuthorElement element, String newQName, Object extensionParam) {
		AuthorNode n = element;
		if (n != null && !shouldProtectNode(n)) {
			super.renameElement(filterBypass, element, newQName, extensionParam);
			markNodeOrAncestorAsChanged(n);				
		}
	}


	/**
	 * Protection is tested before the write, so the read-only trigger can be set on an unprotected
	 * element. Once set, later setAttribute and removeAttribute calls on that element are refused.
	 * An exception from the superclass is printed and swallowed, and the element is still marked.
	 */
	public void setAttribute(AuthorDocumentFilterBypass filterBypass, String attributeName, AttrValue attrValue, AuthorElement element) {
		AuthorNode n = element;
		if (n != null && !shouldProtectNode(n)) {
			try {
				super.setAttribute(filterBypass, attributeName, attrValue, element);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			markNodeOrAncestorAsChanged(n);				
		}
	}


	/**
	 * Passed straight to the superclass, with no protection check and no change marking.
	 */
	public void setDoctype(AuthorDocumentFilterBypass filterBypass, AuthorDocumentType authorDocumentType) {
		super.setDoctype(filterBypass, authorDocumentType);
	}


	/**
	 * Refuses the split and returns false when the node or an ancestor is protected. On success,
	 * marking starts from nodeToSplit as it was passed in.
	 */
	public boolean split(AuthorDocumentFilterBypass filterBypass, AuthorNode nodeToSplit, int splitOffset) {
		boolean result = true;
		if (nodeToSplit != null && shouldProtectNode(nodeToSplit)) {
			result=false;
		} else {
			result=super.split(filterBypass, nodeToSplit, splitOffset);
			if (result){
				markNodeOrAncestorAsChanged(nodeToSplit);				
			}
		}
		return result;
	}


	/**
	 * Collects nodes as delete does, except that an end node inside the start node is collected
	 * itself rather than its parent. The three surround methods that follow use the same
	 * collection, veto and marking.
	 */
	public void surroundInFragment(AuthorDocumentFilterBypass filterBypass, AuthorDocumentFragment fragment, int startOffset, int endOffset) throws AuthorOperationException {
		ArrayList<AuthorNode> affectedNodes = new ArrayList<AuthorNode>();
		AuthorNode startNode=null,endNode=null;
		boolean doit = true;
		try {
			startNode=controller.getNodeAtOffset(startOffset);
			endNode = controller.getNodeAtOffset(endOffset);
			if (endNode.isDescendentOf(startNode) == true) {
				affectedNodes.add(endNode);
			} else {
				affectedNodes.add(startNode);
				for (int i = startOffset; i <= endOffset; i++) {
					if (controller.getNodeAtOffset(i).getEndOffset() == affectedNodes.get(affectedNodes.size() - 1).getEndOffset()) {
						continue;
					} else {
						affectedNodes.add(controller.getNodeAtOffset(i));
					}
				}
			}
			for (AuthorNode n : affectedNodes) {
				if (shouldProtectNode(n)) {
					doit = false;
					break;
				}
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		// Marking runs only after the superclass returns; an AuthorOperationException from it
		// propagates and skips the marking.
		if (doit) {
			super.surroundInFragment(filterBypass, fragment, startOffset, endOffset);
			for (AuthorNode authorNode : affectedNodes) {
				markNodeOrAncestorAsChanged(authorNode);				
			}
		}
	}

	/**
	 * Uses the same flow as the fragment-object overload, with the fragment given as a string.
	 */
	@Override
	public void surroundInFragment(AuthorDocumentFilterBypass filterBypass, String fragment, int startOffset, int endOffset) throws AuthorOperationException {
		ArrayList<AuthorNode> affectedNodes = new ArrayList<AuthorNode>();
		AuthorNode startNode=null,endNode=null;
		boolean doit = true;
		try {
			startNode=controller.getNodeAtOffset(startOffset);
			endNode = controller.getNodeAtOffset(endOffset);
			if (endNode.isDescendentOf(startNode) == true) {
				affectedNodes.add(endNode);
			} else {
				affectedNodes.add(startNode);
				for (int i = startOffset; i <= endOffset; i++) {
					if (controller.getNodeAtOffset(i).getEndOffset() == affectedNodes.get(affectedNodes.size() - 1).getEndOffset()) {
						continue;
					} else {
						affectedNodes.add(controller.getNodeAtOffset(i));
					}
				}
			}
			for (AuthorNode n : affectedNodes) {
				if (shouldProtectNode(n)) {
					doit = false;
					break;
				}
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		if (doit) {
			super.surroundInFragment(filterBypass, fragment, startOffset, endOffset);
			for (AuthorNode authorNode : affectedNodes) {
				markNodeOrAncestorAsChanged(authorNode);
			}
		}
	}



	/**
	 * Uses the same collection and veto; marking follows the superclass inserting startText and
	 * endText around the range.
	 */
	@Override
	public void surroundInText(AuthorDocumentFilterBypass filterBypass, String startText, String endText, int startOffset, int endOffset) throws AuthorOperationException {
		ArrayList<AuthorNode> affectedNodes = new ArrayList<AuthorNode>();
		AuthorNode startNode=null,endNode=null;
		boolean doit = true;
		try {
			startNode=controller.getNodeAtOffset(startOffset);
			endNode = controller.getNodeAtOffset(endOffset);
			if (endNode.isDescendentOf(startNode) == true) {
				affectedNodes.add(endNode);
			} else {
				affectedNodes.add(startNode);
				for (int i = startOffset; i <= endOffset; i++) {
					if (controller.getNodeAtOffset(i).getEndOffset() == affectedNodes.get(affectedNodes.size() - 1).getEndOffset()) {
						continue;
					} else {
						affectedNodes.add(controller.getNodeAtOffset(i));
					}
				}
			}
			for (AuthorNode n : affectedNodes) {
				if (shouldProtectNode(n)) {
					doit = false;
					break;
				}
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		if (doit) {
			super.surroundInText(filterBypass, startText, endText, startOffset, endOffset);
			for (AuthorNode authorNode : affectedNodes) {
				markNodeOrAncestorAsChanged(authorNode);				
			}
		}
	}


	/**
	 * Uses the same collection and veto as the other surround methods, with the range wrapped in
	 * newParent.
	 */
	@Override
	public void surroundWithNode(AuthorDocumentFilterBypass filterBypass, AuthorNode newParent, int startOffset, int endOffset, boolean removeWSTextChildren) {
		ArrayList<AuthorNode> affectedNodes = new ArrayList<AuthorNode>();
		AuthorNode startNode=null,endNode=null;
		boolean doit = true;
		try {
			startNode=controller.getNodeAtOffset(startOffset);
			endNode = controller.getNodeAtOffset(endOffset);
			if (endNode.isDescendentOf(startNode) == true) {
				affectedNodes.add(endNode);
			} else {
				affectedNodes.add(startNode);
				for (int i = startOffset; i <= endOffset; i++) {
					if (controller.getNodeAtOffset(i).getEndOffset() == affectedNodes.get(affectedNodes.size() - 1).getEndOffset()) {
						continue;
					} else {
						affectedNodes.add(controller.getNodeAtOffset(i));
					}
				}
			}
			for (AuthorNode n : affectedNodes) {
				if (shouldProtectNode(n)) {
					doit = false;
					break;
				}
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		if (doit) {
			super.surroundWithNode(filterBypass, newParent, startOffset, endOffset, removeWSTextChildren);
			for (AuthorNode authorNode : affectedNodes) {
				markNodeOrAncestorAsChanged(authorNode);				
			}
		}
	}

	/** 
	 * Reviews presented AuthorNode and its ancestors to determine if any of them is marked read only.
	 * @param currentNode The AuthorNode that is up for review.
	 * @return true if the node or one of its ancestors carries the read-only trigger value, false otherwise.
	 */
	private boolean shouldProtectNode(AuthorNode currentNode) {
		boolean result=false;
		AuthorNode temporaryNode = null;
		AuthorElement ancestorElement = null;

		if (currentNode==null || performReadOnlyLogic==false){
			// no action, nothing to protect.
		} else {

			temporaryNode = currentNode;
			while (temporaryNode != null) {
				// Only elements carry attributes, so other nodes are passed over and the walk goes
				// on to their parent. The walk ends after the root, whose parent is null.
				if (temporaryNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
					ancestorElement = (AuthorElement) temporaryNode;
					AttrValue value = ancestorElement.getAttribute(readOnlyAttributeName);
					if (value != null) {
						// This is an exact, case-sensitive match with the trigger value; the
						// nearest match ends the walk.
						if (value.getValue().equals(readOnlyTriggerValue)) {
							result=true;
							break;
						}
					}
				}
				temporaryNode = temporaryNode.getParent();
			}
		}
		return result;
	}




	/** 
	 * Method accepts an AuthorNode and finds this node, or the first ancestor of this node, whose change tracking attribute
	 * has the unchanged value. That attribute is then set to the changed value.
	 * @param incomingNode The AuthorNode that is needing a change set. 
	 */
	private void markNodeOrAncestorAsChanged(AuthorNode incomingNode) {
		AuthorNode temporaryNode = null;
		AuthorElement ancestorElement = null;	
		// Marking needs both features enabled: with read-only logic off, no element is marked even
		// when change tracking is configured.
		if (performDocumentChangedLogic==false || incomingNode==null || performReadOnlyLogic==false || markingChanged==true){
			return;
		}
		temporaryNode = incomingNode;
		while (temporaryNode != null) {
			if (temporaryNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
				ancestorElement = (AuthorElement) temporaryNode;
				AttrValue value = ancestorElement.getAttribute(docChangedAttributeName);
				if (value != null) {
					// An element holding any other value, including the changed value itself, is
					// passed over, so marking climbs to the next ancestor that still holds the
					// unchanged value.
					if (value.getValue().equals(docUnchangedValue)) {
						// The write goes through the controller rather than the bypass, so it comes
						// back through setAttribute; the flag keeps that from marking an ancestor too.
						markingChanged=true;
						try {
							controller.setAttribute(docChangedAttributeName, new AttrValue(docChangedValue), ancestorElement);
						} finally {
							markingChanged=false;
						}
						// Each call marks at most one element; if no match is found up to the
						// root, nothing changes.
						return;
					}
				}
			}
			temporaryNode = temporaryNode.getParent();
		}

	}

}
