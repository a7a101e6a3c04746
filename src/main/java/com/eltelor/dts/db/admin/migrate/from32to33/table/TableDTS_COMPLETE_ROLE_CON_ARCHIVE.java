package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TableDTS_COMPLETE_ROLE_CON_ARCHIVE extends DTSBaseTable 
{
	public TableDTS_COMPLETE_ROLE_CON_ARCHIVE()
		throws SQLException
	{}
	
	/**
	 * Same role group check as TableDTS_COMPLETE_ROLE_CON, without the sequence steps;
	 * UPDATE_ROLEGROUP runs only when CHECK_ROLEGROUP returns no rows.
	 */
	public void createTable (String product) throws SQLException {
		// update the role group if the check finds no existing row
		String statement = dao.getStatement(product, "CHECK_ROLEGROUP");
		Statement stmt = targetConn.createStatement();
    	try {
    		ResultSet rset = stmt.executeQuery(statement);
    		boolean roleGroupExists = false;
    		// if there is a row in the result set, the role group exists
   			while (rset.next()) {
   				roleGroupExists = true;
   			}
    		if (! roleGroupExists) {
    			statement = dao.getStatement(product, "UPDATE_ROLEGROUP");
    			dao.executeUpdate(targetConn, statement);
    		}
    	}
    	finally {
    		// Closing the Statement also closes rset.
    		if (stmt != null) stmt.close();
    	}		
	}
}
