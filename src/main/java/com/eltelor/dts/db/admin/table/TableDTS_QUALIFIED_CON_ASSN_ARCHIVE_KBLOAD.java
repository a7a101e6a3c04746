/*
 * Loads qualified concept association archive rows from the source database into
 * DTS_QUALIFIED_CON_ASSN_ARCHIVE on the target, rewriting identifiers along the way. buildTable
 * fetches the select and insert statements and skips the load when the source has no
 * dl_qual_con_assn table. Around the bulk copy it may disable constraints and drop the association
 * index. processResult translates each row's association ID and qualifier GID through
 * conAssoIIDMap and qualifierGIDMap, which must already be filled. It gives each inserted row
 * freshly allocated instance and archive identifiers.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * Copies the DTS_QUALIFIED_CON_ASSN_ARCHIVE table from a source database into
 * a target database.
 */

public class TableDTS_QUALIFIED_CON_ASSN_ARCHIVE_KBLOAD extends DTSBaseTable {
	private long targetGID;
	private Set duplicateQualConAssn;
	private boolean first = true;

	public TableDTS_QUALIFIED_CON_ASSN_ARCHIVE_KBLOAD() throws SQLException {
	}
	
	@Override
	protected void createIndex(boolean isOracle) throws SQLException {
		SQL.createIndex(targetConn, "QUAL_CON_ARCH_ASSN_IID_IDX",
				"DTS_QUALIFIED_CON_ASSN_ARCHIVE(ASSOCIATION_IID)", isOracle);
	}

	@Override
	protected void dropIndex(String tableName) throws SQLException {
		String dropTableIndexStmt = dao.getStatement(tableName,
				"DROP_TABLE_INDEX1");
		dao.dropIndex(targetConn, dropTableIndexStmt);
	}

	/**
	 * The tableName argument is not used; the fixed table name goes into this.tableName, which
	 * processResult later passes when allocating identifiers.
	 */
	protected void buildTable(String tableName) throws SQLException {
		this.tableName = "DTS_QUALIFIED_CON_ASSN_ARCHIVE";
		// The select is looked up in the source database's statement set and the insert in the
		// target's, so each matches the database it runs against.
		String selectStatement = sourceDAO.getStatement(
				"DTS_QUALIFIED_CON_ASSN_ARCHIVE", "SELECT");
		String insertStatement = dao.getStatement(
				"DTS_QUALIFIED_CON_ASSN_ARCHIVE", "INSERT");

		if (!SQL.checkTableExists(sourceConn, "dl_qual_con_assn"))
			return;

		boolean dropIndexes = getDropConstraintsIndexes("dl_qual_con_assn",
				this.tableName, sourceConn, targetConn);
		// When dropping is chosen, constraints are switched off and the index is dropped before
		// the copy, then both are restored after it.
		if (dropIndexes) {
			enableConstraints(this.tableName, targetConn, false);
			dropIndex(this.tableName);
		}

		copyTable(this.tableName, sourceConn, selectStatement, targetConn,
				insertStatement);

		if (conAssoIIDMap != null)
			this.conAssoIIDMap.clear(); // No longer need the conAssoIIDMap
		// after this table is loaded

		if (dropIndexes) {
			enableConstraints(this.tableName, targetConn, true);
			createIndex(false);
		}
	}

	protected void processResult(ResultSet rs, PreparedStatement insertStmt)
			throws SQLException {
		try {
			int assoID = rs.getInt(1);
			int qualGID = rs.getInt(2);
			String qualValue = rs.getString(3);

			// Both identifiers are drawn before the lookups below, so a row skipped for a missing
			// mapping still uses up two identifiers.
			long newGID = getGlobalUniqueInstanceIdentifier(nameSpaceId,
					tableName);
			long archiveID = getGlobalUniqueInstanceIdentifier(nameSpaceId,
					tableName);

			// A row whose association ID has no entry in conAssoIIDMap is logged at info level and
			// skipped rather than failing the load; the qualifier check below works the same way.
			if (conAssoIIDMap.get(new Integer(assoID)) == null) {

				Categories
						.data()
						.info(
								"CONCEPT_ASSOCIATION_IID not found for CON_ASSN_ID="
										+ assoID
										+ ";Record is not loaded for CON_ASSN_ID="
										+ assoID);
				return;
			}
			long assoIID = ((Long) conAssoIIDMap.get(new Integer(assoID)))
					.longValue();

			if (qualifierGIDMap.get(new Integer(qualGID)) == null) {

				Categories.data().info(
						"TYPE_GID not found for " + "QUALIFIER_TYPE GID="
								+ qualGID
								+ ";Record is not "
								+ "loaded for CON_ASSN_ID=" + assoID);
				return;
			}

			long qualGIDlong = ((Long) qualifierGIDMap
					.get(new Integer(qualGID))).longValue();

			// Bound order is new instance GID, current version, not-retired version, archive ID,
			// mapped association IID, mapped qualifier GID, value.
			insertStmt.setLong(1, newGID);
			insertStmt.setLong(2, this.versionGId);
			insertStmt.setLong(3, getNotRetiredVersionGID());
			insertStmt.setLong(4, archiveID);
			insertStmt.setLong(5, assoIID);
			insertStmt.setLong(6, qualGIDlong);
			insertStmt.setString(7, qualValue);

			insertStmt.executeUpdate();

		} catch (Exception e) {
			// Any failure, including one from executeUpdate, is logged and rethrown as an
			// SQLException that carries only the message text.
			Categories.data().error("Unable to copy data", e);
			throw new SQLException("unable to copy data " + e.getMessage());
		}
	}
}
