/*
 * Rebuilds DTS_TERM_PROPERTY for the current namespace by copying rows back from
 * DTS_TERM_PROPERTY_ARCHIVE. isOKToBuild admits only namespaces of type "O". buildTable then
 * clears this namespace's rows and drops the index. It sends the archive rows whose TERM_GID falls
 * in the namespace's GID range through copyTable and recreates the index. processResult turns each
 * selected archive row into one insert, moving ARCHIVE_IID into CUR_ARCHIVE_IID.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableDTS_TERM_PROPERTY extends DTSBaseTable {

public TableDTS_TERM_PROPERTY() throws SQLException {

}
public void createTable(String tableName) throws SQLException{
    createTableWithSequence(tableName);
}

/**
 * The comparison ignores case, so "o" also passes; every other namespace type skips the build.
 */
protected boolean isOKToBuild(String tableName) throws SQLException{
    if (namespaceType.equalsIgnoreCase("O")==false){
        return false;
    }
    return true;
}


protected void buildTable(String tableName) throws SQLException{
    this.tableName = tableName;
    // When the shared synonym list of TableDTS_TERM_ARCHIVE is empty, nothing is deleted or copied
    // and the index is left as it was.
    if (TableDTS_TERM_ARCHIVE.synonymList.size() > 0) {
        // the rows that this copy and DTS_QUALIFIED_TERM_PROPERTY's fill again: the qualifiers first
        deleteNamespaceObjects("DTS_QUALIFIED_TERM_PROPERTY", "QUALIFIER_GID", nameSpaceId, localNamespaceFlag, false);
        deleteNamespaceObjects(tableName, "TERM_GID", nameSpaceId, localNamespaceFlag, false);
        dropIndex(tableName);

        /** get gid range that belong to this namespace */
        long[] namespaceMaxAndMinGID = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
        // Index 0 holds the lowest GID and index 1 the highest; both bounds are inclusive in the
        // select below.
        long minGid = namespaceMaxAndMinGID[0];
        long maxGid = namespaceMaxAndMinGID[1];

        String selectSQL =
                "select ARCHIVE_IID, TERM_PROPERTY_IID, TERM_GID, PROPERTY_GID, VALUE " +
                " from DTS_TERM_PROPERTY_ARCHIVE " +
                " where (TERM_GID >= " + minGid + ")" +
                " AND (TERM_GID <= " + maxGid + ")";
        Categories.dataDb().info("Executing: : " + selectSQL);

        StringBuffer insertSQL =
                new StringBuffer("");
        insertSQL.append("insert into DTS_TERM_PROPERTY  (TERM_PROPERTY_IID, TERM_GID, PROPERTY_GID, VALUE, CUR_ARCHIVE_IID) ");
        insertSQL.append("values (?,?,?,?,?)");
        Categories.dataDb().info("Executing: : " + insertSQL);

        copyTable(tableName,
                targetConn, selectSQL,
                targetConn, insertSQL.toString());

        /** Create first index */
        createIndex(false);
    }
}
/**
 * Reads the five columns in select order and binds them in insert order, so the first column read
 * is bound last: archive row (7, 42, 1001, 2002, "x") becomes insert (42, 1001, 2002, "x", 7). Any
 * failure, including a failed insert, is logged and rethrown as an SQLException that carries only
 * the message.
 */
protected void processResult(ResultSet rs, PreparedStatement pstmt) throws SQLException {
    try {
        
/*         
This is the select list
"select ARCHIVE_IID, TERM_PROPERTY_IID, TERM_GID, PROPERTY_GID, VALUE " 
 */        
        int col = 1;
        long oldMaybeChangingArchIid = rs.getLong(col++); // ARCHIVE_IID
        long oldTermPropIID = rs.getLong(col++); // TERM_PROPERTY_IID
        long oldMaybeChangingTermGID = rs.getLong(col++); // TERM_GID
        long oldMaybeChangingPropGID = rs.getLong(col++); // PROPERTY_GID
        String value = rs.getString(col++); // VALUE
        
        col = 1;
        pstmt.setLong(col++, oldTermPropIID);
        pstmt.setLong(col++, oldMaybeChangingTermGID);
        pstmt.setLong(col++, oldMaybeChangingPropGID);
        pstmt.setString(col++, value);
        pstmt.setLong(col++, oldMaybeChangingArchIid);
        pstmt.executeUpdate();

    } catch (Exception e) {
        Categories.data().error("Unable to copy data", e);
        
        throw new SQLException("unable to copy data "+e.getMessage());
    }

}


}//eof TableDTS_TERM_PROPERTY
