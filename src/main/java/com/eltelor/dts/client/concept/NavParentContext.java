/*
 * Pairs a focus concept with its parent concepts; the parents array is stored and handed back as
 * given, without a copy.
 */
package com.eltelor.dts.client.concept;

/**
 * A concept and its parents.
 */
public class NavParentContext
{
	private OntylogConcept focus;
	private ConceptParent[] parents;

	public NavParentContext(OntylogConcept focus, ConceptParent[] parents)
	{
		this.focus = focus;
		this.parents = parents;
	}

	public OntylogConcept getFocus()
	{
		return focus;
	}

	public ConceptParent[] getParents()
	{
		return parents;
	}
}
