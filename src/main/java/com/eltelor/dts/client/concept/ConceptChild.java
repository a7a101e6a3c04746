/*
 * Wraps an already parsed concept as a child in a navigation result. The constructor copies name,
 * id, code and namespace through the superclass, then copies every fetched attribute through
 * copyAttributes, so the wrapper answers the same attribute queries as the concept it came from.
 * ConceptParent reuses the same copy.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSRole;

/**
 * A child concept in a navigation context, with whether it has children of its own.
 */
public class ConceptChild extends OntylogConcept
{
	private boolean hasChildren;

	public ConceptChild(OntylogConcept concept, boolean hasChildren)
	{
		super(concept.getName(), concept.getId(), concept.getCode(), concept.getNamespaceId());
		copyAttributes(concept, this);
		this.hasChildren = hasChildren;
	}

	public boolean getHasChildren()
	{
		return hasChildren;
	}

	/**
	 * Copies the fetched attributes of one concept to another (used for the family members of a
	 * navigation context, which wrap a parsed concept).
	 */
	static void copyAttributes(OntylogConcept from, OntylogConcept to)
	{
		// Counts and flags are copied with setters first. The collections are then passed element
		// by element through the target's own add methods, so the target keeps any entries it
		// already held.
		to.setNumberOfSpecifiedConceptAssociations(from.getNumberOfSpecifiedConceptAssociations());
		to.setNumberOfSpecifiedInverseConceptAssociations(from.getNumberOfSpecifiedInverseConceptAssociations());
		to.setNumberOfSpecifiedSynonyms(from.getNumberOfSpecifiedSynonyms());
		to.setNumberOfSpecifiedRoles(from.getNumberOfSpecifiedRoles());
		to.setNumberOfSpecifiedInverseRoles(from.getNumberOfSpecifiedInverseRoles());
		to.setFetchedHasSubs(from.getFetchedHasSubs());
		to.setFetchedHasSups(from.getFetchedHasSups());
		to.setFetchedSuperconcepts(from.getFetchedSuperconcepts());
		to.setFetchedSubconcepts(from.getFetchedSubconcepts());
		to.setFetchedPrimitive(from.getFetchedPrimitive());
		to.setFetchedKind(from.getFetchedKind());
		DTSProperty[] props = from.getFetchedProperties();
		for (int i = 0; i < props.length; i++)
			to.addProperty(props[i]);
		Synonym[] syns = from.getFetchedSynonyms();
		for (int i = 0; i < syns.length; i++)
			to.addSynonym(syns[i]);
		ConceptAssociation[] cas = from.getFetchedConceptAssociations();
		for (int i = 0; i < cas.length; i++)
			to.addConceptAssociation(cas[i]);
		// The cas and roles variables are reused for the inverse lists, whose entries go to the
		// inverse add methods rather than the plain ones.
		cas = from.getFetchedInverseConceptAssociations();
		for (int i = 0; i < cas.length; i++)
			to.addInverseConceptAssociation(cas[i]);
		DTSRole[] roles = from.getFetchedRoles();
		for (int i = 0; i < roles.length; i++)
			to.addRole(roles[i]);
		roles = from.getFetchedInverseRoles();
		for (int i = 0; i < roles.length; i++)
			to.addInverseRole(roles[i]);
	}
}
