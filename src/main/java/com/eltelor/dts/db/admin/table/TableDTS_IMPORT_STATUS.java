package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_IMPORT_STATUS (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_IMPORT_STATUS extends DTSBaseTable {

public TableDTS_IMPORT_STATUS() throws SQLException {
    super();
}

}
