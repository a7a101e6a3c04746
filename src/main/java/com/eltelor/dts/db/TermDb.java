package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.dts.common.DTSDataLimits;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSUtil;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Terms (DTS_TERM) and their properties with qualifiers (DTS_TERM_PROPERTY,
 * DTS_QUALIFIED_TERM_PROPERTY): add, delete, update and find, answered as term XML.
 * <p>
 * Requests: add and delete carry one term element, update the old and the new term; findTerm
 * carries column/value/namespaceId attributes and a termAttributeSetDescriptor naming the
 * properties and term associations to fetch too; the property requests carry the term, then the
 * property (update: the old, then the new one).
 */
public class TermDb extends PropertyTypeDb
{
    private static final String TABLE_KEY = "TERM_DB";

    protected static final String TERM_DTD = "http://eltelor.com/dtd/dts/common/term.dtd";

    public TermDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    /**
     * @param usePools kept for the callers; this Db takes no pooled resources
     */
    public TermDb(Connection conn, boolean usePools) throws SQLException
    {
        super(conn);
    }

    public String addTerm(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element term = getChild(root, 0);
        String ns = getAttribute(term, "namespaceId");
        checkPermission(permission, ns);
        int namespaceId = Integer.parseInt(ns);
        int id = Integer.parseInt(getAttribute(term, "id"));
        if (id == -1) {
            id = nextId(TABLE_KEY, namespaceId);
        }
        String name = DTSUtil.checkValue("Term Name", getAttribute(term, "name"), DTSDataLimits.LEN_NAME_TERM);
        String code = DTSUtil.checkValue("Term Code", codeOrDefault(getAttribute(term, "code"), "T", id), DTSDataLimits.LEN_CODE);
        checkUnique(TABLE_KEY, "DTS_TERM", new String[] {"CODE"}, new String[] {code}, namespaceId, -1);
        update(TABLE_KEY, "INSERT", new Object[] {new Long(getGID(namespaceId, id)), new Integer(id), code, name,
                new Integer(namespaceId), name.toUpperCase()});
        return termDocument(getGID(namespaceId, id), false);
    }

    /**
     * Deletes the term given by id and namespace with its properties, their qualifiers, its term
     * associations and its synonym rows.
     */
    public String deleteTerm(Element root, DTSPermission permission) throws SQLException, PermissionException
    {
        Element term = getChild(root, 0);
        String ns = getAttribute(term, "namespaceId");
        checkPermission(permission, ns);
        Long gid = new Long(getGID(Integer.parseInt(ns), Integer.parseInt(getAttribute(term, "id"))));
        int n = 0;
        boolean ok = false;
        beginTransaction();
        try {
            update(TABLE_KEY, "DELETE_QUALIFIERS_OF_TERM", new Object[] {gid});
            update(TABLE_KEY, "DELETE_PROPERTIES_OF_TERM", new Object[] {gid});
            update(TABLE_KEY, "DELETE_ASSN_QUALIFIERS_OF_TERM", new Object[] {gid, gid});
            update(TABLE_KEY, "DELETE_ASSNS_OF_TERM", new Object[] {gid, gid});
            update(TABLE_KEY, "DELETE_SYNONYMS_OF_TERM", new Object[] {gid});
            n = update(TABLE_KEY, "DELETE", new Object[] {gid});
            ok = true;
        } finally {
            endTransaction(ok);
        }
        return n > 0 ? getTrueResult() : getFalseResult();
    }

    public String updateTerm(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element oldTerm = getChild(root, 0);
        Element newTerm = getChild(root, 1);
        String ns = getAttribute(oldTerm, "namespaceId");
        checkPermission(permission, ns);
        int namespaceId = Integer.parseInt(ns);
        int id = Integer.parseInt(getAttribute(oldTerm, "id"));
        String name = DTSUtil.checkValue("Term Name", getAttribute(newTerm, "name"), DTSDataLimits.LEN_NAME_TERM);
        String code = DTSUtil.checkValue("Term Code", codeOrDefault(getAttribute(newTerm, "code"), "T", id), DTSDataLimits.LEN_CODE);
        checkUnique(TABLE_KEY, "DTS_TERM", new String[] {"CODE"}, new String[] {code}, namespaceId, id);
        long gid = getGID(namespaceId, id);
        int n = update(TABLE_KEY, "UPDATE", new Object[] {code, name, name.toUpperCase(), new Long(gid)});
        if (n == 0) {
            throw new DTSValidationException("Unable to update term: id=" + id + ", namespaceId="
                    + namespaceId + ". The term doesn't exist in knowledgebase.");
        }
        return termDocument(gid, false);
    }

