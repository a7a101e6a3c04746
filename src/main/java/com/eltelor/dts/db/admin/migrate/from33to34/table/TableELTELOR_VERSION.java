/*
 * Sets the stored version to "3.4" in the version table. createTable does not call the base
 * createTable; it only runs the product's UPDATE statement, so the table must already exist on
 * targetConn. The productCode argument only chooses the statement, while the row is picked by the
 * fixed product value "dts".
 */
package com.eltelor.dts.db.admin.migrate.from33to34.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Update the version information in the ELTELOR_VERSION table.
 */
public class TableELTELOR_VERSION extends DTSBaseTable {
	/**
	 * Bound as the second UPDATE parameter, whatever productCode the caller passes.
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
		// Calling the base createTable here would try to build the table again, so this step only
		// writes the new version.
		insertVersion(productCode);
	}
	
	private void insertVersion(String productCode)
		throws SQLException
	{
		String version = "3.4";
		
		String statement = dao.getStatement(productCode, "UPDATE");
		PreparedStatement ps = targetConn.prepareStatement(statement);
		try {
			// Version is bound first and PRODUCT second, so the UPDATE statement's placeholders
			// must be in that order.
			ps.setString(1, version);
			ps.setString(2, PRODUCT);
			ps.executeUpdate();
	
			Categories.dataDb().info("\n*** Successfully updated ELTELOR_VERSION to " + version);
		}
		finally {
			// Closing in finally frees the prepared statement even when executeUpdate throws.
			if (ps != null) ps.close();
		}
	}
}
