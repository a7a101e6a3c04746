package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * @dts.module Eltelor DTS Database Administration
 *
 */

public class TableDTS_AUTHORITY
  extends DTSBaseTable
{


//==========================================================
/**
 * Constructor
 *
 */
//----------------------------------------------------------
public TableDTS_AUTHORITY()
  throws SQLException
{
}


//===================================////////////////
/**
 * @param tableName  the table to import into
 * @return  import statement for this table, or an empty string
 *          if the authority already exists
 */
//-----------------------------------////////////////
protected String getImportStatement( final String tableName )
{
  // An empty string means there is no import statement for this authority.
  String sql = "";
  try
  {
    // authorityExists also sets authorityId to the found id.
    if (!authorityExists(targetConn, authority))
    {
      sql = dao.getStatement(tableName, IMPORT_STATEMENT);
      Categories.dataDb().info("Did not find authority ["
          + authority + "] in " + tableName + ". Will add one.");
    }
    else
    {
      Categories.dataDb().info("Found authority ["
          + authority + "] in " + tableName + ". Will not add one.");
    }
  }
  catch ( SQLException e )
  {
    // A failed check is logged and returns "", so nothing is imported.
    Categories.dataDb().error("Cannot check authority ["
        + authority + "]", e);
  }

  return sql;
}	// getImportStatement

/**
 * @param tableName
 */
protected void buildTable( final String tableName )
  throws SQLException
{
  // Does nothing when the authority exists, and authorityExists then leaves authorityId set to its
  // id.
  if (!authorityExists(targetConn, authority))
  {
    // Update the id variable in DTSBaseTable.
    String maxId = "select max(id) from dts_authority";
    // The next id is max(id) + 1, e.g. a highest id of 6 gives 7. On an empty table max is NULL,
    // read as 0, which gives 1.
    Statement stmt = targetConn.createStatement();
    try
    {
      ResultSet rs = stmt.executeQuery(maxId);
      while (rs.next())
      {
        authorityId = rs.getInt(1);
        authorityId++;
      }
      rs.close();
    } finally
    {
      stmt.close();
    }
    // If the retrieved id is 0, it means that there is no
    // record in the database yet, so this record
    // must be inserted with the id 1.
    if (authorityId == 0)
    {
      authorityId = 1;
    }

    String sqlTmp = dao.getStatement(tableName, "INSERT");
    PreparedStatement targetStmt = getInsertStatement(targetConn, sqlTmp);
    try
    {
      //id
      targetStmt.setInt(1, authorityId);
      //description
      targetStmt.setString(2, authority);
      targetStmt.executeUpdate();
    }
    finally
    {
      targetStmt.close();
    }

    // Commits only on the insert path; when the authority already exists nothing is committed.
    targetConn.commit();
  }
}
  
  // Method that will check if the specified authority already
  // exists in the database
  private boolean authorityExists(Connection con, String authDesc) throws SQLException
  {
    boolean exists = false;
    // Every matching row sets authorityId, so with several rows the last id read wins.
    PreparedStatement ps = con.prepareStatement("SELECT id FROM DTS_AUTHORITY where authority_desc = ?");
    
    try
    {
      ps.setString(1, authDesc); 
      ResultSet rs = ps.executeQuery();

      while (rs.next())
      {
        authorityId = rs.getInt(1);
        exists = true;
      }
      rs.close();
    }
    finally
    {
      ps.close();
    }

    return exists;
  }

}	//	TableDTS_AUTHORITY
