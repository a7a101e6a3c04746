package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.AssociationDb;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The AssociationServer is a server listener that handles user requests dealing
 * with Association types and Association names.  An AssociationServer instance
 * is spawned off with every new connection request from the client.
 * <P>
 *
 *
 * @see com.eltelor.apelonserver.server.QueryServer
 */

public class AssociationServer extends QualifierTypeServer
{

    /**
     * Initialize DTD variables.
     */
    public void init() {
        // Any failure while registering DTDs is only logged, so the server still starts with
        // whatever DTDs were registered before the exception.
        try {
            super.init();
            setDtd(com.eltelor.dts.dtd.common.DTD.class,
                   "http://eltelor.com/dtd/dts/common/associationtype.dtd",
                   "associationtype.dtd");
            setDtd(com.eltelor.dts.dtd.query.DTD.class,
                   "http://eltelor.com/dtd/dts/query/association.dtd",
                   "association.dtd");
            setDtd(com.eltelor.dts.dtd.query.DTD.class,
                   "http://eltelor.com/dtd/dts/query/associationquery.dtd",
                   "associationquery.dtd");
        } catch (Exception e) {
            log("failed to init application object", e);
        }
    }


    /**
     * Returns Db for this server instance.
     *
     * @return BasicDb
     *
     * @exception SQLException
     */
    protected BasicDb db() throws SQLException {
        // db stays null when initDbs caught a SQLException, and that stored exception is rethrown
        // on every call. If initDbs never ran, dbInitException() returns null and throwing it
        // raises a NullPointerException.
        if (db == null) {
            throw dbInitException();
        } else {
            return db;
        }
    }


    /**
     * Returns AssociationDb for this server instance.
     *
     * @exception SQLException
     */
    protected AssociationDb associationDb() throws SQLException {
        if (db == null) {
            throw dbInitException();
        } else {
            // The cast holds because initDbs in this class only ever assigns an AssociationDb. A
            // subclass that assigns another BasicDb type would make this throw ClassCastException.
            return (AssociationDb) db;
        }
    }


    /**
     * Each data server instance references a database thru a single
     * JDBC connection. This method is used to set the connection to the
     * database.
     *
     * @param connection Connection
     */
    protected void initDbs(Connection connection) {
        try {
            // The constructor can fail. The exception is stored rather than thrown, so
            // setConnection still completes and each later request reports the failure through
            // db() or associationDb().
            db = new AssociationDb(connection);
        } catch (SQLException sqe) {
            setDbInitException(sqe);
        }
    }


    /**
     * Adds Association type to the database.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return xml response string
     */
     public String addAssociationType(Document request, Permissions permissions) {
        // Every public entry point funnels into processRequest, which dispatches on the root
        // element's tag name, not on the method invoked. The permissions argument must be a
        // DTSPermission or the cast throws ClassCastException.
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Deletes Association type from the database.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return xml response string
     */
    public String deleteAssociationType(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Updates Association type.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return xml response string
     */
    public String updateAssociationType(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Retrieves Association type from database.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return document containing Association type from database
     */
    public String getAssociationType(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Adds Association name to database.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return document containing result of database operation
     */
    public String addConceptAssociation(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Deletes Association name from database.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return document containing result of database operation
     */
    public String deleteConceptAssociation(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Process a concept association request.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return xml response string
     */
    public String processAssociation(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Updates an existing association between 2 concepts in the database.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return document containing concept association update result
     */
    public String updateAssociation(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Finds concept associations based on a specific search type.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return xml response string
     */
    public String findAssociation(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Retrieves a complete list of Association types and their related info for a given namespace.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return document containing list of Association types for a given namespace
     */
    public String getAssociationTypes(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Retrieves a simple list of Association types and their related info for a given namespace.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return document containing list of Association types for a given namespace
     */
    public String getAssociationTypesInNamespace(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Retrieves a list of Synonym Type IDs for a namespace ID and associated Id's detail for each Synonym Type.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return document containing list of Synonym Types for a given namespace
     */
    public String getSynonymTypes(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /**
     * Sets a new preferred child concept for a parent concept.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return document containing the result of the preferred term change
     */
    public String setPreferredTerm(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }



    /**
     * Dispatches the request to the matching AssociationDb operation, or to
     * the super class for request types not handled here.
     *
     * @param requestType is the request type
     * @param request is the request element
     * @param permission is the API Permission object reflecting the client's privileges.
     * @return a string representation of an xml document containing the result of the request processing
     */

    protected String handleRequest(String requestType, Element request, DTSPermission permission) throws Exception {
        // Every branch below assigns xml or throws, so this empty string is never returned.
        String xml = "";
	// Read-only requests pass only the element. Changes also pass the permission so the Db layer
	// can check the client's privileges.
	if (requestType.equals("addAssociationType")) {
            xml = associationDb().addAssociationType(request, permission);
        } else if (requestType.equals("deleteAssociationType")) {
            xml = associationDb().deleteAssociationType(request, permission);
        } else if (requestType.equals("updateAssociationType")) {
            xml = associationDb().updateAssociationType(request, permission);
        } else if (requestType.equals("getAssociationType")) {
            xml = associationDb().getAssociationType(request);
        } else if (requestType.equals("processAssociation") || requestType.equals("addConceptAssociation")
                   || requestType.equals("deleteConceptAssociation")) {
            xml = associationDb().processAssociation(request, permission);
        } else if (requestType.equals("updateAssociation")) {
            xml = associationDb().updateAssociation(request, permission);
        } else if (requestType.equals("findAssociation")) {
            xml = associationDb().findAssociation(request);
        } else if (requestType.equals("getAssociationTypes")) {
            xml = associationDb().getAssociationTypes(request);
        } else if (requestType.equals("getAssociationTypesInNamespace")) {
            xml = associationDb().getAssociationTypesInNamespace(request);
        } else if (requestType.equals("getSynonymTypes")) {
            xml = associationDb().getSynonymTypes(request);
        } else if (requestType.equals("setPreferredTerm")) {
            xml = associationDb().setPreferredTerm(request, permission);
        } else {                                                                   // lookup in super class
            // Tag names not matched above go up the class chain. A type no class handles ends in
            // an exception that processRequest marshals as an error document.
            xml = super.handleRequest(requestType, request, permission);
        } // end of request type

	return xml;
    }


    /**
     * This method is for requests sent with DTSRequest interface.
     *
     * @param request the DTSRequest object
     * @param permission the permission being checked
     * @return DTS Response.
     */
    protected DTSResponse handleDTSRequest(DTSRequest request, DTSPermission permission)
        throws SQLException {

        DTSResponse response = new DTSResponse();
        String method = request.getRequestType();
        if (method.equals ("isAssociationTypeUsed")) {
            // Parameters are cast without checks. A missing parameter gives NullPointerException
            // and a wrong type gives ClassCastException, and neither is caught in this method.
            int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();
            int id = ((Integer)request.getParameter("id")).intValue();
            // The association type code travels under the parameter name "connect".
            String associationTypeCode = (String)request.getParameter("connect");
            boolean flag = associationDb().isAssociationTypeUsed(namespaceId, id, associationTypeCode);
            response.setValue(new Boolean(flag));
        } else {
            // Request types other than isAssociationTypeUsed are left to the superclass.
            response = super.handleDTSRequest(request, permission);
        }
        return response;
    }
}
