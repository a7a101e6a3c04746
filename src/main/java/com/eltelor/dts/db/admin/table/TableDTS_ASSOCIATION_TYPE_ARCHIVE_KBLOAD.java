/*
 * Loads association type rows from a source database into DTS_ASSOCIATION_TYPE_ARCHIVE and skips
 * any row whose id, code or name already appeared earlier in the same load. buildTable takes the
 * select text from the source statement set and the insert text from the target set. It resets the
 * duplicate sets and associationGIDMap, then copies only when the source has a dl_association_def
 * table. processResult writes one archive row for each accepted row, with an instance id and a
 * type GID built from the namespace and id, and records that GID in associationGIDMap.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * @dts.module Eltelor DTS Database Administration
 * @dts.file   TableDTS_ASSOCIATION_TYPE_ARCHIVE_KBLOAD.java
 * 
 */
public class TableDTS_ASSOCIATION_TYPE_ARCHIVE_KBLOAD extends DTSBaseTable
{
	/**
	 * GID of the row most recently inserted; only processResult sets it.
	 */
	private long targetGID;
	/**
	 * These sets hold the ids, codes and names already seen; buildTable replaces all three, so
	 * duplicates are caught only within a single call.
	 */
	private Set  duplicateId;
	private Set  duplicateCode;
	private Set  duplicateName;
	private boolean  first = true;

	//==================================================================
	/**
	 * Constructs a data access object for the DTS_ASSOCIATION_TYPE_ARCHIVE
	 * table. 
	 *
	 */
	//------------------------------------------------------------------
	public TableDTS_ASSOCIATION_TYPE_ARCHIVE_KBLOAD()
	   throws SQLException
	{
	}   //  TableDTS_ASSOCIATION_TYPE_ARCHIVE_KBLOAD


	protected void buildTable( final String  dl_association_def      )
	  throws SQLException
	{
	  tableName= "DTS_ASSOCIATION_TYPE_ARCHIVE";

	  String selectStatement = sourceDAO.getStatement(
	      "DTS_ASSOCIATION_TYPE_ARCHIVE", "SELECT");

	  String insertStatement = dao.getStatement(
	      "DTS_ASSOCIATION_TYPE_ARCHIVE", "INSERT");
	  duplicateId = new HashSet();
	  duplicateCode = new HashSet();
	  duplicateName = new HashSet();
	  associationGIDMap = new HashMap( 101 );

      // If the source has no dl_association_def table, the sets and the map are already reset, but
      // no rows are copied.
      boolean exists = SQL.checkTableExists(sourceConn, "dl_association_def");
	//================================================
	// copy the data
	//================================================
	  if (!exists)  return;
	  copyTable (tableName, sourceConn, selectStatement, targetConn, insertStatement);

	}
protected void processResult( final ResultSet sourceRS,
                           final PreparedStatement targetStmt )
throws SQLException
{
  try
  {
    int id = sourceRS.getInt(1);
    int linkId = sourceRS.getInt(2);
    String code = sourceRS.getString(3);
    String name = sourceRS.getString(4);
    String dispText = sourceRS.getString(5);
    sourceRS.getString(6);

    //==================================================================
    // make sure none of them are duplicates
    //==================================================================
    Integer checkId = new Integer(id);
    // Checks run in the order id, code, name, and each value is recorded as soon as it passes, so
    // a row rejected for its code or name still leaves its id marked; e.g. rows (1,'X'), (2,'X'),
    // (2,'Y'): the second is skipped for its code, the third for its id.
    if (duplicateId.contains(checkId))
    {
      this.logDuplicateInfo(this.tableName + " there is a duplicate id");
      this.logDuplicateDebug(this.tableName + " " + checkId);
      return;
    }
    else
    {
      duplicateId.add(checkId);
    }

    if (duplicateCode.contains(code))
    {
      this.logDuplicateInfo(this.tableName + " there is a duplicate code");
      this.logDuplicateDebug(this.tableName + " " + code);
      return;
    }
    else
    {
      duplicateCode.add(code);
    }

    if (duplicateName.contains(name))
    {
      this.logDuplicateInfo(this.tableName + " there is a duplicate name");
      this.logDuplicateDebug(this.tableName + " " + name);
      return;
    }
    else
    {
      duplicateName.add(name);
    }

    long iid = getGlobalUniqueInstanceIdentifier( nameSpaceId, tableName );
    targetGID = GidGenerator.getGID(nameSpaceId, id);
    //insert data
    targetStmt.setLong (1, iid);
    targetStmt.setLong (2, versionGId);
    targetStmt.setLong (3, getNotRetiredVersionGID());
    targetStmt.setLong (4, targetGID );
    targetStmt.setInt (5, id);
    targetStmt.setString (6, code);
    targetStmt.setString (7,name);
    targetStmt.setInt    (8, nameSpaceId);
    //======
    // par. code - connects
    // par. code - purpose
    // par. code - inverse name
    //======
    targetStmt.setString (9, "C"); // default is concept
    targetStmt.setString (10, "A"); // default is association
    // A null or empty display text is stored as the literal NOT DISPLAYABLE.
    if (dispText != null && !dispText.equals(""))
    {
      targetStmt.setString (11, dispText);
    }
    else
    {
      targetStmt.setString (11,  "NOT DISPLAYABLE");
    }
    // After the insert the GID goes into associationGIDMap keyed by the link id from column 2, not
    // by the row's own id.
    targetStmt.executeUpdate();

    //======
    // update the hashmap
    //======
    associationGIDMap.put ( new Integer(linkId), new Long(targetGID));
  }
  catch(Exception e)
  {
    Categories.data().error("Unable to copy data", e );
    throw new java.sql.SQLException("unable to copy data "
        + e.getMessage());
  }
}
}	// TableDTS_ASSOCIATION_TYPE_ARCHIVE_KBLOAD
