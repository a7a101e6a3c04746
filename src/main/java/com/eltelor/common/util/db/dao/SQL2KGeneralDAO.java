/*
 * Supplies the sql2k DAO: construction loads that type's statements from the config and turns any
 * parse failure into a RuntimeException.
 */
package com.eltelor.common.util.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;

import java.sql.Connection;
import java.sql.SQLException;

public class SQL2KGeneralDAO extends GeneralDAO{

  public SQL2KGeneralDAO(DBSystemConfig config) {
    super(config);
    try {
        parse(config.getDaoConfig("sql2k"));
    }
    catch (Exception e) {
        throw new RuntimeException("cannot parse "+e.getMessage());
    }
  }

  /**
   * Left empty, so dropping a sequence never runs a statement for this type.
   */
  public void dropSequence(Connection connection,
                               String sequenceName) throws SQLException {
  }

  public void dropTable(Connection connection,String tableName) throws SQLException {
     executeUpdate(connection,tableName,3701);
  }

    public void dropIndex(Connection connection,String tableName) throws SQLException {
       executeUpdate(connection,tableName,3701);
   }

}
