package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_CLASSIFY_EQ_ERROR (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_CLASSIFY_EQ_ERROR extends DTSBaseTable {

public TableDTS_CLASSIFY_EQ_ERROR() throws SQLException {
    super();
}

}
