/*
 * Table step in the from33to34 migration that declares only constructors and leaves createTable to
 * DTSBaseTable.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class TableDTS_SUBSET_REF extends DTSBaseTable {
	
	/**
	 * Hands all four arguments unchanged to the matching DTSBaseTable constructor.
	 */
	protected TableDTS_SUBSET_REF
		(Connection conn, String product, DBSystemConfig config, Map schema)
		throws SQLException
	{
		super(conn, product, config, schema);
	}
	
	public TableDTS_SUBSET_REF()
		throws SQLException
	{}
}
