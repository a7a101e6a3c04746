/*
 * Checks whether a classifier graph for a namespace id is stored in the DTS_CLASSIFIER_GRAPH table
 * or present as a .graph file in import data, deletes it from that table, and finds the
 * latest-released version of a namespace in DTS_VERSION. isGraphOnly combines these checks: the
 * ontology gid must exist in DTS_VERSION, the graph file must be in the import data, and the graph
 * must be absent from the table. getLastestVersionIn records the name of the version it picks in
 * the static latestVersion, and isGraphCorrectVersion reads that field right after the call. That
 * field is therefore shared by all instances and holds the result of the most recent successful
 * lookup. Callers supply the Connection, and statements opened here are closed in finally blocks.
 */
package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class GraphAdministrator {
  /**
   * Name of the version last chosen by getLastestVersionIn. It keeps its previous value, null
   * before any hit, when a lookup finds no rows.
   */
  protected static String latestVersion;

  /**
   * Tests only whether a row for the namespace id exists; the serialized graph itself is never
   * read. A missing row is logged at info level and gives false.
   */
  public boolean isGraphInKb(long classifierName, Connection conn) throws SQLException, Exception {
    PreparedStatement stmt = null;
    boolean found = false;

    try {
      stmt = conn.prepareStatement("select serialized_classifier from DTS_CLASSIFIER_GRAPH where namespace_id = ?");
      stmt.setLong(1, classifierName);

      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        found = true;
      } else {
        Categories.app().info("Classifier graph for namespace id " + classifierName + " was not found in the kb");
      }

      rs.close();
    } catch (SQLException sqle) {
      throw sqle;
    } finally {
      if (stmt != null)
        stmt.close();
    }

    return found;
  }

  /**
   * For example, classifierName "12" with versionName "v2" gives true only when the latest-dated
   * version of namespace 12 is named exactly "v2". The comparison is case-sensitive.
   */
  public boolean isGraphCorrectVersion(String classifierName, Connection conn, String versionName) throws SQLException, Exception {
    boolean found = false;

    // The name stored in latestVersion is compared only when a version was found.
    // classifierName must parse as an int.
    long gid = getLastestVersionIn(conn, new Integer(classifierName));
    if (gid != -1 && latestVersion.equals(versionName)) {
      found = true;
    }
    return found;
  }

  /**
   * Builds the expected file path and reports whether it can be opened. With id 7, a basePath of
   * "/imp/DTS_CLASSIFIER_GRAPH.txt" gives "/imp/7.graph". With "/" as the separator, a basePath of
   * "/imp" gives "/imp/data/7/7.graph". The first form needs the marker after index 0. Only
   * FileNotFoundException is turned into false; other I/O errors propagate.
   */
  public boolean isGraphInImportData(long classifierName, Connection conn, String basePath) throws SQLException, Exception {
    BufferedReader in;
    String classifierFilePath = "";

    try {
      if (basePath.indexOf("DTS_CLASSIFIER_GRAPH") > 0) {
        String sub = basePath.substring(0, basePath.indexOf("DTS_CLASSIFIER_GRAPH"));
        classifierFilePath = sub + classifierName + ".graph";
      } else {
        String fileSeparator = System.getProperty("file.separator");
        classifierFilePath = basePath + fileSeparator + "data" + fileSeparator + classifierName + fileSeparator + classifierName + ".graph";
      }

      in = new BufferedReader(new FileReader(classifierFilePath));
      in.close();
      return true;
    } catch (FileNotFoundException e) {
      Categories.app().info("Classifier graph file for namespace id " + classifierName + " was not found as part of the subscription import data");
    }

    return false;
  }

  /**
   * If the table has no rows at all, this returns true without deleting anything. Otherwise it
   * returns true only when the DELETE removed at least one row for the id.
   */
  public boolean deleteClassificationGraph(long classifierName, Connection conn) throws SQLException, Exception {
    PreparedStatement stmt = null, stmt2 = null;
    boolean deleted = false;

    try {
      stmt = conn.prepareStatement("SELECT COUNT(namespace_id) FROM DTS_CLASSIFIER_GRAPH");

      ResultSet set = stmt.executeQuery();
      set.next();

      if (set.getInt(1) > 0) {
        stmt2 = conn.prepareStatement("DELETE FROM DTS_CLASSIFIER_GRAPH WHERE namespace_id = ?");
        stmt2.setLong(1, classifierName);
        int upd = stmt2.executeUpdate();
        if (upd == 0) {
          Categories.app().info("Classifier graph for namespace id " + classifierName + " was not found in the kb");
          deleted = false;
        }
        if (upd > 0) {
          Categories.app().info("Classifier graph for namespace id " + classifierName + " was deleted from the kb");
          deleted = true;
        }
      } else {
        deleted = true;
      }
    } catch (SQLException sqle) {
      throw sqle;
    } finally {
      if (stmt != null)
        stmt.close();
      if (stmt2 != null)
        stmt2.close();
    }
    return deleted;
  }

  /**
   * Returns true only when the classified ontology's gid exists in DTS_VERSION, the graph file is
   * in the import data, and no row for the classifier is stored in DTS_CLASSIFIER_GRAPH. In every
   * other case it returns false.
   */
  public boolean isGraphOnly(String dataPackagePath, long classifiedOntology, long classifier, Connection conn, String importFilePath) throws SQLException, Exception {
    PreparedStatement stmt = null;

    try {
      stmt = conn.prepareStatement("SELECT COUNT(namespace_id) FROM DTS_VERSION where gid=" + classifiedOntology);
      ResultSet set = stmt.executeQuery();
      set.next();

      if (set.getInt(1) > 0) {
        try {
          if (isGraphInImportData(classifier, conn, importFilePath) && !isGraphInKb(classifier, conn)) {
            return true;
          }
        } finally {
          if (stmt != null)
            stmt.close();
        }
      }
    } finally {
      if (stmt != null)
        stmt.close();
    }

    return false;
  }

  /**
   * Given a namespace id, finds the version gid that has the latest release date.
   * Also records that version's name in latestVersion.
   * @param conn the database connection
   * @param namespaceId the namespace id
   * @return the gid of the latest version, or -1 if none was found
   * @throws SQLException
   */
  public static long getLastestVersionIn(Connection conn, int namespaceId) throws SQLException {
    Statement st = conn.createStatement();
    ResultSet rs = null;
    try {

    // Versions whose name matches the LIKE pattern 'NOT_RETIRED' are left out of the search.
    String sql = "select gid, release_date, name from DTS_VERSION " + " where namespace_id = " + namespaceId + " AND name NOT LIKE 'NOT_RETIRED'";
    rs = st.executeQuery(sql);

    Date dt = null;
    long curV = -1;
    // Rows come in whatever order the query returns them. A row replaces the current pick only
    // when its release date is strictly later, so among equal dates the first row seen wins.
    // Example: with gids 5, 6 and 7 having release dates d1, d3 and d2, where d1 < d2 < d3, the
    // loop ends with curV 6 and that row's name in latestVersion.
    while (rs.next()) {
      long gid = rs.getLong(1);
      Date curDt = rs.getDate(2);

      // if no baseline set, otherwise find latest
      if (dt == null) {
        curV = gid;
        dt = curDt;
        latestVersion = rs.getString(3);
      } else {
        if (dt.compareTo(curDt) < 0) {
          // set this one as the latest one.
          curV = gid;
          dt = curDt;
          latestVersion = rs.getString(3);
        }
      }
    }

    Categories.dataDb().info("Found latest version for namespaceId[" + namespaceId + "] = " + curV);

    return curV;
    } finally {
      if (rs != null)
        rs.close();
      st.close();
    }
  }
}
