/*
 * On connections reported as "sql2k", createTable drops the big concept property constraint and
 * adds it again from the product's statements. For any other connection type it does nothing.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_BIG_CONCEPT_PROPERTY extends DTSBaseTable {

	public TableDTS_BIG_CONCEPT_PROPERTY()
		throws SQLException
	{}
	
	public void createTable (String product) throws SQLException {
		// The connection type is checked on each call, so the same object acts as a no-op on other
		// databases.
		if (SQL.getConnType(targetConn).equals("sql2k")) {
			String statement = dao.getStatement(product, "DROP_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);
			statement = dao.getStatement(product, "ADD_CONSTRAINT");
			dao.executeUpdate(targetConn, statement);		
		}
	}
}
