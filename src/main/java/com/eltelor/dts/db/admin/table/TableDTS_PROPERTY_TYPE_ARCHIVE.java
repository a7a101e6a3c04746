package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_PROPERTY_TYPE_ARCHIVE (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_PROPERTY_TYPE_ARCHIVE extends DTSBaseTable {

public TableDTS_PROPERTY_TYPE_ARCHIVE() throws SQLException {
    super();
}

}
