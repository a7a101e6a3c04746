package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.dts.common.DTSDataLimits;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.db.dao.SQLMessageHandler;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSUtil;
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
 * Qualifier types (DTS_QUALIFIER_TYPE): add, delete, update and find, answered as qualifierType
 * XML. Also holds the small statement helpers its subclasses share for their own tables.
 * <p>
 * Requests: the root is the request type; add and delete carry one qualifierType element,
 * update the old and the new one; find carries column/value/namespaceId attributes (one type or
 * null), or only namespaceId (-1 = all) and an optional qualifies code (a list).
 */
public class QualifierTypeDb extends BasicDb
{
    private static final String TABLE_KEY = "QUALIFIERTYPE_DB";

    protected static final String QUALIFIER_DTD = "http://eltelor.com/dtd/dts/common/qualifier.dtd";

    /** Sequence of the instance ids of property, qualifier and association rows. */
    protected static final String IID_SEQ = "GLOBAL_INSTANCE_IDENTIFIER_SEQ";

    private final TypeTable qualifierTypeTable = new TypeTable(TABLE_KEY, "DTS_QUALIFIER_TYPE", "Qualifier Type", "Q",
            QUALIFIER_DTD, "qualifierType", new String[] {"qualifies"}, 5) {
        protected String xml(String[] row)
        {
            return qualifierTypeXML(row);
        }

        protected boolean isUsed(int namespaceId, int id) throws SQLException
        {
            return count(TABLE_KEY, "IS_USED", getGID(namespaceId, id)) > 0;
        }
    };

    public QualifierTypeDb(Connection conn) throws SQLException
    {
        super(conn);
    }

