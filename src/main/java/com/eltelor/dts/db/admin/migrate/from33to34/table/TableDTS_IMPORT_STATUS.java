/*
 * Table step in the from33to34 migration that overrides nothing, so creating the table is left to
 * DTSBaseTable; it declares only two constructors.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class TableDTS_IMPORT_STATUS extends DTSBaseTable 
{
	/**
	 * Hands all four arguments unchanged to the matching DTSBaseTable constructor.
	 */
	protected TableDTS_IMPORT_STATUS
		(Connection conn, String product, DBSystemConfig config, Map schema)
		throws SQLException
	{
		super(conn, product, config, schema);
	}
	
	public TableDTS_IMPORT_STATUS()
		throws SQLException
	{}
}
