/*
 * Serves subset requests: processDTSRequest decodes a DTSRequest, branches on its request type,
 * reads the named parameters, calls the matching SubsetDb method and, in most branches, wraps the
 * result in a DTSResponse serialized to XML. Request types not handled here fall through to the
 * inherited handleDTSRequest. The SubsetDb is created by initDbs and reached only through
 * getSubsetDb(), which throws dbInitException() when creation failed. The setDtd override keeps
 * entityResolver's catalog in step with the DTDs registered on the base, and fetchConcepts uses
 * that resolver to parse the descriptor a client sends.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.PreviewOptions;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;
import com.eltelor.dts.common.subset.SubsetUpdate;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.QuerySession;
import com.eltelor.dts.db.subset.SubsetDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Application Server object to serve subset requests.
 *
 */
public class SubsetServer extends DTSConceptServer
{
  /**
   * Filled only through setDtd below and read only when fetchConcepts parses its attribute set
   * descriptor.
   */
  private RedirEntityRes entityResolver = new RedirEntityRes ();
  
  
  /**
   * Returns the default database connection.
   * @return BasicDb
   * @exception SQLException 
   */
  protected BasicDb db () throws SQLException {
    // Turns a failed initDbs, which leaves db unassigned, into the stored initialization
    // exception.
    if (db == null)
      throw dbInitException();
    return db;
  }
  
 /**
  * Returns the SubsetDb.
  * @return SubsetDb
  * @exception SQLException 
  */
  protected SubsetDb getSubsetDb() throws SQLException {
    // The cast holds because initDbs only ever assigns a SubsetDb to db in this class.
    if (db == null)
      throw dbInitException();
    return (SubsetDb)db;
  }
  
 /**
  * Initializes database connections.
  * @param conn DTS connection
  */
  protected void initDbs (Connection conn) {
    try {
      // A failing constructor is recorded rather than thrown, so db is not assigned and later
      // getSubsetDb() calls throw dbInitException().
      db = new SubsetDb(conn);
    }
    catch (SQLException e){
      setDbInitException(e);
    }
  }
  

