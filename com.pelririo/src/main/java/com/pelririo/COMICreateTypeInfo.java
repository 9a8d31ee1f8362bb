package com.pelririo;

/**
 * An ICreateTypeInfo interface, as COMICreateTypeLib.CreateTypeInfo hands it out.
 */
public class COMICreateTypeInfo extends COMIUnknown {

	public COMICreateTypeInfo() {
		super();
	}
}
