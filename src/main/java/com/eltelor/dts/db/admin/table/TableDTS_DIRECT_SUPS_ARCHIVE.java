/*
 * Loads DTS_DIRECT_SUPS_ARCHIVE from the source table DIRECT_SUPS, using SELECT and INSERT
 * statements looked up through the source and target DAOs. Each source pair of concept and
 * superconcept ids is deduplicated against a set that buildTable creates. Both ids are mapped to
 * GIDs through conceptGIDMap, and a row stamped with the version GIDs and the namespace is
 * inserted only when both ids map. processResult relies on buildTable having created the duplicate
 * set first.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class TableDTS_DIRECT_SUPS_ARCHIVE extends DTSBaseTable
{
    /**
     * Holds "concept superconcept" keys already seen during the current build.
     */
    Set duplicate;

    public TableDTS_DIRECT_SUPS_ARCHIVE() throws SQLException
    {

	}

    protected void createIndex(boolean logging) throws SQLException
    {

         SQL.createIndex (targetConn, "dts_direct_sups_arch_cid_idx", "DTS_DIRECT_SUPS_ARCHIVE(CONCEPT_GID)", logging );
		 SQL.createIndex (targetConn, "dts_direct_sups_arch_sid_idx", "DTS_DIRECT_SUPS_ARCHIVE(SUPERCONCEPT_GID)", logging );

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
		this.tableName = tableName;
		String query = sourceDAO.getStatement(tableName, "SELECT");
		String ins = dao.getStatement(tableName, "INSERT");

		// The set must exist before copyTable starts calling processResult. Because it is
		// recreated here, duplicates are caught only within one build.
		duplicate = new HashSet();
		boolean indexesDropped = getDropConstraintsIndexes("DIRECT_SUPS", tableName, sourceConn, targetConn);
		if ( indexesDropped )
		{
			enableConstraints(tableName, targetConn, false);
			dropIndex(tableName);
		}

		// Rows come from sourceConn and are written through targetConn.
		copyTable(tableName, sourceConn, query, targetConn, ins);

		if ( indexesDropped )
		{
			enableConstraints(tableName, targetConn, true);
			createIndex(false);
		}

    }

	public void processResult(ResultSet rs_select, PreparedStatement prepStmt_insert) throws SQLException
	{

	    try
	    {

	       int src_concept_id = rs_select.getInt(1);
		   int src_superconcept_id = rs_select.getInt(2);
		   // The key joins the two ids with a space, so 12 and 345 give "12 345"; distinct pairs
		   // such as (12,3) and (1,23) never collide.
		   String concat = src_concept_id + " " + src_superconcept_id;
		   if (duplicate.contains(concat))
		   {
              // A repeated pair is logged and skipped, with no insert.
              logDuplicateInfo(this.tableName + " there is a duplicate information");
              logDuplicateDebug(this.tableName + " " + concat);

		   }
		   else
		   {
		      duplicate.add(concat);
	  		  // The identifier is drawn before the mapping check, so a pair whose ids do not map
	  		  // still uses up one identifier.
	  		  long archiverecordid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
	  		  Long tmp_conceptGID_tar = (Long)conceptGIDMap.get(new Integer(src_concept_id));
	  		  // -1 marks an id with no mapping. The check below treats only non-negative GIDs as
	  		  // valid.
	  		  long conceptGID_tar = -1;
	  		  if(tmp_conceptGID_tar != null)
	  		  {
	  		  	conceptGID_tar = tmp_conceptGID_tar.longValue();
			  }
	 		  Long tmp_superconceptGID_tar = (Long)conceptGIDMap.get(new Integer(src_superconcept_id));
	 		  long superconceptGID_tar = -1;
	 		  if ( tmp_superconceptGID_tar != null)
	 		  {
	 			  superconceptGID_tar = tmp_superconceptGID_tar.longValue();
			  }
	          // If either id has no mapping, the row is dropped without an error, unlike the
	          // defining-role archive, which throws in that case.
	          if ( (conceptGID_tar >=0) && (superconceptGID_tar >= 0) )
			  {
			      int col = 1;
			      prepStmt_insert.setLong(col++, archiverecordid);
 		          prepStmt_insert.setLong(col++, versionGId);
 		          prepStmt_insert.setLong(col++, getNotRetiredVersionGID());
	 		      prepStmt_insert.setLong(col++, conceptGID_tar);
			      prepStmt_insert.setLong(col++, superconceptGID_tar);
			      // The column after the two GIDs is the namespace id of this load, not a value
			      // from the source row.
			      prepStmt_insert.setInt(col++, nameSpaceId);
			      prepStmt_insert.executeUpdate();

			  }
	      }
	    }
	    catch (Exception e)
		{
	 	     Categories.data().error("Unable to copy data", e);
	 	     throw new SQLException("unable to copy data " + e.getMessage());
		}
    }
}
