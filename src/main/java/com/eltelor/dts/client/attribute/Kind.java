package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

/**
 * The kind of an Ontylog concept, and whether it is a reference kind.
 */
public class Kind
    extends DTSObject
{
    public static final Kind NO_KIND = new Kind("No Kind", -1, "", -1, false);

    private boolean reference;

    public Kind(String name, int id, String code, int namespaceId, boolean reference)
    {
        super(name, id, code, namespaceId);
        this.reference = reference;
    }

    public boolean isReference()
    {
        return reference;
    }
}
