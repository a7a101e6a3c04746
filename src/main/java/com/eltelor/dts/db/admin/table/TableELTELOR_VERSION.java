/*
 * Creates the version table and seeds it with one row. createTable lets the base class create the
 * table, then insertVersion runs the table's INSERT script from dao with the product "dts" and the
 * schema version ApelVersion reports for "dtscore.schema.version".
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.beans.apelversion.ApelVersion;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

public class TableELTELOR_VERSION extends DTSBaseTable {

    private static final String PRODUCT = "dts";

    /**
     * Passes the connection, data owner, configuration and table exception map to the base class;
     * the public constructor uses the base defaults instead.
     */
    protected TableELTELOR_VERSION(Connection conn, String dataOwner, DBSystemConfig conf, Map tableExceptions) throws SQLException {
        super(conn,dataOwner,conf,tableExceptions);
    }
    public TableELTELOR_VERSION() throws SQLException {
        super();
    }


    public void createTable(String tableName) throws SQLException {
        super.createTable(tableName);
        insertVersion(tableName);
    }

    private void insertVersion(String tableName) throws SQLException {
        ApelVersion apver = ApelVersion.getInstance();
        String dtsVersion = apver.getVersion("dtscore.schema.version");
        String script = dao.getStatement(tableName, "INSERT");

        PreparedStatement ps = targetConn.prepareStatement(script);
        try {
            ps.setString(1, PRODUCT);
            ps.setString(2, dtsVersion);
            ps.executeUpdate();
        }
        finally {
            // Closed in finally so the statement is released even when the insert fails.
            ps.close();
        }

    }

} // TableELTELOR_VERSION
