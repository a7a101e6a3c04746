/*
 * Updates the concept table's trigger during migration. createTable runs the product's
 * ALTER_TRIGGER statement only on "sql2k" connections and otherwise leaves the database untouched.
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_CONCEPT extends DTSBaseTable {
	
	public TableDTS_CONCEPT()
		throws SQLException
	{	
	}
	
	public void createTable (String product) throws SQLException {
		if (SQL.getConnType(targetConn).equals("sql2k")) {
			String statement = dao.getStatement(product, "ALTER_TRIGGER");
			dao.executeUpdate(targetConn, statement);
		}
	}

}
