/*
 * Holds one qualifier as a qualifier type paired with a string value, plus a flag for whether it
 * was added locally. The name comes from the type. Equality and hashing use only the type and the
 * value, so the qualifier HashSets in QualifiedAssociation and DTSProperty treat such pairs as
 * one.
 */
package com.eltelor.dts.client.attribute;

/**
 * Describes a qualifier for a term.
 */
public class DTSQualifier
    implements DTSAttribute
{
    private QualifierType qualifierType;
    private String value;
    private boolean fLocalAddition;
    
    public DTSQualifier(QualifierType qualifierType, String value)
    {
        this.qualifierType = qualifierType;
        this.value = value;
    }
    public DTSQualifier(QualifierType qualifierType, String value, boolean fLocalAddition)
    {
        this.qualifierType = qualifierType;
        this.value = value;
        this.fLocalAddition = fLocalAddition;
    }
    public QualifierType getQualifierType()
    {
        return qualifierType;
    }
    public void setQualifierType(QualifierType qualifierType)
    {
        this.qualifierType = qualifierType;
    }
    public String getName()
    {
        return getQualifierType().getName();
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
    public boolean equals(Object other)
    {
        if(this == other)
            return true;
        else if(other instanceof DTSQualifier)
        {
            DTSQualifier q = (DTSQualifier)other;
            // The local-addition flag is not compared, so a locally added qualifier equals a
            // fetched one with the same type and value.
            if(!q.getQualifierType().equals(getQualifierType()))
                return false;
            if(!q.getValue().equals(getValue()))
                return false;
            return true;
        }else
            return false;
    }
    public int hashCode()
    {
        // Uses the type's id rather than its hashCode, so qualifier types that compare equal must
        // share an id for this to stay consistent with equals.
        return getQualifierType().getId() 
            ^ getValue().hashCode();
    }
    public String toString()
    {
        // Returns the type's name, not the value.
        return getName();
    }
}
