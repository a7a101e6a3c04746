/*
 * Looks up DTS concepts from request elements and writes them as XML, with the properties,
 * synonyms and associations that an attributeSetDescriptor selects, and it adds, deletes and
 * replaces concept property values. Each request concept is first read into a ConceptEntry row,
 * whose gid keys every later attribute query. A Descriptor parsed from the request decides which
 * attribute kinds buildConcepts and appendConcept write, and how many of each. Property edits run
 * inside one transaction on the shared connection and then answer the edited concept with all its
 * properties. Protected no-op hooks such as getHasSubsSups, appendOntylogAttributes and
 * appendRelatives let a subclass add hierarchy and Ontylog output.
 */
package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.modules.WFPlugin;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DTS concepts: finding concepts with the attributes an attributeSetDescriptor asks for (properties
 * with qualifiers, synonyms, concept associations), concept property types, and property edits.
 *
 * Requests (root element = query type):
 * <pre>
 *   &lt;findConcepts&gt; &lt;conceptParams&gt; &lt;conceptParam column="ID|CODE|NAME" value=".." namespaceId=".."/&gt;+
 *       &lt;/conceptParams&gt; [attributeSetDescriptor] &lt;/findConcepts&gt;
 *     one conceptParam: the dtsConcept document, or the empty result (&lt;null/&gt;) when there is none;
 *     several: &lt;dtsConcepts&gt; with the concepts found, in the order asked
 *   &lt;getPropertyTypes [namespaceId="n"]/&gt;  the concept property types (of one namespace)
 *   &lt;addProperty|deleteProperty&gt; concept property &lt;/..&gt;
 *   &lt;updateProperty&gt; concept oldProperty newProperty &lt;/updateProperty&gt;
 * </pre>
 * where concept is a conceptParam, or a dtsConcept element (id, namespaceId), and a property is
 * written as DTSXMLFactory.createDTSPropertyXML writes it. The edits answer the concept with all its
 * properties.
 */
public class DTSConceptDb extends PropertyTypeDb
{
    /**
     * Table key combined with every statement name passed to getDAO().getStatement, including
     * names built at run time such as "FIND_CONCEPT_BY_" + column or "ADD_PROPERTY_" + size.
     */
    private static final String TABLE_KEY = "DTSCONCEPT_DB";

    /**
     * Prolog DTD of concept results; buildConcepts and editProperty pass it to appendDtd.
     */
    protected static final String CONCEPT_RESULT_DTD = "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd";
    /**
     * Root tag of a single-concept result; appendConcept closes each concept with it.
     */
    protected static final String DTS_CONCEPT = "dtsConcept";
    protected static final String DTS_CONCEPTS = "dtsConcepts";
    /**
     * Sequence name given to getInstanceId for the new instance id of each added property and
     * qualifier.
     */
    private static final String IID_SEQ = "GLOBAL_INSTANCE_IDENTIFIER_SEQ";

    /** Workflow of concept edits: nothing beyond the edit itself. */
    private static final WFPlugin NO_WORKFLOW = new WFPlugin() {
        // Ignores every argument, so a concept edit triggers nothing further.
        public void update(int id, int namespaceId, DTSPermission permission, char simpleType, char editMode)
        {
        }
    };

    /**
     * A concept row, ordered by {@link #order}.
     */
    public static class ConceptEntry implements Comparable
    {
        /**
         * Global id of the concept; property, synonym and association lookups are keyed by it, not
         * by id.
         */
        public long gid;
        /**
         * Position used by compareTo; readConceptRows sets it to the row index and findConcepts to
         * the request position among concepts found.
         */
        public int order;
        public String name;
        public int id;
        public String code;
        public int namespaceId;

        public ConceptEntry()
        {
        }

        /**
         * Throws ClassCastException when o is not a ConceptEntry.
         */
        public int compareTo(Object o)
        {
            int other = ((ConceptEntry) o).order;
            // Compares rather than subtracts, so no int overflow: order 3 against 7 gives -1, 7
            // against 7 gives 0.
            return order < other ? -1 : (order == other ? 0 : 1);
        }
    }

