/*
 * Keeps one status row per namespace id, version id and table name in DTS_IMPORT_STATUS, so an
 * interrupted import can resume from the last line recorded. Every SQL text comes from the
 * DBContext's DAO by key. Parameters come from the context properties namespaceId, versionId and
 * totalLines as Integer, and tableName, importType and fileName as String; each must be set before
 * any call that binds it. Each statement is prepared on first use, cached in a field and reused
 * with fresh parameters until cleanup closes it. getLastImportLineNumber seeds a fresh row when
 * none exists, updateStatus then advances its line count, and addStatus, updateStatus and
 * deleteStatus commit at once.
 */
package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DBContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used for tracking uploads into the db, and then restarting in the event of failure
 *
 */
public class ImportStatusMgr {
  /**
   * Supplies the connection, the DAO that holds the SQL texts, and the properties that key every
   * status row.
   */
  private DBContext cxt;
  /**
   * Each statement is prepared on the first call of its method and kept for the life of this
   * object. The DAO is asked for the SQL on every call, but the text is used only the first time.
   */
  private PreparedStatement insertStmt=null, updateStmt=null, deleteStmt=null, getLinesStmt=null,
    getImportTypeStmt=null, getLastTableStmt=null;
  /**
   * Set to true once getLastImportLineNumber has had to create a new status row.
   */
  private boolean entryAdded = false;
  /**
   * Used both as the table name for the existence check and as the DAO group key for every
   * statement.
   */
  private String TABLE_KEY = "DTS_IMPORT_STATUS";
  private String CREATE_TABLE = "CREATE_TABLE";
  private String INSERT_STATUS = "INSERT_STATUS";
  private String UPDATE_STATUS = "UPDATE_STATUS";
  private String DELETE_STATUS = "DELETE_STATUS";
  private String GET_LAST_TABLE_NAME = "GET_LAST_TABLE_NAME";
  private String GET_LAST_LINE = "GET_LAST_LINE";
  private String GET_IMPORT_TYPE = "GET_IMPORT_TYPE";
  /**
   * Formats the timestamp that addStatus appends to the INCOMPLETE status text; hh is a 12-hour
   * field.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
  /**
   * Status text values. addStatus writes INCOMPLETE followed by a space and the time in the
   * pattern of sdf.
   */
  public static String IMPORT_STATUS_DONE = "DONE";
  public static String IMPORT_STATUS_INCOMPLETE = "INCOMPLETE";

  /**
   * A failure to check for or create the table is logged, not thrown, so the object is still built
   * and the problem surfaces on the first query.
   */
  public ImportStatusMgr(DBContext cxt) {
    this.cxt = cxt;

    try {
      this.init();
    } catch (SQLException sqle) {
      Categories.dataDb().error("Problem initializing table for import status : " + sqle.getMessage());
    }
  }

  /**
   * Creates the table only when it is missing. An existing table is left as it is.
   */
  public void init() throws SQLException {
    // if the table does not exist, create it.
    if (!SQL.checkTableExists(this.cxt.getConn(), TABLE_KEY)) {
      this.createStatusTable();
    }

  }

  /**
   * Return the point where the import left off
   * Note: will check for an available entry, and if there is not one, it will create one.
   *
   * @return int - last line number imported
   */
  public int getLastImportLineNumber() throws SQLException {
    // check table
    int lastLine = this.getLinesImported();
    if (lastLine < 0) {
      // no entry found in status, create one
      this.deleteStatus();
      this.addStatus();

      lastLine = 0;

      entryAdded = true;
    }

    return lastLine;
  }

  public String getLastTableName() throws SQLException {
    return this.getLastTableImported();
  }

  /**
   * Binds, in order: namespace id, version id, table name, status text, import type, file name,
   * total lines and lines imported.
   */
  public void addStatus() throws SQLException {
    // set statement
    String sql = this.cxt.getDao().getStatement(this.TABLE_KEY, INSERT_STATUS);
    if (insertStmt == null)
      insertStmt = this.cxt.getConn().prepareStatement(sql);

    Date dt = new Date();
    String date = "";
    date = sdf.format(dt);
    String importType = IMPORT_STATUS_INCOMPLETE + " " + date;

    // set the params
    insertStmt.setInt(1, ((Integer) this.cxt.getProperty("namespaceId")).intValue());
    insertStmt.setInt(2, ((Integer) this.cxt.getProperty("versionId")).intValue());
    insertStmt.setString(3, (String) this.cxt.getProperty("tableName"));
    insertStmt.setString(4, importType);
    insertStmt.setString(5, (String) this.cxt.getProperty("importType"));
    insertStmt.setString(6, (String) this.cxt.getProperty("fileName"));
    insertStmt.setInt(7, ((Integer) this.cxt.getProperty("totalLines")).intValue());
    // A new row always starts with zero lines imported.
    insertStmt.setInt(8, 0);

    // insert the values
    int rows = insertStmt.executeUpdate();
    // commit makes every pending change on this connection permanent, not only this insert.
    this.cxt.getConn().commit();
    Categories.dataDb().debug("Inserted [" + rows + "] into import status table");
  }

