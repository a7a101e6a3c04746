/*
 * Serves concept-type queries over a ConceptDb that initDbs stores in the inherited db field.
 * fetchType goes through processRequest, which dispatches on the root element's tag and returns
 * the db's string result. processDTSRequest decodes a DTSRequest and answers getAllKinds with a
 * serialized DTSResponse. Failures come back as marshalled error strings, and a bad-connection
 * SQLException clears the inherited isValidConnection flag.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.ConceptDb;
import com.eltelor.dts.dtd.query.DTD;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DTSConcept Client-Server DTS Requests.
 *
 * Thread Safe: see ConceptDb
 *
 * @see com.eltelor.dts.db.ConceptDb
 */
public class OntylogConceptServer extends DTSConceptServer {

    /**
     * Web app (servlet context) initialization
     */
    public void init() {
        // SQLException is caught before the general Exception so that it gets its own log message;
        // neither is rethrown.
        try {
            super.init();
            setDtd(DTD.class, "http://eltelor.com/dtd/dts/query/concept.dtd", "concept.dtd");
        } catch (SQLException e) {
            log("failed to assoication db", e);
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
     * having stored a ConceptDb.
     */
    protected ConceptDb conceptDb() throws SQLException {
        if (db==null) {
            throw dbInitException();
        }

        return (ConceptDb)db;
    }

    /**
     * initialize the db instance variables.
     */
    protected void initDbs(Connection con) {
        // A failed construction is recorded rather than thrown, so the accessors report it on
        // first use while db is still null.
        try {
            db = new ConceptDb(con);
        } catch (SQLException e) {
            setDbInitException(e);
        }
    }


    /**
     * Executes a method corresponding to the key word.
     *
     */
    public String fetchType(Document xmlDoc, Permissions permissions) {
        return processRequest( xmlDoc );
    }



    private String processRequest(Document xmlDoc) {
        String result = "";
        Element rootElement = xmlDoc.getDocumentElement();
        String requestType = rootElement.getTagName();
        try {
            // Only the fetchType tag is handled; any other tag returns the empty string.
            if (requestType.equals("fetchType")) {
                result =  conceptDb().executeFetchType(rootElement);
            }
        } catch (SQLException se) {

            // Only a bad connection clears the flag; the SQL error is marshalled in every case.
            if (DbConnExceptionVerifier.getInstance().isBadConnectionException(se)) {
                isValidConnection = false;
            }

            result =  errorMarshaller().marshal(se);
        } catch (XMLException xe) {
            result =  errorMarshaller().marshal(xe);
        }

        return result;

    }


    /**
     * Handles DTSRequests (related to Concepts).
     *
     * @see com.eltelor.dts.util.DTSRequest
     * @see com.eltelor.dts.util.DTSResponse
     */
    public String processDTSRequest(Document xmlDoc, Permissions permissions) {
        // Returned as null when the request type is not getAllKinds.
        String result = null;

        try {

            DTSRequest request = DTSRequest.getRequest(xmlDoc);
            String requestType = request.getRequestType();

            if (requestType.equals("getAllKinds")) {
                // namespaceId is optional; when it is missing, -1 is passed to getAllKinds.
                Object obj = request.getParameter("namespaceId");
                int namespaceId = -1;
                if (obj != null) {
                    namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();
                }
                ArrayList attributeArray = conceptDb().getAllKinds(namespaceId);
                DTSResponse response = new DTSResponse();
                response.setValue(attributeArray);

                result = response.toXML();

            }


        } catch (SQLException se) {
            if (DbConnExceptionVerifier.getInstance().isBadConnectionException(se)) {
                isValidConnection = false;
            }

            result =  errorMarshaller().marshal(se);
        } catch (TransformerException te) {
            result =  errorMarshaller().marshal(te);

        } catch (IOException ioe) {
            result =  errorMarshaller().marshal(ioe);

        } catch (XMLException xml) {
            result =  errorMarshaller().marshal(xml);

        }


            return result;
   }

}
