package com.eltelor.common.util.db.dao;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.xml.ErrorCollector;
import com.eltelor.common.xml.RedirEntityRes;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
  * <!DOCTYPE db [
  * <!ELEMENT db (table*)>
  * <!ATTLIST db name NMTOKEN #REQUIRED >
  * <!ELEMENT table (statement*)>
  * <!ATTLIST table name NMTOKEN #REQUIRED>
  * <!ELEMENT statement ( #PCDATA)*>
  * <!ATTLIST statement name NMTOKEN #REQUIRED>
  * ]>
  *
  */
public abstract class GeneralDAO {
   /**
    * Maps a table name to a map of statement name to SQL text, filled by parse. A repeated table
    * name replaces the earlier entry.
    */
   protected Map tableMap = new HashMap();
   private DBSystemConfig daoConfig = null;

   /**
    * An empty statement element is stored as this value. executeUpdate, getSequence, getStatement
    * and prepareStatement all treat it as nothing to do.
    */
   protected static final String NO_OP = "";
   protected static final String DAO_SUFFIX = " ";

   protected static final String SQL_LITERAL_ESCAPE = "'";

   protected GeneralDAO(DBSystemConfig dbconfig) {
     daoConfig = dbconfig;
   }

   /**
    * Validation errors are collected, and the first is thrown only after the whole file has been
    * read into tableMap. Every failure reaches the caller as a SAXException with only the message
    * text.
    */
   protected void parse(InputStream fin) throws SAXException {
      try {
          RedirEntityRes entityResolver = new RedirEntityRes();
          entityResolver.addToCatalog(daoConfig.getDaoDTDURL(),
                                      daoConfig.getDaoDTDClass(),
                                      daoConfig.getDaoDTDFileName());
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setValidating(true);
          DocumentBuilder builder = factory.newDocumentBuilder();
          builder.setEntityResolver(entityResolver);
          ErrorCollector collector = new ErrorCollector();
          builder.setErrorHandler(collector);
          Document databaseRoot = builder.parse(new InputSource(fin));
          Node dbNode = databaseRoot.getDocumentElement();
          // get list of the tables
          NodeList nodeList = dbNode.getChildNodes();
          String s = null;
          int next  = nodeList.getLength();
          for (int i = 0; i< next ;i++) {
             Node currentNode = nodeList.item(i);
             short type  = currentNode.getNodeType();
             if (type == Node.ELEMENT_NODE) {
                s = getAttributeName(currentNode,"name");
                NodeList stateList = currentNode.getChildNodes();
                String stateString = null;
                Map stateMap = new HashMap();
                for (int j = 0; j < stateList.getLength(); j ++) {
                    Node currentStateNode = stateList.item(j);
                    type = currentStateNode.getNodeType();
                    if (type == Node.ELEMENT_NODE) {
                        String name = getAttributeName(currentStateNode,"name");
                        // An empty statement element becomes NO_OP. Otherwise only the first child
                        // node's text is used, trimmed, so text split by a comment or CDATA
                        // section keeps only its first part.
                        if (currentStateNode.getFirstChild() == null) {
                            stateString = "";
                            stateMap.put(name.trim(),stateString);
                        }
                        else {
                            stateString = currentStateNode.getFirstChild().getNodeValue();
                            stateMap.put(name.trim(),stateString.trim());
                        }
                    }
                }
                tableMap.put(s,stateMap);
             }
          }
          fin.close();
          if (collector.hasExceptions()) {
              throw collector.firstException();
          }
      }
      catch (Exception e) {
          Categories.dataDb().error("parse",e);
          throw new SAXException("error in parse "+e.getMessage());
      }
      finally {
          try {
              fin.close();
          }
          catch (IOException e) {
              Categories.dataDb().error("parse",e);
          }
      }
  }

  private String getAttributeName(Node node,String attributename) {
    NamedNodeMap nodeMap   = node.getAttributes();
    Node attributeNode = nodeMap.getNamedItem(attributename);
    return attributeNode.getNodeValue();
  }

  /**
   * Throws IllegalArgumentException for an unknown table or statement name. An empty statement
   * returns NO_OP rather than failing.
   */
  public String getStatement(String tableName,String propertyName) {
    Map propMap = (Map) tableMap.get(tableName);
    if (propMap == null) {
        throw new IllegalArgumentException(tableName+" does not have any property");
    }
    String statement = (String) propMap.get(propertyName);
    if (statement == null) {
        throw new IllegalArgumentException(propertyName+" does not exist");
    }
    return statement;
  }

   /**
  * dropSequence for oracle
  * @param connection - database connection
  * @param sequenceName - drop statement for the sequence
  * @exception SQLException - for database error
  */
  public void dropSequence(Connection connection,
                           String sequenceName) throws SQLException {
     try {
          this.executeUpdate(connection,sequenceName);
     }
     catch (SQLException e) {
          int errorCode = e.getErrorCode();
          // Only error code 2289 is swallowed; any other error is logged and rethrown.
          if(errorCode != 2289) {
             Categories.dataDb().error("SQL.dropSequence: "+e.getMessage());
             Categories.dataDb().error("SQL.dropSequence: "+e.getSQLState());
             Categories.dataDb().error("SQL.dropSequence: "+e.getErrorCode());
             throw e;
          }
     }
  }

   /**
  * executeUpdate ignoring the given database error code
  * @param connection - database connection
  * @param sql - sql statement
  * @param expectedErrCode - error code that is ignored
  * @exception SQLException - for any other database error
  */
  protected void executeUpdate(Connection connection,
                               String sql,int expectedErrCode) throws SQLException {
    try {
         this.executeUpdate(connection,sql);
    }
    catch (SQLException e) {
         int errorCode = e.getErrorCode();
         // Only expectedErrCode is swallowed. Subclasses pass their own codes from dropTable and
         // dropIndex.
         if(errorCode != expectedErrCode) {
            Categories.dataDb().error("SQL.dropTable: "+e.getMessage());
            Categories.dataDb().error("SQL.dropTable: "+e.getSQLState());
            Categories.dataDb().error("SQL.dropTable: "+e.getErrorCode());
            throw e;
       }
    }
 }

  /**
  * dropTable
  * @param connection - database connection
  * @param tableName - drop statement for the table
  * @exception SQLException - for database error
  */
  abstract public void dropTable(Connection connection,String tableName) throws SQLException;


  /**
  * executeUpdate
  * @param connection - database connection
  * @param sqlStatement - sql statement
  * @exception SQLException - for database error
  */
  public void executeUpdate(Connection connection,String sqlStatement) throws SQLException {
      if (sqlStatement.equals(NO_OP)) {
          return;
      }
     Statement statement = null;
     try {
         statement = connection.createStatement();
         statement.executeUpdate(sqlStatement);
     }
     finally {
       if (statement != null) {
           statement.close();
       }
     }
  }


   public long getSequence(Connection connection,String sql) throws SQLException {
      long lastSeqNum = 0;
      if (sql.equals(NO_OP)) {
          return lastSeqNum;
      }

      Statement statement = null;
      try {
          statement = connection.createStatement();
          String query = sql;
          ResultSet rset = null;
          try {
            rset = statement.executeQuery(query);
            // Keeps the first column of the last row, or 0 when there are no rows.
            while (rset.next()) {
               lastSeqNum = rset.getLong(1);
            }

          }
          catch (SQLException e) {
              System.err.println(e.getMessage());
              throw e;
          }
          if (rset != null) {
            rset.close();
          }
          return lastSeqNum;
      }
     finally {
       if (statement != null) {
         statement.close();
       }
    }
  }

  /**
  * dropIndex
  * @param connection - database connection
  * @param tableName - drop statement for the index
  * @exception SQLException - for database error
  */
  public abstract void dropIndex(Connection connection,String tableName) throws SQLException;


  /**
  * per type configuration for statement
  */
  public void defineColumnType(Statement statement,int []column,int []type) throws SQLException{}


  /**
  * getStatement prepare sql statement and replacing it with an expected node value
  * @param unparsedSQL - unparsedSQL statement
  * @param index - bind index to replace with taken from xml
  * @param value - unparsedSQL string value to replace in xml
  * @return String - sql statement with proper string
  */
  public String getStatement(String unparsedSQL,int index,String value ) {
    // Every ?index? placeholder is replaced with the escaped value. For example, index 2 and value
    // 'O'Brien' turn "where n = ?2?" into "where n = 'O''Brien'".
    if (unparsedSQL.equals(NO_OP)) {
        return NO_OP;
    }
    return stringReplace(unparsedSQL,eltelorDAOStub(index),escapeSingleQuote(value));
  }

  /**
   * For example, 7 gives "?7?". The closing mark means ?1? never matches inside ?10?.
   */
  private String eltelorDAOStub(int index) {
    return new StringBuffer()
         .append("?")
         .append(index)
         .append("?")
         .toString();

  }

   /**
  * prepareStatement creates a prepared statement for the given sql
  * @param connection - database connection
  * @param unparsedSQL - sql statement
  * @return PreparedStatement - null when the statement is a no-op
  */
  public PreparedStatement prepareStatement(Connection connection,String unparsedSQL) throws SQLException {
    // Returns null for NO_OP, so callers must check the result before using it.
    if (unparsedSQL.equals(NO_OP)) {
        return null; //NO_OP
    }
    return connection.prepareStatement(unparsedSQL);
  }

     /**
      * Replaces every occurrence, scanning only the text after each replacement, with one recursion
      * level per occurrence. Text inserted from aReplacedBy is not scanned again.
      */
     static private String stringReplace(String aSource,
                                      String aReplace,
                                      String aReplacedBy) {
	int index = (-1);
	StringBuffer strBuffer = null;
	String dummyStr = null;
	String finalStr = null;
	index = aSource.indexOf(aReplace);
	if(index != (-1)) {
	    dummyStr = aSource.substring(0,index);
	    dummyStr = dummyStr+aReplacedBy;
	    index += (aReplace.length());
	    finalStr = dummyStr+stringReplace(aSource.substring(index),aReplace,aReplacedBy);
	}
	else {
	    return(aSource);
	}
   return(finalStr);
  }

  /**
   * escape single quote of input
   */
static protected String escapeSingleQuote(String input) {
        String strTobeCompiled = input;
        boolean hasSingleQuote = false;
        // A value wrapped in quotes keeps its outer pair, so 'O'Brien' becomes 'O''Brien', while
        // it's becomes it''s. A lone ' is not treated as wrapped and becomes ''.
        if (input.length() > 1 && input.startsWith("'") && input.endsWith("'")) {
           strTobeCompiled = input.substring(1,input.length()-1);
           hasSingleQuote = true;
        }
        Pattern pattern = Pattern.compile("'");
        String result = "";
        Matcher matcher = pattern.matcher(strTobeCompiled);
        if (hasSingleQuote) {
            result = "'"+matcher.replaceAll("''")+"'";
        }
        else {
            result = matcher.replaceAll("''");
        }
        return result;
    }
}
