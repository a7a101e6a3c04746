/*
 * Migration step that replaces a constraint instead of creating a table: only when the target
 * connection type is "sql2k" does it run the table's DROP_CONSTRAINT script and then its
 * ADD_CONSTRAINT script, both fetched from dao by table name. On every other connection type it
 * does nothing.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_SYNONYM_CLASS extends DTSBaseTable {

    public TableDTS_SYNONYM_CLASS() throws SQLException {
    }

    public void createTable(String tableName) throws SQLException {
        // drop old constraint & add new constraint (sql2k only)
        //
        if (SQL.getConnType(targetConn).equals("sql2k")) {
            String dropScript = dao.getStatement(tableName, "DROP_CONSTRAINT");
            dao.executeUpdate(targetConn, dropScript);

            String addScript = dao.getStatement(tableName, "ADD_CONSTRAINT");
            dao.executeUpdate(targetConn, addScript);
        }
    }
} // TableDTS_SYNONYM_CLASS
