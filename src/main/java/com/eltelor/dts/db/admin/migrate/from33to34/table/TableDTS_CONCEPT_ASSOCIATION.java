/*
 * Swaps a constraint on the concept association table. createTable runs DROP_CONSTRAINT and then
 * ADD_CONSTRAINT, but only when the target connection is "sql2k"; for other connection types it
 * does nothing.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_CONCEPT_ASSOCIATION extends DTSBaseTable {

	public TableDTS_CONCEPT_ASSOCIATION()
		throws SQLException
	{}
	
	// on SQL Server, drop the old constraint and add the new constraint
	public void createTable (String product) throws SQLException {
		// The drop and the add are separate updates, so if the add fails, the drop has already
		// been issued.
		if (SQL.getConnType(targetConn).equals("sql2k")) {
			String statement = dao.getStatement(product, "DROP_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);
			statement = dao.getStatement(product, "ADD_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);		
		}
	}
}
