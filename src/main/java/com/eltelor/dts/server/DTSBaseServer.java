package com.eltelor.dts.server;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.apelonserver.server.QueryServer;
import com.eltelor.beans.apelversion.ApelVersion;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.QuerySession;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>DTSBaseServer</code> class is an abstract class which provides 
 * default processing idioms for sub classes.
 * <p>
 *
 */
public abstract class DTSBaseServer extends QueryServer
{
    /*
     * Exception that may occur during database initialization.
     */
    protected SQLException fDbInitException;


    /*
     * Database instance.
     */
    protected BasicDb db;


    /*
     * Error Marshaller
     */
    protected ErrorMarshaller fErrorMarshaller;


    /**
     * The counter is static, so ids are unique across all server instances in the class. It is
     * only read and changed under requestLock, and the first id issued is 1.
     */
    protected static long requestId = 0;
    protected static Object requestLock = new Object();


    /** 
     * Session table is used for asynchronous operations, such as requests that
     * take a long time to finish.
     */
    protected static final Hashtable sessionTable = new Hashtable();


    /**
     * Indicates whether the associated database connection is still valid.
     */
    protected boolean isValidConnection = true;


    /**
     * Used internally, determine if version has been printed to console.
     */
    private static boolean isVersionPrinted = false;

    
    /**
     * Initialize DTD variables.
     */
    protected void init() {
        // The ping DTD is registered here so that every subclass calling super.init() accepts ping
        // requests.
        try {
            setDtd(com.eltelor.dts.dtd.query.DTD.class,
                   "http://eltelor.com/dtd/dts/query/ping.dtd", 
                   "ping.dtd");
        } catch (Exception e) {
        	e.printStackTrace();
            log("failed to init application object", e);
        }
    }


    /**
     * Returns Db for this server instance.
     *
     * @return BasicDb
     * 
     * @throws SQLException
     */
    protected abstract BasicDb db() throws SQLException;


    /**
     * Each data server instance references a database thru a single
     * JDBC connection. This method is used to set the connection to the
     * database.
     *
     * @param connection Connection
     */
    protected void initDbs(Connection connection) {
    }


    /**
     * Each data server instance references a database thru a single
     * JDBC connection. This method is used to set the connection to the
     * database.
     *
     * @param connection the connection.
     */
    public void setConnection(Connection connection) {
        // The superclass stores the connection first, so initDbs can build the Db on it.
        super.setConnection(connection);
        initDbs(connection);
    }


    /**
     * Clients should call the close() method once they are done using the db
     * so that resources may be freed for other clients.
     */
    public void close() throws Exception {
        // If the Db was never created, db() throws instead of closing anything.
        db().close();
    }


    /**
     * Default implementation checks db's connection.
     *
     * @return true if the db connection is open
     */
    public boolean isOpen() {
        try {
            // An unavailable Db counts as not open; it does not propagate the exception.
            return !(db().isClosed());
        } catch (SQLException e) {
            log("database connection is no longer open", e);
            return false;
        }
    }


    /**
     * Handles ping requests to see if the server is up.
     *
     * @param request Document
     * @param permissions Permissions
     *
     * @return the ping response
     */
    public String ping(Document request, Permissions permissions) {
        return processRequest(request, (DTSPermission) permissions);
    }


    /*
     * Loads the oracle and sql2k DAOs.
     */
    protected void loadResource() throws Exception {
        // Load the oracle DAO first, then sql2k
        BasicDb.loadDAO("oracle");
        BasicDb.loadDAO("sql2k");

    }


    /**
     * Returns the database initialization exception for this server instance.
     *
     * @return the initialization exception, or null
     */
    protected SQLException dbInitException() {
        // This is null unless initDbs recorded a failure.
        return fDbInitException;
    }


    /**
     * Sets the database initialization exception for this server instance.
     *
     * @param sqlException the sql exception thrown.
     */
    protected void setDbInitException(SQLException sqlException) {
        fDbInitException = sqlException;
    }