    public DTSConceptDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    // ---------------------------------------------------------------- find

    public String findConcepts(Element root) throws SQLException, XMLException
    {
        // The first child element must be conceptParams, or params.getChildNodes fails on null; a
        // missing second child gives a null descriptor, which asks for no attributes.
        Element params = childElement(root, 0);
        Element casd = childElement(root, 1);
        List found = new ArrayList();
        NodeList list = params.getChildNodes();
        int asked = 0;
        for (int i = 0; i < list.getLength(); i++) {
            // Skips whitespace and comment nodes, so only conceptParam elements are counted.
            if (list.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Counts every param asked, found or not, so single mode depends on the request: one
            // param with no match answers the empty result, while two params with one match answer
            // a dtsConcepts list of one.
            asked++;
            Element p = (Element) list.item(i);
            ConceptEntry ce = findConceptEntry(p.getAttribute("column"), p.getAttribute("value"),
                    Integer.parseInt(p.getAttribute("namespaceId")));
            if (ce != null) {
                // Renumbers order to the position among the concepts found, so params 0 and 2
                // found give orders 0 and 1.
                ce.order = found.size();
                found.add(ce);
            }
        }
        ConceptEntry[] entries = (ConceptEntry[]) found.toArray(new ConceptEntry[found.size()]);
        return buildConcepts(entries, casd, asked == 1, true, true);
    }

    /**
     * The concept whose column (ID, CODE or NAME) has the value in the namespace, as a document
     * (document true) or element; single false gives a dtsConcepts list.
     */
    public String findConcept(String field, String value, String namespaceId, Element filter,
                              boolean single, boolean document) throws SQLException, XMLException
    {
        // Zero or one entry; buildConcepts is called with wrapper true, so a non-single result is
        // always wrapped in dtsConcepts.
        ConceptEntry ce = findConceptEntry(field, value, Integer.parseInt(namespaceId));
        ConceptEntry[] entries = ce == null ? new ConceptEntry[0] : new ConceptEntry[]{ce};
        return buildConcepts(entries, filter, single, document, true);
    }

    /**
     * The concept row, or null when there is none.
     */
    protected ConceptEntry findConceptEntry(String column, String value, int namespaceId) throws SQLException
    {
        // Upper-casing lets "id", "Id" and "ID" all select FIND_CONCEPT_BY_ID; the column name is
        // also the suffix of the statement name.
        column = column.toUpperCase();
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "FIND_CONCEPT_BY_" + column));
        try {
            // Only the ID lookup binds an int, so a non-numeric value for ID throws
            // NumberFormatException; CODE and NAME bind the text.
            if (column.equals("ID")) {
                ps.setInt(1, Integer.parseInt(value));
            } else {
                ps.setString(1, value);
            }
            ps.setInt(2, namespaceId);
            List rows = readConceptRows(ps.executeQuery());
            // When several rows match, only the first is used.
            return rows.isEmpty() ? null : (ConceptEntry) rows.get(0);
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Reads concept rows of the common layout: 1 concept gid, 2 code, 3 id, 4 name, 5 namespace id.
     * The result set is closed.
     */
    protected List readConceptRows(ResultSet rs) throws SQLException
    {
        List rows = new ArrayList();
        try {
            while (rs.next()) {
                ConceptEntry ce = new ConceptEntry();
                ce.gid = rs.getLong(1);
                ce.code = rs.getString(2);
                ce.id = rs.getInt(3);
                ce.name = rs.getString(4);
                ce.namespaceId = rs.getInt(5);
                // Order is the row index, 0 for the first row.
                ce.order = rows.size();
                rows.add(ce);
            }
        } finally {
            // Closed in finally, so the caller's result set is released even when a getter throws.
            rs.close();
        }
        return rows;
    }

    /**
     * Writes the concepts with the attributes the descriptor asks for.
     * single: one dtsConcept (nothing, or the empty result when document, if there is none);
     * otherwise a list, inside a dtsConcepts element when wrapper or document.
     * document: with the prolog of the result DTD.
     */
    protected String buildConcepts(ConceptEntry[] entries, Element casd, boolean single, boolean document,
                                   boolean wrapper) throws SQLException, XMLException
    {
        // A null casd yields a descriptor with every flag false, an empty type list for each kind
        // and no limit.
        Descriptor d = new Descriptor(casd);
        StringBuffer buf = new StringBuffer();
        if (single) {
            // Empty single results: document gives the null document of the common result DTD;
            // otherwise an empty string, so an embedding caller adds nothing.
            if (entries.length == 0) {
                return document ? nullDocument(COMMON_RESULT_DTD) : "";
            }
            if (document) {
                appendDtd(buf, CONCEPT_RESULT_DTD, DTS_CONCEPT);
            }
            // Only entries[0] is written in single mode, even when more entries are passed.
            appendConcept(buf, entries[0], d);
            return buf.toString();
        }
        if (document) {
            appendDtd(buf, CONCEPT_RESULT_DTD, DTS_CONCEPTS);
        }
        // document implies the wrapper, so a standalone list always has a dtsConcepts root.
        if (document || wrapper) {
            XML.asStartTag(buf, DTS_CONCEPTS);
        }
        for (int i = 0; i < entries.length; i++) {
            appendConcept(buf, entries[i], d);
        }
        if (document || wrapper) {
            XML.asEndTag(buf, DTS_CONCEPTS);
        }
        return buf.toString();
    }

    /**
     * Writes one concept in a fixed order: concept element, Ontylog attributes, properties,
     * synonyms, associations, relatives, then the dtsConcept end tag written here.
     */
    protected void appendConcept(StringBuffer buf, ConceptEntry ce, Descriptor d) throws SQLException
    {
        // family[0] is hasSubs and family[1] hasSups, in the argument order of
        // createDTSConceptXML.
        boolean[] family = getHasSubsSups(ce, d);
        buf.append(DTSXMLFactory.createDTSConceptXML(ce.name, ce.id, ce.code, ce.namespaceId,
                family[0], family[1], false));
        appendOntylogAttributes(buf, ce, d);
        // Skips the property queries entirely when the descriptor selects no property type.
        if (d.allProperties || d.properties.size() > 0) {
            appendProperties(buf, ce.gid, d);
        }
        if (d.allSynonyms || d.synonyms.size() > 0) {
            appendSynonyms(buf, ce.gid, d);
        }
        // Called for every concept; the descriptor passed decides what is written.
        appendAssociations(buf, TABLE_KEY, "concept", ce.gid, d);
        appendRelatives(buf, ce, d);
        XML.asEndTag(buf, DTS_CONCEPT);
    }

    /** hasSubs and hasSups of the concept; a DTS concept has no hierarchy. */
    protected boolean[] getHasSubsSups(ConceptEntry ce, Descriptor d) throws SQLException
    {
        // Ignores the descriptor and always answers false, false; a subclass may override.
        return new boolean[]{false, false};
    }

    /** Primitive flag, kind and definition of an Ontylog concept, written first; none here. */
    protected void appendOntylogAttributes(StringBuffer buf, ConceptEntry ce, Descriptor d) throws SQLException
    {
    }

    /** Roles, super- and subconcepts of an Ontylog concept, written last; none here. */
    protected void appendRelatives(StringBuffer buf, ConceptEntry ce, Descriptor d) throws SQLException
    {
    }

    // rows: 1 iid, 2 value size, 3 type name, 4 type id, 5 type code, 6 type namespace, 7 attaches to,
    // 8 word searchable, 9 value (BLOB for B)
    private void appendProperties(StringBuffer buf, long gid, Descriptor d) throws SQLException
    {
        // Regular values are read first, then large ones; column 9 is read as text for the first
        // and as bytes for the second.
        String[] statements = {"GET_PROPERTIES", "GET_BIG_PROPERTIES"};
        // One counter for both statements, so the limit caps the total: with limit 3 and two
        // regular properties wanted, only one large property follows.
        int count = 0;
        for (int s = 0; s < statements.length; s++) {
            PreparedStatement ps = prepareBound(TABLE_KEY, statements[s], new Object[]{new Long(gid)});
            try {
                ResultSet rs = ps.executeQuery();
                List props = new ArrayList();
                while (rs.next()) {
                    // The limit is tested only after the type filter, so unwanted rows never use
                    // up the limit.
                    if (!d.wants(d.allProperties, d.properties, rs.getInt(4), rs.getInt(6)) || d.full(count)) {
                        continue;
                    }
                    count++;
                    String size = rs.getString(2);
                    // Large values are decoded as UTF-8, matching how addPropertyValue stores size
                    // B.
                    String value = s == 0 ? rs.getString(9) : bytesToString(rs.getBytes(9));
                    // Keeps the iid, the size and the opening XML, because the qualifiers are
                    // fetched only after the result set is closed, so one result set is open at a
                    // time.
                    props.add(new Object[]{new Long(rs.getLong(1)), size, DTSXMLFactory.createDTSPropertyXML(
                            rs.getString(3), rs.getInt(4), rs.getString(5), rs.getInt(6), charOf(size, 'I'),
                            charOf(rs.getString(7), 'C'), "T".equals(rs.getString(8)), value == null ? "" : value,
                            false, false, rs.getLong(1))});
                }
                rs.close();
                for (int i = 0; i < props.size(); i++) {
                    Object[] p = (Object[]) props.get(i);
                    buf.append((String) p[2]);
                    // The qualifier statement is chosen by the property's size, e.g.
                    // "GET_PROPERTY_QUALIFIERS_S".
                    appendQualifiers(buf, TABLE_KEY, "GET_PROPERTY_QUALIFIERS_" + p[1], ((Long) p[0]).longValue());
                    // The property element is closed here, after its qualifiers.
                    buf.append("</property>");
                }
            } finally {
                closeStatement(ps);
            }
        }
    }

    // rows: 1 preferred flag, 2-8 association type (name, id, code, namespace, connects, purpose,
    // inverse name), 9-12 term (name, id, code, namespace), 13 iid
    private void appendSynonyms(StringBuffer buf, long gid, Descriptor d) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_SYNONYMS"));
        try {
            ps.setLong(1, gid);
            ResultSet rs = ps.executeQuery();
            int count = 0;
            while (rs.next()) {
                // Filters on the association type id (column 3) and its namespace (column 5), with
                // a counter of its own, separate from the property limit.
                if (!d.wants(d.allSynonyms, d.synonyms, rs.getInt(3), rs.getInt(5)) || d.full(count)) {
                    continue;
                }
                count++;
                // preferredFlag is written as true only for a stored "T", otherwise false.
                buf.append("<synonym mode=\"NORMAL\" preferredFlag=\"" + "T".equals(rs.getString(1))
                        + "\" isLocalAddition=\"false\">");
                // Association type columns start at 2, following the row layout above.
                buf.append(associationTypeXML(rs, 2));
                buf.append(DTSXMLFactory.createTermXML(rs.getString(9), rs.getInt(10), rs.getString(11), rs.getInt(12)));
                buf.append("</synonym>");
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
    }

    // ---------------------------------------------------------------- property types

    /**
     * The concept property types, of the namespace given (namespaceId absent or -1: all).
     * Rows: 1 name, 2 id, 3 code, 4 namespace id, 5 value size, 6 attaches to, 7 word searchable.
     */
    public String getPropertyTypes(Element root) throws SQLException
    {
        String ns = root.getAttribute("namespaceId");
        // An absent attribute reads as the empty string, so both "" and "-1" select the statement
        // with no parameter.
        boolean all = ns.length() == 0 || ns.equals("-1");
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY,
                all ? "GET_ALL_CONCEPT_PROPERTY_TYPES" : "GET_CONCEPT_PROPERTY_TYPES"));
        try {
            if (!all) {
                // A non-numeric namespaceId such as "x" throws NumberFormatException; "5" binds 5.
                ps.setInt(1, Integer.parseInt(ns));
            }
            ResultSet rs = ps.executeQuery();
            StringBuffer buf = new StringBuffer();
            appendDtd(buf, PROPERTY_DTD, "propertyTypes");
            XML.asStartTag(buf, "propertyTypes");
            while (rs.next()) {
                buf.append(DTSXMLFactory.createPropertyTypeXML(rs.getString(1), rs.getInt(2), rs.getString(3),
                        rs.getInt(4), charOf(rs.getString(5), 'I'), charOf(rs.getString(6), 'C'),
                        "T".equals(rs.getString(7))));
            }
            rs.close();
            XML.asEndTag(buf, "propertyTypes");
            return buf.toString();
        } finally {
            closeStatement(ps);
        }
    }

