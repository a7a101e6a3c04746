package com.eltelor.dts.db;

import com.eltelor.common.sql.SQL;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.db.dao.DTSGeneralDAO;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Concept searches: concepts whose name, property value, role value, associated concept or
 * synonym term matches a pattern. In a pattern '*' stands for any text; the match ignores case.
 * A namespace id of -1 searches every namespace. A limit above 0 caps the answers: the limit of a
 * DTSRequest search, the search limit (the matchLimit of the last XML request that gave one) of
 * an XML search.
 *
 * Every search statement has the rows 1 CONCEPT_GID, 2 CODE, 3 ID, 4 NAME, 5 NAMESPACE_ID and the
 * parameters: pattern, [type gid,] namespace id twice.
 *
 * XML requests (root attributes pattern, namespaceId; matchLimit read by the server):
 * search [synonyms="true"] (attributeSetDescriptor)? and findConceptsByAssociation [inverse="true"]
 * (associationType, attributeSetDescriptor?) answer dtsConcepts; findAssociations answers the
 * associationTypes whose name matches; findSynonymsConceptMatch and findSynonymsTermMatch answer
 * the synonyms whose concept (term) name matches.
 */
public class SearchDb extends ConceptDb
{
    private static final String TABLE_KEY = "SEARCH_DB";
    private static final String ASSOCIATION_TYPE_DTD = "http://eltelor.com/dtd/dts/common/associationtype.dtd";

    private int searchLimit = -1;

    public SearchDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    public void setSearchLimit(String limit)
    {
        searchLimit = Integer.parseInt(limit.trim());
    }

    // ---------------------------------------------------------------- DTSRequest searches

    public DTSTransferObject[] findConceptsWithNameMatching(String pattern, int namespaceId, boolean synonyms, int limit)
        throws SQLException
    {
        return toTransferObjects(searchConcepts(synonyms ? "NAME_OR_SYNONYM_MATCHING" : "NAME_MATCHING",
                pattern, null, namespaceId, limit));
    }

    public DTSTransferObject[] findConceptsWithPropertyMatching(String pattern, int namespaceId, int limit,
                                                                DTSTransferObject propType) throws SQLException
    {
        return typed("PROPERTY_MATCHING", pattern, namespaceId, limit, propType);
    }

    public DTSTransferObject[] findConceptsWithRoleMatching(String pattern, int namespaceId, int limit,
                                                            DTSTransferObject roleType) throws SQLException
    {
        return typed("ROLE_MATCHING", pattern, namespaceId, limit, roleType);
    }

    public DTSTransferObject[] findConceptsWithInverseRoleMatching(String pattern, int namespaceId, int limit,
                                                                   DTSTransferObject roleType) throws SQLException
    {
        return typed("INVERSE_ROLE_MATCHING", pattern, namespaceId, limit, roleType);
    }

    public DTSTransferObject[] findConceptsWithConceptAssociationMatching(String toConceptName, int namespaceId,
                                                                          int limit, DTSTransferObject assocType)
        throws SQLException
    {
        return typed("CONCEPT_ASSOCIATION_MATCHING", toConceptName, namespaceId, limit, assocType);
    }

    public DTSTransferObject[] findConceptsWithInverseConceptAssociationMatching(String fromConceptName,
                                                                                 int namespaceId, int limit,
                                                                                 DTSTransferObject assocType)
        throws SQLException
    {
        return typed("INVERSE_CONCEPT_ASSOCIATION_MATCHING", fromConceptName, namespaceId, limit, assocType);
    }

    public DTSTransferObject[] findConceptsWithSynonymMatching(String synonymTermName, int namespaceId, int limit,
                                                               DTSTransferObject synonymType) throws SQLException
    {
        return typed("SYNONYM_MATCHING", synonymTermName, namespaceId, limit, synonymType);
    }

