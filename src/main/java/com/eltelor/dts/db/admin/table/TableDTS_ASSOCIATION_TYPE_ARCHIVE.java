package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * @dts.module Eltelor DTS Database Administration
 * @dts.file   TableDTS_ASSOCIATION_TYPE_ARCHIVE.java
 * 
 */
public class TableDTS_ASSOCIATION_TYPE_ARCHIVE extends DTSBaseTable
{
	private long asscGID = 0L;
	private int  asscLinkGID = 0;
	private boolean  first = true;

	private boolean      firstLink = true;
	private long         synonymVersionId = -1;

//==================================================================
/**
 * Constructs a data access object for the DTS_ASSOCIATION_TYPE_ARCHIVE
 * table. 
 *
 */
//------------------------------------------------------------------
public TableDTS_ASSOCIATION_TYPE_ARCHIVE()
  throws SQLException
{
    tableName = "DTS_ASSOCIATION_TYPE_ARCHIVE";
}

/**
 * Builds the insert from the statement stored for this table under "INSERT", prepared on the
 * target connection.
 */
PreparedStatement getInsertStatement()
  throws SQLException
{
  String sql = dao.getStatement( tableName, "INSERT" );
  return getInsertStatement ( targetConn, sql );
}

//==============================================================	
/**
 * works in conjunction with the checkAssoName
 * method. These methods eliminate duplicate entries due to
 * the name or code being equivalent to another entry
 * 
 * @param conn
 * @param tableName
 * @param propertyName
 * @param propertyCode
 * @throws SQLException
 * @internal
 *
 */
//--------------------------------------------------------------
protected static void checkAssoCodeAndId
    ( final Connection conn,
      final String tableName,
      final String propertyName,
      final String propertyCode,
      final int id )
  throws SQLException
{

  // Stays -1 only when no row matches, so any match at all leads to the exception below.
  int tmp_id = -1;

  //find duplicates
  String select = "select id from " + tableName +
    " where ( code = ? or id = ? ) and name != ?";

  // Rows with the same name are excluded, so this rejects a code or id already held by an entry of
  // another name; same-name rows are left to checkAssoName.
  PreparedStatement stmt = conn.prepareStatement (select);
  try
  {
    stmt.setString (1, propertyCode );
    stmt.setInt (2, id );
    stmt.setString (3, propertyName );
    ResultSet rs = stmt.executeQuery();
    while (rs.next())
    {
      tmp_id = rs.getInt(1);
    }
    rs.close();
  }
  finally
  {
    stmt.close();
  }
  if ( tmp_id != -1 )
  {
    throw new SQLException("ASSOCIATION CODE OR ID already exists!");
  }
  return;
}
//==============================================================	
/**
 * works in conjunction with the checkAssoCodeAndId
 * method. There may be one and only one record that has the
 * same name, otherwise an exception is thrown
 * 
 * @param conn
 * @param tableName
 * @param propertyName
 * @param propertyCode
 * @throws SQLException
 * @internal
 *
 */
//--------------------------------------------------------------
protected static void checkAssoName
    ( final Connection conn,
      final String tableName,
      final String propertyName,
      final String propertyCode,
      final int id )
  throws SQLException
{
	// A row counts only once both its id and code are read; with no row of this name the check
	// passes.
	String tmp_code = null;
	int tmp_id = -1;
  //find duplicates
  String select = "select id, code from " + tableName +
    " where name = ?";

  PreparedStatement stmt = conn.prepareStatement (select);
  try
  {
    stmt.setString (1, propertyName );
    ResultSet rs = stmt.executeQuery();
    while (rs.next())
    {
      tmp_id = rs.getInt(1);
      tmp_code = rs.getString(2);
    }
    rs.close();
  }
  finally
  {
    stmt.close();
  }
  // The name may repeat only with the same code and id, and the last row read decides.
  // propertyCode must not be null here, since equals is called on it.
  if ( tmp_code != null && tmp_id != -1 &&
	   ( !propertyCode.equals (tmp_code) || id != tmp_id ))
  {
    throw new SQLException("Association Type name already exists with different code and/or id");
  }
  return;
}


protected void buildTable( final PreparedStatement insertStmt,
                           final Map columnMetaData)
  throws SQLException
{
  try
  {
    // namespaceId and versionId must be present because they are unboxed directly; code, id,
    // reuse, connect, category and inverse_name may be absent.
    String name = (String) columnMetaData.get ("name");
    String reuse = (String) columnMetaData.get ("reuse");
    // An absent or empty code becomes "", so code is never null from here on.
    String code = "";
    String codeTmp = (String) columnMetaData.get ("code");
    if ( codeTmp != null && codeTmp.length() > 0 )
    {
        code = codeTmp;
    }
    int id = -1;
    Integer idInt = ( Integer) columnMetaData.get ("id");
    if ( idInt != null )
	{
		id = idInt.intValue();
	}
	String property = (String) columnMetaData.get ("property");

    final int libraryGID = ((Integer) columnMetaData.get ("namespaceId")).intValue();
    String connect = (String) columnMetaData.get ("connect");
    String category = (String) columnMetaData.get ("category");
    String inverseName = (String) columnMetaData.get ("inverse_name");
    // Kept in the field because processResult also writes it to column 2.
    synonymVersionId = ((Long) columnMetaData.get ("versionId")).longValue();
    long assc_gid = -1;
    //check for existence
    assc_gid = propertyExist(tableName, name, libraryGID);
    if (assc_gid == -1)
    {
      // Runs whenever an id was supplied, and is checked against DTS_ASSOCIATION_TYPE rather than
      // this table.
      if ( code != null && id != -1 )
      {
        checkAssoName(targetConn,
        	                         "DTS_ASSOCIATION_TYPE",
                                     name, code, id);
      }
      checkAssoCodeAndId (targetConn, tableName, name, code, id);
      long iid = getGlobalUniqueInstanceIdentifier(libraryGID, tableName);
      //without an id, the id of the property type with
      //the given name is used; without a code, the code is derived from the gid
      if ( id == -1 )
      {
        // Single quotes are doubled so the name can sit inside the literal, e.g. a'b becomes
        // 'a''b'.
        id = getSingleInt(targetConn, "DTS_PROPERTY_TYPE",
                      "id",
                     "name", "'" + String.valueOf(property).replaceAll("'", "''") + "'" + " and namespace_id = " +
                      libraryGID);
        //====================================
        //using the id build a gid
        //====================================
        asscGID = GidGenerator.getGID(libraryGID, id);
        // The derived code is "A" followed by the decimal gid.
        if ( code.equals("") )
        {
          code = "A" + asscGID;
        }
      }
      else
      {
        asscGID = GidGenerator.getGID(libraryGID, id);
      }
      //======================
      //create iid gid pair
      //======================
      insertStmt.setLong (1, iid);
      insertStmt.setLong (2, synonymVersionId );
      // Column 3 takes the not-retired version gid of the namespace.
      insertStmt.setLong (3, getNotRetiredVersionGID(libraryGID) );
      insertStmt.setLong (4, asscGID);
      insertStmt.setInt (5, id);
      insertStmt.setString (6, code);
      insertStmt.setString (7,name);
      insertStmt.setInt    (8, libraryGID);
      insertStmt.setString (9, connect);
      insertStmt.setString (10, category);
      insertStmt.setString (11, inverseName);
      insertStmt.executeUpdate();
      // The new gid is handed back through columnMetaData under "asscGID".
      columnMetaData.put
        ( "asscGID",
          new Long(asscGID) );
    }
    else
    {
      // An existing name is reused when reuse is absent or equals "true" in any case; any other
      // value is rejected.
      if (reuse == null)
      {
        columnMetaData.put ("asscGID", new Long(assc_gid));
      }
      else if (reuse.equalsIgnoreCase ("true"))
      {
        columnMetaData.put ("asscGID", new Long(assc_gid) );
      }
      else
      {
        throw new Exception("Association Name" + name
                            + " already exists!");
      }
    }
  } catch (SQLException e)
  {
    Categories.dataDb().error( e.toString());
    // Rethrown with the message text only, so the original cause is not chained.
    throw new SQLException (e.toString());
  } catch (Exception ex)
  {
    Categories.dataDb().error( ex.toString());
    throw new SQLException (ex.toString());
  }
  return;
}

//==============================================================
/**
 *
 * builds the dts_association_type_archive table from
 * the id, code and name of the dl_link_def table
 *
 * @internal
 */
//--------------------------------------------------------------
protected void buildTableFromLink( final String dl_link_def      )
  throws SQLException
{
  //=========================================================
  // first check if the table exists, if it does not just return
  //=========================================================
  tableName= dl_link_def;
  // Returns without touching the target when the source has no dl_link_def.
  boolean exists = SQL.checkTableExists(sourceConn, "dl_link_def");
  if (!exists)  return;
  //=================================================
  // set up a hashmap for future id/code/asscGIDs lookups
  //=================================================
  associationGIDMap = new HashMap( 101 );

  String copyTableSQL = "select id, code, name from dl_link_def";

  String insertSql = dao.getStatement( tableName,
                                      "INSERT" );
    //================================================
    // copy the data
    //================================================
  copyTable(tableName,
    sourceConn, copyTableSQL, targetConn, insertSql);
    //================================================
    // create index
    //================================================
  createIndex( false );
  return;
}

/**
 * Handles one row of "select id, code, name from dl_link_def"; columns 9 to 11 get fixed values
 * because the source has none.
 */
protected void processResult( final ResultSet source,
                              final PreparedStatement targetStmt )
  throws SQLException
{
	try
	{
		int id = source.getInt(1);
		String code = source.getString(2);
		String name = source.getString(3);
		long iid = getGlobalUniqueInstanceIdentifier
	                ( nameSpaceId, tableName );
		// Same derivation as in buildTable, so the same namespace and id always give the same gid.
		asscGID = GidGenerator.getGID(nameSpaceId, id);
		//insert data
    targetStmt.setLong (1, iid);
    // synonymVersionId is whatever buildTable last set, or -1 if it never ran on this object.
    targetStmt.setLong (2, synonymVersionId );
    targetStmt.setLong (3, getNotRetiredVersionGID(nameSpaceId) );
    targetStmt.setLong (4, asscGID);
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
		// The inverse name is stored as SQL NULL, typed as VARCHAR.
		targetStmt.setNull   (11, Types.VARCHAR);
	 	//======
		// execute the update
		//======
		targetStmt.executeUpdate();

	  	//======
		// update the hashmap
		//======
		associationGIDMap.put ( new Integer(id), new Long( asscGID ));
	}
	catch(Exception e)
	{
   		Categories.data().error("Unable to copy data", e );
		 // Any failure, including a non-SQL one, aborts the copy as an SQLException carrying only
		 // the message.
		 throw new java.sql.SQLException("unable to copy data "
	                                 + e.getMessage());
	}
    return;
}



//===========================================================
/**
 * @internal
 */
//-----------------------------------------------------------
protected static long propertyExist( final String tableName,
                              final String property,
                              final int namespaceId )
  throws SQLException
{
	// Returns -1 when no row matches; with several rows the last one read wins.
	long type_gid = -1;
	// tableName is concatenated into the SQL, while name and namespace are bound as parameters.
	String query = "select type_gid from " + tableName + 
		" where name = ?" + " and namespace_id = ?";
	PreparedStatement stmt = targetConn.prepareStatement(query);
	try
	{
		stmt.setString (1, property);
		stmt.setInt (2, namespaceId);
		ResultSet rs = stmt.executeQuery ();
		while( rs.next())
		{
			type_gid = rs.getLong (1);
		}
		rs.close();
	}
	finally
	{
		stmt.close();
	}
	return type_gid;
}

}	// TableDTS_ASSOCIATION_TYPE_ARCHIVE
