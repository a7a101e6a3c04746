/*
 * Copies term property qualifiers from DTS_QUAL_TERM_PROP_ARCHIVE into DTS_QUALIFIED_TERM_PROPERTY
 * within the target database, where the table is created with a sequence. isOKToBuild allows this
 * only for namespace type O. buildTable acts only when TableDTS_TERM_ARCHIVE.synonymList holds
 * entries, so that list must be filled before this table is built. Only qualifiers whose GID lies
 * in the namespace's range are copied, and each copied row gets a newly allocated property
 * qualifier IID.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DTS_QUALIFIED_TERM_PROPERTY is a Table used to hold values
 * for additional attributes associated with Term Properties.
 */

public class TableDTS_QUALIFIED_TERM_PROPERTY extends DTSBaseTable {

	public TableDTS_QUALIFIED_TERM_PROPERTY() throws SQLException {
	}

	@Override
	public void createTable(String tablename) throws SQLException {
		createTableWithSequence(tablename);
	}

	protected boolean isOKToBuild(String tableName) throws SQLException {
		// Any namespace type other than O, compared ignoring case, rejects the build.
		if (!(namespaceType.equalsIgnoreCase("O")))
			return false;
		return true;
	}

	protected void buildTable(String tableName) throws SQLException {
		this.tableName = tableName;

		// With an empty synonym list nothing is dropped, copied or indexed.
		if (TableDTS_TERM_ARCHIVE.synonymList.size() > 0) {
			dropIndex(tableName);
			
			// Element 0 is the namespace's lowest GID and element 1 its highest.
			long[] minMaxGID = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
	        long minGIDValue = minMaxGID[0];
	        long maxGIDValue = minMaxGID[1];

			// The range is inclusive at both ends: with bounds 1000 and 1999, qualifier GIDs 1000
			// and 1999 are copied and 2000 is not.
			String selectStmt = "select ARCHIVE_IID, TERM_PROPERTY_IID, QUALIFIER_GID, QUALIFIER_VALUE "
					+ " from DTS_QUAL_TERM_PROP_ARCHIVE "
					+ " where (QUALIFIER_GID >= " + minGIDValue
					+ ") AND (QUALIFIER_GID <= " + maxGIDValue + ")";

			String insertStmt = "insert into DTS_QUALIFIED_TERM_PROPERTY "
					+ " (PROPERTY_QUALIFIER_IID, TERM_PROPERTY_IID, QUALIFIER_GID, "
					+ "QUALIFIER_VALUE, CUR_ARCHIVE_IID) values (?,?,?,?,?)";

			copyTable(this.tableName, targetConn, selectStmt, targetConn,
					insertStmt);

			createIndex(false);

		}
	}

	protected void processResult(ResultSet rs, PreparedStatement preparedStmt)
			throws SQLException {
		try {
			long currentArchiveIID = rs.getLong(1);
			long termPropIID = rs.getLong(2);
			long qualifierGID = rs.getLong(3);
			String qualifierValue = rs.getString(4);

			// The archive's property qualifier IID is not reused; a new one is drawn for every
			// row, and the archive IID goes into CUR_ARCHIVE_IID.
			preparedStmt.setLong(1,
					getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName));
			preparedStmt.setLong(2, termPropIID);
			preparedStmt.setLong(3, qualifierGID);
			preparedStmt.setString(4, qualifierValue);
			preparedStmt.setLong(5, currentArchiveIID);
			
			preparedStmt.executeUpdate();
		} catch (Exception e) {
			Categories.data().error("Unable to copy data", e);
			throw new SQLException("unable to copy data " + e.getMessage());
		}
	}
}
