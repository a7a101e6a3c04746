/*
 * Serves concept editing requests over an OntylogExtConceptDb that initDbs stores in the inherited
 * db field. The inherited processRequest routes tag-dispatched XML requests into handleRequest,
 * which handles the add, delete and update concept tags and passes any other tag up to the
 * superclass. The overridden dtsConceptDb, propertyTypeDb and qualifierTypeDb accessors point the
 * inherited handlers at the thesaurus concept db taken from that OntylogExtConceptDb.
 * processDTSRequest decodes a DTSRequest for primitive-flag, defining concept, defining role and
 * role group changes, calls the matching db method with the caller's permissions, and wraps the
 * outcome in a DTSResponse. Errors, including permission denials, come back as marshalled strings.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.DTSConceptDb;
import com.eltelor.dts.db.OntylogExtConceptDb;
import com.eltelor.dts.db.PropertyTypeDb;
import com.eltelor.dts.db.QualifierTypeDb;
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
 * OntylogExt Client-Server DTS Requests.
 *
 * Thread Safe: see OntylogExtConceptDb.
 *
 * @see com.eltelor.dts.db.OntylogExtConceptDb
 */
public class OntylogExtConceptServer extends DTSConceptServer {

    /**
     * Web app (servlet context) initialization
     */
    public void init() {
        // Superclass init runs first; the thesaurus concept DTD and the common dtsconcept DTD are
        // then registered, and failures are only logged.
        try {
            super.init();
            setDtd(DTD.class, "http://eltelor.com/dtd/dts/query/thesaurusconcept.dtd", "thesaurusconcept.dtd");
            setDtd(
                com
                    .eltelor
                    .dts
                    .dtd
                    .common
                    .DTD
                    .class, "http://eltelor.com/dtd/dts/common/dtsconcept.dtd", "dtsconcept.dtd");

        } catch (SQLException e) {
            log("failed to assoicate db", e);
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
     * Throws the recorded init exception when db is null. Otherwise it casts, which holds because
     * initDbs stores an OntylogExtConceptDb.
     */
    protected OntylogExtConceptDb OntylogExtConceptDb() throws SQLException {
        if (db==null) {
            throw dbInitException();
        }

        return (OntylogExtConceptDb)db;
    }

    // The inherited concept, property type and qualifier type requests go to the thesaurus
    // concept db that OntylogExtConceptDb holds over the same connection.
    protected DTSConceptDb dtsConceptDb() throws SQLException {
        return OntylogExtConceptDb().getThesaurusConceptDb();
    }

    /**
     * Returning the DTSConceptDb compiles because DTSConceptDb is a PropertyTypeDb, and the same
     * holds for QualifierTypeDb below. As a result, all three accessors resolve through
     * getThesaurusConceptDb().
     */
    protected PropertyTypeDb propertyTypeDb() throws SQLException {
        return dtsConceptDb();
    }

    protected QualifierTypeDb qualifierTypeDb() throws SQLException {
        return dtsConceptDb();
    }

    /**
     * initialize the db instance variables.
     */
    protected void initDbs(Connection con) {
        // A failed construction is recorded, not thrown, so later accessor calls report it while
        // db is still null.
        try {
            db = new OntylogExtConceptDb(con);
        } catch (SQLException e) {
            setDbInitException(e);
        }
    }


    /**
     * Add Concept.
     *
     */
    public String addConcept(Document xmlDoc, Permissions permissions) {
        // The cast means callers must pass a DTSPermission; any other Permissions type fails with
        // a ClassCastException before processRequest runs.
        return processRequest( xmlDoc, (DTSPermission)permissions);
    }


    /**
     * Delete Concept.
     *
     */
    public String deleteConcept(Document xmlDoc, Permissions permissions) {
        return processRequest( xmlDoc, (DTSPermission)permissions);
    }


    /**
     * Update Concept.
     *
     */
    public String updateConcept(Document xmlDoc, Permissions permissions) {
        return processRequest( xmlDoc, (DTSPermission)permissions);
    }


    /**
     * Handles the three concept edit tags here and defers every other tag to the superclass
     * handler, so the tags that class serves stay reachable through this server. Each edit
     * receives the whole root element and the caller's permissions.
     */
    protected String handleRequest(String requestType, Element rootElement, DTSPermission permissions) throws Exception {
        String result = "";

        if (requestType.equals("addConcept")) {
            result = OntylogExtConceptDb().addConcept(rootElement, permissions);
        } else if (requestType.equals("deleteConcept")) {
            result = OntylogExtConceptDb().deleteConcept(rootElement, permissions);
        } else if (requestType.equals("updateConcept")) {
            result = OntylogExtConceptDb().updateConcept(rootElement, permissions);
        } else {
            result = super.handleRequest(requestType, rootElement, permissions);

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
        // Left null when the request type matches none of the branches below, and returned as
        // such.
        String result = null;

        try {

            DTSRequest request = DTSRequest.getRequest(xmlDoc);
            String requestType = request.getRequestType();

            // Every parameter read in these branches must be present with the type it is cast to.
            // Here the primitive value is applied to the concept named by conceptId and
            // namespaceId, and the db's boolean outcome becomes the response value.
            if (requestType.equals("updatePrimitive")) {
                int conId = ((Integer)request.getParameter("conceptId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();
                boolean updatePrimitive = ((Boolean)request.getParameter("primitive")).booleanValue();
                boolean updated = OntylogExtConceptDb().updatePrimitive(conId, namespaceId, updatePrimitive, permissions);

                DTSResponse response = new DTSResponse();
                response.setValue(new Boolean(updated));
                result = response.toXML();
            } else if (
                requestType.equals("addDefiningConcept") || requestType.equals("deleteDefiningConcept")) {

                // Add and delete take the same four parameters, so they are read once and only the
                // db call differs.
                int conId = ((Integer)request.getParameter("conceptId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();
                int definingConId = ((Integer)request.getParameter("definingConceptId")).intValue();
                int definingNamespaceId =
                    ((Integer)request.getParameter("definingNamespaceId")).intValue();
                boolean updated;
                if (requestType.equals("addDefiningConcept")) {
                    updated =
                        OntylogExtConceptDb()
                            .addDefiningConcept(
                                conId, namespaceId, definingConId, definingNamespaceId, permissions);

                } else {
                    updated =
                        OntylogExtConceptDb()
                            .deleteDefiningConcept(
                                conId, namespaceId, definingConId, definingNamespaceId, permissions);
                }

                DTSResponse response = new DTSResponse();
                response.setValue(new Boolean(updated));
                result = response.toXML();
            } else if (requestType.equals("updateDefiningConcept")) {
                // Removes one defining concept and adds another in a single db call. Both the
                // delete pair and the add pair must be present as Integer values.
                int conId = ((Integer)request.getParameter("conceptId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();

                int deleteDefiningConceptId =
                    ((Integer)request.getParameter("deleteDefiningConceptId")).intValue();

                int deleteDefiningNamespaceId =
                    ((Integer)request.getParameter("deleteDefiningNamespaceId")).intValue();
                int addDefiningConceptId =
                    ((Integer)request.getParameter("addDefiningConceptId")).intValue();
                int addDefiningNamespaceId =
                    ((Integer)request.getParameter("addDefiningNamespaceId")).intValue();

                boolean updated = false;
                updated =
                    OntylogExtConceptDb()
                        .updateDefiningConcept(
                            conId,
                            namespaceId,
                            deleteDefiningConceptId,
                            deleteDefiningNamespaceId,
                            addDefiningConceptId,
                            addDefiningNamespaceId,
                            permissions);

                DTSResponse response = new DTSResponse();
                response.setValue(new Boolean(updated));
                result = response.toXML();
            } else if (
                requestType.equals("addDefiningRole") || requestType.equals("deleteDefiningRole")) {
                // Adding and deleting a defining role take the same eight values: the concept and
                // its namespace, the role and its namespace, the value concept and its namespace,
                // a modifier id and a role group number.
                int conId = ((Integer)request.getParameter("conceptId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();
                int roleId = ((Integer)request.getParameter("roleId")).intValue();
                int roleNamespaceId = ((Integer)request.getParameter("roleNamespaceId")).intValue();

                int valueConId = ((Integer)request.getParameter("valueConceptId")).intValue();
                int valueConNamespaceId =
                    ((Integer)request.getParameter("valueConceptNamespaceId")).intValue();

                int modId = ((Integer)request.getParameter("modifierId")).intValue();
                int roleGroup = ((Integer)request.getParameter("roleGroup")).intValue();

                boolean updated = false;
                if (requestType.equals("addDefiningRole")) {
                    updated =
                        OntylogExtConceptDb()
                            .addDefiningRole(
                                conId,
                                namespaceId,
                                roleId,
                                roleNamespaceId,
                                valueConId,
                                valueConNamespaceId,
                                modId,
                                roleGroup,
                                permissions);
                } else {
                    updated =
                        OntylogExtConceptDb()
                            .deleteDefiningRole(
                                conId,
                                namespaceId,
                                roleId,
                                roleNamespaceId,
                                valueConId,
                                valueConNamespaceId,
                                modId,
                                roleGroup,
                                permissions);

                }
                DTSResponse response = new DTSResponse();
                response.setValue(new Boolean(updated));
                result = response.toXML();

            } else if (requestType.equals("updateDefiningRole")) {
                int conId = ((Integer)request.getParameter("conceptId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();

                // Each delete value has an add counterpart, so the db receives fourteen ints. They
                // are the concept and its namespace, then the six delete values, then the six add
                // values, in the same order.
                int deleteRoleId = ((Integer)request.getParameter("deleteRoleId")).intValue();
                int deleteRoleNamespaceId =
                    ((Integer)request.getParameter("deleteRoleNamespaceId")).intValue();

                int deleteValueConceptId =
                    ((Integer)request.getParameter("deleteValueConceptId")).intValue();
                int deleteValueConceptNamespaceId =
                    ((Integer)request.getParameter("deleteValueConceptNamespaceId")).intValue();

                int deleteModifierId = ((Integer)request.getParameter("deleteModifierId")).intValue();
                int deleteRoleGroup = ((Integer)request.getParameter("deleteRoleGroup")).intValue();
                int addRoleId = ((Integer)request.getParameter("addRoleId")).intValue();
                int addRoleNamespaceId = ((Integer)request.getParameter("addRoleNamespaceId")).intValue();

                int addValueConceptId =
                    ((Integer)request.getParameter("addValueConceptId")).intValue();
                int addValueConceptNamespaceId =
                    ((Integer)request.getParameter("addValueConceptNamespaceId")).intValue();
                int addModifierId = ((Integer)request.getParameter("addModifierId")).intValue();
                int addRoleGroup = ((Integer)request.getParameter("addRoleGroup")).intValue();

                boolean updated = false;

                updated =
                    OntylogExtConceptDb()
                        .updateDefiningRole(
                            conId,
                            namespaceId,
                            deleteRoleId,
                            deleteRoleNamespaceId,
                            deleteValueConceptId,
                            deleteValueConceptNamespaceId,
                            deleteModifierId,
                            deleteRoleGroup,
                            addRoleId,
                            addRoleNamespaceId,
                            addValueConceptId,
                            addValueConceptNamespaceId,
                            addModifierId,
                            addRoleGroup,
                            permissions);


                DTSResponse response = new DTSResponse();
                response.setValue(new Boolean(updated));
                result = response.toXML();
            } else if (requestType.equals("createRoleGroup")) {
                int conId = ((Integer)request.getParameter("conceptId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();
                // roles is passed through as a raw list without checking its contents, and the
                // group number the db returns is sent back as an Integer.
                ArrayList roles = (ArrayList) request.getParameter("roles");

                int roleGroupNum = OntylogExtConceptDb().createRoleGroup(conId, namespaceId, roles, permissions);

                DTSResponse response = new DTSResponse();
                response.setValue(new Integer(roleGroupNum));
                result = response.toXML();

            } else if (requestType.equals("ungroupRoleGroup")) {
                // The group to dissolve is identified by its number within the given concept, and
                // the db's boolean status is returned.
                int conId = ((Integer)request.getParameter("conceptId")).intValue();
                int namespaceId = ((Integer)request.getParameter("namespaceId")).intValue();
                int roleGroupNum = ((Integer)request.getParameter("roleGroupNum")).intValue();
                boolean status = OntylogExtConceptDb().ungroupRoleGroup(conId, namespaceId, roleGroupNum, permissions);
                DTSResponse response = new DTSResponse();
                response.setValue(new Boolean(status));
                result = response.toXML();
            }




        } catch (SQLException se) {
            // Only a bad-connection error clears the flag; the SQL error is marshalled in every
            // case.
            if (DbConnExceptionVerifier.getInstance().isBadConnectionException(se)) {
                isValidConnection = false;
            }

            result =  errorMarshaller().marshal(se);
       } catch (DTSValidationException dtsve) {
           result =  errorMarshaller().marshal(dtsve);
       } catch (TransformerException te) {
            result =  errorMarshaller().marshal(te);

        } catch (IOException ioe) {
            result =  errorMarshaller().marshal(ioe);

        } catch (XMLException xml) {
            result =  errorMarshaller().marshal(xml);

        } catch (PermissionException pe) {
            // A permission denial is rewrapped as a DTSValidationException carrying the same
            // message, so the client receives it as a validation error.
            DTSValidationException dtsVE = new DTSValidationException(pe.getMessage());
            result =  errorMarshaller().marshal(dtsVE);
        }


            return result;
   }





}
