/*
 * Hands out instance ids: it takes a next value from a database sequence and packs it with a
 * namespace id through IIDGenerator.getIID. Which SQL runs depends on the connection type, read
 * once at construction, with separate paths for "sql2k" and "oracle". The first value drawn for a
 * sequence name is cached in seqMap; later calls for that name add one in memory and skip the
 * database. synchronizeAllSequences or synchSequences then pushes each cached value back to the
 * database so the real sequences continue past what was handed out.
 */
package com.eltelor.dts.common;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class generates and returns an unique IID from database sequences.
 *
 */
public class NspIIDGenerator {
    /**
     * The connection is held for this object's lifetime and is never closed here.
     */
    public NspIIDGenerator(Connection conn, GeneralDAO dao) {
        this.conn = conn;
        this.dao = dao;
        init();
    }

    private void init() {
        try {
            // Fixes the SQL path for every later call; a failure is only logged and leaves
            // fSqlTarget empty.
            fSqlTarget = SQL.getConnType(conn);
            // Clears seqMap, so a new generator always starts by drawing from the database.
            seqMap.clear();
        }
        catch (SQLException sqlEx) {
            Categories.dataDb().error("Problem querying connection type: " + sqlEx.getMessage());
        }
    }

    /**
     * Function that generates the iid by combining namespaceId & id.
     * A long variable is partitioned into namespaceId and id.
     *
     * @param namespaceId
     * @param tableName
     * @return iid
     */
    public long getIID(int namespaceId, String tableName) throws SQLException {
        // The table name selects the sequence; the namespace goes into the high bits of the
        // result.
        return getTableSeqNextValue(tableName, namespaceId);
    }

    /**
     * The per-table sequence comes from the DAO under SEQUENCE_TAG. On any failure the global
     * sequence is tried, unless the failing one was already the global. A failure of the global
     * itself, or a failure during the fallback, throws SQLException.
     */
    private long getTableSeqNextValue(String tableName, int namespaceId) throws SQLException {
        String sequenceIdSql = "";
        long iid = -1;
        try {
            // The DAO text may be a bare sequence name or a full SELECT statement; getInstanceId
            // tells them apart.
            sequenceIdSql = dao.getStatement(tableName, SEQUENCE_TAG);
            iid = getInstanceId(sequenceIdSql, namespaceId);
        }
        catch (Exception e) {
            Categories.dataDb().debug("No sequence found for table[" + tableName + "]. Will use the global sequence.");
            // If getStatement itself threw, sequenceIdSql is still empty, so that case also falls
            // back to the global sequence.
            if (!sequenceIdSql.equalsIgnoreCase(GLOBAL_INST_ID_SEQ)) {
                iid = getInstanceId(GLOBAL_INST_ID_SEQ, namespaceId);
            }
            else {
                throw new SQLException(e.getMessage());
            }
        }

        return iid;
    }

