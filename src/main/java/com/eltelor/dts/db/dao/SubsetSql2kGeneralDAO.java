/*
 * SQL Server implementation of the subset DAO on SQL2KGeneralDAO, using named "SUBSET_DB"
 * statements from getStatement. Ids come from @@identity. Expressions are stored as bytes encoded,
 * and later decoded, with the platform default charset. Unlike the Oracle version, the insert
 * binds the expression directly, and getSubsetExpressionByVersion returns an empty item rather
 * than null when no row matches.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.SQL2KGeneralDAO;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetExpressionItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Sql2k GeneralDAO extensions for the Subset APIs.
 */
public class SubsetSql2kGeneralDAO extends SQL2KGeneralDAO implements SubsetGeneralDAO {

    /** Create a new GeneralDAO for SQL2K
     * @param c  Data source connection
     */
    public SubsetSql2kGeneralDAO(DBSystemConfig c) {
        super(c);
    }
    
    public long getCurrentId(Connection conn, String tableName) throws SQLException
    {
        long currentId = 0;
        String sql = "SELECT @@identity";
        Statement cs = null;
        try{
            cs = conn.createStatement();
            ResultSet result = cs.executeQuery(sql);        
            if(result.next())
            {
                currentId = result.getLong(1);
            }
        }finally {
            closeStmt(cs);
        }
        return currentId;
    }
    
    
    /**
     * The statement takes seven parameters, with the expression bytes in slot 3, so the subset's
     * expression must not be null. The subset receives its id before the update runs.
     */
    public int addSubset(PreparedStatement ps, int getId, Subset subset) throws SQLException {
        subset.setId(getId);
        ps.setLong(1,getId);
        ps.setString(2,subset.getName());
        ps.setBytes(3, subset.getExpression().getBytes());
        ps.setString(4, subset.getCreatedBy());
        ps.setString(5, subset.getModifiedBy());
        ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
        ps.setString(7, subset.getDescription());
	return ps.executeUpdate();
    }      
    
    
   /**
    * Auto-commit is turned off around the update and the caller's setting is restored in finally.
    * subsetId is returned once executeUpdate runs, whatever row count it reports.
    */
   public long insertSubsetExpression(Connection conn, int subsetId, String expression)throws SQLException
   {       
      boolean autoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);
      PreparedStatement pstmt=null;
      long id=-1;
      try{           
          pstmt = conn.prepareStatement(getStatement("SUBSET_DB", "UPDATE_SUBSET_EXPRESSION"));
          pstmt.setBytes(1,expression.getBytes());
          pstmt.setLong(2,subsetId);
          pstmt.executeUpdate();
          // The finally block closes the statement again, which JDBC treats as a no-op on a closed
          // statement.
          pstmt.close();
          id = subsetId;
      }finally {
          closeStmt(pstmt);      
          conn.setAutoCommit(autoCommit);
      }   
      return id;
   }
   
   public String getSubsetExpression(Connection conn, int subsetId) throws SQLException
   {
       PreparedStatement pstmt = conn.prepareStatement(getStatement("SUBSET_DB", "SELECT_EXPRESSION"));
       pstmt.setLong(1, subsetId);
       String expression = null;
       
       try{
           ResultSet rs = pstmt.executeQuery();
           // The bytes are decoded with the platform default charset, matching the write. When
           // several rows match, the last one wins.
           while (rs.next()) {    
               byte [] bytes = rs.getBytes(1);
               expression = new String(bytes);   
           }
       }finally{
           closeStmt(pstmt);     
       }
       return expression;
   }  
   
   public SubsetExpressionItem getSubsetExpressionByVersion(Connection conn, int subsetId, String createdBy) throws SQLException 
   {
       PreparedStatement pstmt = conn.prepareStatement(getStatement("SUBSET_DB", "SELECT_EXPRESSION_BY_VERSION"));
       pstmt.setInt(1, subsetId);
       pstmt.setString(2, createdBy);
       // The item is created before the query, so no matching row yields an item with no fields
       // set instead of null.
       SubsetExpressionItem item = new SubsetExpressionItem();
    
       try{
           ResultSet rs = pstmt.executeQuery();
           while (rs.next()) {   
               item.setVersion(rs.getInt(1));
               item.setCreatedBy(rs.getString(2));
               item.setCreatedTime(rs.getTimestamp(3).getTime());
               item.setExpression(new String(rs.getBytes(4)));
           }
       }finally{
           closeStmt(pstmt);     
       }
       return item;
   }         
   
    public void close() throws SQLException { }
    private void closeStmt(Statement s)throws SQLException{if(s!=null)s.close();}
}
