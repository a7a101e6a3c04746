/*
 * Recreates a constraint on the complete-role table, but only when SQL.getConnType reports
 * "sql2k". On any other database createTable runs no statements at all.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_COMPLETE_ROLE_CON extends DTSBaseTable {
	
	public TableDTS_COMPLETE_ROLE_CON()
		throws SQLException
	{}
	
	// on SQL Server, drop the constraint and add it again
	public void createTable (String product) throws SQLException {
		// DROP_CONSTRAINT must come before ADD_CONSTRAINT, so the add does not meet a constraint
		// that is already there.
		if (SQL.getConnType(targetConn).equals("sql2k")) {
			String statement = dao.getStatement(product, "DROP_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);
			statement = dao.getStatement(product, "ADD_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);		
		}
	}
}
