/*
 * Migrates the complete-role table by rebuilding its sequence and then filling in the role group
 * when it is missing. createTable looks up each statement through dao by product code and runs it
 * on targetConn. First it drops and recreates the sequence. On "sql2k" connections it also resets
 * the DTS_SEQUENCES entry. Last, it runs CHECK_ROLEGROUP and issues UPDATE_ROLEGROUP only when
 * that query returns no rows.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TableDTS_COMPLETE_ROLE_CON extends DTSBaseTable {
	
	public TableDTS_COMPLETE_ROLE_CON()
		throws SQLException
	{}
	
	public void createTable (String product) throws SQLException {
		// The drop comes before the create so the CREATE_SEQUENCE statement does not meet a
		// sequence left over from before.
		String statement = dao.getStatement(product, "DROP_SEQUENCE");
		dao.dropSequence(targetConn, statement);
		statement = dao.getStatement(product, "CREATE_SEQUENCE");
		dao.executeUpdate(targetConn, statement);
		
		// Only a connection reported as "sql2k" runs the extra statements, which come from the
		// DTS_SEQUENCES product rather than this one; other database types skip them.
		if (SQL.getConnType(targetConn).equals("sql2k")) {
			statement = dao.getStatement("DTS_SEQUENCES", "DROP_SEQUENCE1");
			dao.executeUpdate(targetConn, statement);
			statement = dao.getStatement("DTS_SEQUENCES", "ADD_SEQUENCE1");
			dao.executeUpdate(targetConn, statement);
		}
		// update the role group if the check finds no existing row
		statement = dao.getStatement(product, "CHECK_ROLEGROUP");
		// The statement is closed in the finally block, and under JDBC closing it also closes the
		// result set opened from it.
		Statement stmt = targetConn.createStatement();
    	try {
    		ResultSet rset = stmt.executeQuery(statement);
    		boolean roleGroupExists = false;
    		// if there is a row in the result set, the role group exists
   			while (rset.next()) {
   				roleGroupExists = true;
   			}
    		// Zero rows means no role group, so the update runs; one row or many rows give the
    		// same result, and the update is skipped.
    		if (! roleGroupExists) {
    			statement = dao.getStatement(product, "UPDATE_ROLEGROUP");
    			dao.executeUpdate(targetConn, statement);
    		}
    	}
    	finally {
    		if (stmt != null) stmt.close();
    	}		
	}
    
}
