package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.DTSConceptDb;
import com.eltelor.dts.dtd.DTD;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Class <code>DTSConceptServer</code></p>
 * Service for handling DTS concept level processing.
 * <p>Methods implemented:</p>
 * <ul>
 * <li>findConcepts</li>
 * <li>getPropertyTypes</li>
 * <li>addProperty</li>
 * <li>deleteProperty</li>
 * <li>updateProperty</li>
 * </ul>
 */
public class DTSConceptServer extends PropertyTypeServer
{
   private AssociationServer assocServer = new AssociationServer();

   /**
    * Initialization method.
    */
   public void init()
   {
     try
     {
       super.init();
       assocServer.init();

       // register dtds
       setDtd(DTD.class, "http://eltelor.com/dtd/dts/query.dtd", "query.dtd");

       // register query dtds
       setDtd(com.eltelor.dts.dtd.query.DTD.class, "http://eltelor.com/dtd/dts/query/association.dtd", "association.dtd");
       setDtd(com.eltelor.dts.dtd.query.DTD.class, "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", "dtsconcept.dtd");

       assocServer.initDbs(conn);
     }
     catch (SQLException e)
     {
       log("failed to assoication db", e);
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
   protected DTSConceptDb dtsConceptDb() throws SQLException
   {
     if (db == null)
     {
        throw dbInitException();
     }
     return (DTSConceptDb)db;
   }

   /**
    * Sets up the db upon startup.
    */
   protected void initDbs(Connection connection)
   {
     try
     {
       db = new DTSConceptDb(connection);
     }
     catch (SQLException e)
     {
       setDbInitException(e);
     }
   }

   // Public methods

   /**
    * Find concepts based on generic search attributes.
    */
   public String findConcepts(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Retrieve property types
    */
   public String getPropertyTypes (Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Execute the requested Association actions.
    */
   public String processAssociation(Document request, Permissions permission)
   {
     return assocServer.processAssociation(request, permission);
   }

   /**
    * Update the Association Type table
    */
   public String updateAssociation (Document request, Permissions permission)
   {
     return assocServer.updateAssociation(request, permission);
   }

   /**
    * Set Preferred Term for the Association
    */
   public String setPreferredTerm (Document request, Permissions permission)
   {
     return assocServer.setPreferredTerm(request, (DTSPermission)permission);
   }

   /**
    * Add the given property/ value pair to the given concept.
    */
   public String addProperty(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

    /**
    * Delete the given property/ value pair for the given concept.
    */
   public String deleteProperty(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Update the given property/ value pair for the given concept.
    */
   public String updateProperty(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   protected String handleRequest(
      String tagname, Element root, DTSPermission permission) throws Exception
   {
     String retval = "";
     if ( tagname.equals("findConcepts") )
     {
        retval = dtsConceptDb().findConcepts(root);
     }
     else if (tagname.equals("getPropertyTypes"))
     {
        retval = dtsConceptDb().getPropertyTypes(root);
     }
     else if (tagname.equals("addProperty"))
     {
        retval = dtsConceptDb().addProperty(root, permission);
     }
     else if (tagname.equals("deleteProperty"))
     {
        retval = dtsConceptDb().deleteProperty(root, permission);
     }
     else if (tagname.equals("updateProperty"))
     {
        retval = dtsConceptDb().updateProperty(root, permission);
     }
     else
     {
        retval = super.handleRequest(tagname, root, permission);
     }
     return retval;
   }
}
