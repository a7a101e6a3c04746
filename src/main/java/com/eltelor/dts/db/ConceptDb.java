package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Ontylog concepts: DTS concepts with primitive flag, kind, definition (defined parents and
 * roles), inferred roles, super- and subconcepts; kinds and role types.
 *
 * Every concept statement whose rows go to executeConceptQuery has the columns
 * 1 CONCEPT_GID, 2 CODE, 3 ID, 4 NAME, 5 NAMESPACE_ID (more columns are ignored).
 *
 * fetchType request: &lt;fetchType type="kind|roleType" [namespaceId="n"] [column="NAME|ID|CODE" value=".."]/&gt;
 * answers &lt;kinds&gt; kind* &lt;/kinds&gt; or &lt;roleTypes&gt; roleType* &lt;/roleTypes&gt; (role types with their
 * domain and range kinds).
 */
public class ConceptDb extends DTSConceptDb
{
    private static final String TABLE_KEY = "CONCEPT_DB";

    public ConceptDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    /**
     * usePools is kept for callers; every statement is prepared per call.
     */
    public ConceptDb(Connection conn, boolean usePools) throws SQLException
    {
        super(conn);
    }

    // ---------------------------------------------------------------- concept XML

    /**
     * The concepts of the rows (see the class comment for the columns) with the attributes the
     * descriptor asks for. single: the first concept only ("" when there is none, or the empty
     * result when document); otherwise a list; document: a whole dtsConcepts (or dtsConcept)
     * document, else a dtsConcepts element (single: a dtsConcept element).
     * The namespace id is the one asked for by the caller; the rows decide.
     */
    public String executeConceptQuery(ResultSet rs, Element attributeSetDescriptor, boolean single,
                                      boolean document, int namespaceId) throws SQLException, XMLException
    {
        List rows = readConceptRows(rs);
        return buildConcepts((ConceptEntry[]) rows.toArray(new ConceptEntry[rows.size()]), attributeSetDescriptor,
                single, document, true);
    }

    public String executeConceptQuery(PreparedStatement ps, Element attributeSetDescriptor, boolean single,
                                      boolean document, int namespaceId) throws SQLException, XMLException
    {
        return executeConceptQuery(ps.executeQuery(), attributeSetDescriptor, single, document, namespaceId);
    }

    /**
     * The concepts of the entries, in their order. With single, document and wrapper false only
     * the dtsConcept elements are written. detailLevel -1: the descriptor decides. dtdUrl and
     * listTag name the document's DTD and list element (null: dtsconceptresult.dtd, dtsConcepts).
     */
    public String executeConceptQuery(ConceptEntry[] entries, Element attributeSetDescriptor, boolean single,
                                      boolean document, boolean wrapper, int detailLevel, String dtdUrl,
                                      String listTag) throws SQLException, XMLException
    {
        if (single || (dtdUrl == null && listTag == null) || !(document || wrapper)) {
            return buildConcepts(entries, attributeSetDescriptor, single, document, wrapper);
        }
        String tag = listTag == null ? DTS_CONCEPTS : listTag;
        StringBuffer buf = new StringBuffer();
        if (document) {
            appendDtd(buf, dtdUrl == null ? CONCEPT_RESULT_DTD : dtdUrl, tag);
        }
        XML.asStartTag(buf, tag);
        buf.append(buildConcepts(entries, attributeSetDescriptor, false, false, false));
        XML.asEndTag(buf, tag);
        return buf.toString();
    }

    /**
     * Gid of the concept whose column (ID, CODE or NAME) has the value, or -1.
     */
    public long getConceptGID(String column, String value, int namespaceId) throws SQLException
    {
        ConceptEntry ce = findConceptEntry(column, value, namespaceId);
        return ce == null ? -1 : ce.gid;
    }

    protected boolean[] getHasSubsSups(ConceptEntry ce, Descriptor d) throws SQLException
    {
        return new boolean[]{d.hasSubs && count(TABLE_KEY, "COUNT_SUBCONCEPTS", ce.gid) > 0,
            d.hasSups && count(TABLE_KEY, "COUNT_SUPERCONCEPTS", ce.gid) > 0};
    }