    // ---------------------------------------------------------------- property edits

    public String addProperty(Element root, DTSPermission permission)
        throws SQLException, XMLException, PermissionException
    {
        // Flags (delete, add): add is (false, true), delete (true, false), update (true, true).
        return editProperty(root, permission, false, true);
    }

    public String deleteProperty(Element root, DTSPermission permission)
        throws SQLException, XMLException, PermissionException
    {
        return editProperty(root, permission, true, false);
    }

    public String updateProperty(Element root, DTSPermission permission)
        throws SQLException, XMLException, PermissionException
    {
        return editProperty(root, permission, true, true);
    }

    /**
     * Deletes the first property element's value (delete) and adds the last one (add), in one
     * transaction, then answers the concept with all its properties.
     */
    private String editProperty(Element root, DTSPermission permission, boolean delete, boolean add)
        throws SQLException, XMLException, PermissionException
    {
        Element conceptEl = childElement(root, 0);
        ConceptEntry ce = requestConcept(conceptEl);
        // Permission is checked on the concept's namespace before anything is changed.
        checkPermission(permission, String.valueOf(ce.namespaceId));
        Element oldProp = childElement(root, 1);
        // Child indexes: update has old at 1 and new at 2; add reads only child 1 as the new
        // property and delete only child 1 as the old one.
        Element newProp = childElement(root, delete && add ? 2 : 1);
        // The caller's auto-commit mode is saved and restored in finally, so the edit leaves the
        // connection as it found it.
        boolean autoCommit = conn.getAutoCommit();
        conn.setAutoCommit(false);
        try {
            if (delete) {
                deletePropertyValue(ce, oldProp);
            }
            if (add) {
                addPropertyValue(ce, newProp);
            }
            conn.commit();
        } catch (Exception e) {
            // Rolls back on any failure, so an update never leaves the old value deleted without
            // the new one added.
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(autoCommit);
        }
        ConceptEntry[] entries = {ce};
        // A descriptor with only allProperties set: the answer lists every property but no
        // synonyms, with no limit.
        Descriptor all = new Descriptor(null);
        all.allProperties = true;
        StringBuffer buf = new StringBuffer();
        // The answer is always a standalone document, built after the commit from the entry looked
        // up before the edit.
        appendDtd(buf, CONCEPT_RESULT_DTD, DTS_CONCEPT);
        appendConcept(buf, entries[0], all);
        return buf.toString();
    }

