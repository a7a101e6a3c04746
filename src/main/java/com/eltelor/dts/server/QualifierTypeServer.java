package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.QualifierTypeDb;
import com.eltelor.dts.dtd.common.DTD;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Server side object coordinates qualifier type <--> client communication.
 *
 */
public class QualifierTypeServer extends DTSBaseServer
{
  /**
   * Initializes this instance.
   */
  public void init () {
    // A failure in super.init() or in any setDtd call is only logged, not rethrown. DTDs after the
    // failing call are then never registered, and the object stays in service.
    try {
      super.init();
      setDtd (DTD.class, 
              "http://eltelor.com/dtd/dts/common/common.dtd", 
              "common.dtd");
      setDtd (DTD.class, 
              "http://eltelor.com/dtd/dts/common/qualifier.dtd", 
              "qualifier.dtd");
      setDtd (com.eltelor.dts.dtd.query.DTD.class, 
              "http://eltelor.com/dtd/dts/query/qualifiertype.dtd", 
              "qualifiertype.dtd");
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
    // A null db means initDbs failed or has not run. The exception recorded through
    // setDbInitException is thrown instead of returning null.
    if (db == null)
      throw dbInitException();
    return db;
  }
  
  
  /**
   * Returns the qualifier type database connection.
   * @return QualifierTypeDb
   * @exception SQLException 
   */
  protected QualifierTypeDb qualifierTypeDb () throws SQLException {
    if (db == null)
      throw dbInitException();
    // The cast holds because this class's initDbs only ever assigns a QualifierTypeDb. A subclass
    // that overrides initDbs must keep that true.
    return (QualifierTypeDb)db;
  }
  
  
  /**
   * Initializes database connections.
   * @param conn DTS connection
   */
  protected void initDbs (Connection conn) {
    try {
      // If the constructor throws, db keeps its previous value (null if never set). The exception
      // is kept so db() and qualifierTypeDb() can report it.
      db = new QualifierTypeDb (conn);
    }
    catch (SQLException e) {
      setDbInitException (e);
    }
  }
  
  
  /**
   * Add qualifier type.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String addQualifierType (Document doc, Permissions permissions) {
    // The inherited processRequest dispatches on the request name to handleRequest. The cast
    // requires the caller to pass a DTSPermission, otherwise it throws ClassCastException.
    return processRequest(doc, (DTSPermission)permissions); 
  }
  
  /**
   * Delete qualifier type.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String deleteQualifierType (Document doc, Permissions permissions) {
    return processRequest(doc, (DTSPermission)permissions); 
  }
  
  /**
   * Update qualifier type.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String updateQualifierType (Document doc, Permissions permissions) {
    return processRequest(doc, (DTSPermission)permissions); 
  }
  
  /**
   * Find qualifier type.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String findQualifierType (Document doc, Permissions permissions) {
    return processRequest(doc, (DTSPermission)permissions); 
  }
  
  /**
   * Service client request.
   * @param dtdreq Request name
   * @param req The XML document
   */
  protected String handleRequest (String dtdreq, Element req, DTSPermission permissions) throws Exception {
    // Unrecognised request names fall through to the superclass handler. Only find is dispatched
    // without the permissions object.
    String resPacket = "";
    if (dtdreq.equals("addQualifierType")) {
      resPacket = qualifierTypeDb().addQualifierType (req, permissions);
    }
    else if (dtdreq.equals("deleteQualifierType")) {
      resPacket = qualifierTypeDb().deleteQualifierType(req, permissions);
    }
    else if (dtdreq.equals("updateQualifierType")) {
      resPacket = qualifierTypeDb().updateQualifierType (req, permissions);
    }
    else if (dtdreq.equals("findQualifierType")) {
      resPacket = qualifierTypeDb().findQualifierType (req);
    }
    else {
      resPacket = super.handleRequest (dtdreq, req, permissions);
    }
    return resPacket;
  }
}
