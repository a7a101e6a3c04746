package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_TERM_ASSOCIATION (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_TERM_ASSOCIATION extends DTSBaseTable {

public TableDTS_TERM_ASSOCIATION() throws SQLException {
    super();
}

}
