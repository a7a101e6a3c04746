/*
 * Rebuilds DTS_QUALIFIED_SEARCH_CON_PROP from the rows of DTS_QUAL_SEARCH_CON_PROP_ARCH whose
 * version_in equals versionGId, with both tables on the target connection. Unlike the association
 * loaders, buildTable first checks for no source table. The decision to disable constraints and
 * drop the concept property index is made against the archive table on the target. The table is
 * created with a sequence, and processResult moves each row's archive IID to the last insert
 * column.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds search qualifiers for concepts.
 */

public class TableDTS_QUALIFIED_SEARCH_CON_PROP extends DTSBaseTable {

	public TableDTS_QUALIFIED_SEARCH_CON_PROP() throws SQLException {
	}

	@Override
	public void createTable(String tableName) throws SQLException {
		createTableWithSequence(tableName);
	}
	
	@Override
	protected void createIndex(boolean isOracle) throws SQLException {
		SQL.createIndex(targetConn, "qual_search_con_prop_iid_idx",
				"DTS_QUALIFIED_SEARCH_CON_PROP(CONCEPT_PROPERTY_IID)", isOracle);
	}

	@Override
	protected void dropIndex(String tableName) throws SQLException {
		String dropTableIndexStmt = dao.getStatement(tableName,
				"DROP_TABLE_INDEX1");
		dao.dropIndex(targetConn, dropTableIndexStmt);
	}

	protected void buildTable(String tableName) throws SQLException {
		// The fixed name replaces the tableName argument and is what dropIndex and
		// enableConstraints receive.
		this.tableName = "DTS_QUALIFIED_SEARCH_CON_PROP";

		String selectStmt = "select archive_iid, property_qualifier_iid, concept_property_iid, qualifier_gid, qualifier_value from"
				+ " DTS_QUAL_SEARCH_CON_PROP_ARCH where "
			+ " version_in = " + versionGId; 
		String insertStmt = "insert into DTS_QUALIFIED_SEARCH_CON_PROP values (?,?,?,?,?)";

		// Both connection arguments are the target, since the archive being read lives there.
		boolean dropIndexes = getDropConstraintsIndexes("DTS_QUAL_SEARCH_CON_PROP_ARCH",
				this.tableName, targetConn, targetConn);
		if (dropIndexes) {
			enableConstraints(this.tableName, targetConn, false);
			dropIndex(this.tableName);
		}

		copyTable(this.tableName, targetConn, selectStmt, targetConn,
				insertStmt);

		if (dropIndexes) {
			enableConstraints(this.tableName, targetConn, true);
			createIndex(false);
		}
	}

	protected void processResult(ResultSet rs, PreparedStatement preparedStmt)
			throws SQLException {
		try {
			long archiveIID = rs.getLong(1);
			long qualIID = rs.getLong(2);
			long propIID = rs.getLong(3);
			long qualGID = rs.getLong(4);
			String qualValue = rs.getString(5);

			// Bound order follows the target table's columns: qualifier IID, property IID,
			// qualifier GID, value, then archive IID.
			preparedStmt.setLong(1, qualIID);
			preparedStmt.setLong(2, propIID);
			preparedStmt.setLong(3, qualGID);
			preparedStmt.setString(4, qualValue);
			preparedStmt.setLong(5, archiveIID);
			preparedStmt.executeUpdate();

		} catch (Exception e) {
			Categories.data().error("Unable to copy data", e);
			throw new SQLException("unable to copy data " + e.getMessage());
		}
	}

}
