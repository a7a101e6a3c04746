/*
 * Serves namespace and authority requests on one JDBC connection: each public method reads
 * attributes of a request DOM element, runs a named SQL text that getDAO() looks up under
 * NAMESPACE_DB, and answers an XML string. List answers get a DTD header and a wrapper element,
 * while writes answer the true or false document. Adding or updating a namespace first checks by
 * lookups that no other namespace has its id or name, then writes the row and a linkage row taken
 * from linkedNSId. Delete and update run their statements in one transaction and restore the
 * caller's auto-commit mode afterwards. Every namespace query result is turned into XML by
 * appendNamespaces, which depends on a fixed column order.
 */
package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.db.dao.SQLMessageHandler;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Namespaces, their authorities and content versions (tables DTS_NAMESPACE, DTS_NAMESPACE_LINKAGE,
 * DTS_AUTHORITY, DTS_VERSION).
 *
 * Requests (root element = query type):
 * <pre>
 *   &lt;addNamespace&gt; &lt;namespace .../&gt; &lt;/addNamespace&gt;        (DTSXMLFactory.createNamespaceXML)
 *   &lt;deleteNamespace column="NAME|CODE|ID" value="..."/&gt;
 *   &lt;findNamespace column="NAME|CODE|ID" value="..."/&gt;
 *   &lt;updateNamespace id="old id"&gt; &lt;namespace new/&gt; &lt;/updateNamespace&gt;
 *   &lt;getNamespaces/&gt;
 *   &lt;getContentVersions namespaceId="n"/&gt;
 *   &lt;addAuthority&gt; &lt;authority id="n" description="..."/&gt; &lt;/addAuthority&gt;
 *   &lt;deleteAuthority column="ID|DESCRIPTION" value="..."/&gt;
 *   &lt;getAuthorities/&gt;
 *   &lt;hasPermission namespaceId="n"/&gt;
 * </pre>
 * Lists answer &lt;namespaces&gt;, &lt;contentversions&gt;, &lt;authorities&gt; (namespaceresult.dtd); a namespace
 * not found answers &lt;null/&gt;; writes and hasPermission answer &lt;true/&gt; or &lt;false/&gt; (commonresult.dtd).
 */
public class NameSpaceDb extends BasicDb
{
    /**
     * Key paired with a statement name, such as ADD_NAMESPACE, in every getDAO().getStatement call
     * of this class.
     */
    private static final String TABLE_KEY = "NAMESPACE_DB";
    private static final String RESULT_DTD = "http://eltelor.com/dtd/dts/result/namespaceresult.dtd";

    private static final String COLUMN = "column";
    private static final String VALUE = "value";
    private static final String NAMESPACE_ID = "namespaceId";

