package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_SYNONYM_CLASS (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_SYNONYM_CLASS extends DTSBaseTable {

public TableDTS_SYNONYM_CLASS() throws SQLException {
    super();
}

}
