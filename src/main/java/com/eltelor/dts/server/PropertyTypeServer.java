/*
 * Serves property type requests over a PropertyTypeDb that initDbs stores in the inherited db
 * field, layered on the qualifier type server. The inherited processRequest sends tag-dispatched
 * documents to handleRequest, which covers add, delete, update and find of property types and
 * passes other tags to the superclass. handleDTSRequest answers isPropertyTypeUsed itself and
 * forwards every other DTSRequest to the superclass the same way.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.PropertyTypeDb;
import com.eltelor.dts.dtd.common.DTD;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DTD Client-Server DTS Requests.
 *
 *
 * Thread Safe: see PropertyTypeDb
 *
 * @see com.eltelor.dts.db.PropertyTypeDb
 */
public class PropertyTypeServer extends QualifierTypeServer {

    /**
     * Web app (servlet context) initialization
     */
    public void init() {

        // Superclass DTDs are registered first, then the common property DTD and the property type
        // query DTD; failures are only logged.
        try {
            super.init();
            setDtd(DTD.class, "http://eltelor.com/dtd/dts/common/property.dtd", "property.dtd");
            setDtd(com.eltelor.dts.dtd.query.DTD.class, "http://eltelor.com/dtd/dts/query/propertytype.dtd", "propertytype.dtd");


        } catch (Exception e) {
            log("failed to init application object", e);

        }

    }


    protected BasicDb db() throws SQLException {
        if (db==null) {
            throw dbInitException();
        }
        return db;
    }

    /**
     * Throws the recorded init exception when db is null. Otherwise the cast relies on initDbs
     * having stored a PropertyTypeDb.
     */
    protected PropertyTypeDb propertyTypeDb() throws SQLException {
        if (db==null) {
            throw dbInitException();
        }

        return (PropertyTypeDb)db;
    }

    /**
     * initialize the db instance variables.
     */
    protected void initDbs(Connection con) {

        // A failed construction is recorded instead of thrown, so the accessors report it on first
        // use.
        try {
            db = new PropertyTypeDb(con);
        } catch (SQLException e) {
            setDbInitException(e);

        }
    }

    /**
     * Add Property Type.
     *
     */
    public String addPropertyType(Document xmlDoc, Permissions permissions) {

        // The cast means callers must pass a DTSPermission; any other Permissions type fails
        // before processRequest runs.
        return processRequest( xmlDoc, (DTSPermission)permissions);
    }

    /**
     * Delete Property Type.
     *
     */
    public String deletePropertyType(Document xmlDoc, Permissions permissions) {
        return processRequest( xmlDoc, (DTSPermission)permissions);
    }

    /**
     * Update Property Type.
     *
     */
    public String updatePropertyType(Document xmlDoc, Permissions permissions) {
        return processRequest( xmlDoc, (DTSPermission)permissions);
    }

    /**
     * Find Property Type.
     *
     */
    public String findPropertyType(Document xmlDoc, Permissions permissions) {
        return processRequest( xmlDoc, (DTSPermission)permissions);
    }

    /**
     * Add, delete and update receive the caller's permissions, while find receives only the root
     * element. Unknown tags fall through to the superclass handler.
     */
    protected String handleRequest(String requestType, Element rootElement, DTSPermission permissions)
                    throws Exception {
        String result = "";

        if (requestType.equals("addPropertyType")) {
            result = propertyTypeDb().addPropertyType(rootElement, permissions);

        } else if (requestType.equals("deletePropertyType")) {
            result = propertyTypeDb().deletePropertyType(rootElement, permissions);

        } else if (requestType.equals("updatePropertyType")) {
            result = propertyTypeDb().updatePropertyType(rootElement, permissions);

        } else if (requestType.equals("findPropertyType")) {
            result = propertyTypeDb().findPropertyType(rootElement);

        } else {
            result = super.handleRequest(requestType, rootElement, permissions);
        }
        return result;
    }

    protected DTSResponse handleDTSRequest(DTSRequest request, DTSPermission permissions)
                    throws SQLException {

        // The response is created up front and either filled for isPropertyTypeUsed or replaced by
        // the one the superclass returns.
        DTSResponse response = new DTSResponse();
        String requestType = request.getRequestType();

        if (requestType.equals("isPropertyTypeUsed")) {

            // namespaceId and id must be Integer values, while attachesTo and valueSize are read
            // as strings and passed to the db unchanged. The db's boolean answer becomes the
            // response value.
            int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();
            int id = ((Integer)request.getParameter("id")).intValue();
            String attaches = (String)request.getParameter("attachesTo");
            String size = (String)request.getParameter("valueSize");


            boolean used = propertyTypeDb().isPropertyTypeUsed(namespaceId, id, attaches, size);

            response.setValue(new Boolean(used));


        } else {
            // other request types are answered by the qualifier type server
            response = super.handleDTSRequest(request, permissions);
        }
        return response;
    }

}