    /**
     * The concept a request names: a conceptParam (column, value, namespaceId) or a concept element
     * (id, namespaceId).
     */
    private ConceptEntry requestConcept(Element el) throws SQLException, XMLException
    {
        String column = el.getAttribute("column");
        // A non-empty column attribute marks a conceptParam; otherwise the element's id is looked
        // up by ID; a missing namespaceId throws NumberFormatException.
        ConceptEntry ce = column.length() > 0
                ? findConceptEntry(column, el.getAttribute("value"), Integer.parseInt(el.getAttribute("namespaceId")))
                : findConceptEntry("ID", el.getAttribute("id"), Integer.parseInt(el.getAttribute("namespaceId")));
        if (ce == null) {
            // An unknown concept stops the edit before any transaction starts.
            throw new XMLException(el, new IllegalArgumentException("concept not found"));
        }
        return ce;
    }

    private void addPropertyValue(ConceptEntry ce, Element prop) throws SQLException, XMLException
    {
        // The property's first child element is its type (id, namespaceId); its second child holds
        // the value text, or "" when absent.
        long typeGid = propertyTypeGid(prop);
        // Size picks the statement, e.g. ADD_PROPERTY_S; an unknown type throws SQLException here.
        String size = getPropertyValueSize(typeGid);
        String value = childText(childElement(prop, 1));
        // The iid is fetched before the insert because the qualifiers below use it as their
        // parent.
        long iid = getInstanceId(IID_SEQ, ce.namespaceId);
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "ADD_PROPERTY_" + size));
        try {
            ps.setLong(1, iid);
            ps.setLong(2, ce.gid);
            ps.setLong(3, typeGid);
            if (size.equals("B")) {
                // Size B is stored as UTF-8 bytes so bytesToString reads back the same text.
                ps.setBytes(4, value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } else {
                ps.setString(4, value);
            }
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
        NodeList children = prop.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Only child elements named qualifier are added; the type and value children are
            // skipped.
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE
                    && ((Element) children.item(i)).getTagName().equals("qualifier")) {
                addQualifier(ce.namespaceId, iid, size, (Element) children.item(i));
            }
        }
    }

    private void addQualifier(int namespaceId, long propertyIid, String size, Element qualifier)
        throws SQLException, XMLException
    {
        Element type = childElement(qualifier, 0);
        // Qualifier statements use the parent property's size, e.g. ADD_PROPERTY_QUALIFIER_B.
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "ADD_PROPERTY_QUALIFIER_" + size));
        try {
            // Every qualifier gets a new iid of its own from the same sequence.
            ps.setLong(1, getInstanceId(IID_SEQ, namespaceId));
            ps.setLong(2, propertyIid);
            ps.setLong(3, getGID(Integer.parseInt(type.getAttribute("namespaceId")), Integer.parseInt(type.getAttribute("id"))));
            ps.setString(4, childText(childElement(qualifier, 1)));
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Deletes the value: by the property's internalId when it has one, otherwise by concept, type
     * and value; qualifiers go first.
     */
    private void deletePropertyValue(ConceptEntry ce, Element prop) throws SQLException, XMLException
    {
        long typeGid = propertyTypeGid(prop);
        String size = getPropertyValueSize(typeGid);
        List iids = new ArrayList();
        String internal = prop.getAttribute("internalId");
        // internalId is used only when it is positive and belongs to this concept's properties;
        // "0", "" or an iid of another concept fall back to matching by value, and a non-numeric
        // value throws NumberFormatException.
        if (internal.length() > 0 && Long.parseLong(internal) > 0 && hasProperty(ce.gid, Long.parseLong(internal))) {
            iids.add(new Long(internal));
        } else {
            PreparedStatement ps = prepareBound(TABLE_KEY, "FIND_PROPERTY_IID_" + size,
                    new Object[]{new Long(ce.gid), new Long(typeGid), childText(childElement(prop, 1))});
            try {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    iids.add(new Long(rs.getLong(1)));
                }
                rs.close();
            } finally {
                closeStatement(ps);
            }
        }
        for (int i = 0; i < iids.size(); i++) {
            long iid = ((Long) iids.get(i)).longValue();
            // Qualifiers are removed before their property so no qualifier row is left pointing at
            // a deleted property.
            executeWithIid("DELETE_PROPERTY_QUALIFIERS_" + size, iid);
            executeWithIid("DELETE_PROPERTY_" + size, iid);
        }
    }

    private boolean hasProperty(long gid, long iid) throws SQLException
    {
        // Scans both property statements with the same column layout as appendProperties, iid in
        // column 1.
        String[] statements = {"GET_PROPERTIES", "GET_BIG_PROPERTIES"};
        for (int s = 0; s < statements.length; s++) {
            PreparedStatement ps = prepareBound(TABLE_KEY, statements[s], new Object[]{new Long(gid)});
            try {
                ResultSet rs = ps.executeQuery();
                boolean found = false;
                // Stops reading at the first matching iid; a match in the regular properties skips
                // the large ones.
                while (!found && rs.next()) {
                    found = rs.getLong(1) == iid;
                }
                rs.close();
                if (found) {
                    return true;
                }
            } finally {
                closeStatement(ps);
            }
        }
        return false;
    }

    /**
     * Runs a statement whose only parameter is the iid.
     */
    private void executeWithIid(String statement, long iid) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, statement));
        try {
            ps.setLong(1, iid);
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    private long propertyTypeGid(Element prop) throws XMLException
    {
        Element type = childElement(prop, 0);
        // Missing or non-numeric type attributes throw NumberFormatException.
        return getGID(Integer.parseInt(type.getAttribute("namespaceId")), Integer.parseInt(type.getAttribute("id")));
    }

    /**
     * Value size (I, S or B) of the property type.
     */
    protected String getPropertyValueSize(long typeGid) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_PROPERTY_VALUE_SIZE"));
        try {
            ps.setLong(1, typeGid);
            ResultSet rs = ps.executeQuery();
            String size = rs.next() ? rs.getString(1) : null;
            rs.close();
            // A missing row and a null column both end in SQLException naming the type gid.
            if (size == null) {
                throw new SQLException("unknown property type " + typeGid);
            }
            return size;
        } finally {
            closeStatement(ps);
        }
    }

    // ---------------------------------------------------------------- helpers of subclasses

    /**
     * Next item id of the namespace for the item type ("C": concept).
     */
    protected int getItemSeq(String type, int namespaceId) throws SQLException
    {
        // The statement is chosen by type, e.g. GET_MAX_ITEM_ID_C.
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_MAX_ITEM_ID_" + type));
        try {
            ps.setInt(1, namespaceId);
            ResultSet rs = ps.executeQuery();
            // No row counts as a maximum of 0, so an empty namespace starts at 1; a maximum of 41
            // gives 42.
            int max = rs.next() ? rs.getInt(1) : 0;
            rs.close();
            return max + 1;
        } finally {
            closeStatement(ps);
        }
    }

    protected String generateCode(int conceptId)
    {
        // The code is the decimal id: 42 gives "42".
        return String.valueOf(conceptId);
    }

    /**
     * The workflow run with concept edits.
     */
    public WFPlugin getConceptWF(DTSPermission permission)
    {
        // The same no-op instance whatever the permission.
        return NO_WORKFLOW;
    }

    /**
     * The n-th child element, or null.
     */
    protected static Element childElement(Element parent, int n)
    {
        // A null parent gives null, so calls may be chained through absent elements.
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Counts element children only; n-- is tested before it drops, so for n = 1 the first
            // element takes n to 0 and the second is returned. Too few elements give null.
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE && n-- == 0) {
                return (Element) children.item(i);
            }
        }
        return null;
    }

    private static String childText(Element el)
    {
        // getTextContent joins the text of all descendants; a missing element gives "".
        return el == null ? "" : el.getTextContent();
    }

    private static String bytesToString(byte[] bytes)
    {
        // Null stays null; appendProperties then writes "".
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * What an attributeSetDescriptor (or a termAttributeSetDescriptor: its term associations
     * stand for the concept associations) asks for. A null descriptor asks for nothing.
     */
    protected static class Descriptor
    {
        /**
         * All flags default to false, which is what a null descriptor keeps.
         */
        boolean allProperties, allSynonyms, allAssociations, allInverseAssociations, allRoles, allInverseRoles;
        boolean superconcepts, subconcepts, hasSubs, hasSups;
        /**
         * -1 means no limit; full treats any value up to 0 the same way.
         */
        int limit = -1;
        /**
         * Each list holds int pairs {type id, namespace id}, with Integer.MIN_VALUE for any
         * namespace.
         */
        List properties = new ArrayList(), synonyms = new ArrayList(), associations = new ArrayList(),
            inverseAssociations = new ArrayList(), roles = new ArrayList(), inverseRoles = new ArrayList();

        Descriptor(Element e)
        {
            if (e == null) {
                return;
            }
            allProperties = flag(e, "allPropertyTypes");
            allSynonyms = flag(e, "allSynonymTypes");
            // Term association flags fill the concept association fields, so one Descriptor serves
            // both descriptor kinds.
            allAssociations = flag(e, "allConceptAssociationTypes") || flag(e, "allTermAssociationTypes");
            allInverseAssociations = flag(e, "allInverseConceptAssociationTypes") || flag(e, "allInverseTermAssociationTypes");
            allRoles = flag(e, "allRoleTypes");
            allInverseRoles = flag(e, "allInverseRoleTypes");
            superconcepts = flag(e, "superconcepts");
            subconcepts = flag(e, "subconcepts");
            hasSubs = flag(e, "queryHasSubs");
            hasSups = flag(e, "queryHasSups");
            String l = e.getAttribute("attributesLimit");
            if (l.length() > 0) {
                // A non-numeric attributesLimit throws NumberFormatException.
                limit = Integer.parseInt(l);
            }
            NodeList lists = e.getChildNodes();
            for (int i = 0; i < lists.getLength(); i++) {
                if (lists.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element list = (Element) lists.item(i);
                String tag = list.getTagName();
                // An unknown tag gives null, and the loop below then skips that list.
                List target = tag.equals("propertyTypes") ? properties : tag.equals("synonymTypes") ? synonyms
                        : tag.equals("conceptAssociationTypes") || tag.equals("termAssociationTypes") ? associations
                        : tag.equals("inverseConceptAssociationTypes") || tag.equals("inverseTermAssociationTypes")
                        ? inverseAssociations
                        : tag.equals("roleTypes") ? roles : tag.equals("inverseRoleTypes") ? inverseRoles : null;
                NodeList items = list.getChildNodes();
                for (int j = 0; target != null && j < items.getLength(); j++) {
                    if (items.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        Element item = (Element) items.item(j);
                        String ns = item.getAttribute("namespaceId");
                        // An item without id throws NumberFormatException; one without namespaceId
                        // matches the id in any namespace.
                        target.add(new int[]{Integer.parseInt(item.getAttribute("id")),
                            ns.length() == 0 ? Integer.MIN_VALUE : Integer.parseInt(ns)});
                    }
                }
            }
        }

        private static boolean flag(Element e, String name)
        {
            // Only "true" in any case sets a flag; "1" or "yes" leave it false.
            return "true".equalsIgnoreCase(e.getAttribute(name));
        }

        /** Whether the type (id, namespace) is asked for. */
        boolean wants(boolean all, List selected, int id, int namespaceId)
        {
            // An all flag accepts every type without looking at the list.
            if (all) {
                return true;
            }
            for (int i = 0; i < selected.size(); i++) {
                int[] t = (int[]) selected.get(i);
                // Selected {12, MIN_VALUE} accepts type 12 of any namespace; {12, 3} accepts it
                // only in namespace 3.
                if (t[0] == id && (t[1] == Integer.MIN_VALUE || t[1] == namespaceId)) {
                    return true;
                }
            }
            return false;
        }

        /** Whether count attributes of a kind reach the limit. */
        boolean full(int count)
        {
            // With limit 2, counts 0 and 1 are not full and 2 is; a limit of 0 or less never
            // fills.
            return limit > 0 && count >= limit;
        }
    }
}
