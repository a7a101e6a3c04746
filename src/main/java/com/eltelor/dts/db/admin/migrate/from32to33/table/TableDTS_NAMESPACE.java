/*
 * Replaces the namespace type check during migration: createTable runs the product's
 * DROP_NAMESPACE_TYPE_CHECK statement and then ADD_NAMESPACE_TYPE_CHECK on targetConn.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_NAMESPACE extends DTSBaseTable {
	
	public TableDTS_NAMESPACE
		()
		throws SQLException
	{}
	
	public void createTable (String product) throws SQLException {
		// Dropping first means the add does not clash with the check that is already in place.
		String statement = dao.getStatement(product, "DROP_NAMESPACE_TYPE_CHECK");
		dao.executeUpdate(targetConn, statement);
		statement = dao.getStatement(product, "ADD_NAMESPACE_TYPE_CHECK");
		dao.executeUpdate(targetConn, statement);
	}
}
