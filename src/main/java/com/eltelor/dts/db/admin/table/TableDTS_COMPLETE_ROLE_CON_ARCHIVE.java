package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_COMPLETE_ROLE_CON_ARCHIVE (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_COMPLETE_ROLE_CON_ARCHIVE extends DTSBaseTable {

public TableDTS_COMPLETE_ROLE_CON_ARCHIVE() throws SQLException {
    super();
}

}
