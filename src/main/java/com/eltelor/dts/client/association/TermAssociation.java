/*
 * An association whose two ends are terms, with setters and getters that cast to and from Term
 * around the generic item accessors of QualifiedAssociation.
 */
package com.eltelor.dts.client.association;

import com.eltelor.dts.client.term.Term;

/**
 * An association from one term to another.
 */
public class TermAssociation
    extends QualifiedAssociation
{
    public TermAssociation(Term fromTerm, AssociationType type, Term toTerm)
    {
        super(fromTerm, type, toTerm);
    }

    public void setFromTerm(Term fromTerm)
    {
        setFromItem(fromTerm);
    }

    public Term getFromTerm()
    {
        // The cast fails if the from item was set to something other than a Term through the
        // generic setter.
        return (Term)getFromItem();
    }

    public void setToTerm(Term toTerm)
    {
        setToItem(toTerm);
    }

    public Term getToTerm()
    {
        return (Term)getToItem();
    }

    public String toString()
    {
        // Needs the from term, the type and the to term to be set; the text is their three names
        // separated by blanks.
        return getFromTerm().getName()+" "+getAssociationType().getName()+" "+getToTerm().getName();
    }
}
