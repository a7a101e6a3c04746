/*
 * Narrows the qualified association to links from one concept to another. The constructors pass
 * the concepts to the parent's generic from and to slots, and the concept accessors cast them
 * back, so the qualifiers and the local-addition flag come from the parent.
 */
package com.eltelor.dts.client.association;

import com.eltelor.dts.client.concept.DTSConcept;

/**
 * An association between two concepts.
 */
public class ConceptAssociation
    extends QualifiedAssociation
{

    public ConceptAssociation(DTSConcept fromConcept, AssociationType type, DTSConcept toConcept)
    {
        super(fromConcept, type, toConcept);
    }
    public ConceptAssociation(AssociationType type, DTSConcept toConcept)
    {
        super(type, toConcept);
    }
    public ConceptAssociation(DTSConcept fromConcept, AssociationType type)
    {
        super(fromConcept, type);
    }
    public void setFromConcept(DTSConcept fromConcept)
    {
        setFromItem(fromConcept);
    }
    public DTSConcept getFromConcept()
    {
        // The cast holds only if the from item was stored as a DTSConcept, since the parent's
        // setFromItem accepts any DTSObject.
        return (DTSConcept)getFromItem();
    }
    public void setToConcept(DTSConcept toConcept)
    {
        setToItem(toConcept);
    }
    public DTSConcept getToConcept()
    {
        return (DTSConcept)getToItem();
    }
    public String toString()
    {
        // For example, this gives "conceptA is-a conceptB" and needs both concepts and the type to
        // be set.
        return getFromConcept().getName()+" "+getAssociationType().getName()+" "+getToConcept().getName();
    }
}
