package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.NameSpaceDb;
import com.eltelor.dts.dtd.common.DTD;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Class <code>NamespaceServer</code></p>
 * Service for handling namespace processing.
 * <p>Methods implemented:</p>
 * <ul>
 * <li>getNamespaces</li>
 * <li>addNamespace</li>
 * <li>deleteNamespace</li>
 * <li>updateNamespace</li>
 * <li>findNamespace</li>
 * <li>addAuthority</li>
 * <li>deleteAuthority</li>
 * <li>getAuthorities</li>
 * <li>getContentVersions</li>
 * <li>getExtendingNamespaces</li>
 * </ul>
 */
public class NamespaceServer extends DTSBaseServer
{
   /**
    * Initialization method.
    */
   public void init()
   {
     try
     {
       super.init();

       // register common dtds
       setDtd(DTD.class, "http://eltelor.com/dtd/dts/common/namespace.dtd", "namespace.dtd");

       // register query dtds
       setDtd(com.eltelor.dts.dtd.query.DTD.class, "http://eltelor.com/dtd/dts/query/namespace.dtd", "namespace.dtd");
     }
     catch (Exception e)
     {
       log("failed to init application object", e);
     }
   }

   /**
    * Returns db if available, throws exception if there is an error.
    */
   protected BasicDb db() throws SQLException
   {
     if (db == null)
     {
        throw dbInitException();
     }
     return db;
   }

   /**
    * Returns db if available, throws exception if there is an error.
    */
   protected NameSpaceDb nameSpacedb() throws SQLException
   {
     if (db == null)
     {
        throw dbInitException();
     }
     return (NameSpaceDb)db;
   }

   /**
    * Sets up the db upon startup.
    */
   protected void initDbs(Connection connection)
   {
     try
     {
       db = new NameSpaceDb(connection);
     }
     catch (SQLException e)
     {
       setDbInitException(e);
     }
   }

   // Public methods

   /**
    * Add the namespace included in the request to the given database.
    */
   public String addNamespace(Document request, Permissions permission)
   {
     if(permission != null)
     {
         return noPermission();
     }
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Delete the namespace based on the request id from the given database.
    */
   public String deleteNamespace(Document request, Permissions permission)
   {
     if(permission != null)
     {
       return noPermission();
     }
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Update the given namespace with the request values.
    */
   public String updateNamespace(Document request, Permissions permission)
   {
     if(permission != null)
     {
       return noPermission();
     }
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Retrieve the given namespaces based upon the request parameters.
    */
   public String getNamespaces(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Add the authority included in the request to the given database.
    */
   public String addAuthority(Document request, Permissions permission)
   {
     if(permission != null)
     {
       return noPermission();
     }
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Delete the authority based on the request id from the given database.
    */
   public String deleteAuthority(Document request, Permissions permission)
   {
     if(permission != null)
     {
       return noPermission();
     }
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Get all authorities from a given database.
    */
   public String getAuthorities(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Get all content versions from a given database for a given namespace.
    */
   public String getContentVersions(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Find a namespace based on the request parameters.
    */
   public String findNamespace(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Returns whether the user has permission for the given namespace.
    */
   public String hasPermission(Document request, Permissions permission)
   {
     String retval = "";
     try
     {
       DTSPermission dtsPermission = (DTSPermission)permission;
       Element root = request.getDocumentElement();
       retval = nameSpacedb().hasPermission(root, dtsPermission);
     }
     catch (SQLException e)
     {
        if (DbConnExceptionVerifier.getInstance().isBadConnectionException(e))
        {
          isValidConnection = false;
        }
        retval = errorMarshaller().marshal(e);
     }
     catch (XMLException e)
     {
       retval = errorMarshaller().marshal(e);
     }
     return retval;
   }

   protected String handleRequest(
      String tagname, Element root, DTSPermission permission) throws Exception
   {
     String retval = "";
     if ( tagname.equals("addNamespace") )
     {
        retval = nameSpacedb().addNamespace(root);
     }
     else if (tagname.equals("deleteNamespace"))
     {
        retval = nameSpacedb().deleteNamespace(root);
     }
     else if (tagname.equals("updateNamespace"))
     {
        retval = nameSpacedb().updateNamespace(root);
     }
     else if (tagname.equals("getNamespaces"))
     {
        retval = nameSpacedb().getNamespaces(root, permission);
     }
     else if (tagname.equals("findNamespace"))
     {
        retval = nameSpacedb().findNamespace(root, permission);
     }
     else if (tagname.equals("addAuthority"))
     {
        retval = nameSpacedb().addAuthority(root);
     }
     else if (tagname.equals("deleteAuthority"))
     {
        retval = nameSpacedb().deleteAuthority(root);
     }
     else if (tagname.equals("getAuthorities"))
     {
        retval = nameSpacedb().getAuthorities(root);
     }
     else if (tagname.equals("getContentVersions"))
     {
        retval = nameSpacedb().getContentVersions(root);
     }
     else
     {
        retval = super.handleRequest(tagname, root, permission);
     }
     return retval;
   }

   private String noPermission()
   {
      return errorMarshaller().marshal(
         new PermissionException("Unauthorized user for updating namespace."));
   }

   public String processDTSRequest(Document request, Permissions permission)
   {
      String retval = null;
      try
      {
         DTSRequest dtsRequest = DTSRequest.getRequest(request);
         // methods that return serialized java objects;
         if ( dtsRequest.getRequestType().equals("getExtendingNamespaces") )
         {
            int nsId = ((Integer)dtsRequest.getParameter("namespaceId")).intValue();
            Integer[] namespaceIds = nameSpacedb().getExtendingNamespaces(nsId, (DTSPermission)permission);
            DTSResponse response = new DTSResponse();
            response.setValue(namespaceIds);
            retval = response.toXML();
         }
      }
      catch (SQLException e)
      {
        if (DbConnExceptionVerifier.getInstance().isBadConnectionException(e))
        {
          isValidConnection = false;
        }
        retval = errorMarshaller().marshal(e);
      }
      catch (TransformerException e)
      {
         retval = errorMarshaller().marshal(e);
      }
      catch (IOException e)
      {
         retval = errorMarshaller().marshal(e);
      }
      catch (XMLException e)
      {
         retval = errorMarshaller().marshal(e);
      }
      return retval;
   }


}
