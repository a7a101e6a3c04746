/*
 * Keeps a set of property objects for a named object. Adding or deleting refuses null and reports
 * whether the set changed, and getFetchedProperties answers a fresh array copy of the set.
 */
package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A DTS object that has properties (concepts and terms).
 */
public class PropertiedObject
    extends DTSObject
{
    private Set properties = new HashSet();

    public PropertiedObject(String name, int id, String code, int namespaceId)
    {
        super(name, id, code, namespaceId);
    }

    public DTSProperty[] getFetchedProperties()
    {
        // The array order follows the HashSet's iteration order, so callers should not rely on it.
        return (DTSProperty[])properties.toArray(new DTSProperty[0]);
    }

    public boolean addProperty(DTSProperty property)
    {
        if(property == null)
            return false;
        return properties.add(property);
    }

    public boolean deleteProperty(DTSProperty property)
    {
        if(property == null)
            return false;
        return properties.remove(property);
    }
}
