/*
 * Recreates the searchable concept property constraint, but only when SQL.getConnType reports
 * "sql2k". createTable runs DROP_CONSTRAINT and then ADD_CONSTRAINT; on any other database it runs
 * nothing.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_SEARCHABLE_CON_PROP extends DTSBaseTable {

	public TableDTS_SEARCHABLE_CON_PROP()
		throws SQLException
	{}
	
	public void createTable (String product) throws SQLException {
		if (SQL.getConnType(targetConn).equals("sql2k")) {
			String statement = dao.getStatement(product, "DROP_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);
			statement = dao.getStatement(product, "ADD_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);		
		}
	}
}
