/*
 * Loads DTS_DEFINING_ROLE_ARCHIVE from the source table DL_DEFINING_ROLE. Source integer ids for
 * concept, role and value concept are translated into global GIDs through conceptGIDMap and
 * roleGIDMap. Each row is stamped with the current version as version_in and the not-retired
 * version as version_out. buildTable describes the column mapping, may drop constraints and
 * indexes, and calls the column-based copyTable, restoring constraints and indexes in a finally
 * block. processResult inserts one archive row per source row and draws two fresh instance
 * identifiers for it.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TableDTS_DEFINING_ROLE_ARCHIVE extends DTSBaseTable
{
    private boolean con_role_id_exists = false;
    private Set duplicate;

    public TableDTS_DEFINING_ROLE_ARCHIVE() throws SQLException
    {

	}


    protected void createIndex(boolean logging) throws SQLException
    {
         SQL.createIndex (targetConn,"dts_def_role_archive_con_idx", "dts_defining_role_archive(CONCEPT_GID)",logging);
         SQL.createIndex (targetConn,"dts_def_role_archive_role_idx", "dts_defining_role_archive(ROLE_GID)",logging);
         SQL.createIndex (targetConn,"dts_def_role_archive_vcid_idx", "dts_defining_role_archive(VALUE_CONCEPT_GID)",logging );
	}

    protected void dropIndex(String tableName) throws SQLException
    {
		String sql = dao.getStatement(tableName,  "DROP_CON_INDEX");
		dao.dropIndex(targetConn, sql);
		sql = dao.getStatement(tableName,  "DROP_ROLE_INDEX");
		dao.dropIndex(targetConn, sql);
		sql = dao.getStatement(tableName,  "DROP_VCID_INDEX");
		dao.dropIndex(targetConn, sql);
	}

	protected String getExportStatement(String table)
	{
	   long []maxAndMinGidRangeOfFilteredNamesapce = com.eltelor.common.util.GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
	   long minGidRange = maxAndMinGidRangeOfFilteredNamesapce[0];
	   long maxGidRange = maxAndMinGidRangeOfFilteredNamesapce[1];
       String sql = "SELECT * FROM " + table + " WHERE ( CONCEPT_GID >= " + minGidRange + ") AND (CONCEPT_GID <= " + maxGidRange + ")";
	   return sql;
	}



	protected void buildTable(String tableName) throws SQLException
	{

		this.tableName = tableName;
		// Five source columns feed nine target columns; the extra target columns are the two
		// generated identifiers and the two version GIDs.
		String[] srcTableColumns =
		{"CON_GID", "ROLE_GID", "MODIFIER_ID", "VALUE_GID", "ROLEGROUP"};
		String[] targetTableColumns =
		{"ARCHIVE_IID", "VERSION_IN", "VERSION_OUT", "CONCEPT_GID", "ROLE_GID","VALUE_CONCEPT_GID", "MODIFIER_ID", "ROLEGROUP", "ROLE_IID"};
		String[] columnTypes =
		{"Long", "Long", "Long", "Int", "Int", "Int", "Int", "Int", "Long"};
		duplicate = new HashSet();

		boolean indexesDropped = getDropConstraintsIndexes("DL_DEFINING_ROLE", "DTS_DEFINING_ROLE_ARCHIVE", sourceConn, targetConn);
		if ( indexesDropped )
		{
			enableConstraints(tableName, targetConn, false);
			dropIndex(tableName);
		}
		try
		{
			// The same columnTypes array is passed as both the source and the target type list,
			// together with an empty map.
			copyTable("DL_DEFINING_ROLE", "DTS_DEFINING_ROLE_ARCHIVE", srcTableColumns, targetTableColumns, columnTypes, columnTypes, new HashMap());
		}
		finally
		{
			// Because this runs in finally, constraints are re-enabled and indexes rebuilt even
			// when copyTable throws.
			if ( indexesDropped )
			{
				enableConstraints(tableName, targetConn, true);
				createIndex(false);
			}
		}
	}

	protected void processResult(String[] srcTableColumns, String[] targetTableColumns, ResultSet rs_select, PreparedStatement prepStmt_insert, String dataType) throws SQLException
	{
		long conceptGID = -1;
		long roleGID = -1;
		int modifier_id = -1;
		try
		{
		    int col = 1;
		    // The read order matches srcTableColumns: CON_GID, ROLE_GID, MODIFIER_ID, VALUE_GID,
		    // ROLEGROUP.
		    int con_id = rs_select.getInt(col++);
		    int rol_id = rs_select.getInt(col++);
            int mod_id = rs_select.getInt(col++);
            int val_id = rs_select.getInt(col++);
            int role_group = rs_select.getInt(col++);

            // An id with no mapping gives null, and calling longValue on it throws a
            // NullPointerException; the catch turns this into an SQLException, which ends the copy
            // instead of skipping the row.
            conceptGID = ((Long)conceptGIDMap.get(new Integer(con_id))).longValue();
            long valueConceptGID = ((Long)conceptGIDMap.get(new Integer(val_id))).longValue();
            roleGID =((Long)roleGIDMap.get(new Integer(rol_id))).longValue();
            // col is reset so it can be reused as the insert parameter index.
            col = 1;
            // The first identifier becomes ARCHIVE_IID. The second becomes ROLE_IID, which
            // TableDTS_DEFINING_ROLE later reads back as role_iid.
            long defining_role_arch_id = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
            long defining_role_id =getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
            // The parameter order follows targetTableColumns exactly.
            prepStmt_insert.setLong(col++, defining_role_arch_id);
            prepStmt_insert.setLong(col++, versionGId);
            prepStmt_insert.setLong(col++, getNotRetiredVersionGID());
            prepStmt_insert.setLong(col++, conceptGID);
            prepStmt_insert.setLong(col++, roleGID);
            prepStmt_insert.setLong(col++, valueConceptGID);
            // The modifier id and rolegroup are copied from the source unchanged, with no mapping.
            prepStmt_insert.setInt(col++, mod_id);
            prepStmt_insert.setInt(col++, role_group);
            prepStmt_insert.setLong(col++, defining_role_id);
            prepStmt_insert.executeUpdate();

		}
		catch (Exception e)
		{
	 	   Categories.data().error("Unable to copy data", e);
	 	   throw new SQLException("unable to copy data " + e.getMessage());
		}
	}

}
