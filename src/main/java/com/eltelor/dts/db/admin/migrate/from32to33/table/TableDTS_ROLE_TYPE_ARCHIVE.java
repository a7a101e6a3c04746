/*
 * Migrates the archive role type table. createTable runs only the product's ADD_PARENT_GID
 * statement on targetConn and adds no constraint statement.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_ROLE_TYPE_ARCHIVE extends DTSBaseTable 
{
	public TableDTS_ROLE_TYPE_ARCHIVE()
		throws SQLException
	{}
	
	public void createTable (String product) throws SQLException {
		// add the PARENT_GID column to ROLE_TYPE_ARCHIVE
		String statement = dao.getStatement(product, "ADD_PARENT_GID");
		dao.executeUpdate(targetConn, statement);
	}
}
