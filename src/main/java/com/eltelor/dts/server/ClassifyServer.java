package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.ClassifyDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * The ClassifyServer is a server listener that handles user requests
 * dealing with classification. An ClassifyServer instance is spawned off with 
 * every new connection request from the client.  The ClassifyServer can classify
 * a namespace's concepts by a classifier found in the RTC server.
 * <P>
 *
 * @see com.eltelor.apelonserver.server.QueryServer
 */

public class ClassifyServer extends DTSBaseServer
{
    
    /**
     * Initialize variables.
     */
    public void init() {
        // Unlike the other servers, init failures are rethrown so a misconfigured server does not
        // start. Checked exceptions are wrapped in RuntimeException.
        try {
            super.init();
            // The first application argument holds the rtc connection properties. A null or empty
            // array is rejected.
            String[] args = getApplicationArgs();
            if (args == null || args.length == 0) {
                // first arg holds the rtc connection properties
                throw new IllegalArgumentException("Please specify rtc connection properties");
            }
            // db is built here from the inherited conn rather than in initDbs. Since initDbs is
            // not overridden, a later setConnection does not replace it.
            db = new ClassifyDb(conn, args[0]);
        } catch (RuntimeException re) {
            log("failed to init application object", re);
            throw re;
        } catch (Exception e) {
            log("failed to init application object", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns Db for this server instance.
     *
     * @return Db class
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
     * Returns ClassifyDb for this server instance.
     * @return the ClassifyDb
     * @throws SQLException if the db could not be initialized
     */
    protected ClassifyDb classifyDb() throws SQLException {
        if (db == null) {
            throw dbInitException();
        } else {
            return (ClassifyDb) db;
        }
    }
    
    
    /**
     * Loads the oracle and sql2k DAOs.
     *
     * @exception java.lang.Exception
     */
    protected void loadResource() throws Exception {
        // Load the oracle DAO first, then sql2k
        BasicDb.loadDAO("oracle");
        // The order matters: the oracle DAO is loaded first, then sql2k.
        BasicDb.loadDAO("sql2k");
    }
    

    /**
     * Implementation of Application Server method.
     *
     * @param requestDoc Document
     * @param permissions Permissions
     * @return xml response string, or null for an unknown request type
     */
    public String processDTSRequest(Document requestDoc, Permissions permissions) {
        // classifyByNamespaceId is the only request type. Anything else returns null, with no
        // fallback to the superclass.
        String xml = null;
        try {
            DTSRequest dtsRequest = DTSRequest.getRequest(requestDoc);
            String method = dtsRequest.getRequestType();
            if (method.equals("classifyByNamespaceId")) {
                int namespaceId = ((Integer)dtsRequest.getParameter("namespaceId")).intValue();
                // The permissions argument must be a DTSPermission or the cast throws
                // ClassCastException.
                boolean ret = classifyDb().classifyByNamespaceId(namespaceId, (DTSPermission) permissions);
                DTSResponse dtsResponse = new DTSResponse();
                dtsResponse.setValue(ret);
                xml = dtsResponse.toXML();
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
    

    /**
     * Override this method if your derived server requires application arguments.
     *
     * @return an array of application arguments.
     */
    protected String[] getApplicationArgs() {
        // This returns the inherited app_args unchanged, so a null array is possible.
        return app_args;
    }

} // end ClassifyServer class
