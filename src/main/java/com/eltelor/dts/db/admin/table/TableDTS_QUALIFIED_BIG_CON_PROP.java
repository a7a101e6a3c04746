package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_QUALIFIED_BIG_CON_PROP (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_QUALIFIED_BIG_CON_PROP extends DTSBaseTable {

public TableDTS_QUALIFIED_BIG_CON_PROP() throws SQLException {
    super();
}

}
