/*
 * Holds a focus concept with its direct subconcepts and superconcepts. The constructor keeps the
 * arrays it is given, and the getters hand back those same references, so changes made to them
 * show through.
 */
package com.eltelor.dts.client.concept;

/**
 * A concept with its direct subconcepts and direct superconcepts.
 */
public class OntylogNavContext
{
	private OntylogConcept focus;
	private OntylogConcept[] directSubs;
	private OntylogConcept[] directSups;

	public OntylogNavContext(OntylogConcept focus, OntylogConcept[] directSubs, OntylogConcept[] directSups)
	{
		this.focus = focus;
		this.directSubs = directSubs;
		this.directSups = directSups;
	}

	public OntylogConcept getFocus()
	{
		return focus;
	}

	public OntylogConcept[] getDirectSubs()
	{
		return directSubs;
	}

	public OntylogConcept[] getDirectSups()
	{
		return directSups;
	}
}
