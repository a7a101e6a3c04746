package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.ThesaurusConceptDb;
import com.eltelor.dts.dtd.query.DTD;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Class <code>ThesaurusConceptServer</code></p>
 * Service for adding, updating and deleting thesaurus concepts, besides the DTS concept requests.
 * <p>Methods implemented:</p>
 * <ul>
 * <li>addConcept</li>
 * <li>updateConcept</li>
 * <li>deleteConcept</li>
 * </ul>
 *
 * @see com.eltelor.dts.db.ThesaurusConceptDb
 */
public class ThesaurusConceptServer extends DTSConceptServer
{
   /**
    * Initialization method.
    */
   public void init()
   {
     try
     {
       super.init();
       setDtd(DTD.class, "http://eltelor.com/dtd/dts/query/thesaurusconcept.dtd", "thesaurusconcept.dtd");
       setDtd(com.eltelor.dts.dtd.common.DTD.class, "http://eltelor.com/dtd/dts/common/dtsconcept.dtd", "dtsconcept.dtd");
     }
     catch (Exception e)
     {
       log("failed to init application object", e);
     }
   }

   /**
    * Returns db if available, throws exception if there is an error.
    */
   protected ThesaurusConceptDb thesaurusConceptDb() throws SQLException
   {
     if (db == null)
     {
        throw dbInitException();
     }
     return (ThesaurusConceptDb)db;
   }

   /**
    * Sets up the db upon startup.
    */
   protected void initDbs(Connection connection)
   {
     try
     {
       db = new ThesaurusConceptDb(connection);
     }
     catch (SQLException e)
     {
       setDbInitException(e);
     }
   }

   // Public methods

   /**
    * Add a concept.
    */
   public String addConcept(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Update a concept.
    */
   public String updateConcept(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   /**
    * Delete a concept.
    */
   public String deleteConcept(Document request, Permissions permission)
   {
     return processRequest(request, (DTSPermission)permission);
   }

   protected String handleRequest(
      String tagname, Element root, DTSPermission permission) throws Exception
   {
     String retval = "";
     if (tagname.equals("addConcept"))
     {
        retval = thesaurusConceptDb().addConcept(root, permission);
     }
     else if (tagname.equals("updateConcept"))
     {
        retval = thesaurusConceptDb().updateConcept(root, permission);
     }
     else if (tagname.equals("deleteConcept"))
     {
        retval = thesaurusConceptDb().deleteConcept(root, permission);
     }
     else
     {
        retval = super.handleRequest(tagname, root, permission);
     }
     return retval;
   }
}
