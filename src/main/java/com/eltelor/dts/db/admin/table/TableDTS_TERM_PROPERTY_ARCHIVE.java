/*
 * Drops and recreates the two indexes of DTS_TERM_PROPERTY_ARCHIVE, on TERM_PROPERTY_IID and on
 * TERM_GID. The static forms let callers rebuild the indexes without an instance, so dao and
 * targetConn must be static in the base class; the instance overrides only delegate to them.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_TERM_PROPERTY_ARCHIVE extends DTSBaseTable{

public TableDTS_TERM_PROPERTY_ARCHIVE() throws SQLException {
	super();
}


protected void dropIndex(String tableName)
throws SQLException{
    dropIndexAll(tableName);
}



public static void dropIndexAll(String tableName)
throws SQLException{
	// Both drop statements are looked up by key for the given table name.
	String dropIndex1Statement =
		dao.getStatement(tableName, "DROP_TABLE_INDEX1");
	dao.dropIndex(targetConn, dropIndex1Statement);
	String dropIndex2Statement =
		dao.getStatement(tableName, "DROP_TABLE_INDEX2");
	dao.dropIndex(targetConn, dropIndex2Statement);
}



/**
 * doErrorMsg is ignored; the static version always passes true.
 */
protected void createIndex(boolean doErrorMsg)
throws SQLException{
    createIndex();
}
public static void createIndex()
throws SQLException{
    /** create 2 indexes */
	/** DTS_TERM_PROPERTY_ARCHIVE(TERM_PROPERTY_IID) */
	String indexName = "TERM_PROP_ARCH_IID_IDX"; 
	String tableInfo = "DTS_TERM_PROPERTY_ARCHIVE(TERM_PROPERTY_IID)"; 
	boolean doErrorMsg = true;
	SQL.createIndex(targetConn, indexName, tableInfo, doErrorMsg);

    /** and DTS_TERM_PROPERTY_ARCHIVE(TERM_GID) */
	indexName = "TERM_PROP_ARCH_TERM_GID_IDX"; 
	tableInfo = "DTS_TERM_PROPERTY_ARCHIVE(TERM_GID)"; 
	doErrorMsg = true;
	SQL.createIndex(targetConn, indexName, tableInfo, doErrorMsg);
}

}
