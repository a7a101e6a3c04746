package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_QUALIFIER_TYPE (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_QUALIFIER_TYPE extends DTSBaseTable {

public TableDTS_QUALIFIER_TYPE() throws SQLException {
    super();
}

}
