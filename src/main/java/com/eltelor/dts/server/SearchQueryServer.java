/*
 * Serves search requests through a SearchDb built in initDbs. The five public XML methods all feed
 * the private processRequest, which picks a query from the request root's tag name and an optional
 * matchLimit attribute. processDTSRequest instead decodes a DTSRequest, reads typed parameters by
 * name and wraps the returned concept array in a DTSResponse. Both paths reach the database only
 * through searchDb(), which throws dbInitException() when no SearchDb was created. SQL errors that
 * show a broken connection clear isValidConnection, and caught errors are returned as marshalled
 * error XML.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.SearchDb;
import com.eltelor.dts.dtd.common.DTD;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serve clients searching the DTS.
 *
 */
public class SearchQueryServer extends OntylogConceptServer
{
  /**
   * Initializes this instance.
   */
  public void init () {
    // super.init() runs first so the base's DTDs are in place before these three are added; any
    // failure is only logged, so the server keeps running with whatever DTDs were registered
    // before the failing call.
    try {
      super.init();
      setDtd (DTD.class, 
            "http://eltelor.com/dtd/dts/common/associationtype.dtd", 
            "associationtype.dtd");
      setDtd (com.eltelor.dts.dtd.query.DTD.class, 
            "http://eltelor.com/dtd/dts/query/search.dtd", 
            "search.dtd");
      setDtd (com.eltelor.dts.dtd.query.DTD.class, 
            "http://eltelor.com/dtd/dts/query/dtssearch.dtd", 
            "dtssearch.dtd");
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
    // db is left unassigned when initDbs fails, so this check turns that case into the stored
    // initialization exception instead of a NullPointerException at the caller.
    if (db == null)
      throw dbInitException();
    return db;
  }
  
 /**
  * Returns the database used to serve this application object.
  * @return SearchDb
  * @exception SQLException 
  */
  protected SearchDb searchDb() throws SQLException {
    // The cast holds because initDbs only ever assigns a SearchDb to db in this class.
    if (db == null)
      throw dbInitException();
    return (SearchDb)db;
  }
  
 /**
  * Initializes database connections.
  * @param conn DTS connection
  */
  protected void initDbs (Connection conn) {
    try {
      // A failing constructor is recorded rather than thrown, so db is not assigned and every
      // later db() or searchDb() call throws dbInitException().
      db = new SearchDb(conn);
    }
    catch (SQLException e){
      setDbInitException(e);
    }
  }
    
  /**
   * Search database.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String search (Document doc, Permissions permissions) {
    // The permissions argument is not used on this path, and the method name does not choose the
    // query: processRequest dispatches on the root tag, so a document whose root is
    // findAssociations runs findAssociations even when passed to search().
    return processRequest (doc);
  }
  
  /**
   * Get associations.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String findAssociations (Document doc, Permissions permissions) {
    return processRequest (doc);
  }
  
  /**
   * Get synonyms for concept name.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String findSynonymsConceptMatch (Document doc, Permissions permissions) {
    return processRequest (doc);
  }
  
  /**
   * Get synonyms for term.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String findSynonymsTermMatch (Document doc, Permissions permissions) {
    return processRequest (doc);
  }
  
  /**
   * Get concepts by association.
   * @param doc XML request document
   * @param permissions permissions object
   * @return XML response document
   */
  public String findConceptsByAssociation (Document doc, Permissions permissions) {
    return processRequest (doc);
  }

  /**
   * Return XML string generated for XML request string. 
   * @param doc XML request document
   */
  private String processRequest (Document doc) {
    // The root element carries both the request name (its tag) and the optional limit attribute.
    Element root = doc.getDocumentElement();
    // DOM's getAttribute returns an empty string for a missing attribute, so the test below skips
    // the limit both for an absent and for an empty matchLimit.
    String strMatchLimit = root.getAttribute ("matchLimit");
    String dtdreq = root.getTagName ();
    String resPacket = "";
    try {
      if (strMatchLimit != null && !strMatchLimit.equals("")) {
        // The limit is handed to the SearchDb as the raw attribute string before the query method
        // is called; for matchLimit="50" the string "50" is passed unchanged.
        searchDb().setSearchLimit(strMatchLimit);
      }
      // A root tag matching none of the five names leaves resPacket as the empty string, which is
      // what the caller receives.
      if (dtdreq.equals("search")) {
        resPacket = searchDb().executeSearch (root);
      }
      else if (dtdreq.equals("findAssociations")) {
        resPacket = searchDb().findAssociations(root);
      }
      else if (dtdreq.equals("findSynonymsConceptMatch")) {
        resPacket = searchDb().findSynonymsConceptMatch(root);
      }
      else if (dtdreq.equals("findSynonymsTermMatch")) {
        resPacket = searchDb().findSynonymsTermMatch(root);
      }
      else if (dtdreq.equals("findConceptsByAssociation")) {
        resPacket = searchDb().findConceptsByAssociation(root);
      }
    }
    catch (SQLException sle) {
      // Only SQL errors classified as broken-connection errors mark the connection invalid; other
      // SQL errors are just reported to the client.
      if (DbConnExceptionVerifier.getInstance().isBadConnectionException(sle))
        isValidConnection = false; 
      // The error is returned as XML in place of a result, so callers of the public methods never
      // see a checked exception from this path.
      resPacket = errorMarshaller().marshal (sle);
    }
    catch (XMLException xe) {
      resPacket = errorMarshaller().marshal (xe);
    }
    return resPacket;
  }
  
  /**
   * Process DTS request to find.
   * @param doc java xml document
   * @param permissions permissions object
   * @return xml string representing result
   */
  public String processDTSRequest (Document doc, Permissions permissions) {
    // Stays null if the request type matches none of the branches, so an unknown type yields a
    // null response rather than an error.
    String responseData = null;
    try {
      // The request type and every parameter come from the decoded DTSRequest; the casts below
      // assume each parameter was sent with the Java type named there, and a ClassCastException is
      // unchecked and not caught in this method.
      DTSRequest wdmRequest = DTSRequest.getRequest (doc);
      String requestType = wdmRequest.getRequestType ();

      if (requestType.equals("findConceptsWithNameMatching")) {
        String cname = (String)wdmRequest.getParameter ("pattern");
        // The parameter named subsetId is read into namespaceid and passed as the second argument
        // of the name search.
        int namespaceid = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        boolean includeSynonyms = ((Boolean)wdmRequest.getParameter ("synonyms")).booleanValue();
        // Name matching is the only branch that takes a synonyms flag; its argument order is
        // pattern, id, flag, limit, while the other branches pass pattern, id, limit and a type
        // object.
        int limit = ((Integer)wdmRequest.getParameter ("limit")).intValue();
        DTSTransferObject[] concepts = searchDb().findConceptsWithNameMatching (cname,
                                                                         namespaceid,
                                                                         includeSynonyms,
                                                                         limit);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (concepts);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("findConceptsWithPropertyMatching")) {
        // Property, role, association and synonym branches all share this shape: a pattern string,
        // a subsetId, a limit and one DTSTransferObject naming the type to match against.
        String propertyValuePattern = (String)wdmRequest.getParameter ("pattern");
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int limit = ((Integer)wdmRequest.getParameter ("limit")).intValue();
        DTSTransferObject propType = (DTSTransferObject)wdmRequest.getParameter ("propType");
        DTSTransferObject[] concepts = searchDb().findConceptsWithPropertyMatching (propertyValuePattern, 
                                                                             subsetId, 
                                                                             limit, 
                                                                             propType);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (concepts);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("findConceptsWithRoleMatching")) {
        String roleValuePattern = (String)wdmRequest.getParameter ("pattern");
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int limit = ((Integer)wdmRequest.getParameter ("limit")).intValue();
        DTSTransferObject roleType = (DTSTransferObject)wdmRequest.getParameter ("roleType");
        DTSTransferObject[] concepts = searchDb().findConceptsWithRoleMatching (roleValuePattern, 
                                                                         subsetId, 
                                                                         limit, 
                                                                         roleType);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (concepts);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("findConceptsWithInverseRoleMatching")) {
        String roleValuePattern = (String)wdmRequest.getParameter ("pattern");
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int limit = ((Integer)wdmRequest.getParameter ("limit")).intValue();
        DTSTransferObject roleType = (DTSTransferObject)wdmRequest.getParameter ("roleType");
        DTSTransferObject[] concepts = searchDb().findConceptsWithInverseRoleMatching (roleValuePattern, 
                                                                                subsetId, 
                                                                                limit, 
                                                                                roleType);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (concepts);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("findConceptsWithConceptAssociationMatching")) {
        // The association branches read their pattern from a differently named parameter:
        // toConceptName here, fromConceptName for the inverse search.
        String conceptNamePattern = (String)wdmRequest.getParameter ("toConceptName");
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int limit = ((Integer)wdmRequest.getParameter ("limit")).intValue();
        DTSTransferObject assocType = (DTSTransferObject)wdmRequest.getParameter ("assocType");
        DTSTransferObject[] concepts = searchDb().findConceptsWithConceptAssociationMatching (conceptNamePattern,
                                                                                       subsetId, 
                                                                                       limit, 
                                                                                       assocType);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (concepts);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("findConceptsWithInverseConceptAssociationMatching")) {
        // The inverse association search takes its pattern from fromConceptName, the mirror of
        // toConceptName in the branch above.
        String conceptNamePattern = (String)wdmRequest.getParameter ("fromConceptName");
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int limit = ((Integer)wdmRequest.getParameter ("limit")).intValue();
        DTSTransferObject assocType = (DTSTransferObject)wdmRequest.getParameter ("assocType");
        DTSTransferObject[] concepts = searchDb().findConceptsWithInverseConceptAssociationMatching (conceptNamePattern,
                                                                                              subsetId, 
                                                                                              limit, 
                                                                                              assocType);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (concepts);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("findConceptsWithSynonymMatching")) {
        // Synonym searches take their pattern from synonymTermName and the type from synonymType,
        // not from pattern and propType.
        String synonymTermPattern = (String)wdmRequest.getParameter ("synonymTermName");
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int limit = ((Integer)wdmRequest.getParameter ("limit")).intValue();
        DTSTransferObject stype = (DTSTransferObject)wdmRequest.getParameter ("synonymType");
        DTSTransferObject[] concepts = searchDb().findConceptsWithSynonymMatching (synonymTermPattern, 
                                                                            subsetId, 
                                                                            limit, 
                                                                            stype);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (concepts);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("findConceptsWithPropertyContaining")) {
        // Reads the same parameters as findConceptsWithPropertyMatching; only the SearchDb method
        // called differs.
        String propertyValuePattern = (String)wdmRequest.getParameter ("pattern");
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int limit = ((Integer)wdmRequest.getParameter ("limit")).intValue();
        DTSTransferObject propType = (DTSTransferObject)wdmRequest.getParameter ("propType");
        DTSTransferObject[] concepts = searchDb().findConceptsWithPropertyContaining (propertyValuePattern, 
                                                                               subsetId, 
                                                                               limit, 
                                                                               propType);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (concepts);
        responseData = wdmResponse.toXML();
      }
    }
    catch (SQLException e) {
      // As in processRequest, only a broken-connection SQL error clears isValidConnection before
      // the error is marshalled.
      if (DbConnExceptionVerifier.getInstance().isBadConnectionException(e))
        isValidConnection = false;
      responseData = errorMarshaller().marshal(e);
    }
    catch (TransformerException e) {
      // Transformer and IO failures, raised while decoding the request or serializing the
      // response, are returned as error XML just like SQL errors.
      responseData = errorMarshaller().marshal(e);
    }
    catch (IOException e) {
      responseData = errorMarshaller().marshal(e);
    }
    return responseData;
  }
}
