/*
 * Creates the version table through the inherited createTable and then writes one version row. The
 * row pairs the fixed product "dts" with the fixed version "3.3". The productCode argument only
 * selects which INSERT statement dao returns; it is never stored in the row.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Create the ELTELOR_VERSION table and insert the version information.
 */
public class TableELTELOR_VERSION extends DTSBaseTable {
	/**
	 * Bound as the first INSERT parameter, whatever productCode the caller passes.
	 */
	private static final String PRODUCT = "dts";
	
	protected TableELTELOR_VERSION
		(Connection conn, String product, DBSystemConfig config, Map schema)
		throws SQLException
	{
		super(conn, product, config, schema);
	}
	
	public TableELTELOR_VERSION()
		throws SQLException
	{}
	
    public void createTable(String productCode) throws SQLException 
    {
		// The base createTable must run first, so the table exists before insertVersion writes
		// into it.
		super.createTable(productCode);
		insertVersion(productCode);
	}
	
	private void insertVersion(String productCode)
		throws SQLException
	{
		// A fixed value, so every run of this step writes "3.3".
		String version = "3.3";
		
		String statement = dao.getStatement(productCode, "INSERT");
		PreparedStatement ps = targetConn.prepareStatement(statement);
		try {
			// Product is bound first and version second, so the INSERT statement's placeholders
			// must follow that order.
			ps.setString(1, PRODUCT);
			ps.setString(2, version);
			ps.executeUpdate();
	
			Categories.dataDb().info("\n*** Successfully set ELTELOR_VERSION to " + version);
		}
		finally {
			// Closing in finally frees the prepared statement even when executeUpdate throws.
			if (ps != null) ps.close();
		}
	}
}
