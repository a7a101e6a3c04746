package com.eltelor.dts.client.concept;

/**
 * Options of a concept search: the most concepts to answer, the namespace to search (-1: all)
 * and the attributes to fetch for each concept found.
 */
public class DTSSearchOptions
{
    private int limit = -1;
    private int namespaceId = -1;
    private ConceptAttributeSetDescriptor attributeSetDescriptor = ConceptAttributeSetDescriptor.NO_ATTRIBUTES;

    public DTSSearchOptions() {}

    public DTSSearchOptions(int limit, int namespaceId)
    {
        this.limit = limit;
        this.namespaceId = namespaceId;
    }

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

    public ConceptAttributeSetDescriptor getAttributeSetDescriptor()
    {
        return attributeSetDescriptor;
    }

    public void setAttributeSetDescriptor(ConceptAttributeSetDescriptor attributeSetDescriptor)
    {
        this.attributeSetDescriptor = attributeSetDescriptor;
    }
}
