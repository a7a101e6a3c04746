/*
 * Pairs a focus concept with its child concepts; the children array is stored and handed back as
 * given, without a copy.
 */
package com.eltelor.dts.client.concept;

/**
 * A concept and its children.
 */
public class NavChildContext
{
	private OntylogConcept focus;
	private ConceptChild[] children;

	public NavChildContext(OntylogConcept focus, ConceptChild[] children)
	{
		this.focus = focus;
		this.children = children;
	}

	public OntylogConcept getFocus()
	{
		return focus;
	}

	public ConceptChild[] getChildren()
	{
		return children;
	}
}
