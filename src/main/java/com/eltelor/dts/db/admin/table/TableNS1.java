/*
 * Fills NS1, a word-level index of concept property values for 'contains' search. buildTable
 * disables constraints, deletes this namespace's rows and drops the four indexes. It then splits
 * every indexable value of a contains-indexed property type into normalized tokens, inserting one
 * row per token with its word position. It finishes by re-enabling constraints, recreating the
 * indexes and resynchronizing sequences. createIndex and dropIndex do nothing while
 * skipConstraints() is true.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import oracle.jdbc.OraclePreparedStatement;

public class TableNS1  extends DTSBaseTable {


public TableNS1() throws SQLException {
	super();
}

protected void createIndex(boolean errMsg) throws SQLException {
    /** if deleting obj from old name space , no need to
     * re create indices, it's expensive
    */
    if (skipConstraints())
        return;
    SQL.createIndex(targetConn, "NS1_cid_idx", "NS1(concept_gid)", errMsg);
    SQL.createIndex(targetConn, "NS1_vid_idx", "NS1(value_id)", errMsg);
    SQL.createIndex(targetConn, "NS1_pgid_idx", "NS1(property_gid)", errMsg);

	// Index on token for 'contains' search
    SQL.createIndex(targetConn, "NS1_token_idx", "NS1(token)", errMsg);

}


protected void dropIndex(String tblName) throws SQLException {
    if (skipConstraints())
        return;
    
    String drop_cid_idx_stmt =
		dao.getStatement(tblName, "DROP_CID_INDEX");
	dao.dropIndex(targetConn, drop_cid_idx_stmt);

    String drop_vid_idx_stmt =
		dao.getStatement(tblName, "DROP_VID_INDEX");
	dao.dropIndex(targetConn, drop_vid_idx_stmt);

    String drop_pgid_idx_stmt =
		dao.getStatement(tblName, "DROP_PGID_INDEX");
	dao.dropIndex(targetConn, drop_pgid_idx_stmt);

    /** Index on token for 'contains' search */
    String drop_token_idx_stmt =
		dao.getStatement(tblName, "DROP_TOKEN_INDEX");
	dao.dropIndex(targetConn, drop_token_idx_stmt);

}



protected void buildTable(String tblName) throws SQLException {

    this.tableName = tblName;
    /** the constraint used to get turned on right away */
    enableConstraints(tblName, targetConn, false);
    boolean localNs = localNamespaceFlag;

    /** Do delete before drop index */
    deleteNamespaceObjects("NS1", "CONCEPT_GID", nameSpaceId, localNs, false);
    dropIndex(tblName);

    long start_new_st = System.currentTimeMillis();

    String insStr = "INSERT INTO NS1 "
        + "(concept_gid, property_gid, value_id, token, namespace_id) "
        + "VALUES(?,?,?,?,?) ";

    PreparedStatement pstmt = targetConn.prepareStatement(insStr);
    Statement st = null;
    ResultSet rst = null;
    try {
    
    // The fourth selected column is the namespace id as a literal; it is never read, because the
    // insert binds nameSpaceId directly.
    String selStr =
        "SELECT concept_gid, property_gid, value, " + this.nameSpaceId
        + "  FROM DTS_INDEXABLE_CONCEPT_PROPERTY, dts_property_type "
        + " WHERE DTS_INDEXABLE_CONCEPT_PROPERTY.property_gid = dts_property_type.type_gid "
        + "   AND dts_property_type.contains_index = 'T' ";

    /** restrict to this namespace's property types unless it is a predefined namespace */
    if(this.nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD)
        selStr = selStr + " AND dts_property_type.namespace_id = " + this.nameSpaceId;
    // The ordering keeps each concept's values for one property together, which the word numbering
    // below depends on.
    selStr = selStr + " ORDER BY concept_gid, property_gid ";

    st = targetConn.createStatement();
    rst = st.executeQuery(selStr);

    // With Oracle's driver, executeUpdate then queues inserts and sends them in batches of 200.
    if (pstmt instanceof OraclePreparedStatement) {
            ((OraclePreparedStatement)pstmt).setExecuteBatch(200);
    }
    int wordNum = 1;
    long rowNum = 0;
    long oldGid = -1;
    long oldPropgid = -1;
    while (rst.next()) {
        // Commits and logs progress every 1000 source rows, counting rows read, not tokens
        // written.
        if (++rowNum%1000 == 0) {
            Categories.dataDb().info("NS1: result " +
                rowNum + " " + (System.currentTimeMillis()-start_new_st)/1000 + " secs");
            targetConn.commit();
        }
        long gid = rst.getLong(1);
        long propgid = rst.getLong(2);
        // Positions restart at 1 whenever the concept or the property changes and otherwise
        // continue across rows. For concept 5, property 9, the values "a b" then "c" give words 1,
        // 2, 3; a following property 10 value "d" gives word 1.
        if (oldGid != gid) {
            wordNum = 1;
        }
        
        if (oldPropgid != propgid) wordNum = 1;
        String value = rst.getString(3);
        pstmt.setLong(1, gid);
        pstmt.setLong(2, propgid);
        pstmt.setInt(5, this.nameSpaceId);
        value = SQL.toContainsNormalForm(value, false);
        // After normalization, tokens split on whitespace only; a value with no tokens inserts
        // nothing.
        StringTokenizer tokens = new StringTokenizer(value);
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            pstmt.setInt(3, wordNum);
            pstmt.setString(4, token);
            pstmt.executeUpdate();
            wordNum++;
        }
        oldGid = gid;
        oldPropgid = propgid;
    }
    // Commits the rows read after the last multiple of 1000.
    targetConn.commit();
    } finally {
        if (rst != null) rst.close();
        if (st != null) st.close();
        pstmt.close();
    }
    
    /** turn on constraints */
    enableConstraints(tblName, targetConn, true);
    /** create indices also */
    createIndex(false);
    /** update sequence because copying the table */
    synchAllSequences();
}
}//eof class
