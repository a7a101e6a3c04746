/*
 * Builds the attribute request that concept queries send: flags for whole attribute kinds,
 * explicit type lists, and a limit. Callers set flags and lists through setters or take one of the
 * two presets, and asXML then turns the object into the attributeSetDescriptor element that
 * DTSConceptQuery.findConcepts appends after its concept parameters. ALL_ATTRIBUTES and
 * NO_ATTRIBUTES are single shared instances, so a setter called on one of them affects every later
 * user of that constant.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.common.DTSObject;
import com.eltelor.dts.util.DTSXMLFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the attributes of a concept that a query fetches: properties, roles, inverse roles,
 * synonyms, concept associations and inverse concept associations (all of a kind, or only the
 * listed types), super- and subconcepts, the has-subs/has-sups flags, and a limit on the number
 * of attributes of each kind (-1: no limit).
 * <p>
 * asXML writes it as
 * <pre>
 * &lt;attributeSetDescriptor name="" attributesLimit="-1" allPropertyTypes="false"
 *     allRoleTypes="false" allInverseRoleTypes="false" allSynonymTypes="false"
 *     allConceptAssociationTypes="false" allInverseConceptAssociationTypes="false"
 *     superconcepts="false" subconcepts="false" queryHasSubs="false" queryHasSups="false"&gt;
 *   &lt;propertyTypes&gt;&lt;type id="" namespaceId=""/&gt;...&lt;/propertyTypes&gt;
 *   (likewise roleTypes, inverseRoleTypes, synonymTypes, conceptAssociationTypes,
 *    inverseConceptAssociationTypes; a list is written only when it has entries)
 * &lt;/attributeSetDescriptor&gt;
 * </pre>
 */
public class ConceptAttributeSetDescriptor
{
    /**
     * Both presets come from all(), which sets every flag to the same value, leaves the lists
     * empty and keeps the limit at -1.
     */
    public static final ConceptAttributeSetDescriptor ALL_ATTRIBUTES = all(true);
    public static final ConceptAttributeSetDescriptor NO_ATTRIBUTES = all(false);

    private String name;
    /**
     * -1 means no limit, and asXML writes the number exactly as it stands.
     */
    private int attributesLimit = -1;
    /**
     * An all flag asks for every type of its kind. The matching list is still written whenever it
     * has entries, whatever the flag says.
     */
    private boolean allPropertyTypes;
    private boolean allRoleTypes;
    private boolean allInverseRoleTypes;
    private boolean allSynonymTypes;
    private boolean allConceptAssociationTypes;
    private boolean allInverseConceptAssociationTypes;
    private boolean superconcepts;
    private boolean subconcepts;
    private boolean queryHasSubs;
    private boolean queryHasSups;
    /**
     * The lists are raw, and appendTypes casts each entry to DTSObject, so an entry of any other
     * type fails with ClassCastException when asXML runs.
     */
    private List propertyTypes = new ArrayList();
    private List roleTypes = new ArrayList();
    private List inverseRoleTypes = new ArrayList();
    private List synonymTypes = new ArrayList();
    private List conceptAssociationTypes = new ArrayList();
    private List inverseConceptAssociationTypes = new ArrayList();

    public ConceptAttributeSetDescriptor(String name)
    {
        this.name = name;
    }

