/*
 * Holds a verb's name, number, flags and attributes. The no-argument constructor marks an unset
 * verb with number -1 and a null name.
 */
package com.pelririo;

public class COMOleVerb {
	
	public COMOleVerb() {
		this.name = null;
		this.verb = -1;
		this.flags = 0;
		this.attrbs = 0;
	}
	
	public COMOleVerb(String name, int verb, int flags, int attrbs) {
		this.name = name;
		this.verb = verb;
		this.flags = flags;
		this.attrbs = attrbs;
	}
	
	public String name() {
		return this.name;
	}
	
	public int verb() {
		return this.verb;
	}
	
	public int flags() {
		return this.flags;
	}
	
	public int attributes(){
		return this.attrbs;
	}
	
	
	String name;
	int verb;
	int flags;
	int attrbs;


}
