package com.eltelor.dts.client.common;

/**
 * Base of every named DTS object: a name, an id and a code within a namespace.
 * Two objects are the same when their id and namespace id are the same.
 */
public class DTSObject
    implements Cloneable
{
    private String name;
    private int id = -1;
    private String code;
    private int namespaceId = -1;

    public DTSObject() {}

    public DTSObject(String name, int id, String code, int namespaceId)
    {
        this.name = name;
        this.id = id;
        this.code = code;
        this.namespaceId = namespaceId;
    }

    public String getName()
    {
        return name;
    }

    public int getId()
    {
        return id;
    }

    public String getCode()
    {
        return code;
    }

    public int getNamespaceId()
    {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId)
    {
        this.namespaceId = namespaceId;
    }

    public boolean equals(Object other)
    {
        if(this == other)
            return true;
        if(!(other instanceof DTSObject))
            return false;
        DTSObject o = (DTSObject)other;
        return id == o.getId() && namespaceId == o.getNamespaceId();
    }

    public int hashCode()
    {
        return id ^ (namespaceId << 16);
    }

    public String toString()
    {
        return name;
    }
}
