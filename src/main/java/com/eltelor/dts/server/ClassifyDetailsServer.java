package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.ClassifyDetailsDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * The ClassifyDetailsServer is a server listener that handles user requests
 * dealing with classification and/or errors that the user gets after the
 * classification is invoked. An ClassifyDetailsServer instance
 * is spawned off with every new connection request from the client. It can
 * determine the detailed status of this namespace's classification such as
 * if classification is required, when the last time the classification was
 * executed, which concepts have Equivalence and Cycle errors, which concepts
 * don't have a parent and which concepts don't have Kind associations.
 * <P>
 *
 * @see com.eltelor.apelonserver.server.QueryServer
 */

public class ClassifyDetailsServer extends DTSBaseServer
{
    
    /**
     * Initialize variables.
     */
    public void init() {
        // A failure in the base init is only logged, so the server still starts.
        try {
            super.init();
        } catch (Exception e) {
            log("failed to init application object", e);
        }
    }


    /**
     * Returns Db for this server instance.
     *
     * @return Db class
     */
    protected BasicDb db() throws SQLException {
        // No cast is needed, since the caller only needs the BasicDb view.
        if (db == null) {
            throw dbInitException();
        } else {
            return db;
        }
    }
    

    /**
     * Returns ClassifyDetailsDb for this server instance.
     * @return the ClassifyDetailsDb
     * @throws SQLException if the db could not be initialized
     */
    protected ClassifyDetailsDb classifyDb() throws SQLException {
        if (db == null) {
            throw dbInitException();
        } else {
            // The cast holds because initDbs here always assigns a ClassifyDetailsDb.
            return (ClassifyDetailsDb) db;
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
        // Nothing is caught here and dbInitException is never set. db is null only if
        // setConnection was never called, in which case db() throws a null exception and that
        // surfaces as a NullPointerException.
        db = new ClassifyDetailsDb(connection);
    }


    /**
     * Implementation of Application Server method.
     *
     * @param requestDoc Document
     * @param permissions Permissions
     * @return xml response string, or null for an unknown request type
     */
    public String processDTSRequest(Document requestDoc, Permissions permissions) {
        // An unknown request type leaves this null. This override does not call the superclass, so
        // fetchStatus, generateRequestId and cancelRequest are not served here.
        String xml = null;
        try {
            DTSRequest dtsRequest = DTSRequest.getRequest(requestDoc);
            String method = dtsRequest.getRequestType();
            if (method.equals("getClassifyDetail")) {
                int namespaceId = ((Integer)dtsRequest.getParameter("namespaceId")).intValue();
                // When no detail item exists for the namespace, the response value is null rather
                // than an empty map.
                HashMap ret = null;
                ClassifyDetailsDb.ClassifyDetailItem classifyDetailItem = classifyDb().getClassifyDetail(namespaceId);
                if (classifyDetailItem != null) {
                    ret = new HashMap();
                    ret.put("classifyRequired", new Boolean(classifyDetailItem.isClassifyRequired()));
                    ret.put("classifiedLastAt", new Long(classifyDetailItem.getClassifiedLastAt()));
                }
                DTSResponse dtsResponse = new DTSResponse();
                dtsResponse.setValue(ret);
                xml = dtsResponse.toXML();
            } else if (method.equals("getCycleErrors")) {
                int namespaceId = ((Integer)dtsRequest.getParameter("namespaceId")).intValue();
                xml = classifyDb().getCycleErrors(namespaceId);
            } else if (method.equals("getEqErrors")) {
                int namespaceId = ((Integer)dtsRequest.getParameter("namespaceId")).intValue();
                xml = classifyDb().getEqErrors(namespaceId);
            } else if (method.equals("getNoKindConcepts")) {
                int namespaceId = ((Integer)dtsRequest.getParameter("namespaceId")).intValue();
                xml = classifyDb().getNoKindConcepts(namespaceId);
            } else if (method.equals("getNoParentConcepts")) {
                int namespaceId = ((Integer)dtsRequest.getParameter("namespaceId")).intValue();
                xml = classifyDb().getNoParentConcepts(namespaceId);
            }
        } catch (SQLException sqe) {
            // Marking the connection invalid makes queryServerIsValid report false from now on.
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

} // end ClassifyDetailsServer class
