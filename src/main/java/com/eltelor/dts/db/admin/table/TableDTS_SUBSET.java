package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_SUBSET (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_SUBSET extends DTSBaseTable {

public TableDTS_SUBSET() throws SQLException {
    super();
}

public void createTable(String tableName) throws SQLException {
    createTableWithSequence(tableName);
}

}
