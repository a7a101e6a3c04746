/*
 * Links a concept, through an association type, to a term, and records whether the term is
 * preferred and whether the link was added locally. The concept sits in the parent's from slot and
 * the term in its to slot, and both are read back by casting. Equality and hashing rest only on
 * concept, type and term, so the two flags never make synonyms unequal.
 */
package com.eltelor.dts.client.association;

import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.term.Term;

/**
 * Maps a synonym term to a concept.
 */
public class Synonym
    extends Association
{
    private boolean preferred;
    private boolean fLocalAddition;
    
    public Synonym(DTSConcept concept, AssociationType type,
        Term term, boolean fPreferred)
    {
        super(concept, type, term);
        preferred = fPreferred;
    }
    /**
     * Leaves the concept unset and both flags false; setConcept can supply the concept later.
     */
    public Synonym(AssociationType type, Term term)
    {
        super(type, term);
    }
    public Synonym(AssociationType type, Term term, boolean fLocalAddition)
    {
        super(type, term);
        this.fLocalAddition = fLocalAddition;
    }
    public void setConcept(DTSConcept concept)
    {
        setFromItem(concept);
    }
    public DTSConcept getConcept()
    {
        return (DTSConcept)getFromItem();
    }
    public Term getTerm()
    {
        return (Term)getToItem();
    }
    /**
     * Returns <code>true</code> if this is a preferred term.
     *
     * @return <code>true</code> if this is a preferred term, otherwise
     * <code>false</code>.
     */
    public boolean isPreferred()
    {
        return preferred;
    }
    /**
     * Sets this as a preferred (or non-preferred) term.
     *
     * @param fPreferred true if preferred, false otherwise
     */
    public void setPreferred(boolean fPreferred)
    {
        preferred = fPreferred;
    }
    public boolean isLocalAddition()
    {
        return fLocalAddition;
    }
    
    public void setLocalAddition(boolean fLocalAddition)
    {
        this.fLocalAddition = fLocalAddition;
    }
    
    public boolean equals(Object other)
    {
        if(this == other)
            return true;
        else
        {
            if(other instanceof Synonym)
            {
                Synonym s = (Synonym)other;
                // The concept, type and term are compared in that order, stopping at the first
                // mismatch. The preferred and local-addition flags are not compared.
                if(!getConcept().equals(s.getConcept()))
                    return false;
                
                if(!getAssociationType().equals(s.getAssociationType()))
                    return false;
                
                if(!getTerm().equals(s.getTerm()))
                    return false;
                
                return true;
            }else
                return false;    
        }  
    }
    /**
     * XORs the hashes of the same three parts that equals compares, so equal synonyms hash alike.
     */
    public int hashCode()
    {
        return getConcept().hashCode() 
            ^ getAssociationType().hashCode()
            ^ getTerm().hashCode();
    }
    public String toString()
    {
        // Shows only the term's name; the concept and type are left out.
        return getTerm().getName();
    }
}