  /**
   * Sets the line count of the row matching the namespace, version and table. If no row matches,
   * nothing changes and 0 rows is logged.
   */
  public void updateStatus(int lines) throws SQLException {
    // set statement
    String sql = this.cxt.getDao().getStatement(this.TABLE_KEY, UPDATE_STATUS);
    if (updateStmt == null)
      updateStmt = this.cxt.getConn().prepareStatement(sql);

    updateStmt.setInt(1, lines);
    updateStmt.setInt(2, ((Integer) this.cxt.getProperty("namespaceId")).intValue());
    updateStmt.setInt(3, ((Integer) this.cxt.getProperty("versionId")).intValue());
    updateStmt.setString(4, (String) this.cxt.getProperty("tableName"));

    // update the value
    int rows = updateStmt.executeUpdate();
    this.cxt.getConn().commit();
    Categories.dataDb().debug("Updated [" + rows + "] of import status table");
  }

  /**
   * Unlike the update and the lookups, this also matches on importType, so a row stored under
   * another import type survives.
   */
  public void deleteStatus() throws SQLException {
    String sql = this.cxt.getDao().getStatement(this.TABLE_KEY, DELETE_STATUS);
    if (deleteStmt == null)
      deleteStmt = this.cxt.getConn().prepareStatement(sql);

    deleteStmt.setInt(1, ((Integer) this.cxt.getProperty("namespaceId")).intValue());
    deleteStmt.setInt(2, ((Integer) this.cxt.getProperty("versionId")).intValue());
    deleteStmt.setString(3, (String) this.cxt.getProperty("tableName"));
    deleteStmt.setString(4, (String) this.cxt.getProperty("importType"));

    int rows = deleteStmt.executeUpdate();
    this.cxt.getConn().commit();
    Categories.dataDb().debug("Deleted [" + rows + "] from import status table");
  }

  /**
   * Returns the first column of the matching row. It returns "" when no row matches and the value
   * from the last row read when several match.
   */
  public String getImportType() throws SQLException {
    String sql  = this.cxt.getDao().getStatement(this.TABLE_KEY, GET_IMPORT_TYPE);
    if (getImportTypeStmt == null)
      getImportTypeStmt = this.cxt.getConn().prepareStatement(sql);

    getImportTypeStmt.setInt(1, ((Integer) this.cxt.getProperty("namespaceId")).intValue());
    getImportTypeStmt.setInt(2, ((Integer) this.cxt.getProperty("versionId")).intValue());
    getImportTypeStmt.setString(3, (String)this.cxt.getProperty("tableName"));

    ResultSet rs = getImportTypeStmt.executeQuery();

    String type = "";

    while (rs.next()) {
      type = rs.getString(1);
    }

    rs.close();

    return type;
  }

  /**
   * Get the number of lines imported for the namespace, version, and table
   *
   * @return int for the line number
   */
  private int getLinesImported() throws SQLException {
    String sql = this.cxt.getDao().getStatement(this.TABLE_KEY, GET_LAST_LINE);
    if (getLinesStmt == null)
      getLinesStmt = this.cxt.getConn().prepareStatement(sql);

    getLinesStmt.setInt(1, ((Integer) this.cxt.getProperty("namespaceId")).intValue());
    getLinesStmt.setInt(2, ((Integer) this.cxt.getProperty("versionId")).intValue());
    getLinesStmt.setString(3, (String)this.cxt.getProperty("tableName"));

    ResultSet rs = getLinesStmt.executeQuery();

    // -1 stays the result when the query returns no rows, which tells the caller that no status
    // row exists. With several rows, the last one read wins.
    int lines = -1;

    while (rs.next()) {
      lines = rs.getInt(1);
    }

    rs.close();

    return lines;
  }

  /**
   * Get the last table imported
   *
   * @return String with the table name
   */
  private String getLastTableImported() throws SQLException {
    // Keyed on namespace and version only, so it reports a table name across all tables of that
    // version. Gives "" when none match, or the last row read when several match.
    String sql = this.cxt.getDao().getStatement(this.TABLE_KEY, GET_LAST_TABLE_NAME);
    if (getLastTableStmt == null)
      getLastTableStmt = this.cxt.getConn().prepareStatement(sql);

    getLastTableStmt.setInt(1, ((Integer) this.cxt.getProperty("namespaceId")).intValue());
    getLastTableStmt.setInt(2, ((Integer) this.cxt.getProperty("versionId")).intValue());

    ResultSet rs = getLastTableStmt.executeQuery();

    String table = "";

    while (rs.next()) {
      table = rs.getString(1);
    }

    rs.close();

    return table;
  }

  /**
   * Closes the prepared statements (if not null)
   */
  public void cleanup() throws SQLException {
    // The fields are not reset to null, so this object should not be used again after cleanup.
    if (insertStmt != null)
      insertStmt.close();

    if (updateStmt != null)
      updateStmt.close();

    if (deleteStmt != null)
      deleteStmt.close();

    if (getLinesStmt != null)
      getLinesStmt.close();

    if (getLastTableStmt != null)
      getLastTableStmt.close();

    if (getImportTypeStmt != null)
      getImportTypeStmt.close();
  }

  /**
   * A failure is logged at info level and rethrown, and the constructor then catches it. The DDL
   * itself is not followed by an explicit commit here.
   */
  private void createStatusTable() throws SQLException {
    String sql = this.cxt.getDao().getStatement(this.TABLE_KEY, CREATE_TABLE);

    Statement stmt=null;

    try {
      stmt = this.cxt.getConn().createStatement();
      // Success is logged once the statement runs without error. A failure is logged and rethrown.
      stmt.executeUpdate(sql);
      Categories.dataDb().info("Successfully created dts_import_status table.");
    } catch (SQLException sqle) {
      Categories.dataDb().info("Problem creating dts_import_status table :" + sqle.getMessage());
      throw sqle;
    } finally {
      if (stmt != null)
        stmt.close();
    }
  }
}
