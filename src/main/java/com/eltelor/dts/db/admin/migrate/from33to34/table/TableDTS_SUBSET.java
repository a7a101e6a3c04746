/*
 * Creates the subset table during migration by replacing the inherited createTable with a call to
 * the inherited createTableWithSequence, so the table is built through that path.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class TableDTS_SUBSET extends DTSBaseTable {
	
	protected TableDTS_SUBSET
		(Connection conn, String product, DBSystemConfig config, Map schema)
		throws SQLException
	{
		super(conn, product, config, schema);
	}
	
	public TableDTS_SUBSET()
		throws SQLException
	{}
	
	/**
	 * The product code is passed on unchanged; createTableWithSequence decides which statements
	 * run.
	 */
	public void createTable (String product) throws SQLException {
		createTableWithSequence(product);
	}
}