    public String addQualifierType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        return addType(qualifierTypeTable, root, permission);
    }

    /**
     * Deletes the qualifier type given by id and namespace; a type that qualifies any
     * property or association is refused.
     */
    public String deleteQualifierType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        return deleteType(qualifierTypeTable, root, permission);
    }

    public String updateQualifierType(Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        return updateType(qualifierTypeTable, root, permission);
    }

    public String findQualifierType(Element root) throws SQLException
    {
        // no column: every type of the namespace (-1: of all), optionally of one kind
        return findType(qualifierTypeTable, root, "qualifies");
    }

    /**
     * row: type_gid, id, code, name, namespace_id, qualify_target
     */
    protected static String qualifierTypeXML(String[] row)
    {
        return DTSXMLFactory.createQualifierTypeXML(row[3], Integer.parseInt(row[1]), row[2],
                Integer.parseInt(row[4]), row[5]);
    }

    // ------------------------- helpers shared by the subclasses -------------------------

    /**
     * What the add, delete, update and find of one type table differ in: the table key, the
     * table (named in the unique constraints), the label ("Qualifier Type", in the messages also
     * in lower case), the prefix of a default code, the DTD and element of answers, the
     * attributes stored after gid, id, code, name and namespace id (INSERT) or after code and
     * name (UPDATE, then the gid), the row column a find of all types filters on, the XML of a
     * row and the test whether the type is in use.
     */
    protected abstract class TypeTable
    {
        final String tableKey;
        final String table;
        final String label;
        final String prefix;
        final String dtd;
        final String tag;
        final String[] attributes;
        final int filterColumn;

        protected TypeTable(String tableKey, String table, String label, String prefix, String dtd, String tag,
            String[] attributes, int filterColumn)
        {
            this.tableKey = tableKey;
            this.table = table;
            this.label = label;
            this.prefix = prefix;
            this.dtd = dtd;
            this.tag = tag;
            this.attributes = attributes;
            this.filterColumn = filterColumn;
        }

        protected abstract String xml(String[] row);

        protected abstract boolean isUsed(int namespaceId, int id) throws SQLException;
    }

    /**
     * Adds the type of the first child element; id -1 takes the next free id.
     */
    protected String addType(TypeTable t, Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element type = getChild(root, 0);
        int namespaceId = checkedNamespaceId(type, permission);
        int id = Integer.parseInt(getAttribute(type, "id"));
        if (id == -1) {
            id = nextId(t.tableKey, namespaceId);
        }
        String[] nameCode = checkNameCode(t, type, namespaceId, id, -1);
        update(t.tableKey, "INSERT", params(new Object[] {new Long(getGID(namespaceId, id)), new Integer(id),
                nameCode[1], nameCode[0], new Integer(namespaceId)}, type, t.attributes, new Object[0]));
        return findType(t, "ID", String.valueOf(id), namespaceId);
    }

    /**
     * Deletes the type of the first child element (id and namespace) unless it is in use.
     */
    protected String deleteType(TypeTable t, Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element type = getChild(root, 0);
        int namespaceId = checkedNamespaceId(type, permission);
        int id = Integer.parseInt(getAttribute(type, "id"));
        if (t.isUsed(namespaceId, id)) {
            throw new DTSValidationException(t.label.charAt(0) + t.label.substring(1).toLowerCase() + " "
                    + getAttribute(type, "name") + " is in use and cannot be deleted.");
        }
        int n = update(t.tableKey, "DELETE", new Object[] {new Long(getGID(namespaceId, id))});
        return n > 0 ? getTrueResult() : getFalseResult();
    }

    /**
     * Gives the type of the first child element (id and namespace) the values of the second.
     */
    protected String updateType(TypeTable t, Element root, DTSPermission permission)
        throws SQLException, PermissionException, DTSValidationException
    {
        Element oldType = getChild(root, 0);
        Element newType = getChild(root, 1);
        int namespaceId = checkedNamespaceId(oldType, permission);
        int id = Integer.parseInt(getAttribute(oldType, "id"));
        String[] nameCode = checkNameCode(t, newType, namespaceId, id, id);
        int n = update(t.tableKey, "UPDATE", params(new Object[] {nameCode[1], nameCode[0]}, newType, t.attributes,
                new Object[] {new Long(getGID(namespaceId, id))}));
        if (n == 0) {
            String what = t.label.toLowerCase();
            throw new DTSValidationException("Unable to update " + what + ": id=" + id + ", namespaceId="
                    + namespaceId + ". The " + what + " doesn't exist in knowledgebase.");
        }
        return findType(t, "ID", String.valueOf(id), namespaceId);
    }

    /**
     * The type with the value of the request's column in its namespace; without column every
     * type of namespaceId (-1: of all), only those with the filter attribute's value if given.
     */
    protected String findType(TypeTable t, Element root, String filter) throws SQLException
    {
        String column = root.getAttribute("column");
        int namespaceId = Integer.parseInt(root.getAttribute("namespaceId"));
        if (column.length() > 0) {
            return findType(t, column, root.getAttribute("value"), namespaceId);
        }
        return findTypes(t, namespaceId, root.getAttribute(filter));
    }

    /**
     * The type with the value of the column in the namespace, or the null document.
     */
    protected String findType(TypeTable t, String column, String value, int namespaceId) throws SQLException
    {
        List rows = find(t.tableKey, column, value, namespaceId);
        if (rows.isEmpty()) {
            return nullDocument(t.dtd);
        }
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, t.dtd, t.tag);
        buf.append(t.xml((String[]) rows.get(0)));
        return buf.toString();
    }

    /**
     * The types of the namespace (-1: of all), only those whose filter column holds the filter
     * when it is not empty.
     */
    protected String findTypes(TypeTable t, int namespaceId, String filter) throws SQLException
    {
        List rows = select(t.tableKey, "FIND_ALL", new Object[0]);
        StringBuffer buf = new StringBuffer();
        appendDtd(buf, t.dtd, t.tag + "s");
        XML.asStartTag(buf, t.tag + "s");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.get(i);
            if ((namespaceId == -1 || namespaceId == Integer.parseInt(row[4]))
                && (filter.length() == 0 || filter.equals(row[t.filterColumn]))) {
                buf.append(t.xml(row));
            }
        }
        XML.asEndTag(buf, t.tag + "s");
        return buf.toString();
    }

    /**
     * The namespaceId of the element, once the permission allows writing in it.
     */
    private int checkedNamespaceId(Element type, DTSPermission permission) throws PermissionException
    {
        String ns = getAttribute(type, "namespaceId");
        checkPermission(permission, ns);
        return Integer.parseInt(ns);
    }

    /**
     * The checked name and code (prefix + id when empty) of the type element, refused when
     * another type of the namespace than ownId has either.
     */
    private String[] checkNameCode(TypeTable t, Element type, int namespaceId, int id, int ownId)
        throws SQLException, DTSValidationException
    {
        String name = DTSUtil.checkValue(t.label + " Name", getAttribute(type, "name"), DTSDataLimits.LEN_NAME);
        String code = DTSUtil.checkValue(t.label + " Code", codeOrDefault(getAttribute(type, "code"), t.prefix, id), DTSDataLimits.LEN_CODE);
        checkUnique(t.tableKey, t.table, new String[] {"NAME", "CODE"}, new String[] {name, code}, namespaceId, ownId);
        return new String[] {name, code};
    }

    /**
     * first, then the named attributes of the element, then last.
     */
    private Object[] params(Object[] first, Element element, String[] names, Object[] last)
    {
        Object[] params = new Object[first.length + names.length + last.length];
        System.arraycopy(first, 0, params, 0, first.length);
        for (int i = 0; i < names.length; i++) {
            params[first.length + i] = getAttribute(element, names[i]);
        }
        System.arraycopy(last, 0, params, first.length + names.length, last.length);
        return params;
    }

    /**
     * The index-th child element of the element (text between elements is skipped), or null.
     */
    protected static Element getChild(Element root, int index)
    {
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && index-- == 0) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    /**
     * The child elements of the element with the given tag name, in document order.
     */
    protected static List getChildren(Element root, String tag)
    {
        List list = new ArrayList();
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE
                && ((Element) nodes.item(i)).getTagName().equals(tag)) {
                list.add(nodes.item(i));
            }
        }
        return list;
    }

    /**
     * The text of the first child element with the given tag name ("" when absent).
     */
    protected static String getChildText(Element root, String tag)
    {
        List list = getChildren(root, tag);
        return list.isEmpty() ? "" : ((Element) list.get(0)).getTextContent();
    }

    /**
     * A code given by the client, or prefix + id when it is empty.
     */
    protected static String codeOrDefault(String code, String prefix, int id)
    {
        if (code == null || code.equals("") || code.equals("null")) {
            return prefix + id;
        }
        return code;
    }

    /**
     * The next free id of the namespace in the table of the key (statement MAX_ID).
     */
    protected int nextId(String tableKey, int namespaceId) throws SQLException
    {
        List rows = select(tableKey, "MAX_ID", new Object[] {new Integer(namespaceId)});
        String max = rows.isEmpty() ? null : ((String[]) rows.get(0))[0];
        return max == null ? 1 : Integer.parseInt(max) + 1;
    }

    /**
     * Refuses a value of a column (NAME, CODE) that another row of the namespace has, with the
     * message of the unique constraint &lt;table&gt;_&lt;column&gt;_UK.
     */
    protected void checkUnique(String tableKey, String table, String[] columns, String[] values, int namespaceId, int ownId)
        throws SQLException, DTSValidationException
    {
        for (int c = 0; c < columns.length; c++) {
            List rows = find(tableKey, columns[c], values[c], namespaceId);
            for (int i = 0; i < rows.size(); i++) {
                if (Integer.parseInt(((String[]) rows.get(i))[1]) != ownId) {
                    throw new DTSValidationException(
                        SQLMessageHandler.handleUniqueConstraint(table + "_" + columns[c] + "_UK"));
                }
            }
        }
    }

    /**
     * Rows of statement FIND_BY_&lt;column&gt; (J1 value, an int for ID; J2 namespace id).
     */
    protected List find(String tableKey, String column, String value, int namespaceId) throws SQLException
    {
        column = column.toUpperCase();
        Object v = column.equals("ID") ? (Object) new Integer(Integer.parseInt(value.trim())) : value;
        return select(tableKey, "FIND_BY_" + column, new Object[] {v, new Integer(namespaceId)});
    }

    /**
     * The first column of the statement's first row as an int, with every parameter bound to
     * the gid.
     */
    protected int count(String tableKey, String name, long gid) throws SQLException
    {
        PreparedStatement ps = prepareBound(tableKey, name, new Object[] {new Long(gid)});
        try {
            ResultSet rs = ps.executeQuery();
            int n = rs.next() ? rs.getInt(1) : 0;
            rs.close();
            return n;
        } finally {
            closeStatement(ps);
        }
    }

    /**
     * Prepares the statement of the table key and binds its parameters in order from the values,
     * starting over when there are more parameters than values (a statement made of several
     * selects of the same concept gid), and leaving values over unused.
     */
    protected PreparedStatement prepareBound(String tableKey, String statement, Object[] values) throws SQLException
    {
        String sql = getDAO().getStatement(tableKey, statement);
        PreparedStatement ps = conn.prepareStatement(sql);
        int params = 0;
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == '?') {
                params++;
            }
        }
        for (int i = 0; i < params; i++) {
            ps.setObject(i + 1, values[i % values.length]);
        }
        return ps;
    }

    /**
     * Runs the named query with the parameters; every row comes back as String[] (SQL NULL as
     * null).
     */
    protected List select(String tableKey, String name, Object[] params) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(tableKey, name));
        List rows = new ArrayList();
        try {
            bind(ps, params);
            ResultSet rs = ps.executeQuery();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
            rs.close();
        } finally {
            closeStatement(ps);
        }
        return rows;
    }

    /**
     * Runs the named insert, update or delete with the parameters; answers the row count.
     */
    protected int update(String tableKey, String name, Object[] params) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(tableKey, name));
        try {
            bind(ps, params);
            return ps.executeUpdate();
        } finally {
            closeStatement(ps);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException
    {
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof Long) {
                ps.setLong(i + 1, ((Long) params[i]).longValue());
            } else if (params[i] instanceof Integer) {
                ps.setInt(i + 1, ((Integer) params[i]).intValue());
            } else if (params[i] == null) {
                ps.setNull(i + 1, java.sql.Types.VARCHAR);
            } else {
                ps.setString(i + 1, params[i].toString());
            }
        }
    }

    /**
     * Starts a write of several statements; end it with endTransaction.
     */
    protected void beginTransaction() throws SQLException
    {
        conn.setAutoCommit(false);
    }

    protected void endTransaction(boolean commit) throws SQLException
    {
        try {
            if (commit) {
                conn.commit();
            } else {
                conn.rollback();
            }
        } finally {
            conn.setAutoCommit(true);
        }
    }
}