    /**
     * primitive and kind first, then the definition (defined parents, defining roles) when the
     * descriptor asks for role types.
     */
    protected void appendOntylogAttributes(StringBuffer buf, ConceptEntry ce, Descriptor d) throws SQLException
    {
        PreparedStatement ps = prepare("GET_CONCEPT_DEFINITION", ce.gid);
        try {
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                buf.append(DTSXMLFactory.createPrimitiveXML("T".equals(rs.getString(1)) ? "T" : "F"));
                appendKind(buf, rs, 2);
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
        if (!(d.allRoles || d.roles.size() > 0)) {
            return;
        }
        ps = prepare("GET_DEFINED_PARENTS", ce.gid);
        try {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                buf.append(DTSXMLFactory.createDTSObjectXML("definedParent", rs.getString(4), rs.getInt(3),
                        rs.getString(2), rs.getInt(5)));
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
        // rows: 1 modifier, 2-5 role type, 6-9 value concept, 10 role group, 11-15 domain kind, 16-20 range kind
        ps = prepare("GET_DEFINED_ROLES", ce.gid);
        try {
            ResultSet rs = ps.executeQuery();
            int count = 0;
            while (rs.next()) {
                if (!d.wants(d.allRoles, d.roles, rs.getInt(3), rs.getInt(5)) || d.full(count)) {
                    continue;
                }
                count++;
                String[] dk = kindValues(rs, 11);
                String[] rk = kindValues(rs, 16);
                buf.append(DTSXMLFactory.createDefinedRoleXML(rs.getInt(1), rs.getString(2), rs.getInt(3),
                        rs.getString(4), rs.getInt(5), rs.getString(6), rs.getInt(7), rs.getString(8), rs.getInt(9),
                        rs.getInt(10), dk[0], Integer.parseInt(dk[1]), dk[2], Integer.parseInt(dk[3]), "T".equals(dk[4]),
                        rk[0], Integer.parseInt(rk[1]), rk[2], Integer.parseInt(rk[3]), "T".equals(rk[4]), null, null));
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Inferred roles and inverse roles, superconcepts and subconcepts, as asked for.
     */
    protected void appendRelatives(StringBuffer buf, ConceptEntry ce, Descriptor d) throws SQLException
    {
        if (d.allRoles || d.roles.size() > 0) {
            appendRoles(buf, "GET_ROLES", "NORMAL", ce.gid, d.allRoles, d.roles, d);
        }
        if (d.allInverseRoles || d.inverseRoles.size() > 0) {
            appendRoles(buf, "GET_INVERSE_ROLES", "INVERSE", ce.gid, d.allInverseRoles, d.inverseRoles, d);
        }
        if (d.superconcepts) {
            appendFamily(buf, "GET_SUPERCONCEPTS", "superconcept", ce.gid);
        }
        if (d.subconcepts) {
            appendFamily(buf, "GET_SUBCONCEPTS", "subconcept", ce.gid);
        }
    }

    // rows: 1 modifier, 2-5 role type (name, id, code, namespace), 6-9 concept at the other end, 10 role group
    private void appendRoles(StringBuffer buf, String statement, String mode, long gid, boolean all, List selected,
                             Descriptor d) throws SQLException
    {
        PreparedStatement ps = prepare(statement, gid);
        try {
            ResultSet rs = ps.executeQuery();
            int count = 0;
            while (rs.next()) {
                if (!d.wants(all, selected, rs.getInt(3), rs.getInt(5)) || d.full(count)) {
                    continue;
                }
                count++;
                buf.append(DTSXMLFactory.createRoleXML(mode, rs.getInt(1), rs.getString(2), rs.getInt(3),
                        rs.getString(4), rs.getInt(5), rs.getString(6), rs.getInt(7), rs.getString(8), rs.getInt(9),
                        rs.getInt(10)));
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
    }

    private void appendFamily(StringBuffer buf, String statement, String tag, long gid) throws SQLException
    {
        PreparedStatement ps = prepare(statement, gid);
        try {
            List rows = readConceptRows(ps.executeQuery());
            for (int i = 0; i < rows.size(); i++) {
                ConceptEntry c = (ConceptEntry) rows.get(i);
                buf.append(DTSXMLFactory.createDTSObjectXML(tag, c.name, c.id, c.code, c.namespaceId));
            }
        } finally {
            closeStatement(ps);
        }
    }

    // kind columns from first: name, id, code, namespace id, reference flag; no kind: Kind.NO_KIND
    private static String[] kindValues(ResultSet rs, int first) throws SQLException
    {
        String name = rs.getString(first);
        if (name == null) {
            Kind k = Kind.NO_KIND;
            return new String[]{k.getName(), String.valueOf(k.getId()), k.getCode(), String.valueOf(k.getNamespaceId()), "F"};
        }
        return new String[]{name, String.valueOf(rs.getInt(first + 1)), rs.getString(first + 2),
            String.valueOf(rs.getInt(first + 3)), rs.getString(first + 4)};
    }

    private static void appendKind(StringBuffer buf, ResultSet rs, int first) throws SQLException
    {
        if (rs.getString(first) != null) {
            String[] k = kindValues(rs, first);
            buf.append(DTSXMLFactory.createKindXML(k[0], Integer.parseInt(k[1]), k[2], Integer.parseInt(k[3]),
                    "T".equals(k[4])));
        }
    }

    // ---------------------------------------------------------------- kinds and role types

    public String executeFetchType(Element root) throws SQLException, XMLException
    {
        String type = root.getAttribute("type");
        boolean kinds = type.equalsIgnoreCase("kind");
        if (!kinds && !type.equalsIgnoreCase("roleType")) {
            throw new XMLException(root, new IllegalArgumentException("unknown type: " + type));
        }
        String column = root.getAttribute("column").toUpperCase();
        String ns = root.getAttribute("namespaceId");
        int namespaceId = ns.length() == 0 ? -1 : Integer.parseInt(ns);
        String statement = (kinds ? "GET_KINDS" : "GET_ROLE_TYPES")
                + (column.length() > 0 ? "_BY_" + column : namespaceId == -1 ? "" : "_IN_NAMESPACE");
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, statement));
        try {
            if (column.length() > 0) {
                if (column.equals("ID")) {
                    ps.setInt(1, Integer.parseInt(root.getAttribute("value")));
                } else {
                    ps.setString(1, root.getAttribute("value"));
                }
                ps.setInt(2, namespaceId);
            } else if (namespaceId != -1) {
                ps.setInt(1, namespaceId);
            }
            ResultSet rs = ps.executeQuery();
            String tag = kinds ? "kinds" : "roleTypes";
            StringBuffer buf = new StringBuffer();
            appendDtd(buf, kinds ? "http://eltelor.com/dtd/dts/common/kind.dtd" : "http://eltelor.com/dtd/dts/common/roletype.dtd", tag);
            XML.asStartTag(buf, tag);
            while (rs.next()) {
                if (kinds) {
                    appendKind(buf, rs, 1);
                } else {
                    // rows: 1-4 role type (name, id, code, namespace), 5-9 domain kind, 10-14 range kind,
                    // 15-18 parent role type
                    String[] dk = kindValues(rs, 5);
                    String[] rk = kindValues(rs, 10);
                    buf.append(DTSXMLFactory.createRoleTypeCompleteXML(rs.getString(1), rs.getInt(2), rs.getString(3),
                            rs.getInt(4), dk[0], Integer.parseInt(dk[1]), dk[2], Integer.parseInt(dk[3]), "T".equals(dk[4]),
                            rk[0], Integer.parseInt(rk[1]), rk[2], Integer.parseInt(rk[3]), "T".equals(rk[4]),
                            rs.getString(15), rs.getInt(16), rs.getString(17), rs.getInt(18)));
                }
            }
            rs.close();
            XML.asEndTag(buf, tag);
            return buf.toString();
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * The kinds of the namespace (-1: all) as DTSTransferObjects (id, code, name, namespace id).
     */
    public ArrayList getAllKinds(int namespaceId) throws SQLException, XMLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY,
                namespaceId == -1 ? "GET_KINDS" : "GET_KINDS_IN_NAMESPACE"));
        try {
            if (namespaceId != -1) {
                ps.setInt(1, namespaceId);
            }
            ResultSet rs = ps.executeQuery();
            ArrayList kinds = new ArrayList();
            while (rs.next()) {
                kinds.add(new DTSTransferObject(rs.getInt(2), rs.getString(3), rs.getString(1), rs.getInt(4)));
            }
            rs.close();
            return kinds;
        } finally {
            closeStatement(ps);
        }
    }

    private PreparedStatement prepare(String statement, long gid) throws SQLException
    {
        return prepareBound(TABLE_KEY, statement, new Object[]{new Long(gid)});
    }
}
