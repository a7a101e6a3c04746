package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_CONCEPT_ARCHIVE (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_CONCEPT_ARCHIVE extends DTSBaseTable {

public TableDTS_CONCEPT_ARCHIVE() throws SQLException {
    super();
}

}
