/*
 * Rebuilds DTS_DEFINING_ROLE on the target connection from the DTS_DEFINING_ROLE_ARCHIVE rows
 * whose version_in equals the current version GID. buildTable may disable constraints and drop
 * indexes, then hands the select and insert statements to the inherited copyTable, which passes
 * each selected row to processResult. Afterwards it re-enables the constraints and recreates the
 * three indexes. getExportStatement limits exports to concepts whose GID falls in the namespace's
 * GID range.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class TableDTS_DEFINING_ROLE extends DTSBaseTable
{
    Set duplicate;
    public TableDTS_DEFINING_ROLE() throws SQLException
    {

	}


    protected void createIndex(boolean logging) throws SQLException
    {

         SQL.createIndex (targetConn, "dts_defining_role_con_idx", "dts_defining_role(CONCEPT_GID)", logging );
		 SQL.createIndex (targetConn, "dts_defining_role_role_idx", "dts_defining_role(ROLE_GID)", logging );
		 SQL.createIndex (targetConn, "dts_defining_role_vcid_idx", "dts_defining_role(VALUE_CONCEPT_GID)", logging );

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
	   // Element 0 of the returned array is used as the lower bound and element 1 as the upper
	   // bound.
	   long []maxAndMinGidRangeOfFilteredNamesapce = com.eltelor.common.util.GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
	   long minGidRange = maxAndMinGidRangeOfFilteredNamesapce[0];
	   long maxGidRange = maxAndMinGidRangeOfFilteredNamesapce[1];
	   // Both bounds are inclusive; for example, a range of 1000 to 1999 yields WHERE (
	   // CONCEPT_GID >= 1000) AND (CONCEPT_GID <= 1999).
	   String sql = "SELECT * FROM " + table + " WHERE ( CONCEPT_GID >= " + minGidRange + ") AND (CONCEPT_GID <= " + maxGidRange + ")";
	   return sql;
	}

	protected void buildTable(String tableName) throws SQLException
	{
		this.tableName = tableName;
        String query = "select archive_iid, concept_gid, role_gid, value_concept_gid, modifier_id, rolegroup, role_iid from DTS_DEFINING_ROLE_ARCHIVE where version_in = " + versionGId;
        String insertToDTS_DEFINING_ROLE = "insert into DTS_DEFINING_ROLE values (?,?,?,?,?,?,?)";
        // Source and target are both targetConn because the archive table and the live table sit
        // on the same connection.
        boolean indexesDropped = getDropConstraintsIndexes("DTS_DEFINING_ROLE_ARCHIVE", tableName, targetConn, targetConn);
		if ( indexesDropped )
		{
			// Constraints are turned off and indexes dropped only when getDropConstraintsIndexes
			// says so, and only then are they restored after the copy.
			enableConstraints(tableName, targetConn, false);
			dropIndex(tableName);
		}
        // copyTable runs the query and calls processResult once for each row it returns.
        copyTable(tableName, targetConn, query, targetConn, insertToDTS_DEFINING_ROLE);
		if ( indexesDropped )
		{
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
            long roleGID = rs_select.getLong(3);
            long vconceptGID = rs_select.getLong(4);
            long modifier_id = rs_select.getLong(5);
            // rolegroup is read as an int and widened to long so that setLong can bind it.
            long role_group = rs_select.getInt(6);
            long role_iid = rs_select.getLong(7);
            // The column order differs between select and insert: role_iid (select column 7) is
            // bound first and archive_iid (select column 1) is bound last, following the column
            // order of DTS_DEFINING_ROLE.
            prepStmt_insert.setLong(1, role_iid);
            prepStmt_insert.setLong(2, conceptGID);
            prepStmt_insert.setLong(3, roleGID);
            prepStmt_insert.setLong(4, vconceptGID);
            prepStmt_insert.setLong(5, modifier_id);
            prepStmt_insert.setLong(6, role_group);
            prepStmt_insert.setLong(7, archive_iid);
            prepStmt_insert.executeUpdate();
		}
		catch (Exception e)
		{
	 	   Categories.data().error("Unable to copy data", e);
	 	   // Any failure, including a JDBC one, is logged with its stack trace and rethrown as a
	 	   // new SQLException that keeps only the message.
	 	   throw new SQLException("unable to copy data " + e.getMessage());
		}

	}

}
