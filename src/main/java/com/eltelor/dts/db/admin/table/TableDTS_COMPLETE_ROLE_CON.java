package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_COMPLETE_ROLE_CON (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_COMPLETE_ROLE_CON extends DTSBaseTable {

public TableDTS_COMPLETE_ROLE_CON() throws SQLException {
    super();
}

public void createTable(String tableName) throws SQLException {
    createTableWithSequence(tableName);
}

}
