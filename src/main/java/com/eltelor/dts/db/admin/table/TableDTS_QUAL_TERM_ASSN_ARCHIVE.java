package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Table DTS_QUAL_TERM_ASSN_ARCHIVE (its DDL is in the DAO files of the table list's config).
 */
public class TableDTS_QUAL_TERM_ASSN_ARCHIVE extends DTSBaseTable {

public TableDTS_QUAL_TERM_ASSN_ARCHIVE() throws SQLException {
    super();
}

}
