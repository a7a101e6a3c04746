package com.eltelor.dts.db.admin.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * DTS_SYNONYM_CLASS_ARCHIVE: the synonym rows (concept, term, synonym association type,
 * preferred flag) that synonym generation writes for each new term.
 */
public class TableDTS_SYNONYM_CLASS_ARCHIVE extends DTSBaseTable {

public TableDTS_SYNONYM_CLASS_ARCHIVE() throws SQLException {
    super();
    tableName = "DTS_SYNONYM_CLASS_ARCHIVE";
}

/**
 * The statement stored for this table under "INSERT", prepared on the target connection.
 */
PreparedStatement getInsertStatement() throws SQLException {
    return getInsertStatement(targetConn, dao.getStatement(tableName, "INSERT"));
}

/**
 * Inserts one synonym row: CONCEPT_GID, TERM_GID (Long), PREFERRED_TERM_FLAG from the map, the
 * synonym association type asscGID (Long) and the version versionId (Long) that the association
 * type step put there, in the namespace namespaceId (Integer).
 */
protected void buildTable(PreparedStatement insertStmt, Map map) throws SQLException {
    int namespaceId = ((Integer) map.get("namespaceId")).intValue();
    long synonymIid = getGlobalUniqueInstanceIdentifier(namespaceId, tableName);
    long archiveIid = getGlobalUniqueInstanceIdentifier(namespaceId, tableName);
    insertStmt.setLong(1, archiveIid);
    insertStmt.setLong(2, ((Long) map.get("versionId")).longValue());
    insertStmt.setLong(3, getNotRetiredVersionGID(namespaceId));
    insertStmt.setLong(4, synonymIid);
    insertStmt.setLong(5, ((Long) map.get("CONCEPT_GID")).longValue());
    insertStmt.setLong(6, ((Long) map.get("TERM_GID")).longValue());
    insertStmt.setLong(7, ((Long) map.get("asscGID")).longValue());
    insertStmt.setString(8, (String) map.get("PREFERRED_TERM_FLAG"));
    insertStmt.executeUpdate();
}

protected void dropIndex(String tableName) throws SQLException {
    dropIndexAll(tableName);
}

/**
 * Drops the indexes named by the DROP_TABLE_INDEX1 and DROP_TABLE_INDEX2 statements.
 */
public static void dropIndexAll(String tableName) throws SQLException {
    dao.dropIndex(targetConn, dao.getStatement(tableName, "DROP_TABLE_INDEX1"));
    dao.dropIndex(targetConn, dao.getStatement(tableName, "DROP_TABLE_INDEX2"));
}

protected void createIndex(boolean doErrorMsg) throws SQLException {
    createIndex();
}

public static void createIndex() throws SQLException {
    SQL.createIndex(targetConn, "SYN_CLASS_ARCH_CON_IDX", "DTS_SYNONYM_CLASS_ARCHIVE(CONCEPT_GID)", true);
    SQL.createIndex(targetConn, "SYN_CLASS_ARCH_TERM_IDX", "DTS_SYNONYM_CLASS_ARCHIVE(TERM_GID)", true);
}

}