    private static ConceptAttributeSetDescriptor all(boolean value)
    {
        // The name records which preset this is and is written into the XML name attribute.
        ConceptAttributeSetDescriptor d = new ConceptAttributeSetDescriptor(value ? "ALL_ATTRIBUTES" : "NO_ATTRIBUTES");
        d.allPropertyTypes = value;
        d.allRoleTypes = value;
        d.allInverseRoleTypes = value;
        d.allSynonymTypes = value;
        d.allConceptAssociationTypes = value;
        d.allInverseConceptAssociationTypes = value;
        d.superconcepts = value;
        d.subconcepts = value;
        // These ten flags are the only difference between the presets; the limit stays -1 and all
        // six lists stay empty.
        d.queryHasSubs = value;
        d.queryHasSups = value;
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

    public boolean getAllPropertyTypes()
    {
        return allPropertyTypes;
    }

    public boolean getAllRoleTypes()
    {
        return allRoleTypes;
    }

    public boolean getAllInverseRoleTypes()
    {
        return allInverseRoleTypes;
    }

    public boolean getAllSynonymTypes()
    {
        return allSynonymTypes;
    }

    public boolean getAllConceptAssociationTypes()
    {
        return allConceptAssociationTypes;
    }

    public boolean getAllInverseConceptAssociationTypes()
    {
        return allInverseConceptAssociationTypes;
    }

    public boolean isSuperconcepts()
    {
        return superconcepts;
    }

    public boolean isSubconcepts()
    {
        return subconcepts;
    }

    public void setQueryHasSubs(boolean queryHasSubs)
    {
        this.queryHasSubs = queryHasSubs;
    }

    public void setQueryHasSups(boolean queryHasSups)
    {
        this.queryHasSups = queryHasSups;
    }

    public Object[] getPropertyTypes()
    {
        // This answers a new Object array each time, so changing the array does not reach the
        // descriptor.
        return propertyTypes.toArray();
    }

    public void addPropertyType(DTSPropertyType type)
    {
        propertyTypes.add(type);
    }

    public void setPropertyTypes(DTSPropertyType[] types)
    {
        // The whole list is replaced with the array's entries through toList, so a null array
        // leaves the list empty.
        propertyTypes = toList(types);
    }

    public Object[] getRoleTypes()
    {
        return roleTypes.toArray();
    }

    public Object[] getInverseRoleTypes()
    {
        return inverseRoleTypes.toArray();
    }

    public Object[] getSynonymTypes()
    {
        return synonymTypes.toArray();
    }

    public void setSynonymTypes(AssociationType[] types)
    {
        synonymTypes = toList(types);
    }

    public Object[] getConceptAssociationTypes()
    {
        return conceptAssociationTypes.toArray();
    }

    public void addConceptAssociationType(AssociationType type)
    {
        conceptAssociationTypes.add(type);
    }

    public Object[] getInverseConceptAssociationTypes()
    {
        return inverseConceptAssociationTypes.toArray();
    }

    public void setInverseConceptAssociationTypes(AssociationType[] types)
    {
        inverseConceptAssociationTypes = toList(types);
    }

    public static List toList(Object[] types)
    {
        List list = new ArrayList();
        // The null check in the loop condition makes a null array give an empty list rather than a
        // NullPointerException.
        for (int i = 0; types != null && i < types.length; i++)
            list.add(types[i]);
        return list;
    }

    public static String asXML(ConceptAttributeSetDescriptor d)
    {
        StringBuffer txt = new StringBuffer();
        txt.append("<attributeSetDescriptor");
        // Only the name is escaped; every other value is a number or boolean, which string
        // concatenation writes without characters needing escapes.
        txt.append(" name=\"" + DTSXMLFactory.escapeXMLAttribute(d.name) + "\"");
        // For example, NO_ATTRIBUTES gives name="NO_ATTRIBUTES" attributesLimit="-1" and "false"
        // for every flag. The descriptor must not be null, since its fields are read directly.
        txt.append(" attributesLimit=\"" + d.attributesLimit + "\"");
        txt.append(" allPropertyTypes=\"" + d.allPropertyTypes + "\"");
        txt.append(" allRoleTypes=\"" + d.allRoleTypes + "\"");
        txt.append(" allInverseRoleTypes=\"" + d.allInverseRoleTypes + "\"");
        txt.append(" allSynonymTypes=\"" + d.allSynonymTypes + "\"");
        txt.append(" allConceptAssociationTypes=\"" + d.allConceptAssociationTypes + "\"");
        txt.append(" allInverseConceptAssociationTypes=\"" + d.allInverseConceptAssociationTypes + "\"");
        txt.append(" superconcepts=\"" + d.superconcepts + "\"");
        txt.append(" subconcepts=\"" + d.subconcepts + "\"");
        txt.append(" queryHasSubs=\"" + d.queryHasSubs + "\"");
        txt.append(" queryHasSups=\"" + d.queryHasSups + "\"");
        txt.append(">");
        // The lists follow the fixed order written here, and the type elements inside each list
        // keep the order in which they were added or given.
        appendTypes(txt, "propertyTypes", d.propertyTypes);
        appendTypes(txt, "roleTypes", d.roleTypes);
        appendTypes(txt, "inverseRoleTypes", d.inverseRoleTypes);
        appendTypes(txt, "synonymTypes", d.synonymTypes);
        appendTypes(txt, "conceptAssociationTypes", d.conceptAssociationTypes);
        appendTypes(txt, "inverseConceptAssociationTypes", d.inverseConceptAssociationTypes);
        txt.append("</attributeSetDescriptor>");
        return txt.toString();
    }

    /**
     * Writes one list of types as type elements with id and namespaceId; an empty list is left
     * out. Shared with TermAttributeSetDescriptor.
     */
    public static void appendTypes(StringBuffer txt, String tag, List types)
    {
        // Skipping empty lists means a missing list element stands for no listed types.
        if (types.isEmpty())
            return;
        txt.append("<" + tag + ">");
        for (int i = 0; i < types.size(); i++) {
            DTSObject type = (DTSObject)types.get(i);
            // For example, a type with id 12 in namespace 3 is written as <type id="12"
            // namespaceId="3"/>; its name and code are not sent.
            txt.append("<type id=\"" + type.getId() + "\" namespaceId=\"" + type.getNamespaceId() + "\"/>");
        }
        txt.append("</" + tag + ">");
    }
}
