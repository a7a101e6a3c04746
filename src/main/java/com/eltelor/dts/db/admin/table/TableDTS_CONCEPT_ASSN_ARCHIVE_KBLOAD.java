/*
 * Copies concept association rows from the load database's dl_con_assn into
 * DTS_CONCEPT_ASSN_ARCHIVE, replacing local concept and association ids with GIDs from the shared
 * maps. buildTable resets the per-build state and may lift constraints and indexes around
 * copyTable, then synchronises sequences. processResult handles one source row: it skips repeated
 * triples and records each new row's current id in conAssoIIDMap.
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

/**
 * <p>Description: class for copying concept assn archive from load db to dts db.
 */
public class TableDTS_CONCEPT_ASSN_ARCHIVE_KBLOAD extends DTSBaseTable {
    private long targetGID;
    /**
     * Holds the keys of the from, association and to id triples already inserted in this build;
     * processResult fills it and buildTable resets it.
     */
    private Set duplicateConAssn;
    private boolean first = true;

    public TableDTS_CONCEPT_ASSN_ARCHIVE_KBLOAD() throws SQLException {
    }


    protected void createIndex(boolean forFuture) throws SQLException {
        SQL.createIndex(targetConn, "CON_ASSN_ARCH_ASSO_GID_IDX",
                "DTS_CONCEPT_ASSN_ARCHIVE(ASSOCIATION_GID)", forFuture);
        SQL.createIndex(targetConn, "CON_ASSN_ARCH_FROM_CON_IDX",
                "DTS_CONCEPT_ASSN_ARCHIVE(FROM_CONCEPT_GID)", forFuture);
        SQL.createIndex(targetConn, "CON_ASSN_ARCH_TO_CON_IDX",
                "DTS_CONCEPT_ASSN_ARCHIVE(TO_CONCEPT_GID)", forFuture);
    }

    protected void dropIndex(String tName) throws SQLException {
        String sql = dao.getStatement(tName, "DROP_TABLE_INDEX1");
        dao.dropIndex(targetConn, sql);

        sql = dao.getStatement(tName, "DROP_TABLE_INDEX2");
        dao.dropIndex(targetConn, sql);

        sql = dao.getStatement(tName, "DROP_TABLE_INDEX3");
        dao.dropIndex(targetConn, sql);
    }

    /* (non-Javadoc)
     * @see com.eltelor.dts.db.admin.DTSBaseTable#buildTable(java.lang.String)
     */
    protected void buildTable(String tName) throws SQLException {

        tableName = "DTS_CONCEPT_ASSN_ARCHIVE";
        String selectSql = sourceDAO.getStatement(tableName, "SELECT");
        String insertSql = dao.getStatement(tableName, "INSERT");

        // Both are reset before the existence check, so a missing source table still leaves
        // conAssoIIDMap empty.
        duplicateConAssn = new HashSet();
        conAssoIIDMap = new HashMap(101);

        if (!SQL.checkTableExists(sourceConn, "dl_con_assn")) {
            return;
        }

        // When this returns true, constraints are disabled and the three indexes dropped for the
        // bulk copy; the finally block restores both even if copyTable throws.
        boolean forFuture = getDropConstraintsIndexes("dl_con_assn", tableName, sourceConn, targetConn);
        if (forFuture) {
            enableConstraints(tableName, targetConn, false);
            dropIndex(tableName);
        }

        try {
            copyTable(tableName, sourceConn, selectSql, targetConn, insertSql);
        } finally {
            if (forFuture) {
                enableConstraints(tableName, targetConn, true);
                createIndex(false);
            }
        }
        synchAllSequences();
    }

    protected void processResult(ResultSet rs, PreparedStatement pstmt) throws SQLException {
        try {
            int con_assn_id = rs.getInt(1);
            int from_con_id = rs.getInt(2);
            int association_id = rs.getInt(3);
            int to_con_id = rs.getInt(4);

            // The 'x' separator keeps triples apart: ids 12, 5, 40 give "12x5x40", while 1, 25, 40
            // give "1x25x40", not the same string.
            String dupStrKey =
                    Integer.toString(from_con_id) + 'x' +
                    Integer.toString(association_id) + 'x' +
                    Integer.toString(to_con_id);
            // Only the first row with a given triple is inserted; later ones are logged and
            // skipped, so their CON_ASSN_ID never gets an entry in conAssoIIDMap.
            if (duplicateConAssn.contains(dupStrKey)) {
                String str = "Duplicate concept association found for CON_ASSN_ID=" +
                        con_assn_id + ";Record is not loaded for CON_ASSN_ID=" +
                        con_assn_id;
                Categories.data().info(str);
                logDuplicateDebug(tableName + " " + dupStrKey);
            } else {
                duplicateConAssn.add(dupStrKey);

                // Two separate identifiers are drawn: iid fills the first column and currentID the
                // fourth, and only currentID is recorded in conAssoIIDMap.
                long iid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
                long currentID = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
                // A local id missing from conceptGIDMap or associationGIDMap makes longValue()
                // throw a NullPointerException, which the catch below turns into an SQLException.
                long from_con_gid = ((Long) conceptGIDMap.get(new Integer(from_con_id))).longValue();

                long assn_gid = ((Long) associationGIDMap.get(new Integer(association_id))).longValue();
                long to_con_gid = ((Long) conceptGIDMap.get(new Integer(to_con_id))).longValue();

                // The bind order must match the column order of the INSERT text fetched from dao
                // in buildTable.
                int i = 1;
                pstmt.setLong(i++, iid);
                pstmt.setLong(i++, versionGId);
                pstmt.setLong(i++, getNotRetiredVersionGID());
                pstmt.setLong(i++, currentID);
                pstmt.setLong(i++, from_con_gid);
                pstmt.setLong(i++, assn_gid);
                pstmt.setLong(i++, to_con_gid);

                pstmt.executeUpdate();
                conAssoIIDMap.put(new Integer(con_assn_id), new Long(currentID));
            }
        } catch (Exception ex) {
            // The stack trace goes only to the log; the thrown SQLException carries just the
            // message.
            Categories.data().error("Unable to copy data", ex);
            throw new SQLException("unable to copy data " + ex.getMessage());
        }
    }

}
