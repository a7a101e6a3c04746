/*
 * Builds the descriptor that a term query sends to say which term attributes to return, and
 * renders it as XML with asXML. Each of the three kinds is controlled by its all flag or by the
 * types listed for it. The two shared constants are built once, with every all flag true or every
 * all flag false, and with empty lists.
 */
package com.eltelor.dts.client.term;

import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.util.DTSXMLFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the attributes of a term that a query fetches: properties, term associations and
 * inverse term associations (all of a kind, or only the listed types), and a limit on the
 * number of attributes of each kind (-1: no limit).
 * <p>
 * asXML writes it as
 * <pre>
 * &lt;termAttributeSetDescriptor name="" attributesLimit="-1" allPropertyTypes="false"
 *     allTermAssociationTypes="false" allInverseTermAssociationTypes="false"&gt;
 *   &lt;propertyTypes&gt;&lt;type id="" namespaceId=""/&gt;...&lt;/propertyTypes&gt;
 *   (likewise termAssociationTypes, inverseTermAssociationTypes; only lists with entries)
 * &lt;/termAttributeSetDescriptor&gt;
 * </pre>
 */
public class TermAttributeSetDescriptor
{
    /**
     * These instances are shared, so changing their limit or type lists through the setters
     * changes them for every user, including the default of TermSearchOptions.
     */
    public static final TermAttributeSetDescriptor ALL_ATTRIBUTES = all(true);
    public static final TermAttributeSetDescriptor NO_ATTRIBUTES = all(false);

    private String name;
    /**
     * asXML writes this number exactly as it stands, so 0 is sent as 0 and -1 is sent as -1.
     */
    private int attributesLimit = -1;
    private boolean allPropertyTypes;
    private boolean allTermAssociationTypes;
    private boolean allInverseTermAssociationTypes;
    /**
     * The add methods append without a duplicate check, so a type added twice is held twice.
     */
    private List propertyTypes = new ArrayList();
    private List termAssociationTypes = new ArrayList();
    private List inverseTermAssociationTypes = new ArrayList();

    public TermAttributeSetDescriptor(String name)
    {
        this.name = name;
    }

    private static TermAttributeSetDescriptor all(boolean value)
    {
        // This name becomes the name attribute of the XML, so the constants are written as
        // ALL_ATTRIBUTES or NO_ATTRIBUTES.
        TermAttributeSetDescriptor d = new TermAttributeSetDescriptor(value ? "ALL_ATTRIBUTES" : "NO_ATTRIBUTES");
        d.allPropertyTypes = value;
        d.allTermAssociationTypes = value;
        d.allInverseTermAssociationTypes = value;
        return d;
    }

    public String getName()
    {
        return name;
    }

    public int getAttributesLimit()
    {
        return attributesLimit;
    }

    public void setAttributesLimit(int attributesLimit)
    {
        this.attributesLimit = attributesLimit;
    }

    public void addPropertyType(DTSPropertyType type)
    {
        propertyTypes.add(type);
    }

    /**
     * Replaces the whole list with one built from the array, which drops any types added earlier.
     */
    public void setPropertyTypes(DTSPropertyType[] types)
    {
        propertyTypes = ConceptAttributeSetDescriptor.toList(types);
    }

    public void addTermAssociationType(AssociationType type)
    {
        termAssociationTypes.add(type);
    }

    public void setTermAssociationTypes(AssociationType[] types)
    {
        termAssociationTypes = ConceptAttributeSetDescriptor.toList(types);
    }

    /**
     * Inverse term association types are set only here, as a whole array.
     */
    public void setInverseTermAssociationTypes(AssociationType[] types)
    {
        inverseTermAssociationTypes = ConceptAttributeSetDescriptor.toList(types);
    }

    public static String asXML(TermAttributeSetDescriptor d)
    {
        StringBuffer txt = new StringBuffer();
        txt.append("<termAttributeSetDescriptor");
        // Only the name is escaped, because the limit is a number and the flags print as true or
        // false; a null descriptor fails here when d.name is read.
        txt.append(" name=\"" + DTSXMLFactory.escapeXMLAttribute(d.name) + "\"");
        txt.append(" attributesLimit=\"" + d.attributesLimit + "\"");
        txt.append(" allPropertyTypes=\"" + d.allPropertyTypes + "\"");
        txt.append(" allTermAssociationTypes=\"" + d.allTermAssociationTypes + "\"");
        txt.append(" allInverseTermAssociationTypes=\"" + d.allInverseTermAssociationTypes + "\"");
        txt.append(">");
        // The type lists always follow in this order: property types, term association types,
        // inverse term association types.
        ConceptAttributeSetDescriptor.appendTypes(txt, "propertyTypes", d.propertyTypes);
        ConceptAttributeSetDescriptor.appendTypes(txt, "termAssociationTypes", d.termAssociationTypes);
        ConceptAttributeSetDescriptor.appendTypes(txt, "inverseTermAssociationTypes", d.inverseTermAssociationTypes);
        txt.append("</termAttributeSetDescriptor>");
        return txt.toString();
    }
}
