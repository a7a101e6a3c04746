package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.SubConceptDb;
import com.eltelor.dts.dtd.query.DTD;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Server side object coordinates responses to sub-concept query requests.
 *
 */
public class SubConceptServer extends OntylogConceptServer
{
  /**
   * Initializes this instance.
   */
  public void init () {
    // The superclass DTDs are registered before the class query and namespace DTDs. Failures are
    // logged, not rethrown.
    try {
      super.init();
      setDtd (DTD.class, 
              "http://eltelor.com/dtd/dts/query/classquery.dtd", 
              "classquery.dtd");
      setDtd (com.eltelor.dts.dtd.common.DTD.class, 
              "http://eltelor.com/dtd/dts/common/namespace.dtd", 
              "namespace.dtd");
    }
    catch (Exception e){
      log("failed to init application object", e);
    }
  }
  
  /**
   * Returns the active database connection.
   * @return BasicDb
   * @exception SQLException 
   */
  protected BasicDb db () throws SQLException {
    if (db == null)
      throw dbInitException();
    return db;
  }
  

  /**
   * Returns the subconcept database used by this application object.
   */
  protected SubConceptDb subConceptDb () throws SQLException 
  {
    if (db == null)
      throw dbInitException();
    // Valid only while initDbs assigns a SubConceptDb, which is the only type assigned in this
    // class.
    return (SubConceptDb)db;
  }
  
  /**
   * Initializes database connections.
   * @param conn DTS connection
   */
  protected void initDbs (Connection conn) {
    try {
      db = new SubConceptDb (conn);
    }
    catch (SQLException e){
      setDbInitException (e);
    }
  }
  
  /**
   * Get sub-concepts.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String getSubConcepts (Document doc, Permissions permissions) {
    // The permissions argument is not used by either sub-concept request.
    return processRequest (doc);
  }
  
  /**
   * Check whether a concept is a sub-concept.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String isSubConcept (Document doc, Permissions permissions) {
    return processRequest (doc);
  }

  /**
   * Return XML string generated for XML request string. 
   * @param doc XML request document
   */
  private String processRequest (Document doc) {
    String resPacket = "";
    Element root = doc.getDocumentElement();
    String dtdreq = root.getTagName ();
    try {
      // Dispatch is on the root tag name. Any other tag yields an empty "" response.
      if (dtdreq.equals("isSubConcept")) {
        resPacket = subConceptDb().isSubConcept (root);
      }
      else if (dtdreq.equals("getSubConcepts")) {
        resPacket = subConceptDb().getSubConcepts (root);
      }
    }
    catch (SQLException sle) {
      // A lost connection clears isValidConnection. Every SQL error is still returned as a
      // marshalled error.
      if (DbConnExceptionVerifier.getInstance().isBadConnectionException(sle))
        isValidConnection = false;
      resPacket = errorMarshaller().marshal (sle);
    }
    catch (XMLException xe) {
      resPacket = errorMarshaller().marshal (xe);
    }
    return resPacket;
  }
}
