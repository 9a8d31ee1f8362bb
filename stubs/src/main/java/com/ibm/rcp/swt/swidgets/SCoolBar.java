/*
 * Stand-in for the mail client's cool bar widget (not here): only its type is used.
 */
package com.ibm.rcp.swt.swidgets;

public class SCoolBar
{
}
