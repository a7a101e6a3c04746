/*
 * Loads DTS_INDEXABLE_CON_PROP_ARCHIVE from the source table dl_property_str. Source concept and
 * property ids are mapped to GIDs, two new instance identifiers are drawn per row, and each row is
 * stamped with the version GIDs. When the source has a con_prop_id column, the query is replaced
 * so that this id is read, and processResult records each source id against its new instance
 * identifier in indexConPropIIDMap. buildTable must run before processResult because it sets the
 * column flag and creates that map.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class TableDTS_INDEXABLE_CON_PROP_ARCHIVE extends DTSBaseTable
{

    /**
     * Set by buildTable; processResult uses it to choose which column layout to read.
     */
    private boolean con_prop_id_exists = false;
    public TableDTS_INDEXABLE_CON_PROP_ARCHIVE() throws SQLException
    {

	}

	protected void createIndex(boolean logging) throws SQLException
    {

	 	 SQL.createIndex (targetConn, "dts_index_prop_arch_cgid_idx", "DTS_INDEXABLE_CON_PROP_ARCHIVE(CONCEPT_GID)", logging );
		 SQL.createIndex (targetConn, "dts_index_prop_arch_pgid_idx", "DTS_INDEXABLE_CON_PROP_ARCHIVE(PROPERTY_GID)", logging );
         SQL.createIndex (targetConn, "dts_index_prop_arch_val_idx", "DTS_INDEXABLE_CON_PROP_ARCHIVE(VALUE)", logging );
         SQL.createIndex (targetConn, "dts_index_prop_arch_val_u_idx", "DTS_INDEXABLE_CON_PROP_ARCHIVE(VALUE_U)", logging );

	}

    protected void dropIndex(String tableName) throws SQLException
    {
		String sql = dao.getStatement(tableName,  "DROP_CGID_INDEX");
		dao.dropIndex(targetConn, sql);
		sql = dao.getStatement(tableName,  "DROP_PGID_INDEX");
		dao.dropIndex(targetConn, sql);
		sql = dao.getStatement(tableName,  "DROP_VAL_INDEX");
		dao.dropIndex(targetConn, sql);
		sql = dao.getStatement(tableName,  "DROP_VALUE_U_INDEX");
		dao.dropIndex(targetConn, sql);

	}

	protected void buildTable(String tableName) throws SQLException
	{

		this.tableName = tableName;
		String query = sourceDAO.getStatement(tableName, "SELECT");
		String ins = dao.getStatement(tableName, "INSERT");
		// A fresh map, with an initial capacity of 101, is created for each build, so it holds
		// only the ids from this run.
		indexConPropIIDMap = new HashMap(101);
        con_prop_id_exists = checkColumnExists(sourceConn,"dl_property_str", "con_prop_id");
        if (con_prop_id_exists)
        {
			// This replaces the DAO SELECT. Column 1 is then the source con_prop_id, and concept,
			// property and value move to columns 2 to 4.
			query = "select CON_PROP_ID, CON_GID, PROP_GID, VALUE from DL_PROPERTY_STR";
		}

		boolean indexesDropped = getDropConstraintsIndexes("dl_property_str", tableName, sourceConn, targetConn);
		if ( indexesDropped )
		{
			enableConstraints(tableName, targetConn, false);
			dropIndex(tableName);
		}
		try
		{
			// The copy is wrapped in try so that the finally block below always runs.
			copyTable(tableName, sourceConn, query, targetConn, ins);
		}
		finally
		{
			if ( indexesDropped )
			{
				// Constraints and indexes are restored even if the copy throws.
				enableConstraints(tableName, targetConn, true);
				createIndex(false);
			}
		}


	}

	protected void processResult(ResultSet rs_select, PreparedStatement prepStmt_insert) throws SQLException
	{
		// These start at -1 so that the error message shows -1 if a failure happens before the
		// source ids are read.
		int src_conceptGID = -1;
		int src_pid = -1;
		try
		{
			if (con_prop_id_exists)
			{
			   int cpid = rs_select.getInt(1);
   		       src_conceptGID = rs_select.getInt(2);
    		   src_pid = rs_select.getInt(3);
			   String value = rs_select.getString(4);
			   // A source id with no mapping makes longValue throw a NullPointerException. The
			   // catch below reports it with the source concept and property ids.
			   long conceptGID = ((Long)conceptGIDMap.get(new Integer(src_conceptGID))).longValue();
			   long pid = ((Long)propertyGIDMap.get(new Integer(src_pid))).longValue();
			   // arc_id becomes the archive row id and indexableCon_id becomes the instance id,
			   // bound fourth; the live table later reads this value back as concept_property_iid.
			   long arc_id = getGlobalUniqueInstanceIdentifier(nameSpaceId,tableName);
			   long indexableCon_id = getGlobalUniqueInstanceIdentifier(nameSpaceId,tableName);
			   int col =1;
               prepStmt_insert.setLong(col++, arc_id);
               prepStmt_insert.setLong(col++, versionGId);
	    	   prepStmt_insert.setLong(col++, getNotRetiredVersionGID());
               prepStmt_insert.setLong(col++, indexableCon_id);
               prepStmt_insert.setLong(col++, conceptGID);
               prepStmt_insert.setLong(col++, pid);
               // The value is bound twice, once for VALUE and once for VALUE_U.
               prepStmt_insert.setString(col++, value);
               prepStmt_insert.setString(col++, value);
               prepStmt_insert.executeUpdate();
               Integer src_cpid = new Integer(cpid);
               Long iid = new Long(indexableCon_id);
               // The entry is added only after executeUpdate succeeds, so a failed row is never
               // recorded in the map.
               indexConPropIIDMap.put(src_cpid, iid);
			}
			else
		    {
			   // Without con_prop_id, the DAO query is read as concept, property and value in
			   // columns 1 to 3, and no map entry is made.
			   src_conceptGID = rs_select.getInt(1);
    		   src_pid = rs_select.getInt(2);
			   String value = rs_select.getString(3);
			   long conceptGID = ((Long)conceptGIDMap.get(new Integer(src_conceptGID))).longValue();
			   long pid = ((Long)propertyGIDMap.get(new Integer(src_pid))).longValue();
			   long arc_id = getGlobalUniqueInstanceIdentifier(nameSpaceId,tableName);
			   long indexableCon_id = getGlobalUniqueInstanceIdentifier(nameSpaceId,tableName);
			   int col =1;
               prepStmt_insert.setLong(col++, arc_id);
               prepStmt_insert.setLong(col++, versionGId);
    	       prepStmt_insert.setLong(col++, getNotRetiredVersionGID());
               prepStmt_insert.setLong(col++, indexableCon_id);
               prepStmt_insert.setLong(col++, conceptGID);
               prepStmt_insert.setLong(col++, pid);
               prepStmt_insert.setString(col++, value);
               prepStmt_insert.setString(col++, value);
               prepStmt_insert.executeUpdate();
		    }
		}
		catch (SQLException sqle)
		{
 		   // SQLExceptions pass through unchanged; everything else is wrapped with the source ids.
 		   throw sqle;
		}
		catch (Exception e)
		{
	 	   // The message gives source-side ids, not mapped GIDs, so the failing row can be found
	 	   // in dl_property_str.
	 	   Categories.data().error("Unable to copy data; source Concept: " + src_conceptGID + " source propid: " + src_pid  ,e);
	 	   throw new SQLException("unable to copy data " + e.getMessage() + "source Concept: " + src_conceptGID + " source propid: " + src_pid );
		}
	}


}
