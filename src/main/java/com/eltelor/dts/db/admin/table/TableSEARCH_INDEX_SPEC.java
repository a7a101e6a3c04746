/*
 * Copies SEARCH_INDEX_SPEC from the source database into the target and adds a NAMESPACE_ID column
 * set to the current namespace. buildTable returns early when the source table is missing.
 * Otherwise it hands six old and seven new columns to copyTable with an empty transform map.
 * processResult binds one source row into the seven-parameter insert.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class TableSEARCH_INDEX_SPEC extends DTSBaseTable {


public TableSEARCH_INDEX_SPEC() throws SQLException {
	super();
}


protected void buildTable(String tableName) throws SQLException{
	/* The source table may be missing; then there is nothing to copy */
    if (SQL.checkTableExists(this.sourceConn, tableName) == false) return;
    
    /********************
	* Map old & new attribute tables
       ********************/
	String[] oldAttributes = {
			 "NAME", "ID", "PROPERTY_NAME", "PROPERTY_ID", "CONCEPT_NAME", "CONCEPT_ID"
	 }; 
	String[] newAttributes = {
			 "NAME", "ID", "PROPERTY_NAME", "PROPERTY_ID", "CONCEPT_NAME", "CONCEPT_ID", "NAMESPACE_ID"
	 };

    HashMap transFunctionMap = new HashMap();
	String[] oldTypes = {"Int", "Int", "String", "Int", "String", "Int"};
	String[] newTypes = {"Int", "Int", "String", "Int", "String", "Int", "Int"};
	
	copyTable("SEARCH_INDEX_SPEC",
		"SEARCH_INDEX_SPEC",
		oldAttributes, newAttributes,
		oldTypes, newTypes,
		transFunctionMap);
}

/**
 * The six values pass through unchanged, with integers bound by setLong, and nameSpaceId fills
 * parameter 7: ("X", 3, "P", 11, "C", 22) becomes ("X", 3, "P", 11, "C", 22, nameSpaceId). getInt
 * reads an SQL NULL id as 0, so such ids are written as 0.
 */
public void processResult(String[] oldAttributes,
							 String[] newAttributes,
							 ResultSet rslt,
							 PreparedStatement pstmt,
							 String tableName)
throws SQLException{
	try {
		String attr1value = rslt.getString(1);
		int attr2value = rslt.getInt(2);
		String attr3value = rslt.getString(3);
		int attr4value = rslt.getInt(4);
		String attr5value = rslt.getString(5);
		int attr6value = rslt.getInt(6);

		pstmt.setString(1, attr1value);
		pstmt.setLong(2, attr2value);
		pstmt.setString(3, attr3value);
		pstmt.setLong(4, attr4value);
		pstmt.setString(5, attr5value);
		pstmt.setLong(6, attr6value);
		pstmt.setInt(7, nameSpaceId);

		pstmt.executeUpdate();
	} catch(Exception e) {
		Categories.data().error("Unable to copy data", e);
		throw new SQLException("unable to copy data "+e.getMessage());
	}
}


}