    /**
     * Determines whether or not this query server's connection is still valid.
     *
     * @return 
     * true if this conn is still valid, or false otherwise
     */
    protected boolean queryServerIsValid() {
        // The flag is only ever set to false, by SQLExceptions classed as bad-connection errors.
        // Nothing here sets it back to true.
        if (isValidConnection == false) {
            Categories.dataServer().info("### QueryServer [" + this + "] connection is no longer valid!");
        }
        return isValidConnection;
    }


    /**
     * Exception processing.
     * <p>
     * Return the API error marshaller
     */
    protected ErrorMarshaller errorMarshaller() {
        // The marshaller is created lazily, one per server instance.
        if (fErrorMarshaller == null) {
            fErrorMarshaller = new ErrorMarshaller();
        }
        return fErrorMarshaller;
    }


    /**
     * Prints the DTS version information to stdout.
     * Method should be called once.
     */
    public void printQueryServerVersion() {
        // The flag is static, so once any instance has printed, later calls from every instance
        // print nothing.
        if (!isVersionPrinted) {
            System.out.println("Norvex DTS Core Version   : " + ApelVersion.getInstance().getVersion("dtscore.version"));
            System.out.println("Norvex DTS Schema Version : " + ApelVersion.getInstance().getVersion("dtscore.schema.version"));

            String javaVersion = System.getProperty("java.version");
            String javaVendor = System.getProperty("java.vendor");
            String encoding = System.getProperty("file.encoding");

            // Print the specified system properties, if available
            if (javaVendor != null && javaVersion != null) {
                // The Java line is printed only when both vendor and version properties are
                // present.
                System.out.println("Java Version              : " + javaVersion + " from " + javaVendor);
            }

            if (encoding != null) {
                System.out.println("File Encoding             : " + encoding);
            }

            System.out.println ( "Copyright (C) 2007 Norvex, Inc." );

            isVersionPrinted = true;

        }
    }

    /**
     * Processes the given request document, retrying once if a
     * serialization error occurs. Errors are returned as marshalled
     * error documents.
     *
     * @param request is the request document
     * @return a string representation of an xml document containing the result of the request processing
     */
    protected String processRequest(Document request, DTSPermission permission) {
        try {
            // This id is used only to correlate the retry log lines of this one request.
            long requestId = generateRequestId();
            Element requestElement = request.getDocumentElement();
            String requestType = requestElement.getTagName();
            try {
                return handleRequest(requestType, requestElement, permission);
            } catch (SQLException e) {
                // Only serialization errors are retried, and only once. A second failure goes
                // straight to the outer catch without the DAO's handleSQLException step.
                if (retryRequest(requestId, e)) {
                    Categories.dataServer().info("Request(" + requestId +
                                            "): Retrying request " + requestType);
                    String response = handleRequest(requestType, requestElement, permission);
                    Categories.dataServer().info("Request(" + requestId + 
                                            "): Request completed successfully "); 
                    return response;
                } else {
                    // let the DAO handle it, then rethrow
                    db().getDTSDAO().handleSQLException(e);
                    // The DAO sees the exception first. Rethrowing it then lets the outer catch
                    // check the connection and marshal the error.
                    throw e;
                }
            }
        } catch (SQLException sqe) {
            // A bad connection marks this server invalid before the error is returned to the
            // client.
            if (DbConnExceptionVerifier.getInstance().isBadConnectionException(sqe))
                isValidConnection = false;
            return errorMarshaller().marshal(sqe);
        } catch (Exception e) {
            // Every other failure, including unsupported request types, becomes an error document
            // instead of propagating.
            return errorMarshaller().marshal(e);
        }
    }

    private boolean retryRequest(long requestId, SQLException e) throws SQLException {
        // db() can itself throw here. That SQLException then escapes to the outer catch in
        // processRequest.
        if (db().getDTSDAO().isSerializationError(e)) {
           Categories.dataDb().warn("Request(" + requestId +
                                    "): Serialization error occurred.", e);
           return true;
        }
        return false;        
    }