    /**
     * Concepts with a property of the type whose value holds every word of the pattern (words as
     * SQL.toContainsNormalForm makes them, '*' kept as a wildcard), through the word table NS1.
     */
    public DTSTransferObject[] findConceptsWithPropertyContaining(String pattern, int namespaceId, int limit,
                                                                  DTSTransferObject propType) throws SQLException
    {
        StringTokenizer words = new StringTokenizer(SQL.toContainsNormalForm(pattern, true));
        List found = null;
        while (words.hasMoreTokens()) {
            List rows = searchConcepts("PROPERTY_CONTAINING", words.nextToken(), propType, namespaceId, 0);
            if (found == null) {
                found = rows;
                continue;
            }
            List kept = new ArrayList();
            for (int i = 0; i < found.size(); i++) {
                ConceptEntry ce = (ConceptEntry) found.get(i);
                for (int j = 0; j < rows.size(); j++) {
                    if (((ConceptEntry) rows.get(j)).gid == ce.gid) {
                        kept.add(ce);
                        break;
                    }
                }
            }
            found = kept;
        }
        if (found == null) {
            found = new ArrayList();
        }
        while (limit > 0 && found.size() > limit) {
            found.remove(found.size() - 1);
        }
        return toTransferObjects(found);
    }

    // ---------------------------------------------------------------- XML searches

    public String executeSearch(Element root) throws SQLException, XMLException
    {
        String statement = "true".equals(root.getAttribute("synonyms")) ? "NAME_OR_SYNONYM_MATCHING" : "NAME_MATCHING";
        List rows = searchConcepts(statement, root.getAttribute("pattern"), null, namespaceOf(root), searchLimit);
        return conceptsDocument(rows, childElement(root, 0));
    }

    public String findConceptsByAssociation(Element root) throws SQLException, XMLException
    {
        Element type = childElement(root, 0);
        String statement = "true".equals(root.getAttribute("inverse"))
                ? "INVERSE_CONCEPT_ASSOCIATION_MATCHING" : "CONCEPT_ASSOCIATION_MATCHING";
        DTSTransferObject t = new DTSTransferObject(Integer.parseInt(type.getAttribute("id")), "", "",
                Integer.parseInt(type.getAttribute("namespaceId")));
        List rows = searchConcepts(statement, root.getAttribute("pattern"), t, namespaceOf(root), searchLimit);
        return conceptsDocument(rows, childElement(root, 1));
    }

    // rows: 1 name, 2 id, 3 code, 4 namespace id, 5 connects, 6 purpose, 7 inverse name
    public String findAssociations(Element root) throws SQLException, XMLException
    {
        PreparedStatement ps = prepareSearch("ASSOCIATION_TYPES_MATCHING", root.getAttribute("pattern"), null,
                namespaceOf(root), searchLimit);
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, ASSOCIATION_TYPE_DTD, "associationTypes");
        XML.asStartTag(buf, "associationTypes");
        try {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String inverse = rs.getString(7);
                buf.append(DTSXMLFactory.createAssociationTypeXML(rs.getString(1), rs.getInt(2), rs.getString(3),
                        rs.getInt(4), charOf(rs.getString(5), 'C'), charOf(rs.getString(6), 'A'),
                        inverse == null ? "" : inverse));
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
        XML.asEndTag(buf, "associationTypes");
        return buf.toString();
    }

    public String findSynonymsConceptMatch(Element root) throws SQLException, XMLException
    {
        return synonymsDocument("SYNONYMS_CONCEPT_MATCHING", root);
    }

    public String findSynonymsTermMatch(Element root) throws SQLException, XMLException
    {
        return synonymsDocument("SYNONYMS_TERM_MATCHING", root);
    }

