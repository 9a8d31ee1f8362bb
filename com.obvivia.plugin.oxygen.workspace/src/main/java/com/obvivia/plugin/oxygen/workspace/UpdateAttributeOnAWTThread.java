/*
 * Holds an author document controller, an attribute name, an attribute value and an element, all
 * fixed by the constructor, and applies them in one setAttribute call when run. Because it is a
 * Runnable, the update can be handed to another thread, such as the AWT event thread, to run
 * later.
 */
package com.obvivia.plugin.oxygen.workspace;

import ro.sync.ecss.extensions.api.AuthorDocumentController;
import ro.sync.ecss.extensions.api.node.AttrValue;
import ro.sync.ecss.extensions.api.node.AuthorElement;

/**
 * Sets an attribute value on an element through the document controller when run.
 *
 */
public class UpdateAttributeOnAWTThread implements Runnable {
	
  AttrValue attr = null;
  AuthorDocumentController controller = null;
  AuthorElement element = null;
  String attrName = null;
  
  public UpdateAttributeOnAWTThread(AuthorDocumentController controller, String attrName, AttrValue attr, AuthorElement element){
	  super();
	  this.controller = controller;
	  this.attrName = attrName;
	  this.attr = attr;
	  this.element = element;
  }

  public void run() {
    controller.setAttribute(attrName, attr, element);
  }

}
