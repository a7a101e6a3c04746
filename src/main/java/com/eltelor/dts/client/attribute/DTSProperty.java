package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.match.MatchItem;
import com.eltelor.dts.client.match.MatchItemType;

import java.util.HashSet;
import java.util.Set;

/**
 * Describes a property of a concept or term.
 */
public class DTSProperty
    implements DTSAttribute, MatchItem, QualifiedObject
{
    /**
     * -1 means no internal id has been assigned.
     */
    private long internalId = -1;
    private DTSPropertyType propType;
    private String value;
    /**
     * Stays null with the no-arg constructor. getFetchedQualifiers copes with that, but add,
     * contains and delete need the set.
     */
    private Set qualifiers;
    private boolean fLocalAddition;
    
    public DTSProperty() {
    }
    
    public DTSProperty(DTSPropertyType propType, String value)
    {
        this.propType = propType;
        this.value = value;
        qualifiers = new HashSet();
    }
    public DTSProperty(DTSPropertyType propType,
    String value, boolean fLocalAddition)
    {
        this.propType = propType;
        this.value = value;
        this.fLocalAddition = fLocalAddition;
        qualifiers = new HashSet();
    }
    public DTSPropertyType getPropertyType()
    {
        return propType;
    }
    public void setPropertyType(DTSPropertyType propType)
    {
        this.propType = propType;
    }
    /**
     * Requires a property type to be set.
     */
    public String getName()
    {
        return getPropertyType().getName();
    }
    public String getValue()
    {
        return value;
    }
    public void setValue(String value)
    {
        this.value = value;
    }    
    public boolean isLocalAddition()
    {
        return fLocalAddition;
    }
    
    public void setLocalAddition(boolean fLocalAddition)
    {
        this.fLocalAddition = fLocalAddition;
    }
    
    /**
    * Returns the internal Id.
    * 
    * @return the internal Id, which is -1 if not set.
    */
    public long getInternalId() {
        return internalId;
    }
    
    /**
     * Sets the internal id.
     * 
     * @param id the internal id
     */
    public void setInternalId(long id) {
        internalId = id;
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
    /**
     * Matching uses the value, not the property name that toString shows.
     */
    public String getMatchString() {
        return getValue();
    }
    public MatchItemType getMatchItemType() {
        return MatchItemType.PROPERTY;
    }
    public boolean equals(Object other)
    {
        if(this == other)
            return true;
        else if(other instanceof DTSProperty)
        {
            DTSProperty prop = (DTSProperty)other;
            // Ids are compared only when both sides have one assigned, so the result
            // does not depend on which side equals is called on.
            if (internalId != -1 && prop.getInternalId() != -1
                && internalId != prop.getInternalId()) {
                return false;
            }
    
            // Both the property type and the value must be non-null here.
            if(!prop.getPropertyType().equals(propType))
                return false;
            if(!prop.getValue().equals(value))
                return false;
            return true;
        }else
            return false;
    }    
    /**
     * internalId is left out. propType and value must be non-null.
     */
    public int hashCode()
    {
        return propType.getId() ^ value.hashCode();
    }
    public String toString()
    {
        return getName();
    }
}
