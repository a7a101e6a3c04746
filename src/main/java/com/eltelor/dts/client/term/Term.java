/*
 * Models a term that acts as a match item matched by its name. It keeps the associations fetched
 * for it in two sets, one for its own associations and one for inverse ones.
 */
package com.eltelor.dts.client.term;

import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.PropertiedObject;
import com.eltelor.dts.client.match.MatchItem;
import com.eltelor.dts.client.match.MatchItemType;

import java.util.HashSet;
import java.util.Set;

/**
 * A term: a named item of a namespace with properties and term associations.
 */
public class Term
    extends PropertiedObject
    implements MatchItem
{
    /**
     * These are hash sets, so an association equal to one already held is not added again, and the
     * fetched arrays come out in no set order.
     */
    private Set termAssociations = new HashSet();
    private Set inverseTermAssociations = new HashSet();

    public Term(String name, int id, String code, int namespaceId)
    {
        super(name, id, code, namespaceId);
    }

    public Term(String name, int namespaceId)
    {
        // An id of -1 and a null code mark a term that is not yet stored; TermQuery.addTerm lets
        // the server give it an id.
        this(name, -1, null, namespaceId);
    }

    public String getMatchString()
    {
        return getName();
    }

    public MatchItemType getMatchItemType()
    {
        return MatchItemType.TERM;
    }

    public TermAssociation[] getFetchedTermAssociations()
    {
        return (TermAssociation[])termAssociations.toArray(new TermAssociation[0]);
    }

    public boolean addTermAssociation(TermAssociation termAssociation)
    {
        // Null is refused with false instead of being stored; otherwise the answer is true only
        // when the set grew.
        if(termAssociation == null)
            return false;
        return termAssociations.add(termAssociation);
    }

    public TermAssociation[] getFetchedInverseTermAssociations()
    {
        return (TermAssociation[])inverseTermAssociations.toArray(new TermAssociation[0]);
    }

    public boolean addInverseTermAssociation(TermAssociation termAssociation)
    {
        if(termAssociation == null)
            return false;
        return inverseTermAssociations.add(termAssociation);
    }
}
