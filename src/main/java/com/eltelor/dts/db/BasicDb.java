package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.common.IIDGenerator;
import com.eltelor.dts.db.config.DTSDBConfig;
import com.eltelor.dts.db.dao.DTSDAOFactory;
import com.eltelor.dts.db.dao.DTSGeneralDAO;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the query servers' Db classes: one JDBC connection, a keep-alive statement, the main
 * DAO (DTSDBConfig) for the connection's database type, and helpers shared by the subclasses.
 */
public class BasicDb
{
    private static final String TABLE_KEY = "BASIC_DB";
    private static final String PING = "PING";

    protected static final String COMMON_RESULT_DTD = "http://eltelor.com/dtd/dts/result/commonresult.dtd";

    /** The main DAO config, shared by every Db, so that the DAO factory builds one DAO per vendor. */
    private static DTSDBConfig dbConfig = new DTSDBConfig();

    protected Connection conn;
    protected Statement keepAliveStmt = null;
    protected String fSqlTarget;

    /**
     * Builds the Db on the connection; a failure to read the connection type is rethrown
     * unchecked, so that subclasses that catch nothing can chain to it.
     */
    public BasicDb(Connection conn)
    {
        this.conn = conn;
        try {
            fSqlTarget = SQL.getConnType(conn);
            keepAliveStmt = conn.createStatement();
        } catch (SQLException e) {
            throw new RuntimeException("unable to get connection type: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the main DAO of the given database type ("oracle" or "sql2k"), so that a faulty
     * statement file shows at server start.
     */
    public static void loadDAO(String vendor)
    {
        DTSDAOFactory.getDAOFactory(vendor, dbConfig);
    }

    /**
     * The main DAO for this connection's database type.
     */
    public GeneralDAO getDAO()
    {
        return DTSDAOFactory.getDAOFactory(fSqlTarget, dbConfig);
    }

    /**
     * The DTS operations of the main DAO.
     */
    public DTSGeneralDAO getDTSDAO()
    {
        return (DTSGeneralDAO) DTSDAOFactory.getDAOFactory(fSqlTarget, dbConfig);
    }

    /**
     * Closes this Db's statements. The connection belongs to the server that gave it.
     */
    public void close() throws SQLException
    {
        closeStatement(keepAliveStmt);
        keepAliveStmt = null;
    }

    public boolean isClosed() throws SQLException
    {
        return keepAliveStmt == null || conn.isClosed();
    }

    /**
     * Answers a ping request. With "true" as the request text the database is asked too.
     */
    public String executePing(Element request) throws SQLException
    {
        String text = request.getFirstChild() == null ? "" : request.getFirstChild().getNodeValue();
        if ("true".equals(text == null ? "" : text.trim())) {
            ResultSet rs = keepAliveStmt.executeQuery(getDAO().getStatement(TABLE_KEY, PING));
            try {
                rs.next();
            } finally {
                rs.close();
            }
        }
        return getTrueResult();
    }

    public long getGID(int namespaceId, int id)
    {
        return GidGenerator.getGID(namespaceId, id);
    }

    /**
     * The value of the attribute of the node, or null when it is absent.
     */
    public String getAttribute(Node node, String name)
    {
        if (node == null || node.getAttributes() == null) {
            return null;
        }
        Node att = node.getAttributes().getNamedItem(name);
        return att == null ? null : att.getNodeValue();
    }

    /**
     * Refuses a write to the namespace unless the permission allows it. A null permission comes
     * from an unauthenticated (plain or local) server and allows everything; otherwise the
     * access type must be "W" and the namespace must be one of the user's.
     */
    public void checkPermission(DTSPermission permission, String namespaceId) throws PermissionException
    {
        if (permission == null) {
            return;
        }
        Vector ids = permission.getNamespaceIds();
        if (!"W".equals(permission.getAccessType()) || ids == null || !ids.contains(namespaceId)) {
            throw new PermissionException("User " + permission.getUsername()
                    + " has no permission to modify namespace " + namespaceId);
        }
    }

    public void closeStatement(Statement stmt)
    {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                Categories.dataDb().warn("unable to close statement", e);
            }
        }
    }

    public void closeStatements(Statement[] stmts)
    {
        for (int i = 0; stmts != null && i < stmts.length; i++) {
            closeStatement(stmts[i]);
        }
    }

    /**
     * Next value of the named sequence, as an instance id of the namespace.
     */
    public long getInstanceId(String seqName, int namespaceId) throws SQLException
    {
        long nextVal = 0;
        if ("sql2k".equalsIgnoreCase(fSqlTarget)) {
            CallableStatement cstmt = conn.prepareCall("{call dts_nextval(?,?)}");
            try {
                cstmt.setString(1, seqName);
                cstmt.registerOutParameter(2, Types.NUMERIC);
                cstmt.executeUpdate();
                nextVal = cstmt.getLong(2);
            } finally {
                cstmt.close();
            }
        } else {
            Statement stmt = conn.createStatement();
            try {
                ResultSet rs = stmt.executeQuery("select " + seqName + ".nextval from dual");
                if (rs.next()) {
                    nextVal = rs.getLong(1);
                }
                rs.close();
            } finally {
                stmt.close();
            }
        }
        return IIDGenerator.getIID(namespaceId, nextVal);
    }

    /**
     * Appends the prolog of a result document: declaration and DOCTYPE.
     */
    public void appendDtd(StringBuffer buf, String dtdUrl, String root)
    {
        buf.append(XML.createProlog(root, dtdUrl));
    }

    /**
     * An empty result: the document &lt;null/&gt; of the given DTD.
     */
    public String nullDocument(String dtdUrl)
    {
        return XML.createProlog("null", dtdUrl) + XML.asEmptyTag("null");
    }

    public String getTrueResult()
    {
        return XML.createProlog("true", COMMON_RESULT_DTD) + XML.asEmptyTag("true");
    }

    public String getFalseResult()
    {
        return XML.createProlog("false", COMMON_RESULT_DTD) + XML.asEmptyTag("false");
    }
}
