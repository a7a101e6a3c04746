package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.DTSCommonDb;
import com.eltelor.dts.dtd.common.DTD;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Class <code>DTSLicenseServer</code></p>
 * Service for handling license processing.
 * <p>Methods implemented:</p>
 * <ul>
 * <li>getAllLicenses</li>
 * <li>getLicense</li>
 * </ul>
 */
public class DTSLicenseServer extends DTSBaseServer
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
       setDtd(DTD.class, "http://eltelor.com/dtd/dts/common/common.dtd", "common.dtd");

       // register query dtds
       setDtd(com.eltelor.dts.dtd.query.DTD.class, "http://eltelor.com/dtd/dts/query/license.dtd", "license.dtd");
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
   protected DTSCommonDb licenseDb() throws SQLException
   {
     if (db == null)
     {
        throw dbInitException();
     }
     return (DTSCommonDb)db;
   }

   /**
    * Sets up the db upon startup.
    */
   protected void initDbs(Connection connection)
   {
     db = new DTSCommonDb(connection);
   }

   // Public methods

   /**
    * Get the license for the given user name.
    */
   public String getLicense (Document request, Permissions permission)
   {
     return processRequest(request);
   }

   /**
    * Get all licenses information.
    */
   public String getAllLicenses(Document request, Permissions permission)
   {
     return processRequest(request);
   }

   // Private methods

   private String processRequest(Document request)
   {
     String retval = "";
     Element root = request.getDocumentElement();
     String tagname = root.getTagName();

     try
     {
       if ( tagname.equals("getLicense") )
       {
          retval = licenseDb().retreiveLicense(root);
       }
       else if ( tagname.equals("getAllLicenses") )
       {
          retval = licenseDb().retreiveAllLicenses(root);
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

     return retval;
   }
}
