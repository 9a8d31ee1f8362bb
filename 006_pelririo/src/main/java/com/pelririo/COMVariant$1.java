package com.pelririo;

class COMVariant$1
	extends ThreadLocal
{
	protected synchronized Object initialValue()
	{
		return null;
	}
}
