/*
 * Rebuilds DTS_QUALIFIED_CON_ASSOCIATION on the target from the archive rows of the current
 * version, given by versionGId. buildTable does nothing when the source has no dl_qual_con_assn
 * table. Otherwise it may disable constraints and drop the association index, copies within the
 * target connection, then restores both. processResult moves each row's archive IID from the first
 * column to the last.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableDTS_QUALIFIED_CON_ASSOCIATION_KBLOAD extends DTSBaseTable {

	public TableDTS_QUALIFIED_CON_ASSOCIATION_KBLOAD() throws SQLException {
		
	}

	@Override
	protected void createIndex(boolean isOracle) throws SQLException {
		SQL.createIndex(targetConn, "qual_con_assn_assn_iid_idx",
				"DTS_QUALIFIED_CON_ASSOCIATION(ASSOCIATION_IID)", isOracle);
	}

	@Override
	protected void dropIndex(String tableName) throws SQLException {
		String dropTableIndexStmt = dao.getStatement(tableName,
				"DROP_TABLE_INDEX1");
		dao.dropIndex(targetConn, dropTableIndexStmt);
	}

	/**
	 * The tableName argument is ignored in favour of the fixed table name, which is also what
	 * enableConstraints and dropIndex receive.
	 */
	protected void buildTable(String tableName) throws SQLException {
		this.tableName = "DTS_QUALIFIED_CON_ASSOCIATION";

		// versionGId is concatenated into the SQL text, so its value at call time decides which
		// archive rows are copied: those whose version_in equals it.
		String selectStmt = "select archive_iid, association_qualifier_iid, association_iid, qualifier_gid, value from"
				+ " DTS_QUALIFIED_CON_ASSN_ARCHIVE where " + " version_in = "
				+ versionGId;
		String insertStmt = "insert into DTS_QUALIFIED_CON_ASSOCIATION values (?,?,?,?,?)";

		if (!SQL.checkTableExists(sourceConn, "dl_qual_con_assn"))
			return;

		// The existence check and the drop decision look at the source, but the copy itself reads
		// the archive already loaded in the target.
		boolean dropIndexes = getDropConstraintsIndexes("dl_qual_con_assn",
				this.tableName, sourceConn, targetConn);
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
			long associationQualifierIID = rs.getLong(2);
			long associationIID = rs.getLong(3);
			long qualifierGID = rs.getLong(4);
			String value = rs.getString(5);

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
