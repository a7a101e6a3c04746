package com.eltelor.dts.client.attribute;

/**
 * An object that carries qualifiers (properties and associations).
 */
public interface QualifiedObject
{
    public DTSQualifier[] getFetchedQualifiers();

    public boolean addQualifier(DTSQualifier qualifier);

    public boolean containsQualifier(DTSQualifier qualifier);

    public boolean deleteQualifier(DTSQualifier qualifier);
}
