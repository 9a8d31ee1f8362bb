/*
 * Builds and owns a native table of callback entry points from a list of JCallback objects.
 * addMethod and merge fill the Vector. buildNativeVTable then writes a block of 4-byte slots and
 * caches it in _vtable: the first slot points to the slot after it, and one entry address per
 * callback follows. Later calls return the cached block until freeNativeVTable releases every
 * callback except the one at index 2 and frees the block; finalize releases that remaining one.
 * Methods added after the build are not in the cached block.
 */
package com.pelririo;

import java.util.Vector;

public class COMVTable {

	Vector methods;
	public COMVTable() {
		 methods = new Vector();
		 _vtable = null;
	}
	
	/**
	 * Only the class of method is used: a new instance made by its no-argument constructor is
	 * configured and stored, so the argument object itself never enters the table.
	 */
	public void addMethod(JCallback method, String methodAlias, int argumentCount) throws IllegalAccessException, InstantiationException {
		JCallback clone = (JCallback)method.getClass().newInstance();
		clone.setCallback(methodAlias, argumentCount);
		methods.addElement(clone);
	}
	
	public void addMethod(JCallback method, String methodAlias, int argumentCount, Object privateData)
		throws IllegalAccessException,InstantiationException
	{
		JCallback clone = (JCallback)method.getClass().newInstance();
		clone.setCallback(methodAlias, argumentCount);
		clone.setPrivateData(privateData);
		methods.addElement(clone);
	}
	
	/**
	 * Appends the same JCallback objects, not copies, so both tables share them afterwards.
	 */
	public void merge(COMVTable extVtable) {
		for (int i=0; i<extVtable.methods.size(); i++) {
			methods.addElement(extVtable.methods.elementAt(i));
		}
	}
	
	public void merge2(COMVTable extVtable) {
		// Starts at index 3, so the first three entries of extVtable are not appended.
		for (int i=3; i<extVtable.methods.size(); i++) {
			methods.addElement(extVtable.methods.elementAt(i));
		}
	}

	public ExternalObject buildNativeVTable(Object callbackPrivateData, Object thisObject)
		throws NoSuchMethodError
	{
		return buildVTable(callbackPrivateData, thisObject);
	}

	private ExternalObject buildVTable(Object callbackPrivateData, Object thisObject)
		throws NoSuchMethodError
	{
		if (_vtable!=null) 
			return _vtable;
		
		int m=methods.size();
		
	    // One slot per callback plus the leading pointer slot. With 3 callbacks the block is 16
	    // bytes: slot 0 at vt holds vt+4, and callback 2 sits at vt+12.
	    _vtable=new ExternalObject(new byte[(m+1)*4],(m+1)*4);
		int vt=_vtable.getValue();
		
		// first slot points to the callback table that follows it
		new Coroutine().intAtPut(vt,vt+4);
       	for (int i=0; i<m; i++) {
			  Object method = ((JCallback)methods.elementAt(i)).getPrivateData();
			  // Private data already set by addMethod is kept; only callbacks without any get the
			  // data passed here.
			  if (method==null)
				  ((JCallback)methods.elementAt(i)).setPrivateData(callbackPrivateData);
			  ((JCallback)methods.elementAt(i)).setThis(thisObject);
			  method = methods.elementAt(i);
			  int jc;
			  jc = ((JCallback)method).asWin32Callback();
		  	  // An entry address of 0 aborts the whole build: the partial block is freed and the
		  	  // cache cleared, so a later call builds from scratch.
		  	  if (jc == 0) {
		  		_vtable.free();
		  		_vtable=null;
		  		throw new NoSuchMethodError();
		  	  }
	      	  new Coroutine().intAtPut(vt+(i+1)*4,jc);
       	}

		return _vtable;

	}

	public void freeNativeVTable() {
		releaseVTable();
	}
	
	private void releaseVTable() {
		if (_vtable == null)
			return;
		new Coroutine().logout(decode("") +
			methods.size() + decode(""), 0);

		if (methods != null)
			for (int i=0; i<methods.size();i++) {
				if (i==2)
					continue;
				((JCallback)methods.elementAt(i)).release();
				// The entries are nulled but the Vector keeps its length, so size() still reports
				// the old count.
				methods.setElementAt(null , i);
			}

		_vtable.free();
		_vtable=null;
	}
	
	public int asWin32VTable() {
		if (_vtable != null)
			return _vtable.getValue();
		return 0;
	}
	
	public int size() {
		return methods.size();
	}
	
	public void finalize() {
		if (methods == null)
			return;
		// the callback at index 2 is kept by releaseVTable; release it only once the table has been freed
		Object method = methods.elementAt(1);
		// A non-null entry at index 1 means releaseVTable has not run, so nothing is released
		// here.
		if (method != null)
			return;
		method = methods.elementAt(2);
		if (method == null)
			return;
		((JCallback)methods.elementAt(2)).release();
	}

	
	/**
	 * Cached native block. It is null until built and again after a release or a failed build;
	 * asWin32VTable reports that state as 0.
	 */
	ExternalObject _vtable;

	/**
	 * XOR-decodes an encoded string literal.
	 */
	private static String decode(String s) { char[] chars = s.toCharArray(); int length = chars.length;
			for(int j=0;j<length;j++){ int l=chars[j];
				switch(j % 5){ case 1: l^= 119;	break;
					case 0: l^= 85;	break;
					case 2: l^= 9;	break;
					case 3: l^= 80;	break;
					default: l^= 6;} chars[j]=(char)l; }
		return new String(chars);
	}

}
