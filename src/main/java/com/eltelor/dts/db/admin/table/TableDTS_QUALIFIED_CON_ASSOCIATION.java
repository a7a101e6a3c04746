/*
 * Fills a qualified concept association table from the archive rows of one qualifier, reading and
 * writing on the target connection. buildTable takes the qualifier GID from tableData under the
 * key qualGid and selects the matching DTS_QUALIFIED_CON_ASSN_ARCHIVE rows. processResult then
 * reorders each row's columns for the insert.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class TableDTS_QUALIFIED_CON_ASSOCIATION extends DTSBaseTable {

	public TableDTS_QUALIFIED_CON_ASSOCIATION() throws SQLException {
	}

	@Override
	public void createTable(String tableName) throws SQLException {
		createTableWithSequence(tableName);
	}

	protected void buildTable(String tableName, Map tableData)
			throws SQLException {
		this.tableName = tableName;

		// Both map values must be Long; a missing key or a value of another type fails here with
		// an unchecked exception before any copying.
		long versionID = ((Long) tableData.get("versionId")).longValue();

		long qualifierGID = ((Long) tableData.get("qualGid")).longValue();

		String selectStmt = "select archive_iid, association_qualifier_iid, association_iid, qualifier_gid, value  from dts_qualified_con_assn_archive where qualifier_gid = "
				+ qualifierGID;
		// The insert names no columns, so the target table's column order must match the binding
		// in processResult.
		String insertStmt = "insert into " + tableName + " values (?,?,?,?,?)";

		copyTable(this.tableName, targetConn, selectStmt, targetConn,
				insertStmt);
	}

	protected void processResult(ResultSet rs, PreparedStatement preparedStmt)
			throws SQLException {
		try {
			long archiveIID = rs.getLong(1);
			long associationQualifierIID = rs.getLong(2);
			long associationIID = rs.getLong(3);
			long qualifierGID = rs.getLong(4);
			String value = rs.getString(5);

			// archive_iid, read first, is bound last as the fifth value.
			preparedStmt.setLong(1, associationQualifierIID);
			preparedStmt.setLong(2, associationIID);
			preparedStmt.setLong(3, qualifierGID);
			preparedStmt.setString(4, value);
			preparedStmt.setLong(5, archiveIID);

			preparedStmt.executeUpdate();
		} catch (Exception e) {
			Categories.data().error("Unable to copy data", e);
			throw new SQLException("unable to copy data " + e.getMessage());
		}
	}

}
