package com.eltelor.dts.client.concept;

/**
 * A parent concept in a navigation context, with whether it has parents of its own.
 */
public class ConceptParent extends OntylogConcept
{
	private boolean hasParents;

	public ConceptParent(OntylogConcept concept, boolean hasParents)
	{
		super(concept.getName(), concept.getId(), concept.getCode(), concept.getNamespaceId());
		ConceptChild.copyAttributes(concept, this);
		this.hasParents = hasParents;
	}

	public boolean getHasParents()
	{
		return hasParents;
	}
}
