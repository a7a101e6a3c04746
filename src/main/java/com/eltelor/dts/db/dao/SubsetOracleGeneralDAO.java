/*
 * Oracle implementation of the subset DAO, built on ORACLEGeneralDAO, whose getStatement supplies
 * named SQL from the "SUBSET_DB" group. Ids come from a per-table sequence, so getCurrentId only
 * works after a nextval on that sequence in the same session. Expressions are stored as a CLOB
 * written through an updatable result set and read back with getSubString. Callers own the
 * connection and the insert statement; each method closes only the statements it creates.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.ORACLEGeneralDAO;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetExpressionItem;

import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;


/** Oracle GeneralDAO extension methods for Subset APIs.
 */
public class SubsetOracleGeneralDAO extends ORACLEGeneralDAO implements SubsetGeneralDAO {
    
    /** Create a new ORACLE GeneralDAO instance 
     * @param c  Data source connection
     */
    public SubsetOracleGeneralDAO(DBSystemConfig c) {
        super(c);
    }
    
    /**
     * The sequence name is tableName plus "_seq", so "SUBSET" reads SUBSET_seq.currval. Oracle
     * raises an error if nextval was not called earlier in this session. The result is 0 when no
     * row comes back.
     */
    public long getCurrentId(Connection conn, String tableName) throws SQLException
    {
        long currentId = 0;
        String sql = "SELECT "+ tableName +"_seq.currval FROM dual";
        Statement cs = null;
        try{
            cs = conn.createStatement();
            ResultSet result = cs.executeQuery(sql);        
            if(result.next())
            {
                currentId = result.getLong(1);
            }
        }finally {
            if(cs!=null) cs.close();
        }
        return currentId;
    }
    
    /**
     * The statement must take six parameters in this order: id, name, createdBy, modifiedBy,
     * timestamp, description. The expression is not bound here and is written afterwards by
     * insertSubsetExpression. The subset receives its id before binding, so it keeps that id even
     * if the update fails.
     */
    public int addSubset(PreparedStatement ps, int getId, Subset subset) throws SQLException {
        subset.setId(getId);
        ps.setLong(1,getId);
        ps.setString(2,subset.getName());
        ps.setString(3, subset.getCreatedBy());
        ps.setString(4, subset.getModifiedBy());
        // Binds the current time.
        ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
        ps.setString(6, subset.getDescription());
	return ps.executeUpdate();
    }   
    

   public long insertSubsetExpression(Connection conn, int subsetId, String expression)throws SQLException
   {
      PreparedStatement pstmt=null;
      Writer writer = null;
      // The caller's auto-commit setting is saved so the finally block can restore it. Turning it
      // off keeps the row selected for update locked until the commit below.
      boolean autoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);
      long id=-1;
      try{           
          // The scroll-insensitive, updatable result set is what allows updateClob and updateRow.
          // The query must return the expression column first.
          pstmt = conn.prepareStatement(getStatement("SUBSET_DB", "SELECT_EXPRESSION_FOR_UPDATE"), ResultSet.TYPE_SCROLL_INSENSITIVE ,ResultSet.CONCUR_UPDATABLE);
          pstmt.setLong(1,subsetId);
          ResultSet rs = pstmt.executeQuery();
          // When no row matches subsetId, nothing is written and -1 is returned.
          if(rs.next())
          {            
              // A new CLOB replaces the stored one, so a shorter expression leaves no trailing old text.
              Clob clob = conn.createClob();
              writer = clob.setCharacterStream(1);
              try{
                  writer.write(expression);
                  writer.flush();//pushes the data
                  writer.close();
                  rs.updateClob(1, clob);
                  rs.updateRow();
                  conn.commit(); // now update the row    
                  id = subsetId;
              }catch (IOException e) {
                  // Only the IOException's message is carried into the SQLException.
                  throw new SQLException("IOException : " + e.getMessage());
              }
          }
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
           // When several rows match, the last one wins. A null CLOB leaves the value from the
           // previous row, or null if there was none. getSubString positions start at 1.
           while (rs.next()) {             
               Clob clob = rs.getClob(1);
               if(clob!=null){
                   expression = clob.getSubString(1L, (int)clob.length());
               }
           }
       }finally{
           closeStmt(pstmt);     
       }
       return expression;
   }
   
   /**
    * Columns are read in the order version, creator, created time, expression. With no rows the
    * result is null; with several rows, the last row is kept.
    */
   public SubsetExpressionItem getSubsetExpressionByVersion(Connection conn, int subsetId, String createdBy) throws SQLException 
   {
       PreparedStatement pstmt = conn.prepareStatement(getStatement("SUBSET_DB", "SELECT_EXPRESSION_BY_VERSION"));
       pstmt.setInt(1, subsetId);
       pstmt.setString(2, createdBy);
       SubsetExpressionItem item = null;
    
       try{
           ResultSet rs = pstmt.executeQuery();
           while (rs.next()) {   
               item = new SubsetExpressionItem();
               item.setVersion(rs.getInt(1));
               item.setCreatedBy(rs.getString(2));
               item.setCreatedTime(rs.getTimestamp(3).getTime());
               Clob clob = rs.getClob(4);
               if(clob!=null){
                   item.setExpression(clob.getSubString(1L, (int)clob.length()));
               }
           }
       }finally{
           closeStmt(pstmt);     
       }
       return item;
   }   
    
    
    
    public void close() throws SQLException { }
    private void closeStmt(Statement s)throws SQLException{if(s!=null)s.close();}     
}
