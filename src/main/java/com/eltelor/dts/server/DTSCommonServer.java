package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.DTSCommonDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The DTSCommonServer is a server listener that handles user requests
 * that are common for all servers.  An DTSCommonServer instance
 * is spawned off with every new connection request.
 * <P>
 *
 * @see com.eltelor.apelonserver.server.QueryServer
 */

public class DTSCommonServer extends DTSBaseServer
{

    /**
     * Initialize DTD variables.
     */
    public void init() {
        // A DTD registration failure is only logged, so the server still starts.
        try {
            super.init();
            setDtd(com.eltelor.dts.dtd.common.DTD.class,
                   "http://eltelor.com/dtd/dts/common/common.dtd",
                   "common.dtd");
            setDtd(com.eltelor.dts.dtd.query.DTD.class,
                   "http://eltelor.com/dtd/dts/query/license.dtd",
                   "license.dtd");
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
        if (db == null) {
            throw dbInitException();
        } else {
            return db;
        }
    }



    /**
     * Returns DTSCommonDb for this server instance.
     *
     * @exception SQLException
     */
    protected DTSCommonDb dtsCommonDb() throws SQLException {
        if (db == null) {
            throw dbInitException();
        } else {
            return (DTSCommonDb) db;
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
        // Nothing is caught here and dbInitException is never set, so db is null only if
        // setConnection was never called.
        db = new DTSCommonDb(connection);
    }


    /**
     * This method handles request from client for License information
     * from the database.
     *
     * @param request the request document
     * @param permissions is the API Permission object reflecting the client's privileges.
     * @return 
     * string representation of an xml document containing the result
     */
    public String getLicense(Document request, Permissions permissions) {
        // This goes through the private one-argument processRequest, so there is no serialization
        // retry and the permissions argument is not used.
        return processRequest(request);
    }


    /**
     * This method handles request from client for License information
     * from the database.
     *
     * @param request the request document
     * @param permissions is the API Permission object reflecting the client's privileges.
     * @return 
     * string representation of an xml document containing the result.
     */
    public String getAllLicenses(Document request, Permissions permissions) {
        return processRequest(request);
    }


    /*
     * Processes request on behalf of getLicense() and getAllLicenses().
     */
    private String processRequest(Document request) {
        // A tag other than getLicense or getAllLicenses returns this empty string, not an error.
        String xml = "";
        Element requestElement = request.getDocumentElement();
        String requestType = requestElement.getTagName();
        try {
            if (requestType.equals("getLicense")) {
                xml = dtsCommonDb().retreiveLicense(requestElement);
            } else if (requestType.equals("getAllLicenses")) {
                xml = dtsCommonDb().retreiveAllLicenses(requestElement);
            }
        } catch (SQLException sqe) {
            if (DbConnExceptionVerifier.getInstance().isBadConnectionException(sqe))
                isValidConnection = false;
            // Only SQLException is caught. Any other exception propagates to the caller.
            return errorMarshaller().marshal(sqe);
        }
        return xml;
    }


    /**
     * Implementation of overridden <code>DTSBaseServer</code>
     *
     * @param dtsRequestDoc the request document
     * @return xml response string
     */
    public String processDTSRequest(Document dtsRequestDoc, Permissions permissions) {
        String xml = null;
        try {
            DTSRequest dtsRequest = DTSRequest.getRequest(dtsRequestDoc);
            String method = dtsRequest.getRequestType();
            // getSchemaVersion is answered here. Every other method goes to the base class, which
            // serves fetchStatus, generateRequestId and cancelRequest.
            if (method.equals("getSchemaVersion")) {
                String schemaName = (String)dtsRequest.getParameter("schemaName");
                String ret = dtsCommonDb().getSchemaVersion(schemaName);
                DTSResponse dtsResponse = new DTSResponse();
                dtsResponse.setValue(ret);
                xml = dtsResponse.toXML();
            } else {
                // The base class catches its own exceptions and already returns a marshalled error
                // document.
                xml = super.processDTSRequest(dtsRequestDoc, permissions);
            }
        } catch (SQLException sqe) {
            if (DbConnExceptionVerifier.getInstance().isBadConnectionException(sqe))
                isValidConnection = false;
            xml = errorMarshaller().marshal(sqe);
        } catch (TransformerException e) {
            xml = errorMarshaller().marshal(e);
        } catch (IOException e) {
            xml = errorMarshaller().marshal(e);
        }
        return xml;
    }

} // end DTSCommonServer class
