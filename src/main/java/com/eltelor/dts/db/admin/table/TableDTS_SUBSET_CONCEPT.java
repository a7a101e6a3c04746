package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_SUBSET_CONCEPT (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_SUBSET_CONCEPT extends DTSBaseTable {

public TableDTS_SUBSET_CONCEPT() throws SQLException {
    super();
}

}
