/*
 * Declares the qualified term association table, whose only customization is creating the table
 * with a sequence.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_QUALIFIED_TERM_ASSOCIATION extends DTSBaseTable{

	public TableDTS_QUALIFIED_TERM_ASSOCIATION() throws SQLException {
	}

	@Override
	public void createTable(String tableName) throws SQLException {
		createTableWithSequence(tableName);
	}

}
