package com.eltelor.dts.client.events;

/**
 * The old and new value of a changed concept attribute; a null old value marks an addition, a
 * null new value a deletion.
 */
public class ConceptAttributeChange
{
	private Object oldValue;
	private Object newValue;

	public ConceptAttributeChange(Object oldValue, Object newValue)
	{
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getOldValue()
	{
		return oldValue;
	}

	public Object getNewValue()
	{
		return newValue;
	}
}