    // rows: 1 preferred flag, 2-8 association type (name, id, code, namespace, connects, purpose,
    // inverse name), 9-12 term (name, id, code, namespace), 13-16 concept (name, id, code, namespace)
    private String synonymsDocument(String statement, Element root) throws SQLException
    {
        PreparedStatement ps = prepareSearch(statement, root.getAttribute("pattern"), null, namespaceOf(root),
                searchLimit);
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, COMMON_RESULT_DTD, "synonyms");
        XML.asStartTag(buf, "synonyms");
        try {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String inverse = rs.getString(8);
                buf.append("<synonym mode=\"NORMAL\" preferredFlag=\"" + "T".equals(rs.getString(1))
                        + "\" isLocalAddition=\"false\">");
                buf.append(DTSXMLFactory.createDTSConceptXML(rs.getString(13), rs.getInt(14), rs.getString(15),
                        rs.getInt(16)));
                buf.append(DTSXMLFactory.createAssociationTypeXML(rs.getString(2), rs.getInt(3), rs.getString(4),
                        rs.getInt(5), charOf(rs.getString(6), 'C'), charOf(rs.getString(7), 'A'),
                        inverse == null ? "" : inverse));
                buf.append(DTSXMLFactory.createTermXML(rs.getString(9), rs.getInt(10), rs.getString(11), rs.getInt(12)));
                buf.append("</synonym>");
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
        XML.asEndTag(buf, "synonyms");
        return buf.toString();
    }

    // ---------------------------------------------------------------- helpers

    private DTSTransferObject[] typed(String statement, String pattern, int namespaceId, int limit,
                                      DTSTransferObject type) throws SQLException
    {
        return toTransferObjects(searchConcepts(statement, pattern, type, namespaceId, limit));
    }

    /**
     * The concept rows of the search statement, at most as many as the limit allows.
     */
    private List searchConcepts(String statement, String pattern, DTSTransferObject type, int namespaceId, int limit)
        throws SQLException
    {
        PreparedStatement ps = prepareSearch(statement, pattern, type, namespaceId, limit);
        try {
            return readConceptRows(ps.executeQuery());
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Prepares the statement; its parameters take in turn the pattern (as LIKE text), the type gid
     * when there is a type, and the namespace id.
     */
    private PreparedStatement prepareSearch(String statement, String pattern, DTSTransferObject type, int namespaceId,
                                            int limit) throws SQLException
    {
        String sql = getDAO().getStatement(TABLE_KEY, statement);
        PreparedStatement ps = conn.prepareStatement(sql);
        String like = toLikePattern(pattern, getDTSDAO());
        int params = sql.length() - sql.replace("?", "").length();
        int n = 1;
        while (n <= params) {
            ps.setString(n++, like);
            if (type != null) {
                ps.setLong(n++, getGID(type.getNamespaceId(), type.getId()));
            }
            if (n + 1 == params) {
                ps.setInt(n++, namespaceId);
                ps.setInt(n++, namespaceId);
            }
        }
        if (limit > 0) {
            ps.setMaxRows(limit);
        }
        return ps;
    }

    /**
     * The LIKE form of a pattern (the statements write ESCAPE '\'): upper case, '*' any text,
     * '%', '_' and '\' themselves; the DAO escapes what its database's LIKE needs besides.
     * Also used by the term searches (TermDb).
     */
    public static String toLikePattern(String pattern, DTSGeneralDAO dao)
    {
        String p = pattern == null ? "" : pattern.toUpperCase();
        StringBuffer buf = new StringBuffer(p.length() + 8);
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '*') {
                buf.append('%');
            } else {
                if (c == '%' || c == '_' || c == '\\') {
                    buf.append('\\');
                }
                buf.append(c);
            }
        }
        return dao.sqlLeftBracketEscape(buf.toString());
    }

    private static int namespaceOf(Element root)
    {
        String ns = root.getAttribute("namespaceId");
        return ns.length() == 0 ? -1 : Integer.parseInt(ns);
    }

    private String conceptsDocument(List rows, Element casd) throws SQLException, XMLException
    {
        return buildConcepts((ConceptEntry[]) rows.toArray(new ConceptEntry[rows.size()]), casd, false, true, true);
    }

    private static DTSTransferObject[] toTransferObjects(List rows)
    {
        DTSTransferObject[] found = new DTSTransferObject[rows.size()];
        for (int i = 0; i < found.length; i++) {
            ConceptEntry ce = (ConceptEntry) rows.get(i);
            found[i] = new DTSTransferObject(ce.id, ce.code, ce.name, ce.namespaceId);
        }
        return found;
    }
}
