package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_BIG_CONCEPT_PROPERTY (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_BIG_CONCEPT_PROPERTY extends DTSBaseTable {

public TableDTS_BIG_CONCEPT_PROPERTY() throws SQLException {
    super();
}

}
