package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_CLASSIFIER_GRAPH (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_CLASSIFIER_GRAPH extends DTSBaseTable {

public TableDTS_CLASSIFIER_GRAPH() throws SQLException {
    super();
}

}
