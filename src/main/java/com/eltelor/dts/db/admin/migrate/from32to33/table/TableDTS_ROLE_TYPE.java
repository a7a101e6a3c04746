/*
 * Extends the role type table during migration. createTable runs ADD_PARENT_GID and then
 * ADD_PARENT_GID_FK as two separate updates on targetConn, with both statements looked up by
 * product code.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_ROLE_TYPE extends DTSBaseTable 
{
	public TableDTS_ROLE_TYPE()
		throws SQLException
	{}
	
	public void createTable (String product) throws SQLException {
		// add the PARENT_GID column to ROLE_TYPE
		String statement = dao.getStatement(product, "ADD_PARENT_GID");
		dao.executeUpdate(targetConn, statement);
		// This runs after the column statement, so the constraint is added only once
		// ADD_PARENT_GID has succeeded.
		statement = dao.getStatement(product, "ADD_PARENT_GID_FK");
		dao.executeUpdate(targetConn, statement);
	}
}
