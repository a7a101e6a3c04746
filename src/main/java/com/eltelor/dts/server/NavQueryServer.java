/*
 * Serves navigation requests over a NavContextDb that initDbs builds on the given connection and
 * stores in the inherited db field. Requests arrive in two forms. Tag-dispatched XML documents go
 * through processRequest, which picks a db call from the root element's tag name.
 * processDTSRequest decodes a DTSRequest, answers the subset navigation calls, and returns a
 * DTSResponse serialized to XML. Every db access goes through navContextDb(), so no request can
 * succeed until initDbs has stored a db. Both paths turn SQL, XML, transform and I/O failures into
 * marshalled error strings instead of throwing, and a broken connection also clears the inherited
 * isValidConnection flag.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.ConAttribSetTransferObject;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.NavContextTransferObject;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.NavContextDb;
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
 * DTS Requests Related to Navigation.
 *
 * Thread Safe: see NavContextDb
 *
 * @see com.eltelor.dts.db.NavContextDb
 */
public class NavQueryServer extends OntylogConceptServer {

    /**
     * Web app (servlet context) initialization
     */
    public void init() {
        // Superclass initialization runs first, so its DTDs are registered before the two
        // navigation DTDs. Any failure is only logged, so init never throws.
        try {
            super.init();
            setDtd(DTD.class, "http://eltelor.com/dtd/dts/query/nav.dtd", "nav.dtd");
            setDtd(
                com.eltelor.dts.dtd.common.DTD.class, "http://eltelor.com/dtd/dts/common/namespace.dtd", "namespace.dtd");

        } catch (Exception e) {
            log("failed to init application object", e);
        }

    }



    /**
     * Returns the shared db without casting. A null db means initDbs never stored one, so the
     * recorded init exception is thrown instead.
     */
    protected BasicDb db() throws SQLException {
        if (db==null) {
            throw dbInitException();
        }
        return db;
    }

    /**
     * Uses the same null check as db() and then casts. The cast holds only because this class's
     * initDbs stores a NavContextDb.
     */
    protected NavContextDb navContextDb() throws SQLException {
        if (db==null) {
            throw dbInitException();
        }

        return (NavContextDb)db;
    }

    /**
     * initialize the db instance variables.
     */
    protected void initDbs(Connection con) {
        // On failure the SQLException is recorded rather than thrown, and db is not assigned here.
        // Later accessor calls then surface it through dbInitException() while db is still null.
        try {
            db = new NavContextDb(con);
        } catch (SQLException e) {
            setDbInitException(e);
        }
    }

    // The Following Section of Code is the Core functionality for each
    // Server Methods.

    /**
     * Get Concept Navigation Context.
     *
     */
    public String getNavContext(Document xmlDoc, Permissions permissions) {
        // permissions is not consulted here; the root tag of xmlDoc alone selects the work.
        return processRequest( xmlDoc );
    }

    /**
     * Get the roots of the tree context.
     *
     */
    public String getRootConcepts(Document xmlDoc, Permissions permissions) {
        return processRequest( xmlDoc );
    }

    /**
     * Get an association context of the given input concept(s) to a target concept.

     */
    public String getAssociationContext(Document xmlDoc, Permissions permissions) {
        return processRequest( xmlDoc );
    }




