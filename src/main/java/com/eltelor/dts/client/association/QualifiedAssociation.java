/*
 * Adds a set of qualifiers and a local-addition flag to an association between two DTS objects.
 * Each endpoint constructor passes the endpoints and type to the parent and creates an empty
 * HashSet, so qualifiers that compare equal are stored once. The add, contains and delete methods
 * return false for null before they touch the set, and otherwise report what the set returns.
 */
package com.eltelor.dts.client.association;

import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifiedObject;
import com.eltelor.dts.client.common.DTSObject;

import java.util.HashSet;
import java.util.Set;

/**
 * An association between two DTS objects with associated qualifiers.
 */
public abstract class QualifiedAssociation
    extends Association
    implements QualifiedObject
{
    /**
     * This is a raw set of DTSQualifier, and the no-argument constructor leaves it null.
     */
    private Set qualifiers;
    private boolean fLocalAddition;

    public QualifiedAssociation(){}
    protected QualifiedAssociation(DTSObject fromItem, AssociationType type, DTSObject toItem)
    {
        super(fromItem, type, toItem);
        qualifiers = new HashSet();
    }
    protected QualifiedAssociation(AssociationType type, DTSObject toItem)
    {
        super(type, toItem);
        qualifiers = new HashSet();
    }
    protected QualifiedAssociation(DTSObject fromItem, AssociationType type)
    {
        super(fromItem, type);
        qualifiers = new HashSet();
    }
    
    /**
     * Returns qualifiers that have been fetched already.
     * An empty array will be returned if no
     * qualifiers have yet been fetched.
     *
     * @return the fetched qualifiers, or an an empty array, never null.
     */
    public DTSQualifier[] getFetchedQualifiers()
    {
        DTSQualifier[] qualifierArray;
        // A null set, as after the no-argument constructor, yields a zero-length array. Otherwise
        // the set is copied into a new array, so changing the array does not change the
        // qualifiers.
        if (qualifiers == null)
            qualifierArray = new DTSQualifier[0];
        else
            qualifierArray = (DTSQualifier[])qualifiers.toArray(new DTSQualifier[qualifiers.size()]);
        return qualifierArray;
    }
    public boolean addQualifier(DTSQualifier qualifier)
    {
        if(qualifier == null)
            return false;
        // Returns false if an equal qualifier is already held. Because DTSQualifier equality
        // ignores the local-addition flag, a local and a fetched qualifier with the same type and
        // value count as duplicates.
        return qualifiers.add(qualifier);
    }
    public boolean containsQualifier(DTSQualifier qualifier)
    {
        if(qualifier == null)
            return false;
        return qualifiers.contains(qualifier);
    }
    public boolean deleteQualifier(DTSQualifier qualifier)
    {
        if(qualifier == null)
            return false;
        return qualifiers.remove(qualifier);
    }
    
    public void setFromItem(DTSObject item) {
        super.setFromItem(item);
    }
    
    public void setToItem(DTSObject item) {
        super.setToItem(item);
    }
    
    public DTSObject getToItem() {
        return super.getToItem();
    }
    
    public boolean isLocalAddition()
    {
        return fLocalAddition;
    }
    
    public void setLocalAddition(boolean fLocalAddition)
    {
        this.fLocalAddition = fLocalAddition;
    }
}
