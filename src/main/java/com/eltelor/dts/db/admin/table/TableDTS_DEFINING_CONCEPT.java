/*
 * Fills DTS_DEFINING_CONCEPT with the concept and superconcept pairs archived for the current
 * version, reading and writing through targetConn. buildTable asks getDropConstraintsIndexes
 * whether to lift constraints and the two indexes, runs copyTable, and then restores them.
 * processResult moves the archive IID from the first select column to the last insert slot.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class TableDTS_DEFINING_CONCEPT extends DTSBaseTable {
    Set duplicate;

    public TableDTS_DEFINING_CONCEPT() throws SQLException {
    }

    protected void createIndex(boolean forFuture) throws SQLException {
        SQL.createIndex(targetConn, "dts_defining_concept_con_idx",
                "dts_defining_concept(CONCEPT_GID)", forFuture);
        SQL.createIndex(targetConn, "dts_defining_concept_sup_idx",
                "dts_defining_concept(SUPERCONCEPT_GID)", forFuture);
    }

    protected void dropIndex(String tName) throws SQLException {
        String sql = dao.getStatement(tName, "DROP_CON_INDEX");
        dao.dropIndex(targetConn, sql);

        sql = dao.getStatement(tName, "DROP_SUP_INDEX");
        dao.dropIndex(targetConn, sql);
    }

    protected void buildTable(String tName) throws SQLException {
        // No duplicate check is made here; rows are copied exactly as the archive holds them for
        // version_in = versionGId.
        String selectSql = "select archive_iid, concept_gid, superconcept_gid" +
                " from DTS_DEFINING_CONCEPT_ARCHIVE where version_in = " +
                versionGId;
        String insertSql = "insert into DTS_DEFINING_CONCEPT values (?,?,?)";

        // Both connections are targetConn because the archive table read here is in the same
        // database as the table written.
        boolean forFuture = getDropConstraintsIndexes("DTS_DEFINING_CONCEPT_ARCHIVE", tName, targetConn, targetConn);
        if (forFuture) {
            enableConstraints(tName, targetConn, false);
            dropIndex(tName);
        }

        copyTable(tName, targetConn, selectSql, targetConn, insertSql);

        if (forFuture) {
            enableConstraints(tName, targetConn, true);
            createIndex(false);
        }
    }

    protected void processResult(ResultSet rs, PreparedStatement pstmt)
            throws SQLException {
        try {
            long arhive_iid = rs.getLong(1);
            long conceptGID = rs.getLong(2);
            long superconceptGID = rs.getLong(3);

            int i = 1;

            // Binds concept, superconcept, then archive IID; the insert names no columns, so this
            // order must follow the table's column order.
            pstmt.setLong(i++, conceptGID);
            pstmt.setLong(i++, superconceptGID);
            pstmt.setLong(i++, arhive_iid);

            pstmt.executeUpdate();

        } catch (Exception ex) {
            Categories.data().error("Unable to copy data", ex);
            throw new SQLException("unable to copy data " + ex.getMessage());
        }
    }

}