    /**
     * Dispatches on the document's root tag. getNavContext and getRootConcepts each hand the whole
     * root element to NavContextDb, and any other tag leaves the result as the empty string.
     */
    private String processRequest(Document xmlDoc) {
        String result = "";
        Element rootElement = xmlDoc.getDocumentElement();
        String requestType = rootElement.getTagName();
        try {
            if (requestType.equals("getNavContext")) {
                result =  navContextDb().getNavContext(rootElement);
            } else if (requestType.equals("getRootConcepts")) {
                result =  navContextDb().getRootConcepts(rootElement);
            }
        } catch (SQLException se) {

            // Only connection-level failures clear the connection flag; any other SQL error is
            // marshalled and leaves the flag as it is.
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
     * Handles DTSRequests (related to Navigation).
     *
     * @see com.eltelor.dts.util.DTSRequest
     * @see com.eltelor.dts.util.DTSResponse
     */
    public String processDTSRequest(Document xmlDoc, Permissions permissions) {
        // Defaults to the empty string, so a caller whose permissions are not a DTSPermission
        // reaches the db with an empty user name.
        String dtdUserName = "";
        if (permissions instanceof DTSPermission) {

            DTSPermission dtsPerm = (DTSPermission)permissions;

            dtdUserName = dtsPerm.getUsername();
        }

        // Stays null when the request type matches none of the four names below, and that null is
        // what the method returns.
        String result = null;

        try {

            DTSRequest request = DTSRequest.getRequest(xmlDoc);
            String requestType = request.getRequestType();

            // The four checks are separate ifs, but a request type equals at most one name, so
            // only one branch runs. Parameters are cast directly, so subsetId and namespaceId must
            // be present as Integer values.
            if (requestType.equals("filterSubsetConcepts")) {
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();
                ArrayList conArray = (ArrayList)request.getParameter("conceptArray");


                ArrayList returnArray = navContextDb().filterSubsetConcepts(dtdUserName, subsetId, namespaceId, conArray);

                DTSResponse response = new DTSResponse();
                response.setValue(returnArray);

                result = response.toXML();

            }

            if (requestType.equals("getSubsetConceptChildRoots")) {
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();


                // namespaceId2 is optional; when it is absent, -1 is sent to the db.
                Object obj2 = request.getParameter("namespaceId2");
                int namespaceId2 = -1;
                if (obj2!=null) {
                    namespaceId2 = ((Integer)request.getParameter("namespaceId2")).intValue();
                }

                ConAttribSetTransferObject attribSet = (ConAttribSetTransferObject)request.getParameter("conAttribSetTransferObject");


                NavContextTransferObject navContext[] = navContextDb().getSubsetConceptChildRoots(
                                                        dtdUserName, subsetId, namespaceId, namespaceId2 ,attribSet);

                DTSResponse response = new DTSResponse();
                response.setValue(navContext);

                result = response.toXML();
            }


            if (requestType.equals("getSubsetNavChildContext")) {
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();


                Object obj2 = request.getParameter("namespaceId2");
                int namespaceId2 = -1;
                if (obj2!=null) {
                    namespaceId2 = ((Integer)request.getParameter("namespaceId2")).intValue();
                }

                // The concept whose child context is wanted arrives as a DTSTransferObject and is
                // passed along with the attribute set and both namespace ids.
                DTSTransferObject dtsObject = (DTSTransferObject)request.getParameter("concept");


                ConAttribSetTransferObject attribSet = (ConAttribSetTransferObject)request.getParameter("conAttribSetTransferObject");

                NavContextTransferObject navContext = navContextDb().getSubsetNavChildContext(dtdUserName,
                                                    subsetId, dtsObject, namespaceId, namespaceId2, attribSet);

                DTSResponse response = new DTSResponse();
                response.setValue(navContext);


                result = response.toXML();
            }

            if (requestType.equals("getSubsetNavParentContext")) {
                int subsetId = ((Integer)request.getParameter("subsetId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();


                // Uses the same optional second namespace as the child calls: it defaults to -1
                // when the request carries none.
                Object obj2 = request.getParameter("namespaceId2");
                int namespaceId2 = -1;
                if (obj2!=null) {
                    namespaceId2 = ((Integer)request.getParameter("namespaceId2")).intValue();
                }

                DTSTransferObject dtsObject = (DTSTransferObject)request.getParameter("concept");

                ConAttribSetTransferObject attribSet = (ConAttribSetTransferObject)request.getParameter("conAttribSetTransferObject");
                NavContextTransferObject navContext = navContextDb().getSubsetNavParentContext(dtdUserName,
                                                        subsetId, dtsObject, namespaceId, namespaceId2, attribSet);

                DTSResponse response = new DTSResponse();
                response.setValue(navContext);


                result = response.toXML();
            }

        } catch (SQLException se) {
            // Only a bad-connection error clears the flag; every SQL error is marshalled into the
            // returned string either way.
            if (DbConnExceptionVerifier.getInstance().isBadConnectionException(se)) {
                isValidConnection = false;
            }

            result =  errorMarshaller().marshal(se);
        } catch (TransformerException te) {
            result =  errorMarshaller().marshal(te);
        } catch (IOException ioe) {
            result =  errorMarshaller().marshal(ioe);
        }


        return result;
    }



}
