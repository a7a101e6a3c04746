/*
 * Rebuilds DTS_DIRECT_SUPS on the target connection from the DTS_DIRECT_SUPS_ARCHIVE rows whose
 * version_in equals the current version GID. The indexes on concept and superconcept are dropped
 * around the copy when getDropConstraintsIndexes allows it, and each archive row becomes one live
 * row through processResult.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableDTS_DIRECT_SUPS extends DTSBaseTable
{

    public TableDTS_DIRECT_SUPS() throws SQLException
    {

	}

	protected void createIndex(boolean logging) throws SQLException
    {
         SQL.createIndex (targetConn, "dts_direct_sups_cid_idx", "DTS_DIRECT_SUPS(CONCEPT_GID)", logging );
		 SQL.createIndex( targetConn, "dts_direct_sups_sid_idx", "DTS_DIRECT_SUPS(SUPERCONCEPT_GID)", logging );

	}

    protected void dropIndex(String tableName) throws SQLException
    {
		String sql = dao.getStatement(tableName,  "DROP_CID_INDEX");
		dao.dropIndex(targetConn, sql);
		sql = dao.getStatement(tableName,  "DROP_SID_INDEX");
		dao.dropIndex(targetConn, sql);

	}

	protected void buildTable(String tableName) throws SQLException
	{
        String query = "select archive_iid, concept_gid, superconcept_gid, namespace_id from DTS_DIRECT_SUPS_ARCHIVE where version_in = " + versionGId;
        String insertToDTS_DIRECT_SUPS = "insert into DTS_DIRECT_SUPS values (?,?,?,?)";
		// Both connections are targetConn because the archive and the live table share a database.
		boolean indexesDropped = getDropConstraintsIndexes("DTS_DIRECT_SUPS_ARCHIVE", tableName, targetConn, targetConn);
		if ( indexesDropped )
		{
			enableConstraints(tableName, targetConn, false);
			dropIndex(tableName);
		}
        // copyTable calls processResult for each archive row selected by query.
        copyTable(tableName, targetConn, query, targetConn, insertToDTS_DIRECT_SUPS);
		if ( indexesDropped )
		{
			// The constraints and the two indexes are restored only when they were removed above.
			enableConstraints(tableName, targetConn, true);
			createIndex(false);
		}

    }

	protected void processResult(ResultSet rs_select, PreparedStatement prepStmt_insert) throws SQLException
	{
		try
		{
		  long archive_iid = rs_select.getLong(1);
          long conceptGID = rs_select.getLong(2);
          long superconceptGID = rs_select.getLong(3);
          int namespace_id = rs_select.getInt(4);
          // archive_iid is read first but bound third, after the concept and superconcept GIDs, to
          // match the column order of DTS_DIRECT_SUPS.
          prepStmt_insert.setLong(1, conceptGID);
          prepStmt_insert.setLong(2, superconceptGID);
          prepStmt_insert.setLong(3, archive_iid);
          prepStmt_insert.setInt(4, namespace_id);
          prepStmt_insert.executeUpdate();
		}
		catch (Exception e)
		{
	 	   Categories.data().error("Unable to copy data", e);
	 	   // Failures are logged and rethrown as a plain SQLException carrying the original
	 	   // message.
	 	   throw new SQLException("unable to copy data " + e.getMessage());
		}
    }

}
