/*
 * Table step in the from32to33 migration that keeps every DTSBaseTable behaviour, including
 * createTable, and only declares two constructors.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class TableDTS_CLASSIFY_MONITOR extends DTSBaseTable {

	/**
	 * Hands all four arguments unchanged to the matching DTSBaseTable constructor.
	 */
	protected TableDTS_CLASSIFY_MONITOR
		(Connection conn, String product, DBSystemConfig config, Map schema)
		throws SQLException
	{
		super(conn, product, config, schema);
	}
	
	public TableDTS_CLASSIFY_MONITOR()
		throws SQLException
	{}
}
