/*
 * Rebuilds SS1, which holds upper-cased values per concept for this namespace. buildTable drops
 * the three indexes, deletes the namespace's old rows and inserts the indexable property values of
 * concepts whose GID is in the namespace range. It then adds each concept's name as a row with
 * property_gid 0 and finally recreates the indexes. Unlike the NS1 and search_index builders, the
 * index methods here are not gated by skipConstraints().
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;
import java.sql.Statement;

public class TableSS1  extends DTSBaseTable {

public TableSS1() throws SQLException {
	super();
}

protected void createIndex(boolean errMsg)
throws SQLException{
	SQL.createIndex(targetConn, "SS1_gid_idx", "SS1(concept_gid)", errMsg);
	SQL.createIndex(targetConn, "SS1_pgid_idx", "SS1(property_gid)", errMsg);
	SQL.createIndex(targetConn, "SS1_val_idx", "SS1(value_u)", errMsg);
}

protected void dropIndex(String tableName)
throws SQLException{
	String drop_gid_idx_stmt =
		dao.getStatement(tableName, "DROP_GID_INDEX");
	dao.dropIndex(targetConn, drop_gid_idx_stmt);
	String drop_pgid_idx_stmt =
		dao.getStatement(tableName, "DROP_PGID_INDEX");
	dao.dropIndex(targetConn, drop_pgid_idx_stmt);
	String drop_val_idx_stmt =
		dao.getStatement(tableName, "DROP_VAL_INDEX");
	dao.dropIndex(targetConn, drop_val_idx_stmt);
}



protected void buildTable(String tableName) throws SQLException{
	// drop indexes, then delete old data of this name space
	dropIndex(tableName);
	
    deleteNamespaceObjects("SS1", "CONCEPT_GID", nameSpaceId, localNamespaceFlag, false);
    
    Statement statement = targetConn.createStatement();
    try {

	// get gid range that belong to this namespace
	long[] namespaceMaxAndMinGID = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
	// Index 0 holds the lowest GID and index 1 the highest; both are inclusive in the WHERE
	// clause.
	long minGid = namespaceMaxAndMinGID[0];
	long maxGid = namespaceMaxAndMinGID[1];

	// insert data from DTS_INDEXABLE_CONCEPT_PROPERTY
	String updateStatement = "INSERT INTO SS1 "
    + "(concept_gid, property_gid, value_u, namespace_id) "
    + "SELECT concept_gid, property_gid, UPPER(value), "
    + this.nameSpaceId
    + "  FROM DTS_INDEXABLE_CONCEPT_PROPERTY "
    + " WHERE concept_gid >= "+minGid+
            " AND concept_gid <= "+maxGid;
    Categories.dataDb().debug("Executing ["+updateStatement+"]");
    statement.executeUpdate(updateStatement);
    // Committed before the second insert, which adds each concept's name with property_gid 0,
    // chosen by namespace_id rather than by the GID range above. A failure there leaves these rows
    // committed and the indexes not recreated.
    targetConn.commit();

	// insert data from CONCEPT, with property_gid 0
    updateStatement = "INSERT INTO SS1 "
    + "(concept_gid, property_gid, value_u, namespace_id) "
    + "SELECT concept_gid, 0, UPPER(name), namespace_id"
    + "  FROM dts_concept where namespace_id = " + this.nameSpaceId;
    Categories.dataDb().debug("Executing ["+updateStatement+"]");
    statement.executeUpdate(updateStatement);

    targetConn.commit();

    } finally {
    statement.close();
    }
    createIndex(false);
}
}//eof class