    private long getInstanceId(String sequenceNameId_Or_SqlStatement, int namespaceId) throws SQLException {
        // A value that, once trimmed and upper-cased, starts with SELECT is run as a query;
        // anything else is taken as a sequence name.
        String paramType = "seqName"; // could be "sqlStatement"

        // sequence names already fetched are served from the cache by incrementing the last value
        String toUpperCase = sequenceNameId_Or_SqlStatement.trim().toUpperCase();
        if (!toUpperCase.startsWith("SELECT")) {
            // Only sequence names are served from the cache. A SELECT statement goes to the
            // database each time, even after it has been stored in seqMap.
            if (seqMap.containsKey(sequenceNameId_Or_SqlStatement)) {
                long seqBlock = ((Long) seqMap.get(sequenceNameId_Or_SqlStatement)).longValue();
                // For example, if the first database draw for SEQ_A returned 100, the next call
                // returns getIID(ns, 101) and stores 101 with no database round trip.
                long nextVal = seqBlock + 1;
                seqMap.put(sequenceNameId_Or_SqlStatement, new Long(nextVal));
                return IIDGenerator.getIID(namespaceId, nextVal);
            }
        }
        else {
            paramType = "sqlStatement";
        }

        CallableStatement cstmt = null;
        Statement stmt = null;
        long nextVal = 0;
        try {
            // If fSqlTarget matches neither "sql2k" nor "oracle", no SQL runs and nextVal stays 0.
            if (fSqlTarget.equalsIgnoreCase("sql2k")) {
                if (paramType.equals("seqName")) {
                    String sql = "";
                    if (!sequenceNameId_Or_SqlStatement.equalsIgnoreCase(GLOBAL_INST_ID_SEQ)) {
                        // On sql2k a named sequence is advanced by the dts_nextval stored
                        // procedure, which returns the new value in its second, numeric output
                        // parameter.
                        sql = "{call dts_nextval(?,?)}";
                        cstmt = conn.prepareCall(sql);
                        cstmt.setString(1, sequenceNameId_Or_SqlStatement);
                        cstmt.registerOutParameter(2, Types.NUMERIC);
                        int result = cstmt.executeUpdate();
                        nextVal = cstmt.getLong(2);
                    }
                    else {
                        // On sql2k the global sequence is a table; its id column is read rather
                        // than advanced by a procedure.
                        sql = "SELECT id FROM " + sequenceNameId_Or_SqlStatement;
                        stmt = conn.createStatement();
                        ResultSet rs = stmt.executeQuery(sql);
                        // If several rows come back, the last one wins; with no rows nextVal stays
                        // 0.
                        while (rs.next()) {
                            nextVal = rs.getLong(1);
                        }
                        rs.close();
                    }
                    Categories.dataDb().debug("Caching sequence [" + sequenceNameId_Or_SqlStatement + " ...");
                }
                else if (paramType.equals("sqlStatement")) {
                    stmt = conn.createStatement();
                    ResultSet rs = stmt.executeQuery(sequenceNameId_Or_SqlStatement);
                    while (rs.next()) {
                        nextVal = rs.getLong(1);
                    }
                    rs.close();
                }
            }
            else if (fSqlTarget.equalsIgnoreCase("oracle")) {
                stmt = conn.createStatement();
                String sql = "";
                if (paramType.equals("seqName")) {
                    // Oracle's NEXTVAL advances the named sequence in the database by its
                    // increment on each call.
                    sql = " select " + sequenceNameId_Or_SqlStatement + ".nextval from dual ";
                    ResultSet rs = stmt.executeQuery(sql);
                    while (rs.next()) {
                        nextVal = rs.getLong(1);
                    }
                    rs.close();
                    Categories.dataDb().debug("Caching sequence [" + sequenceNameId_Or_SqlStatement + " ...");
                }
                else if (paramType.equals("sqlStatement")) {
                    ResultSet rs = stmt.executeQuery(sequenceNameId_Or_SqlStatement);
                    while (rs.next()) {
                        nextVal = rs.getLong(1);
                    }
                    rs.close();
                }
            }

            long iid = IIDGenerator.getIID(namespaceId, nextVal);
            // Only the first value drawn is stored; after that, getInstanceId changes the cached
            // number itself for names.
            if (!seqMap.containsKey(sequenceNameId_Or_SqlStatement)) {
                // remember the fetched value so later calls are served from the cache
                seqMap.put(sequenceNameId_Or_SqlStatement, new Long(nextVal));
            }
            return iid;
        }
        catch (Exception e) {
            // Every failure, including driver errors, is rethrown as an SQLException naming the
            // sequence and namespace; the finally block still closes the statements.
            throw new SQLException("Problem generating IID from sequence[" +
                    sequenceNameId_Or_SqlStatement + "] and namespaceId[" + namespaceId + "]: " +
                    e.getMessage());
        }
        finally {
            if (cstmt != null)
                cstmt.close();
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * Iterates seqMap directly, so no other call should add keys to it during the loop.
     */
    public void synchronizeAllSequences() throws SQLException {
        Iterator entries = seqMap.keySet().iterator();

        // loop through actual sequence caches,
        // drop and re-create actual sequence objects on db
        if (seqMap.size() > 0) {
            Categories.dataDb().debug("Synchronizing sequence objects in db...");
            while (entries.hasNext()) {
                String seqName = (String) entries.next();
                Long lastValInCache = (Long) seqMap.get(seqName);
                // sequence could be a string (actual sequence name) or a sql statement to query for next_val
                if ((seqName != null) && !seqName.trim().equals("") &&
                        !seqName.trim().toUpperCase().startsWith("SELECT")) {
                    // The sequence restarts one past the last value handed out: a cached 101
                    // becomes a sequence starting at 102 with step 1.
                    this.updateSequence(seqName, (lastValInCache.longValue() + 1), 1);

                }
            }
            Categories.dataDb().debug("All sequences synchronized in db.");
        }
    }

    public void updateSequence(String sequenceName, long startVal, long incBy) throws SQLException {
        if (conn != null) {
            // Reads the connection type again instead of using fSqlTarget; a type other than
            // "oracle" or "sql2k", or a null connection, makes this method do nothing.
            if (SQL.getConnType(conn).equalsIgnoreCase("oracle")) {
                Statement stmt = null;
                Statement stmt1 = null;
                try {
                    Categories.dataDb().debug("Dropping sequence -> [" + sequenceName + "]");
                    String pksql = "";
                    pksql = "drop sequence " + sequenceName;

                    // Statement.executeUpdate(String) is not allowed for PreparedStatement.
                    stmt = conn.createStatement();
                    // If the drop throws (for example, when the sequence does not exist), the
                    // create is skipped and the error is only logged.
                    stmt.executeUpdate(pksql);
                    Categories.dataDb().debug("Executed update query -> " + pksql);

                    Categories.dataDb().debug("Creating sequence -> [" + sequenceName + "]");
                    pksql = "create sequence " + sequenceName + " start with " + startVal + " increment by " + incBy;

                    stmt1 = conn.createStatement();
                    stmt1.executeUpdate(pksql);
                    Categories.dataDb().debug("Executed update query -> " + pksql);
                }
                catch (Exception e) {
                    // Errors are logged and swallowed, so callers get no exception when a reset
                    // fails.
                    Categories.dataDb().error("Problem updating sequence[" + sequenceName + "] with start value of [" + startVal + "]");
                }
                finally {
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (stmt1 != null) {
                        stmt1.close();
                    }
                }
            }
            else if (SQL.getConnType(conn).equalsIgnoreCase("sql2k")) {
                PreparedStatement stmt = null;

                try {
                    String pksql = "";
                    if (!sequenceName.equalsIgnoreCase(GLOBAL_INST_ID_SEQ)) {
                        // On sql2k a named sequence is a row in dts_sequences, keyed by the seq
                        // column, whose sequence_id is set to startVal.
                        pksql = "update dts_sequences  set sequence_id = ? where seq = ?";
                        stmt = conn.prepareStatement(pksql);
                        stmt.setLong(1, startVal);
                        stmt.setString(2, sequenceName);
                    }
                    else {
                        // this is the global instance identifier sequence table
                        pksql = "update GLOBAL_INSTANCE_IDENTIFIER_SEQ  set id = ?";
                        stmt = conn.prepareStatement(pksql);
                        stmt.setLong(1, startVal);
                    }

                    stmt.executeUpdate();
                    Categories.dataDb().debug("Executed update query -> " + pksql);
                }
                catch (Exception e) {
                    Categories.dataDb().error("Problem updating sequence[" + sequenceName + "] with start value of [" + startVal + "]");
                }
                finally {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
            }
        }
    }

    // replaces the cached sequences with the given map and pushes
    // its values to the db
    public void synchSequences(HashMap newSeqs, Connection conn) throws SQLException {
        // The given map replaces the cache by reference: keys must be Strings and values Longs,
        // and later id draws write into that same map.
        this.seqMap = newSeqs;

        // push sequence values in db
        synchronizeAllSequences();
    }

    /**
     * Maps a sequence name or SELECT text to the last value handed out for it, as a Long.
     */
    private HashMap seqMap = new HashMap();
    private String fSqlTarget = "";
    private Connection conn = null;
    private GeneralDAO dao = null;
    /**
     * The DAO statement key under which each table's sequence name or query is stored.
     */
    private String SEQUENCE_TAG = "GET_SEQUENCE";
    /**
     * Used as the fallback sequence name on Oracle and as the table name on sql2k.
     */
    private String GLOBAL_INST_ID_SEQ = "GLOBAL_INSTANCE_IDENTIFIER_SEQ";
}
