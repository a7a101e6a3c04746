package com.eltelor.dts.client.term;

/**
 * Options of a term search: the most terms to answer, the namespace to search (-1: all)
 * and the attributes to fetch for each term found.
 */
public class TermSearchOptions
{
    private int limit = -1;
    private int namespaceId = -1;
    private TermAttributeSetDescriptor attributeSetDescriptor = TermAttributeSetDescriptor.NO_ATTRIBUTES;

    public TermSearchOptions() {}

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public int getNamespaceId()
    {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId)
    {
        this.namespaceId = namespaceId;
    }

    public TermAttributeSetDescriptor getAttributeSetDescriptor()
    {
        return attributeSetDescriptor;
    }

    public void setAttributeSetDescriptor(TermAttributeSetDescriptor attributeSetDescriptor)
    {
        this.attributeSetDescriptor = attributeSetDescriptor;
    }
}
