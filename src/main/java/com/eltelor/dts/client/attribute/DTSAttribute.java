package com.eltelor.dts.client.attribute;

/**
 * An attribute of a DTS object: a name (its type's name) and a value.
 */
public interface DTSAttribute
{
    public String getName();

    public String getValue();
}
