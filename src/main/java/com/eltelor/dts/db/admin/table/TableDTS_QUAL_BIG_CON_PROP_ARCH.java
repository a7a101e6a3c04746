package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_QUAL_BIG_CON_PROP_ARCH (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_QUAL_BIG_CON_PROP_ARCH extends DTSBaseTable {

public TableDTS_QUAL_BIG_CON_PROP_ARCH() throws SQLException {
    super();
}

}
