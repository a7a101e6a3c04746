/*
 * Answers the term requests of clients: each public request method hands its document and
 * permissions to the inherited processRequest, and handleRequest maps a request name to the
 * matching TermDb call, passing unknown names up to PropertyTypeServer. The TermDb comes from
 * initDbs when a connection is given and is reached only through termDb(), which throws the
 * recorded init failure instead of returning null. init must run the parent setup before
 * registering this class's two term DTDs.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.TermDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Server side of terms and their properties (DTS:012); the qualifier type and property type
 * requests are inherited.
 *
 * @see com.eltelor.dts.db.TermDb
 */
public class TermServer extends PropertyTypeServer
{
    public void init()
    {
        try {
            // The parent registers its own DTDs first; a failure anywhere in this block is only
            // logged, so the server keeps running without the DTDs that were not set.
            super.init();
            setDtd(com.eltelor.dts.dtd.common.DTD.class, "http://eltelor.com/dtd/dts/common/term.dtd", "term.dtd");
            // Both catalog entries use the file name term.dtd; the anchor class decides which
            // package's copy is loaded, the common one or the query one.
            setDtd(com.eltelor.dts.dtd.query.DTD.class, "http://eltelor.com/dtd/dts/query/term.dtd", "term.dtd");
        } catch (Exception e) {
            log("failed to init application object", e);
        }
    }

    protected TermDb termDb() throws SQLException
    {
        // db is null when initDbs failed or has not run; callers then get the exception recorded
        // by setDbInitException.
        if (db == null) {
            throw dbInitException();
        }
        return (TermDb) db;
    }

    protected void initDbs(Connection connection)
    {
        try {
            db = new TermDb(connection);
        } catch (SQLException e) {
            // db is left unset, so every later termDb() call fails with this recorded cause.
            setDbInitException(e);
        }
    }

    public String addTerm(Document request, Permissions permissions)
    {
        // The cast throws ClassCastException when the permissions are not a DTSPermission; the
        // same holds for every request method below.
        return processRequest(request, (DTSPermission) permissions);
    }

    public String deleteTerm(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String updateTerm(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String findTerm(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String addProperty(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String deleteProperty(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String updateProperty(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String fetchProperties(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String findTermsWithNameMatching(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String findTermsWithPropertyMatching(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String findTermsWithTermAssociationMatching(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    public String findTermsWithInverseTermAssociationMatching(Document request, Permissions permissions)
    {
        return processRequest(request, (DTSPermission) permissions);
    }

    /**
     * Write requests pass the permission on to TermDb; findTerm and fetchProperties only read and
     * get none.
     */
    protected String handleRequest(String requestType, Element request, DTSPermission permission) throws Exception
    {
        if (requestType.equals("addTerm")) {
            return termDb().addTerm(request, permission);
        } else if (requestType.equals("deleteTerm")) {
            return termDb().deleteTerm(request, permission);
        } else if (requestType.equals("updateTerm")) {
            return termDb().updateTerm(request, permission);
        } else if (requestType.equals("findTerm")) {
            return termDb().findTerm(request);
        } else if (requestType.equals("addProperty")) {
            return termDb().addProperty(request, permission);
        } else if (requestType.equals("deleteProperty")) {
            return termDb().deleteProperty(request, permission);
        } else if (requestType.equals("updateProperty")) {
            return termDb().updateProperty(request, permission);
        } else if (requestType.equals("fetchProperties")) {
            return termDb().fetchProperties(request);
        } else if (requestType.startsWith("findTermsWith")) {
            return termDb().findTermsMatching(requestType, request);
        }
        // Any other name, such as a qualifier type or property type request, is left to the
        // parent.
        return super.handleRequest(requestType, request, permission);
    }
}
