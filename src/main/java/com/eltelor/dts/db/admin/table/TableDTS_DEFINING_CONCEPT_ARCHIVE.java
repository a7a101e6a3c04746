/*
 * Copies defining-concept pairs from the load database's DL_DEFINING_CONCEPT into
 * DTS_DEFINING_CONCEPT_ARCHIVE, turning local concept ids into GIDs through conceptGIDMap.
 * buildTable resets the duplicate set and runs copyTable from sourceConn to targetConn, disabling
 * constraints around it when asked. processResult skips repeated pairs and stamps each new row
 * with a fresh IID and the current and not-retired version GIDs.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class TableDTS_DEFINING_CONCEPT_ARCHIVE extends DTSBaseTable {
    Set duplicate;

    public TableDTS_DEFINING_CONCEPT_ARCHIVE() throws SQLException {
    }


    protected void buildTable(String tName) throws SQLException {
        tableName = tName;
        String selectSql = sourceDAO.getStatement(tableName, "SELECT");
        String insertSql = dao.getStatement(tableName, "INSERT");

        duplicate = new HashSet();

        boolean forFuture = getDropConstraintsIndexes("DL_DEFINING_CONCEPT", tableName, sourceConn, targetConn);
        // Only constraints are lifted here and no index is dropped; the finally block re-enables
        // the constraints even if the copy fails.
        if (forFuture) {
            enableConstraints(tableName, targetConn, false);
        }

        try {
            copyTable(tableName, sourceConn, selectSql, targetConn, insertSql);
        } finally {
            if (forFuture) {
                enableConstraints(tableName, targetConn, true);
            }
        }

    }

    public void processResult(ResultSet rs, PreparedStatement pstmt) throws SQLException {
        try {
            int c_id = rs.getInt(1);
            int s_id = rs.getInt(2);

            // The space keeps pairs distinct: 7 and 30 give "7 30", while 73 and 0 give "73 0".
            String str = c_id + " " + s_id;
            if (duplicate.contains(str)) {
                logDuplicateInfo(tableName + " there is a duplicate information");
                logDuplicateDebug(tableName + " " + str);
                return;
            }
            duplicate.add(str);

            // 1 IID, 2 VERSION_IN, 3 VERSION_OUT, 4 CONCEPT_GID, 5 SUPERCONCEPT_GID
            long iid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

            // An id absent from conceptGIDMap makes longValue() throw, and the catch reports it as
            // an SQLException.
            long conceptID = ((Long) conceptGIDMap.get(new Integer(c_id))).longValue();
            long superconceptID = ((Long) conceptGIDMap.get(new Integer(s_id))).longValue();

            int i = 1;

            pstmt.setLong(i++, iid);
            pstmt.setLong(i++, versionGId);
            pstmt.setLong(i++, getNotRetiredVersionGID());
            pstmt.setLong(i++, conceptID);
            pstmt.setLong(i++, superconceptID);

            pstmt.executeUpdate();

        } catch (Exception ex) {
            Categories.data().error("Unable to copy data", ex);
            throw new SQLException("unable to copy data " + ex.getMessage());
        }
    }

}