    /**
     * The term searches of TermSearchQuery: the terms whose name (findTermsWithNameMatching), value
     * of a property of the type (findTermsWithPropertyMatching) or associated term's name by the
     * type (findTermsWithTermAssociationMatching, findTermsWithInverseTermAssociationMatching)
     * matches the pattern ('*' any text, case ignored; statements of SEARCH_DB). Root attributes
     * pattern, namespaceId (-1: all), limit (above 0 caps the answer); children: the propertyType
     * or associationType (not for name matching), then the termAttributeSetDescriptor (the terms
     * come with the properties and term associations it asks for). Answers a terms list.
     */
    public String findTermsMatching(String requestType, Element root) throws SQLException
    {
        String statement = requestType.equals("findTermsWithNameMatching") ? "TERMS_NAME_MATCHING"
                : requestType.equals("findTermsWithPropertyMatching") ? "TERMS_PROPERTY_MATCHING"
                : requestType.equals("findTermsWithTermAssociationMatching") ? "TERMS_TERM_ASSOCIATION_MATCHING"
                : "TERMS_INVERSE_TERM_ASSOCIATION_MATCHING";
        boolean typed = !statement.equals("TERMS_NAME_MATCHING");
        Element tasd = getChild(root, typed ? 1 : 0);
        Integer namespaceId = new Integer(root.getAttribute("namespaceId"));
        String like = SearchDb.toLikePattern(root.getAttribute("pattern"), getDTSDAO());
        Object[] params = new Object[] {like, namespaceId, namespaceId};
        if (typed) {
            Element type = getChild(root, 0);
            params = new Object[] {like, new Long(getGID(Integer.parseInt(getAttribute(type, "namespaceId")),
                    Integer.parseInt(getAttribute(type, "id")))), namespaceId, namespaceId};
        }
        List rows = select("SEARCH_DB", statement, params);
        String limit = root.getAttribute("limit");
        int max = limit.length() == 0 ? -1 : Integer.parseInt(limit);
        DTSConceptDb.Descriptor d = new DTSConceptDb.Descriptor(tasd);
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, TERM_DTD, "terms");
        XML.asStartTag(buf, "terms");
        for (int i = 0; i < rows.size() && (max <= 0 || i < max); i++) {
            appendTerm((String[]) rows.get(i), d, d, buf);
        }
        XML.asEndTag(buf, "terms");
        return buf.toString();
    }

    /**
     * The terms with the column's value in the namespace, as a terms list (empty when none), with
     * what the request's termAttributeSetDescriptor asks for.
     */
    public String findTerm(Element root) throws SQLException
    {
        List rows = find(TABLE_KEY, root.getAttribute("column"), root.getAttribute("value"),
                Integer.parseInt(root.getAttribute("namespaceId")));
        DTSConceptDb.Descriptor d = new DTSConceptDb.Descriptor(getChild(root, 0));
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, TERM_DTD, "terms");
        XML.asStartTag(buf, "terms");
        for (int i = 0; i < rows.size(); i++) {
            appendTerm((String[]) rows.get(i), d, d, buf);
        }
        XML.asEndTag(buf, "terms");
        return buf.toString();
    }

    public String fetchProperties(Element root) throws SQLException
    {
        Element term = getChild(root, 0);
        return termDocument(getGID(Integer.parseInt(getAttribute(term, "namespaceId")),
                Integer.parseInt(getAttribute(term, "id"))), true);
    }

    /**
     * Adds the property (with its qualifiers) to the term; answers the term with its properties.
     */
    public String addProperty(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        long termGid = checkTerm(getChild(root, 0), permission);
        boolean ok = false;
        beginTransaction();
        try {
            insertProperty(termGid, getChild(root, 1));
            ok = true;
        } finally {
            endTransaction(ok);
        }
        return termDocument(termGid, true);
    }

    /**
     * Deletes the term's property of the same type and value, with its qualifiers.
     */
    public String deleteProperty(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        long termGid = checkTerm(getChild(root, 0), permission);
        Long iid = new Long(findProperty(termGid, getChild(root, 1)));
        boolean ok = false;
        beginTransaction();
        try {
            update(TABLE_KEY, "DELETE_PROPERTY_QUALIFIERS", new Object[] {iid});
            update(TABLE_KEY, "DELETE_PROPERTY", new Object[] {iid});
            ok = true;
        } finally {
            endTransaction(ok);
        }
        return termDocument(termGid, true);
    }

    /**
     * Replaces the term's property of the old property's type and value by the new property
     * (value, type and qualifiers).
     */
    public String updateProperty(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        long termGid = checkTerm(getChild(root, 0), permission);
        Long iid = new Long(findProperty(termGid, getChild(root, 1)));
        Element newProperty = getChild(root, 2);
        boolean ok = false;
        beginTransaction();
        try {
            update(TABLE_KEY, "DELETE_PROPERTY_QUALIFIERS", new Object[] {iid});
            update(TABLE_KEY, "UPDATE_PROPERTY", new Object[] {new Long(typeGid(newProperty, "propertyType")),
                    getChildText(newProperty, "propertyValue"), iid});
            insertQualifiers(iid.longValue(), newProperty);
            ok = true;
        } finally {
            endTransaction(ok);
        }
        return termDocument(termGid, true);
    }

    /**
     * Appends a term element for every row of the result set (term_gid, id, code, name,
     * namespace_id), with the properties that propertyFilter and the term associations that
     * associationFilter ask for (termAttributeSetDescriptor elements; null: none).
     *
     * @param detailLevel not used for terms
     * @param qualifierFilter not used for terms
     */
    public void buildTerm(ResultSet rs, int detailLevel, Element propertyFilter, Element associationFilter,
                          Element qualifierFilter, StringBuffer buffer) throws SQLException
    {
        DTSConceptDb.Descriptor pd = new DTSConceptDb.Descriptor(propertyFilter);
        DTSConceptDb.Descriptor ad = new DTSConceptDb.Descriptor(associationFilter);
        while (rs.next()) {
            String[] row = new String[5];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getString(i + 1);
            }
            appendTerm(row, pd, ad, buffer);
        }
    }

    // ------------------------- private -------------------------

    /**
     * The gid of the request's term after the write permission check; an unknown term is refused.
     */
    private long checkTerm(Element term, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        String ns = getAttribute(term, "namespaceId");
        checkPermission(permission, ns);
        long gid = getGID(Integer.parseInt(ns), Integer.parseInt(getAttribute(term, "id")));
        if (select(TABLE_KEY, "FIND_BY_GID_PARAM", new Object[] {new Long(gid)}).isEmpty()) {
            throw new DTSValidationException("The term " + getAttribute(term, "name")
                    + " doesn't exist in knowledgebase.");
        }
        return gid;
    }

    private long findProperty(long termGid, Element property) throws SQLException, DTSValidationException
    {
        List rows = select(TABLE_KEY, "FIND_PROPERTY", new Object[] {new Long(termGid),
                new Long(typeGid(property, "propertyType")), getChildText(property, "propertyValue")});
        if (rows.isEmpty()) {
            throw new DTSValidationException("The term has no such property.");
        }
        return Long.parseLong(((String[]) rows.get(0))[0]);
    }

    private void insertProperty(long termGid, Element property) throws SQLException
    {
        Element type = getChild(property, 0);
        long iid = getInstanceId(IID_SEQ, Integer.parseInt(getAttribute(type, "namespaceId")));
        update(TABLE_KEY, "INSERT_PROPERTY", new Object[] {new Long(iid), new Long(termGid),
                new Long(typeGid(property, "propertyType")), getChildText(property, "propertyValue")});
        insertQualifiers(iid, property);
    }

    private void insertQualifiers(long propertyIid, Element property) throws SQLException
    {
        List qualifiers = getChildren(property, "qualifier");
        for (int i = 0; i < qualifiers.size(); i++) {
            Element qualifier = (Element) qualifiers.get(i);
            Element type = (Element) getChildren(qualifier, "qualifierType").get(0);
            long iid = getInstanceId(IID_SEQ, Integer.parseInt(getAttribute(type, "namespaceId")));
            update(TABLE_KEY, "INSERT_PROPERTY_QUALIFIER", new Object[] {new Long(iid), new Long(propertyIid),
                    new Long(typeGid(qualifier, "qualifierType")), getChildText(qualifier, "qualifierValue")});
        }
    }

    /**
     * The gid of the element's child type element (tag) from its id and namespaceId.
     */
    private long typeGid(Element parent, String tag)
    {
        Element type = (Element) getChildren(parent, tag).get(0);
        return getGID(Integer.parseInt(getAttribute(type, "namespaceId")), Integer.parseInt(getAttribute(type, "id")));
    }

    /**
     * A document of the one term, or null when the term is not found.
     */
    private String termDocument(long gid, boolean withProperties) throws SQLException
    {
        List rows = select(TABLE_KEY, "FIND_BY_GID_PARAM", new Object[] {new Long(gid)});
        if (rows.isEmpty()) {
            return nullDocument(TERM_DTD);
        }
        StringBuffer buf = new StringBuffer();
        DTSConceptDb.Descriptor d = new DTSConceptDb.Descriptor(null);
        d.allProperties = withProperties;
        appendDtd(buf, TERM_DTD, "term");
        appendTerm((String[]) rows.get(0), d, d, buf);
        return buf.toString();
    }

    /**
     * row: term_gid, id, code, name, namespace_id; with the properties that pd and the term
     * associations that ad ask for.
     */
    private void appendTerm(String[] row, DTSConceptDb.Descriptor pd, DTSConceptDb.Descriptor ad, StringBuffer buf)
        throws SQLException
    {
        buf.append(DTSXMLFactory.createTermXML(row[3], Integer.parseInt(row[1]), row[2], Integer.parseInt(row[4]), false));
        if (pd.allProperties || pd.properties.size() > 0) {
            // property rows: term_property_iid, value, then the property type row
            List props = select(TABLE_KEY, "GET_PROPERTIES", new Object[] {new Long(row[0])});
            int count = 0;
            for (int i = 0; i < props.size(); i++) {
                String[] p = (String[]) props.get(i);
                String[] type = new String[8];
                System.arraycopy(p, 2, type, 0, 8);
                if (!pd.wants(pd.allProperties, pd.properties, Integer.parseInt(type[1]), Integer.parseInt(type[4]))
                        || pd.full(count)) {
                    continue;
                }
                count++;
                buf.append(DTSXMLFactory.createDTSPropertyXML(type[3], Integer.parseInt(type[1]), type[2],
                        Integer.parseInt(type[4]), charOf(type[5]), charOf(type[6]), "T".equals(type[7]),
                        p[1], false, false, Long.parseLong(p[0])));
                // qualifier rows: qualifier_value, then the qualifier type row
                List quals = select(TABLE_KEY, "GET_PROPERTY_QUALIFIERS", new Object[] {new Long(p[0])});
                for (int j = 0; j < quals.size(); j++) {
                    String[] q = (String[]) quals.get(j);
                    buf.append(DTSXMLFactory.createDTSQualifierXML(q[4], Integer.parseInt(q[2]), q[3],
                            Integer.parseInt(q[5]), q[6], false, q[0]));
                }
                buf.append("</property>");
            }
        }
        appendAssociations(buf, TABLE_KEY, "term", Long.parseLong(row[0]), ad);
        buf.append("</term>");
    }
}