    /**
     * This method handles requests from clients.
     *
     * @param requestType is the request type.
     * @param request is the request document.
     * @param permission is the API Permission object reflecting the client's privileges.
     * @throws Exception if the request could not be serviced.
     * @return a string representation of an xml document containing the result of the request processing.
     */
    protected String handleRequest(String requestType, Element request, DTSPermission permission) throws Exception {
        String xml = "";
        if (requestType.equals("ping")) {
            xml = db().executePing(request);
        } else {
            // Subclasses delegate unknown types here. This is where an unhandled type finally
            // fails.
            throw new UnsupportedOperationException("Request Type " + requestType + " is not supported");
        }

        return xml;
    }


    /**
     * This method is for requests sent with DTSRequest interface.
     *
     * @param dtsRequestDoc the request document
     * @return 
     * the response document
     */
    public String processDTSRequest(Document dtsRequestDoc, Permissions permissions) {
        String xml = null;
        try {
            DTSRequest dtsRequest = DTSRequest.getRequest(dtsRequestDoc);
            // The permissions argument must be a DTSPermission or the cast throws
            // ClassCastException.
            xml = handleDTSRequest(dtsRequest, (DTSPermission) permissions).toXML();
        } catch (SQLException e) {
            if (DbConnExceptionVerifier.getInstance().isBadConnectionException(e))
                isValidConnection = false;
            return errorMarshaller().marshal(e);
        } catch (TransformerException e) {
            return errorMarshaller().marshal(e);
        } catch (IOException e) {
            return errorMarshaller().marshal(e);
        } catch (UnsupportedOperationException e) {
            // This is raised by handleDTSRequest for unknown methods and is returned as an error
            // document.
            return errorMarshaller().marshal(e);
        }
        return xml;
    }


    /**
     * This method is for requests sent with DTSRequest interface.
     *
     * @param request the DTSRequest object
     * @param permission the permission
     * @return the DTSResponse object
     */
    protected DTSResponse handleDTSRequest(DTSRequest request, DTSPermission permission)
        throws SQLException {

        DTSResponse response = new DTSResponse();
        String method = request.getRequestType();
        if (method.equals ("fetchStatus")) {
            // requestId must be passed as a Long. Any other type throws ClassCastException.
            response.setValue(fetchStatus((Long)request.getParameter("requestId")));
        } else if (method.equals ("generateRequestId")) {
            response.setValue(new Long(generateRequestId()));
        } else if (method.equals ("cancelRequest")) {
            Long rqId = (Long)request.getParameter("requestId");
            boolean flag = cancelRequest(rqId);
            response.setValue(new Boolean(flag));
        } else {
            throw new UnsupportedOperationException("Request Type " + method + " is not supported");
        }
        return response;
    }


    protected long generateRequestId() {
        // Increment and read happen under one lock, so two callers can never get the same id.
        synchronized (requestLock) {
            requestId++;
            return requestId;
        }
    }


    protected boolean cancelRequest(Long rqId) {
        // An id with no session returns false and cancels nothing.
        QuerySession qs = (QuerySession)sessionTable.get(rqId);
        boolean flag = false;
        if (qs != null) {
            qs.cancel();
            flag = true;
        }
        return flag;
    }


    protected String fetchStatus(Long rqId) {
        QuerySession qs = (QuerySession)sessionTable.get(rqId);
        // An id with no session, whether not yet started or already ended, also reports
        // "Working..".
        String st = "Working..";
        if (qs != null) {
            st = qs.getStatus();
        }
        return st;
    }


    protected QuerySession startSession(Long rqId) {
        QuerySession qs = new QuerySession();
        // A second start with the same id replaces the earlier session in the table.
        sessionTable.put(rqId, qs);
        return qs;
    }


    protected void endSession(Long rqId) {
        // The table is static and shared. A session that is never ended stays in it for the life
        // of the class.
        sessionTable.remove(rqId);
    }

}
