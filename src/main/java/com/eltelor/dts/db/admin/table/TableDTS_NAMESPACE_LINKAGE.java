package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_NAMESPACE_LINKAGE (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_NAMESPACE_LINKAGE extends DTSBaseTable {

public TableDTS_NAMESPACE_LINKAGE() throws SQLException {
    super();
}

}
