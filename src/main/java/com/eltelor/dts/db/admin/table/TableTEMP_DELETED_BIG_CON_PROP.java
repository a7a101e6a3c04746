package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table TEMP_DELETED_BIG_CON_PROP (its DDL is in the DAO files of the table list's config).
 */
public class TableTEMP_DELETED_BIG_CON_PROP extends DTSBaseTable {

public TableTEMP_DELETED_BIG_CON_PROP() throws SQLException {
    super();
}

}
