/*
 * Rebuilds DTS_Indexable_Concept_Property on the target connection from the
 * DTS_Indexable_Con_Prop_Archive rows whose version_in equals the current version GID. createTable
 * goes through createTableWithSequence rather than the default creation. buildTable takes its
 * insert statement from the DAO, may drop the four indexes and constraints around the copy, and
 * processResult copies each archive row across, writing the property value twice.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableDTS_INDEXABLE_CONCEPT_PROPERTY extends DTSBaseTable
{

    public TableDTS_INDEXABLE_CONCEPT_PROPERTY() throws SQLException
    {

	}

	public void createTable(String tableName) throws SQLException
	{
	    // createTableWithSequence is an inherited helper from DTSBaseTable.
	    createTableWithSequence(tableName);
	}

	protected void createIndex(boolean logging) throws SQLException
    {
	 	 SQL.createIndex (targetConn, "dts_index_prop_cgid_idx", "DTS_Indexable_Concept_Property(CONCEPT_GID)", logging );
		 SQL.createIndex (targetConn, "dts_index_prop_pgid_idx", "DTS_Indexable_Concept_Property(PROPERTY_GID)", logging );
         SQL.createIndex (targetConn, "dts_index_prop_val_idx", "DTS_Indexable_Concept_Property(VALUE)", logging );
         SQL.createIndex (targetConn, "dts_index_prop_val_u_idx", "DTS_Indexable_Concept_Property(VALUE_U)", logging );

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
        // The fifth selected column, concept_property_iid, becomes the first insert parameter.
        String query = "SELECT archive_iid, concept_gid, property_gid, value, concept_property_iid  FROM DTS_Indexable_Con_Prop_Archive where "
                        + " version_in = " + versionGId;
        String insertToDTS_INDEXABLE_CONCEPT_PROPERTY = dao.getStatement(tableName, "INSERT");
		// Both connections are targetConn because the archive and the live table share a database.
		boolean indexesDropped = getDropConstraintsIndexes("DTS_Indexable_Con_Prop_Archive", "DTS_Indexable_Concept_Property", targetConn, targetConn);
		if ( indexesDropped )
		{
			enableConstraints(tableName, targetConn, false);
			dropIndex(tableName);
		}
        // The literal table name is passed to copyTable instead of the tableName parameter.
        copyTable("DTS_Indexable_Concept_Property", targetConn, query, targetConn, insertToDTS_INDEXABLE_CONCEPT_PROPERTY);
		if ( indexesDropped )
		{
			enableConstraints(tableName, targetConn, true);
			createIndex(false);
		}
	}

	protected void processResult(ResultSet rs_select, PreparedStatement prepStmt_insert) throws SQLException
	{
		long conceptGIDGIVEN = -1;
		long pid = -1;
		try
		{

		  long arc_id = rs_select.getLong(1);
          conceptGIDGIVEN = rs_select.getLong(2);
          pid = rs_select.getLong(3);
          String value = rs_select.getString(4);
          int col =1;
          // The instance id comes from select column 5 and is bound first; archive_iid is bound
          // last.
          prepStmt_insert.setLong(col++, rs_select.getLong(5));
          prepStmt_insert.setLong(col++, conceptGIDGIVEN);
          prepStmt_insert.setLong(col++, pid);
          // The same string is bound to two consecutive parameters, which correspond to the
          // indexed VALUE and VALUE_U columns.
          prepStmt_insert.setString(col++, value);
          prepStmt_insert.setString(col++, value);
          prepStmt_insert.setLong(col++, arc_id);
          prepStmt_insert.executeUpdate();
		}
		catch (SQLException sqle)
		{
   		   // SQLExceptions are rethrown unchanged, so their SQLState and vendor code are kept.
   		   // Other exceptions are wrapped with the concept and property GIDs, which stay -1 if the
   		   // failure happened before they were read.
   		   throw sqle;

		}
		catch (Exception e)
		{
	 	   Categories.data().error("Unable to copy data Concept:" + conceptGIDGIVEN + " property propid: " + pid  ,e);
	 	   throw new SQLException("unable to copy data " + e.getMessage() + "Concept: " + conceptGIDGIVEN +" property propid: " + pid );
		}

	}


}