    public NameSpaceDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    /**
     * The first child element holds the new namespace; a missing or non-numeric id attribute
     * throws NumberFormatException before anything is written. ownId -1 means any existing row
     * with the same id or name refuses the add.
     */
    public String addNamespace(Element root) throws SQLException, XMLException, DTSValidationException
    {
        Element ns = firstElement(root, 0);
        int id = Integer.parseInt(ns.getAttribute("id"));
        checkUnique(ns, id, -1);
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "ADD_NAMESPACE"));
        try {
            setNamespaceValues(ps, ns, id);
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
        // The insert and the linkage run as separate statements under whatever auto-commit mode
        // the connection already has.
        addLinkage(id, ns);
        return getTrueResult();
    }

    public String deleteNamespace(Element root) throws SQLException, XMLException
    {
        // The column is upper-cased inside findNamespaceId, so "name" selects
        // FIND_NAMESPACE_BY_NAME; -1 means no row matched.
        int id = findNamespaceId(root.getAttribute(COLUMN), root.getAttribute(VALUE));
        if (id == -1) {
            return getFalseResult();
        }
        // Saved so the finally block hands the connection back in the caller's mode, whether the
        // deletes commit or roll back.
        boolean autoCommit = conn.getAutoCommit();
        conn.setAutoCommit(false);
        try {
            // The version and linkage rows of the namespace are deleted before the namespace row;
            // only the count of the last delete decides the answer.
            executeById("DELETE_NAMESPACE_VERSIONS", id);
            executeById("DELETE_NAMESPACE_LINKAGE", id);
            int n = executeById("DELETE_NAMESPACE", id);
            conn.commit();
            return n > 0 ? getTrueResult() : getFalseResult();
        } catch (SQLException e) {
            // The rollback undoes the earlier deletes; rethrowing lets the caller see the original
            // error.
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(autoCommit);
        }
    }

    /**
     * The root's id attribute names the row (or, without it, a first namespace element does); the
     * (last) namespace element gives the new values.
     */
    public String updateNamespace(Element root) throws SQLException, XMLException, DTSValidationException
    {
        // With a root id, child 0 is the new namespace; for example, id="5" with a child namespace
        // id="7" gives oldId 5 and newId 7. Without it, child 0 names the old row and child 1
        // carries the new values.
        boolean byAttribute = root.getAttribute("id").length() > 0;
        Element newNs = firstElement(root, byAttribute ? 0 : 1);
        int oldId = Integer.parseInt(byAttribute ? root.getAttribute("id") : firstElement(root, 0).getAttribute("id"));
        int newId = Integer.parseInt(newNs.getAttribute("id"));
        // Passing oldId lets the updated row keep its own id or name; any other namespace holding
        // either is refused.
        checkUnique(newNs, newId, oldId);
        boolean autoCommit = conn.getAutoCommit();
        conn.setAutoCommit(false);
        PreparedStatement ps = null;
        try {
            // The old linkage is removed first and rebuilt from newNs under newId, so a changed id
            // or linkedNSId leaves no stale link.
            executeById("DELETE_NAMESPACE_LINKAGE", oldId);
            ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "UPDATE_NAMESPACE"));
            int last = setNamespaceValues(ps, newNs, newId);
            // setNamespaceValues fills indexes 1 to 9, so the old id goes to index 10.
            ps.setInt(last + 1, oldId);
            int n = ps.executeUpdate();
            addLinkage(newId, newNs);
            conn.commit();
            return n > 0 ? getTrueResult() : getFalseResult();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        } finally {
            closeStatement(ps);
            conn.setAutoCommit(autoCommit);
        }
    }

    public String getNamespaces(Element root, DTSPermission permission) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_NAMESPACES"));
        try {
            StringBuffer buf = new StringBuffer();
            // The DTD header comes before the wrapper; an empty table still answers an empty
            // namespaces element.
            appendDtd(buf, RESULT_DTD, "namespaces");
            XML.asStartTag(buf, "namespaces");
            appendNamespaces(buf, ps.executeQuery());
            XML.asEndTag(buf, "namespaces");
            return buf.toString();
        } finally {
            closeStatement(ps);
        }
    }

    public String findNamespace(Element root, DTSPermission permission) throws SQLException, XMLException
    {
        String column = root.getAttribute(COLUMN).toUpperCase();
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "FIND_NAMESPACE_BY_" + column));
        try {
            setColumnValue(ps, 1, column, root.getAttribute(VALUE));
            StringBuffer found = new StringBuffer();
            appendNamespaces(found, ps.executeQuery());
            // appendNamespaces appends nothing when the query has no rows, so an empty buffer
            // means not found. When several rows match, all follow the single header.
            if (found.length() == 0) {
                return nullDocument(RESULT_DTD);
            }
            StringBuffer buf = new StringBuffer();
            appendDtd(buf, RESULT_DTD, "namespace");
            return buf.append(found).toString();
        } finally {
            closeStatement(ps);
        }
    }

    public String addAuthority(Element root) throws SQLException, XMLException
    {
        Element auth = firstElement(root, 0);
        // No uniqueness check is made here; whatever the insert does on a duplicate id surfaces as
        // an SQLException.
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "ADD_AUTHORITY"));
        try {
            ps.setInt(1, Integer.parseInt(auth.getAttribute("id")));
            ps.setString(2, auth.getAttribute("description"));
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
        return getTrueResult();
    }

    public String deleteAuthority(Element root) throws SQLException, XMLException
    {
        String column = root.getAttribute(COLUMN).toUpperCase();
        // As in findNamespace, the upper-cased column picks the statement; ID binds an int and any
        // other column a string.
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "DELETE_AUTHORITY_BY_" + column));
        try {
            setColumnValue(ps, 1, column, root.getAttribute(VALUE));
            return ps.executeUpdate() > 0 ? getTrueResult() : getFalseResult();
        } finally {
            closeStatement(ps);
        }
    }

    public String getAuthorities(Element root) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_AUTHORITIES"));
        try {
            ResultSet rs = ps.executeQuery();
            StringBuffer buf = new StringBuffer();
            appendDtd(buf, RESULT_DTD, "authorities");
            XML.asStartTag(buf, "authorities");
            while (rs.next()) {
                // Row columns: 1 authority id, 2 description.
                buf.append(DTSXMLFactory.createAuthorityXML(rs.getString(2), rs.getInt(1)));
            }
            rs.close();
            XML.asEndTag(buf, "authorities");
            return buf.toString();
        } finally {
            closeStatement(ps);
        }
    }

    public String getContentVersions(Element root) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_CONTENT_VERSIONS"));
        try {
            // A missing or non-numeric namespaceId throws NumberFormatException before the query
            // runs.
            ps.setInt(1, Integer.parseInt(root.getAttribute(NAMESPACE_ID)));
            ResultSet rs = ps.executeQuery();
            StringBuffer buf = new StringBuffer();
            appendDtd(buf, RESULT_DTD, "contentversions");
            XML.asStartTag(buf, "contentversions");
            while (rs.next()) {
                // Column 5 may be SQL NULL; it stays null, otherwise it becomes a java.util.Date
                // with the same millisecond value.
                java.sql.Timestamp released = rs.getTimestamp(5);
                buf.append(DTSXMLFactory.createContentVersion(rs.getString(3), rs.getInt(1), rs.getString(2),
                        rs.getInt(4), released == null ? null : new Date(released.getTime())));
            }
            rs.close();
            XML.asEndTag(buf, "contentversions");
            return buf.toString();
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Whether the permission allows writing into the namespace of the request.
     */
    public String hasPermission(Element root, DTSPermission permission) throws SQLException, XMLException
    {
        try {
            // checkPermission signals a refusal with PermissionException, which becomes the false
            // answer; SQL and XML errors still propagate.
            checkPermission(permission, root.getAttribute(NAMESPACE_ID));
            return getTrueResult();
        } catch (com.eltelor.dts.server.PermissionException e) {
            return getFalseResult();
        }
    }

    /**
     * Ids of the namespaces linked to (extending) the given namespace.
     */
    public Integer[] getExtendingNamespaces(int namespaceId, DTSPermission permission) throws SQLException, XMLException
    {
        // Column 1 of every row is collected in query order; no rows give an empty array.
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_EXTENDING_NAMESPACES"));
        try {
            ps.setInt(1, namespaceId);
            ResultSet rs = ps.executeQuery();
            ArrayList ids = new ArrayList();
            while (rs.next()) {
                ids.add(new Integer(rs.getInt(1)));
            }
            rs.close();
            return (Integer[]) ids.toArray(new Integer[ids.size()]);
        } finally {
            closeStatement(ps);
        }
    }

    // rows: 1 id, 2 name, 3 code, 4 reference_by, 5 authority_id, 6 authority_desc, 7 is_local,
    // 8 is_writeable, 9 has_semantic_types, 10 namespace_type, 11 linked (subscription) namespace id
    private void appendNamespaces(StringBuffer buf, ResultSet rs) throws SQLException
    {
        while (rs.next()) {
            // getInt answers 0 for SQL NULL, so wasNull tells a real link from none; -1 stands for
            // none, the same value addLinkage ignores on input.
            int linked = rs.getInt(11);
            if (rs.wasNull()) {
                linked = -1;
            }
            // A null or empty namespace type defaults to 'C', otherwise its first character is
            // used. Each flag column is true only for "T", so null or any other value gives false.
            String type = rs.getString(10);
            buf.append(DTSXMLFactory.createNamespaceXML(rs.getString(2), rs.getInt(1), rs.getString(3),
                    rs.getString(4), nvl(rs.getString(6)), rs.getInt(5), "T".equals(rs.getString(7)),
                    "T".equals(rs.getString(8)), "T".equals(rs.getString(9)),
                    type == null || type.length() == 0 ? 'C' : type.charAt(0), linked));
        }
        // The result set is closed here, so callers only close their statement.
        rs.close();
    }

    // binds 1 id, 2 name, 3 code, 4 reference_by, 5 authority_id, 6 is_local, 7 is_writeable,
    // 8 has_semantic_types, 9 namespace_type; returns the last index bound
    private int setNamespaceValues(PreparedStatement ps, Element ns, int id) throws SQLException
    {
        // A missing attribute reads as the empty string under DOM getAttribute, so an absent
        // referencedBy stores "C", flags store "F" unless exactly "T", and an absent type stores
        // "". A missing authorityId throws NumberFormatException.
        ps.setInt(1, id);
        ps.setString(2, ns.getAttribute("name"));
        ps.setString(3, ns.getAttribute("code"));
        String referenceBy = ns.getAttribute("referencedBy");
        ps.setString(4, referenceBy.length() == 0 ? "C" : referenceBy);
        ps.setInt(5, Integer.parseInt(ns.getAttribute("authorityId")));
        ps.setString(6, "T".equals(ns.getAttribute("local")) ? "T" : "F");
        ps.setString(7, "T".equals(ns.getAttribute("writable")) ? "T" : "F");
        ps.setString(8, "T".equals(ns.getAttribute("semanticType")) ? "T" : "F");
        ps.setString(9, ns.getAttribute("type"));
        // The returned 9 lets updateNamespace bind its WHERE id at index 10.
        return 9;
    }

    /**
     * Refuses a namespace id or name that another namespace (not ownId) has, with the message of
     * the unique constraint DTS_NAMESPACE_ID_UK / DTS_NAMESPACE_NAME_UK.
     */
    private void checkUnique(Element ns, int id, int ownId) throws SQLException, DTSValidationException
    {
        // Both lookups run before either test, and the id clash is reported first. Example: adding
        // id 12 when row 12 exists gives byId 12, not -1 and not ownId -1, so DTS_NAMESPACE_ID_UK
        // is thrown; updating row 12 while keeping id 12 passes because byId equals ownId.
        int byId = findNamespaceId("ID", String.valueOf(id));
        int byName = findNamespaceId("NAME", ns.getAttribute("name"));
        if (byId != -1 && byId != ownId) {
            throw new DTSValidationException(SQLMessageHandler.handleUniqueConstraint("DTS_NAMESPACE_ID_UK"));
        }
        if (byName != -1 && byName != ownId) {
            throw new DTSValidationException(SQLMessageHandler.handleUniqueConstraint("DTS_NAMESPACE_NAME_UK"));
        }
    }

    private void addLinkage(int id, Element ns) throws SQLException
    {
        // An empty or "-1" linkedNSId means the namespace links to nothing, and no row is written.
        String linked = ns.getAttribute("linkedNSId");
        if (linked.length() == 0 || linked.equals("-1")) {
            return;
        }
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "ADD_NAMESPACE_LINKAGE"));
        try {
            ps.setInt(1, id);
            ps.setInt(2, Integer.parseInt(linked));
            ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    private int findNamespaceId(String column, String value) throws SQLException
    {
        column = column.toUpperCase();
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "FIND_NAMESPACE_BY_" + column));
        try {
            setColumnValue(ps, 1, column, value);
            ResultSet rs = ps.executeQuery();
            // Only the first row counts, and its column 1 is the namespace id, as in
            // appendNamespaces' layout; no row gives -1.
            int id = rs.next() ? rs.getInt(1) : -1;
            rs.close();
            return id;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Answers the affected row count, which deleteNamespace and its callers use to tell whether
     * anything was removed.
     */
    private int executeById(String statement, int id) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, statement));
        try {
            ps.setInt(1, id);
            return ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    private static void setColumnValue(PreparedStatement ps, int index, String column, String value) throws SQLException
    {
        // ID values are parsed and bound as int, so a non-numeric value throws
        // NumberFormatException; NAME, CODE and others bind as strings.
        if (column.equals("ID")) {
            ps.setInt(index, Integer.parseInt(value));
        } else {
            ps.setString(index, value);
        }
    }

    /**
     * The n-th child element (text nodes between elements are skipped).
     */
    static Element firstElement(Element root, int n) throws XMLException
    {
        // n is decremented only at element nodes, because && skips it otherwise. Example: children
        // text, a, text, b with n=1: at a the test 1==0 fails and n becomes 0; at b 0==0 returns
        // b. Fewer than n+1 elements end in the XMLException.
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && n-- == 0) {
                return (Element) child;
            }
        }
        throw new XMLException(root, new IllegalArgumentException("missing element in " + root.getTagName()));
    }

    private static String nvl(String s)
    {
        // Maps null to "" so createNamespaceXML never receives a null authority description.
        return s == null ? "" : s;
    }
}