  /**
   * Process DTS request.
   * @param doc java xml document
   * @param permissions permissions object
   * @return xml string representing result
   */
  public String processDTSRequest (Document doc, Permissions permissions) {
    // Stays empty when permissions is not a DTSPermission, including when it is null, since
    // instanceof is false for null.
    String username = "";
    if (permissions instanceof DTSPermission) {
      DTSPermission dtsPermission = (DTSPermission)permissions;
      username = dtsPermission.getUsername();
    }
    // Remains null only if an exception is thrown before any branch assigns it.
    String responseData = null;
    try {
      DTSRequest wdmRequest = DTSRequest.getRequest (doc);
      String requestType = wdmRequest.getRequestType ();

      if (requestType.equals("find")) {
        // The filter and descriptor objects are passed to the database unchanged; the request must
        // carry them as DataTypeFilter and SubsetDescriptor.
        DataTypeFilter dtf = (DataTypeFilter)wdmRequest.getParameter ("filter");
        SubsetDescriptor descriptor = (SubsetDescriptor)wdmRequest.getParameter ("descriptor");
        Subset[] subsets = getSubsetDb().getSubsets (dtf, descriptor);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (subsets);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("fetch")) {
        Subset subset = null;
        
        String subsetBy = (String)wdmRequest.getParameter ("by");
        // Only the exact value "name" selects lookup by name; any other value, for example "id",
        // takes the id branch and requires an Integer subsetId parameter.
        if (subsetBy.equals("name")) {
          String subsetName = (String)wdmRequest.getParameter ("subsetName");
          subset = getSubsetDb().getSubset (subsetName);
        }
        else {
          int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
          subset = getSubsetDb().getSubset (subsetId);
        }
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (subset);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("add")) {
        Subset addSubset = (Subset)wdmRequest.getParameter ("subset");
        // The username derived above goes in as the first argument, so a non-DTSPermission caller
        // adds the subset under an empty name.
        Subset subsetAdded = getSubsetDb().addSubset(username, addSubset);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (subsetAdded);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("updateSubsetExpression")) {
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        String expr = (String)wdmRequest.getParameter ("expr");
        // This and the following branches cast permissions to DTSPermission, which requires that
        // type; a ClassCastException is not among the exceptions caught below.
        boolean success =  getSubsetDb().updateSubsetExpression(subsetId, 
                                                                username, 
                                                                expr, 
                                                                (DTSPermission)permissions);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (new Boolean (success));
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("updateSubsetName")) {
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        String name = (String)wdmRequest.getParameter ("name");
        boolean success =  getSubsetDb().updateSubsetName(subsetId, 
                                                          name, 
                                                          (DTSPermission)permissions);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (new Boolean (success));
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("delete")) {
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        boolean success =  getSubsetDb().deleteSubset(subsetId, (DTSPermission)permissions);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (new Boolean (success));
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("fetchConcepts")) {
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        String strCasd = (String)wdmRequest.getParameter ("casd");
        Element eCasd = null;
        
        // The descriptor arrives as a bare XML fragment, so a prolog naming attributeSetDescriptor
        // and the dtsconcept DTD is put in front before parsing.
        try {
          StringBuffer xmlDoc = new StringBuffer ();
          xmlDoc.append(XML.createProlog("attributeSetDescriptor", 
                                         "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", 
                                         false));
          xmlDoc.append(strCasd);
          // Parsing goes through entityResolver, whose catalog holds every DTD registered through
          // setDtd on this instance.
          Document doc2 = XML.parse (xmlDoc.toString(), entityResolver, false);
          eCasd = doc2.getDocumentElement();
        }
        catch (Exception e) {
          // Every parse failure, including a missing casd string, is reported with this one
          // message, and the original exception is not kept.
          throw new DTSValidationException ("Error constructing CSAD");
        }
        
        // Unlike the other branches, the SubsetDb result is returned directly as the response
        // string and not wrapped in a DTSResponse.
        responseData = getSubsetDb().getSubsetConcepts (subsetId, eCasd);
      }
      else if (requestType.equals("fetchConceptCount")) {
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int numConcepts = getSubsetDb().getSubsetConceptsCount (subsetId);
        DTSResponse wdmResponse = new DTSResponse ();
        // Counts and booleans are boxed because DTSResponse carries values as objects.
        wdmResponse.setValue (new Integer (numConcepts));
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("build")) {
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        boolean success =  getSubsetDb().build (subsetId, (DTSPermission)permissions);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (new Boolean (success));
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("subsetNamespaces")) {
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int[] namespaceIds = getSubsetDb().getSubsetNamespaces (username, subsetId);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (namespaceIds);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("fetchSubsetPreview")) {
        PreviewOptions options = (PreviewOptions)wdmRequest.getParameter ("options");
        // The preview's expression and subset id come from the PreviewOptions object, not from
        // separate request parameters.
        String expr = options.getSubsetExpression();
        int subsetId = options.getSubsetId();
        DTSTransferObject[] dtob = null;
        // preview types 1 and 2 show differences against the existing subset
        if (options.getPreviewType() == 1 
            || options.getPreviewType() == 2) {
          // Only the difference preview passes the subset id; previewSubset below works from the
          // expression alone, so the id is ignored for other preview types.
          dtob = getSubsetDb().previewDifferences (username, expr, subsetId, options);
        }
        else {
          dtob = getSubsetDb().previewSubset (username, expr, options);
        }
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (dtob);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("fetchConceptSubsets")) {
        int conceptId = ((Integer)wdmRequest.getParameter ("conceptId")).intValue();
        int nsid = ((Integer)wdmRequest.getParameter ("conceptNamespaceId")).intValue();
        // The concept is identified by both its id and its namespace id, read from two separate
        // parameters.
        Subset[] subsets = getSubsetDb().getConceptSubsets (conceptId, nsid);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (subsets);
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("export")) {
        int subsetId = ((Integer)wdmRequest.getParameter ("subsetId")).intValue();
        int namespaceId = ((Integer)wdmRequest.getParameter ("namespaceId")).intValue();
        Long requestId = (Long)wdmRequest.getParameter ("requestId");
        // The session is opened under the client-supplied requestId before the export starts, so
        // it exists while exportSubset runs.
        QuerySession session = startSession(requestId);
        boolean success = false;
        try {
          success =  getSubsetDb().exportSubset (username, 
                                                 subsetId, 
                                                 namespaceId, 
                                                 session, 
                                                 (DTSPermission)permissions);
        } finally {
          // Ending the session in finally releases it under the same requestId whether the export
          // returns or throws.
          endSession (requestId);
        }
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (new Boolean (success));
        responseData = wdmResponse.toXML();
      }
      else if (requestType.equals("update")) {
        SubsetUpdate subsetUpdate = (SubsetUpdate)wdmRequest.getParameter ("subsetUpdate");
        // The whole change travels as one SubsetUpdate object, applied under the derived username.
        boolean success = getSubsetDb().updateSubset (username, 
                                                      subsetUpdate, 
                                                      (DTSPermission)permissions);
        DTSResponse wdmResponse = new DTSResponse ();
        wdmResponse.setValue (new Boolean (success));
        responseData = wdmResponse.toXML();
      }
      else {
        // fetchStatus, generateRequestId and cancelRequest (an export's session) are served by
        // the base; any other type is refused there.
        responseData = handleDTSRequest (wdmRequest, (DTSPermission)permissions).toXML();
      }
      
      // The size is logged only on the success path, since any exception skips straight to a catch
      // block.
      if (responseData != null)
        Categories.dataServer().debug("Request ["+requestType+"] result size "+responseData.length()+" bytes");
    }
    catch (SQLException e) {
      // Only SQL errors classified as broken-connection errors mark the connection invalid before
      // being marshalled.
      if (DbConnExceptionVerifier.getInstance().isBadConnectionException(e))
        isValidConnection = false;
      responseData = errorMarshaller().marshal(e);
    }
    catch (TransformerException e) {
      responseData = errorMarshaller().marshal(e);
    }
    catch (DTSValidationException e) {
      // Validation and permission failures raised by the database calls or the base handler are
      // returned as error XML like the other caught exceptions.
      responseData = errorMarshaller().marshal(e);
    }
    catch (PermissionException e) {
      responseData = errorMarshaller().marshal(e);
    }
    catch (IOException e) {
      responseData = errorMarshaller().marshal(e);
    }
    catch (XMLException e) {
      // XMLException covers failures from XML handling; the fetchConcepts parse errors never reach
      // here, as they are rethrown as DTSValidationException.
      responseData = errorMarshaller().marshal(e);
    }
    return responseData;
  }
  
  /**
   * Registers DTDs with an xml entity resolver.
   * @param dtdclass application DTD class descriptor
   * @param dtdUrl dtd url
   * @param dtdName dtd name
   * @exception Exception 
   */
  public void setDtd (Class dtdclass, String dtdUrl, String dtdName) throws Exception {
    // Registering with the base first and then with the resolver keeps the two catalogs in step,
    // and since this override is dynamically dispatched, setDtd calls made through this instance
    // reach both.
    super.setDtd (dtdclass, dtdUrl, dtdName);
    // Maps the DTD URL to the named resource of dtdclass, which the fetchConcepts parse can then
    // resolve.
    entityResolver.addToCatalog (dtdUrl, dtdclass, dtdName);
  }
}
