/*
 * Plain holder for string settings, namely attribute names and values for change tracking and
 * read-only marking plus several other configuration values. Each setting has a getter and a
 * setter, with no validation and no rules linking one field to another. Values are stored exactly
 * as given.
 */
package com.obvivia.plugin.oxygen.workspace;

public class ClientSpecificAttributesProperties
{
	/**
	 * Every field starts as the empty string rather than null, so a getter called before its
	 * setter returns "" and callers can use string methods on it without a null check.
	 */
	private String changeTrackingAttributeName = "";
	private String unchangedAttributeValue = "";
	private String changedAttributeValue = "";
	private String readOnlyAttributeName = "";
	private String readOnlyAttributeValue = "";
	private String saveButtonValue = "";
	private String confirmationValue = "";
	private String reviewValue = "";
	private String debugValue = "";
	private String menu_DisplayKeyref = "";
	
	public String getChangeTrackingAttributeName() {
		return changeTrackingAttributeName;
	}

	public void setChangeTrackingAttributeName(String changeTrackingAttributeName) {
		this.changeTrackingAttributeName = changeTrackingAttributeName;
	}

	public String getUnchangedAttributeValue() {
		return unchangedAttributeValue;
	}

	public void setUnchangedAttributeValue(String unchangedAttributeValue) {
		this.unchangedAttributeValue = unchangedAttributeValue;
	}

	public String getChangedAttributeValue() {
		return changedAttributeValue;
	}

	public void setChangedAttributeValue(String changedAttributeValue) {
		this.changedAttributeValue = changedAttributeValue;
	}

	public String getReadOnlyAttributeName() {
		return readOnlyAttributeName;
	}

	public String getMenu_DisplayKeyref() {
		return menu_DisplayKeyref;
	}

	public void setReadOnlyAttributeName(String readOnlyAttributeName) {
		this.readOnlyAttributeName = readOnlyAttributeName;
	}

	public String getReadOnlyAttributeValue() {
		return readOnlyAttributeValue;
	}

	public void setReadOnlyAttributeValue(String readOnlyAttributeValue) {
		this.readOnlyAttributeValue = readOnlyAttributeValue;
	}

	public void setSaveButtonValue(String saveButtonValue) {
		this.saveButtonValue = saveButtonValue;
	}

	public String getSaveButtonValue() {
		return saveButtonValue;
	}

	public void setReviewValue(String reviewValue) {
		this.reviewValue = reviewValue;
	}

	public String getReviewValue() {
		return reviewValue;
	}

	public void setDebugValue(String debugValue) {
		this.debugValue = debugValue;
	}

	public String getDebugValue() {
		return debugValue;
	}

	public void setConfirmationValue(String confirmationValue) {
		this.confirmationValue = confirmationValue;
	}

	public String getConfirmationValue() {
		return confirmationValue;
	}

	public void setMenu_DisplayKeyref(String menu_DisplayKeyref) {
		this.menu_DisplayKeyref = menu_DisplayKeyref;
	}
}
