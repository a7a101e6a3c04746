/*
 * Recreates a constraint on the defining role table. createTable issues DROP_CONSTRAINT and then
 * ADD_CONSTRAINT through dao, but only when SQL.getConnType returns "sql2k"; other databases are
 * left unchanged.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_DEFINING_ROLE extends DTSBaseTable {

	public TableDTS_DEFINING_ROLE()
		throws SQLException
	{}
	
	// on SQL Server, drop the constraint and add it again
	public void createTable (String product) throws SQLException {
		if (SQL.getConnType(targetConn).equals("sql2k")) {
			String statement = dao.getStatement(product, "DROP_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);
			statement = dao.getStatement(product, "ADD_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);		
		}
	}
}
