package com.eltelor.common.util.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleStatement;

public class ORACLEGeneralDAO extends GeneralDAO {

  public ORACLEGeneralDAO(DBSystemConfig config) {
    super(config);
    try {
        // Statements come from the "oracle" DAO file. A parse failure becomes a RuntimeException
        // before the factory stores anything.
        parse(config.getDaoConfig("oracle"));
    }
    catch (Exception e) {
        throw new RuntimeException("cannot parse "+e.getMessage());
    }
  }


  public void dropTable(Connection connection,String tableName) throws SQLException {
     // Error code 942 is ignored; any other error is rethrown.
     executeUpdate(connection,tableName,942);
  }

    public void dropIndex(Connection connection,String tableName) throws SQLException {
      executeUpdate(connection,tableName,1418);
   }

   /**
    * column and type are parallel arrays, so type needs at least column.length entries. The
    * column types are defined only on an Oracle driver statement; on any other driver this is
    * a no-op.
    */
   public void defineColumnType(Statement stmt,int[] column,int[] type) throws SQLException{
         if (stmt instanceof OracleStatement) {
            for  (int i = 0; i < column.length;i++) {
               ((OracleStatement) stmt).defineColumnType(column[i],type[i]);
            }
         }
    }

}
