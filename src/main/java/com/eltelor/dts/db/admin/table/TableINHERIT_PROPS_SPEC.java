/*
 * Copies INHERIT_PROPS_SPEC from the source database into the target. It keeps the three columns
 * but replaces each old PROPERTY_ID with the matching GID from propertyGIDMap. buildTable drops
 * the index and hands the column lists to copyTable with an empty transform map; processResult
 * binds one source row into the insert.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class TableINHERIT_PROPS_SPEC extends DTSBaseTable {


public TableINHERIT_PROPS_SPEC() throws SQLException {
	super();
}


protected void buildTable(String tableName) throws SQLException {
   /* The source table may be missing; then there is nothing to copy */
   if (SQL.checkTableExists(this.sourceConn, tableName) == false) return;

   this.dropIndex(tableName);

   /********************
      * Map old & new attribute tables
         ********************/
      String[] oldAttributes = {"PROPERTY_NAME", "PROPERTY_ID", "SINGLE_P"};
      String[] newAttributes = {"PROPERTY_NAME", "PROPERTY_ID", "SINGLE_P"};

	HashMap transFunctionMap = new HashMap();
	String[] oldTypes = {"String", "Int", "String"};
	String[] newTypes = {"String", "Int", "String"};
	copyTable("INHERIT_PROPS_SPEC",
		"INHERIT_PROPS_SPEC",
		oldAttributes, newAttributes,
		oldTypes, newTypes,
		transFunctionMap);
}


/**
 * getInt turns an SQL NULL id into 0, which takes the else branch. A positive id such as 12 is
 * bound as the GID mapped from Integer 12, while 0 or a negative id becomes NULL with a warning.
 * An id missing from the map unboxes null, so that row ends in the SQLException below.
 */
public void processResult(String[] oldAttributes,
   String[] newAttributes,
   ResultSet rslt,
   PreparedStatement pstmt,
   String tableName)
throws SQLException{
try{
	String attr1value = rslt.getString(1);
	int attr2oldvalue = rslt.getInt(2);
	String attr3value = rslt.getString(3);

	pstmt.setString(1, attr1value); // no change
	long newGID = 0L;
	if (attr2oldvalue > 0)
		pstmt.setLong(2, ((Long)this.propertyGIDMap.get(new Integer(attr2oldvalue))).longValue());
	else {
		Categories.dataDb().warn ("No property id found for "+
			attr1value+" in source database!");
		pstmt.setNull(2, Types.NUMERIC);
	}
	pstmt.setString(3, attr3value); // no change

	pstmt.executeUpdate();
} catch(Exception e) {
	Categories.data().error("Unable to copy data", e);
	throw new SQLException("unable to copy data "+e.getMessage());
}

}



}
