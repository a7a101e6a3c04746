/*
 * Fills DTS_CONCEPT_ASSOCIATION from the archive rows of the current version, reading and writing
 * only in the target database. buildTable does nothing when the load database lacks dl_con_assn.
 * Otherwise it may lift constraints and indexes, runs copyTable from the archive to the
 * association table, and then restores them. processResult rewrites each archive row into
 * association column order.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>Description: class for copying concept assn from Knowledge base archive to association table
 */
public class TableDTS_CONCEPT_ASSOCIATION_KBLOAD extends DTSBaseTable {
    public TableDTS_CONCEPT_ASSOCIATION_KBLOAD() throws SQLException {
    }

    protected void createIndex(boolean forFuture) throws SQLException {
        // When skipConstraints is true, no index is created here and none is dropped in dropIndex,
        // so the two methods stay in step.
        if (skipConstraints()) return;

        SQL.createIndex(targetConn, "con_assn_asso_gid_idx",
                "DTS_CONCEPT_ASSOCIATION(ASSOCIATION_GID)", forFuture);
        SQL.createIndex(targetConn, "con_assn_from_con_idx",
                "DTS_CONCEPT_ASSOCIATION(FROM_CONCEPT_GID)", forFuture);
        SQL.createIndex(targetConn, "con_assn_to_con_idx",
                "DTS_CONCEPT_ASSOCIATION(TO_CONCEPT_GID)", forFuture);
    }

    protected void dropIndex(String tName) throws SQLException {
        if (skipConstraints()) return;

        String sql = dao.getStatement(tName, "DROP_ASSO_GID_INDEX");
        dao.dropIndex(targetConn, sql);

        sql = dao.getStatement(tName, "DROP_FROM_CON_INDEX");
        dao.dropIndex(targetConn, sql);

        sql = dao.getStatement(tName, "DROP_TO_CON_INDEX");
        dao.dropIndex(targetConn, sql);
    }

    /* (non-Javadoc)
     * @see com.eltelor.dts.db.admin.DTSBaseTable#buildTable(java.lang.String)
     */
    protected void buildTable(String tName) throws SQLException {
        tableName = "DTS_CONCEPT_ASSOCIATION";
        // Only rows whose version_in equals versionGId are copied, so the table receives just the
        // current version's associations.
        String selectSql = "select archive_iid, association_iid, from_concept_gid, association_gid, to_concept_gid from dts_concept_assn_archive where " +
                " version_in = " + versionGId;
        String insertSql = "insert into DTS_CONCEPT_ASSOCIATION values (?,?,?,?,?)";

        // The check is made on the source connection, even though the copy reads only target
        // tables.
        if (!SQL.checkTableExists(sourceConn, "dl_con_assn")) {
            return;
        }

        boolean forFuture = getDropConstraintsIndexes("dl_con_assn", tableName, sourceConn, targetConn);
        if (forFuture) {
            enableConstraints(tableName, targetConn, false);
            dropIndex(tableName);
        }

        copyTable(tableName, targetConn, selectSql, targetConn, insertSql);

        if (forFuture) {
            enableConstraints(tableName, targetConn, true);
            createIndex(false);
        }

    }

    protected void processResult(ResultSet rs, PreparedStatement pstmt) throws SQLException {
        try {
            // archive_iid is read first but bound last, in the slot that CUR_ARCHIVE_IID takes in
            // the explicit column list of TableDTS_CONCEPT_ASSOCIATION's insert. This insert names
            // no columns, so the table's own column order must match that binding.
            long archive_iid = rs.getLong(1);
            long assn_archive_iid = rs.getLong(2);
            long fromCon = rs.getLong(3);
            long assnGId = rs.getLong(4);
            long toCon = rs.getLong(5);

            int i = 1;

            pstmt.setLong(i++, assn_archive_iid);
            pstmt.setLong(i++, fromCon);
            pstmt.setLong(i++, assnGId);
            pstmt.setLong(i++, toCon);
            pstmt.setLong(i++, archive_iid);

            pstmt.executeUpdate();

        } catch (Exception ex) {
            Categories.data().error("Unable to copy data", ex);
            throw new SQLException("unable to copy data " + ex.getMessage());
        }
    }
}
