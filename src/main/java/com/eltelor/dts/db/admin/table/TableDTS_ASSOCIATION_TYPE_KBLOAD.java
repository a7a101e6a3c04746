/*
 * Fills DTS_ASSOCIATION_TYPE from rows already in DTS_ASSOCIATION_TYPE_ARCHIVE, limited to the
 * current namespace and version. buildTable builds the select and a nine-placeholder insert and
 * passes both to copyTable, with the target connection as both source and destination.
 * processResult maps the archive row it is given into the insert and moves the archive iid from
 * first position to last.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableDTS_ASSOCIATION_TYPE_KBLOAD extends DTSBaseTable
{

  //==============================================================
  /**
 * Constructor
 *
 */
  //--------------------------------------------------------------
  public TableDTS_ASSOCIATION_TYPE_KBLOAD()
          throws SQLException
  {

  }

  //==============================================================
  /**
 * @param dl_link_def
 * @throws SQLException
 * @internal
 *
 */
  //--------------------------------------------------------------
  protected void buildTable( final String dl_link_def )
          throws SQLException
  {

    tableName = "DTS_ASSOCIATION_TYPE";

    String sql = "select archive_iid, type_gid, id, code, name, connects, purpose, inverse_name from dts_association_type_archive";
    String whereClause = " where namespace_id = " + nameSpaceId;

    // The namespace and version are joined into the SQL text as numbers, so only rows with this
    // namespace_id and a version_in equal to versionGId are copied; both fields must be set before
    // this runs.
    String copyTableSQL = sql + whereClause + " and version_in = " + versionGId;

    // The insert names no columns, so its values must follow the table's column order: type_gid,
    // id, code, name, namespace_id, connects, purpose, inverse_name, archive_iid.
    String insertSql = "insert into" +
            " " + "DTS_ASSOCIATION_TYPE" + " values (?,?,?,?,?,?,?,?,?)";
    //================================================
    // copy the data
    //================================================
    copyTable(tableName,
            targetConn, copyTableSQL, targetConn, insertSql);
  }

  protected void processResult( final ResultSet sourceRS,
                                final PreparedStatement targetStmt )
          throws SQLException
  {

    try
    {
      // namespace_id is not read from the row; the select's filter makes it equal to nameSpaceId,
      // which is written instead.
      long iid = sourceRS.getLong(1);
      long gid = sourceRS.getLong(2);
      int id = sourceRS.getInt(3);
      String code = sourceRS.getString(4);
      String name = sourceRS.getString(5);
      String connects = sourceRS.getString(6);
      String purpose = sourceRS.getString(7);
      String invName = sourceRS.getString(8);

      //insert data
      //1 type_gid
      targetStmt.setLong(1, gid);
      //2 id
      targetStmt.setInt(2, id);
      //3 code
      targetStmt.setString(3, code);
      //4 name
      targetStmt.setString(4, name);
      //5 namespace_id
      targetStmt.setInt(5, nameSpaceId);
      //6 connects
      targetStmt.setString(6, connects);
      //7 purpose
      targetStmt.setString(7, purpose);
      //8 inverse name
      targetStmt.setString(8, invName);
      //9 archive_iid
      targetStmt.setLong(9, iid);
      //execute the update
      targetStmt.executeUpdate();
    }
    catch (Exception e)
    {
      // Any failure, including a SQLException, is logged and rethrown as a new SQLException that
      // keeps only the message.
      Categories.data().error("Unable to copy data", e);
      throw new java.sql.SQLException("unable to copy data "
              + e.getMessage());
    }
  }
}   //  TableDTS_ASSOCIATION_TYPE_KBLOAD
