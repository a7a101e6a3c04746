/*
 * Rebuilds search_index, which links each search_index_spec id to concepts and their upper-cased
 * property values. buildTable clears this namespace's rows and indexes and resolves the spec's
 * property and concept names to ids. It builds the temporary ds_tmp table of con/sup pairs and
 * inserts matches from the two property tables. It then drops ds_tmp, re-enables constraints and
 * recreates the indexes. The update must run before the inserts, because the joins read
 * property_id and concept_id.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;
import java.sql.Statement;

public class TableSEARCH_INDEX extends DTSBaseTable {

	public void buildSearchIndex() throws SQLException{
	}

public TableSEARCH_INDEX() throws SQLException {
	super();
}

/**
 * Does nothing while skipConstraints() is true, the same as dropIndex below.
 */
public void createIndex(boolean errMsg) throws SQLException {
    /** if deleting obj from old name space , need not to
     * re create indices
    */
    if (skipConstraints())
        return;
	SQL.createIndex(targetConn, "search_index_id_idx", "search_index (id)", errMsg);
	SQL.createIndex(targetConn, "search_index_con_idx", "search_index (con)", errMsg);
	SQL.createIndex(targetConn, "search_index_val_idx", "search_index (val)", errMsg);
}

public void dropIndex(String tblName) throws SQLException {
    /** indexes are not dropped when constraints are skipped */
    if (skipConstraints())
        return;
	String drop_id_idx_stmt =
		dao.getStatement(tblName, "DROP_ID_INDEX");
	dao.dropIndex(targetConn, drop_id_idx_stmt);
	String drop_con_idx_stmt =
		dao.getStatement(tblName, "DROP_CON_INDEX");
	dao.dropIndex(targetConn, drop_con_idx_stmt);
	String drop_val_idx_stmt =
		dao.getStatement(tblName, "DROP_VAL_INDEX");
	dao.dropIndex(targetConn, drop_val_idx_stmt);
}



protected void buildTable(String tblName)  throws SQLException {

	this.tableName = tblName;
	enableConstraints(this.tableName, this.targetConn, false);
	deleteNamespaceObjects("SEARCH_INDEX", "CON", nameSpaceId, localNamespaceFlag, false);
	dropIndex(this.tableName);
	Statement statement = targetConn.createStatement();
	try {

	// resolve property and concept ids of search_index_spec by name
    // Each search_index_spec row (only this namespace's at or above the threshold) gets
    // property_id and concept_id looked up by name. A name with
    // no match yields NULL. More than one match makes the update fail.
	String updateStatement = "UPDATE search_index_spec "
        + "SET property_id = "
        + "    (SELECT type_gid "
        + "      FROM DTS_PROPERTY_TYPE "
        + "      WHERE name = property_name ";
    // Below NAMESPACE_ID_MIN_THRESHOLD none of the three namespace filters is added, so every spec
    // row is updated and names match across all namespaces.
    if (nameSpaceId>= NAMESPACE_ID_MIN_THRESHOLD)
        updateStatement = updateStatement + " and namespace_id = " + nameSpaceId;
    updateStatement = updateStatement + "    ), "
        + "    concept_id = "
        + "    (SELECT concept_gid "
        + "       FROM DTS_CONCEPT "
        + "      WHERE name = concept_name ";

    if (nameSpaceId>= NAMESPACE_ID_MIN_THRESHOLD)
        updateStatement = updateStatement + " and namespace_id = " + nameSpaceId;
    updateStatement = updateStatement + "    ) ";
    if (nameSpaceId>= NAMESPACE_ID_MIN_THRESHOLD)
        updateStatement = updateStatement + " WHERE search_index_spec.namespace_id = " + nameSpaceId;
    statement.executeUpdate(updateStatement);

	createDirectSupsTmp();

    // Each insert is committed on its own, so a failure in the second leaves the first table's
    // rows in place.
    statement.executeUpdate(buildQuery("DTS_INDEXABLE_CONCEPT_PROPERTY"));
	targetConn.commit();

    statement.executeUpdate(buildQuery("DTS_SEARCHABLE_CON_PROP"));
	targetConn.commit();
	
	// Reached only on success; an exception leaves ds_tmp behind, and the next createDirectSupsTmp
	// drops it before creating it again.
	dropDirectSupsTmp();

    enableConstraints(this.tableName, this.targetConn, true);
    createIndex(true);
	} finally {
	statement.close();
	}
}



/**
 * A property row matches a spec when its property_gid equals the spec's property_id and one of its
 * concept's ds_tmp sup entries equals the spec's concept_id. DISTINCT keeps a single row when a
 * concept reaches the same spec through several sup entries, or has values that are equal after
 * upper-casing.
 */
private String buildQuery(String tableName) {
    return "INSERT INTO search_index "
        + "(id, con, val, namespace_id) "
        + "SELECT DISTINCT search_index_spec.id, " + tableName + ".CONCEPT_GID, " +
            "UPPER(value), namespace_id "
        + "  FROM search_index_spec, " + tableName + ", " +
		"ds_tmp "
        + " WHERE " + tableName + ".property_gid = search_index_spec.property_id "
        + "   AND " + tableName + ".concept_gid = ds_tmp.con "
        + "   AND ds_tmp.sup = search_index_spec.concept_id "
        + "   AND search_index_spec.namespace_id = " + this.nameSpaceId;
}

/** compute all direct supers */
void createDirectSupsTmp() throws SQLException {
	Statement statement = targetConn.createStatement();

    // create ds_tmp table
	SQL.dropTable(targetConn, "ds_tmp");
    // Both statements are looked up for this.tableName, so buildTable must set tableName before
    // this runs; ds_tmp must exist and be filled before its con and sup indexes are built.
    statement.executeUpdate(dao.getStatement(this.tableName, "CREATE_TABLE_DS_TMP"));

	// fill ds_tmp table
    statement.executeUpdate(dao.getStatement(this.tableName, "INSERT_TABLE_DS_TMP"));

	statement.close();

	// create ds_tmp table indexes by con, sup
	SQL.createIndex(targetConn,  "i_ds_tmp__con", "ds_tmp(con)", true);
	SQL.createIndex(targetConn,  "i_ds_tmp__sup", "ds_tmp(sup)", true);
}


void dropDirectSupsTmp() throws SQLException {
    SQL.dropTable(targetConn, "ds_tmp");
}
}
