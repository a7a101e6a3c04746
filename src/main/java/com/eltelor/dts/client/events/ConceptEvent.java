package com.eltelor.dts.client.events;

import com.eltelor.dts.client.concept.OntylogConcept;

import java.util.EventObject;

/**
 * A change made to a concept through a query (id 1002: an attribute changed).
 */
public class ConceptEvent extends EventObject
{
	private OntylogConcept concept;
	private int id;
	private ConceptAttributeChange change;

	public ConceptEvent(Object source, OntylogConcept concept, int id, ConceptAttributeChange change)
	{
		super(source);
		this.concept = concept;
		this.id = id;
		this.change = change;
	}

	public OntylogConcept getConcept()
	{
		return concept;
	}

	public int getId()
	{
		return id;
	}

	public ConceptAttributeChange getChange()
	{
		return change;
	}
}
