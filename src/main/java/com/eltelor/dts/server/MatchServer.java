/*
 * Serves match and silo searches over one database connection. initDbs (also reached through
 * setConnection) builds a MatchDb and keeps the raw connection for a SiloSQL that is created on
 * the first silo call. matchSearch and siloSearch both go through processRequest, which dispatches
 * on the request's root tag. Database, XML and match-package failures come back as marshalled
 * error strings rather than exceptions. A connection must be set before any query; otherwise db()
 * and matchDb() throw the stored init exception.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.MatchDb;
import com.eltelor.dts.dtd.query.DTD;
import com.eltelor.matchpack.MatchPackException;
import com.eltelor.matchpack.client.SiloSQL;
import com.eltelor.matchpack.spellcheck.SpellCheckEngine;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Service for handling match and silo searches.
 */
public class MatchServer extends DTSBaseServer
{
   /**
    * Assigned only after the MatchDb constructor succeeds, so a failed init leaves it null, and
    * SiloSQL would then be built with null.
    */
   private Connection dbConn = null;
   /**
    * Created lazily by siloQuery or siloSets, then reused by both.
    */
   private SiloSQL siloDb = null;

   /**
   * Sets up the db with the given connection.
   */
   public void setConnection(Connection conn)
   {
      // Goes through initDbs, so a connection failure is recorded instead of thrown.
      initDbs(conn);
   }

   /**
    * Initialization method.
    */
   public void init()
   {
      // Only registers DTD mappings; any failure is logged and not rethrown.
      try
      {
         // register query dtds
         setDtd(DTD.class, "http://eltelor.com/dtd/dts/query/ping.dtd", "ping.dtd");
         setDtd(com.eltelor.matchpack.dtd.DTD.class, "http://eltelor.com/dtd/matchpack/query.dtd", "query.dtd");
         setDtd(DTD.class, "http://eltelor.com/dtd/dts/query/match.dtd", "match.dtd");
         setDtd(com.eltelor.dts.dtd.common.DTD.class, "http://eltelor.com/dtd/dts/common/qualifier.dtd", "qualifier.dtd");
         setDtd(com.eltelor.dts.dtd.common.DTD.class, "http://eltelor.com/dtd/dts/common/property.dtd", "property.dtd");
         setDtd(DTD.class, "http://eltelor.com/dtd/dts/query/association.dtd", "association.dtd");
         setDtd(DTD.class, "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", "dtsconcept.dtd");
      }
      catch (Exception e)
      {
         log("failed to init application object", e);
      }
   }

   /**
   * Close the connections to the database.
   */
   public void close() throws Exception
   {
     // Goes through db(), so this throws the recorded init exception when no MatchDb was built.
     this.db().close();
   }

   public String matchSearch(Document request, Permissions permission)
   {
     return processRequest(request);
   }

   public String siloSearch(Document request, Permissions permission)
   {
     // Shares matchSearch's dispatcher, but only a "matchSearch" root tag has a branch there. A
     // "siloSearch" root therefore returns an empty string.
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
       // A <matchSearch> root reaches MatchDb.matchSearch. Any other root, such as <siloSearch>,
       // leaves retval as "".
       if ( tagname.equals("matchSearch") )
       {
          retval = matchDb().matchSearch(root);
       }
     }
     catch (SQLException e)
     {
        // Marks the connection unusable; the error is still marshalled and returned.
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
     catch (MatchPackException e)
     {
         retval = errorMarshaller().marshal(e);
     }

     return retval;
   }

   public String siloQuery (Document request, Permissions permission)
   {
      try
      {
         // On a DOMException during construction, siloDb stays null, so the next call tries again.
         if (siloDb== null)
            siloDb = new SiloSQL(dbConn);
      }
      catch (DOMException e)
      {
         return errorMarshaller().marshal(e);
      }
      String result = siloDb.siloQuery(request);

      // An empty result means no silo is configured, and the caller gets an
      // IllegalArgumentException error instead.
      if (result.equals("")) // silo not defined in server
         return errorMarshaller().marshal(new IllegalArgumentException ("No silo is defined"));
      else
         return result;
   }
   public String siloSets (Document request, Permissions permission)
   {
      try
      {
         if (siloDb== null)
            siloDb = new SiloSQL(dbConn);
      }
      catch (DOMException e)
      {
         return errorMarshaller().marshal(e);
      }
      // Unlike siloQuery, this reads nothing from the request.
      String result = siloDb.siloSets();

      if (result.equals("")) // silo not defined in server
         return errorMarshaller().marshal(new IllegalArgumentException ("No silo is defined"));
      else
         return result;
   }

   protected void loadResource() throws MatchPackException
   {
      // Loads the spell-check engine by class name; failures propagate as MatchPackException.
      SpellCheckEngine.getSpellCheck("com.eltelor.matchpack.lexicon.dictionary.LexiconSpellCheck", null);
   }

   public void printQueryServerVersion()
   {
     // do nothing for the matchSearchserver.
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
   protected MatchDb matchDb() throws SQLException
   {
     // initDbs in this class assigns only a MatchDb, which this cast relies on.
     if (db == null)
     {
        throw dbInitException();
     }
     return (MatchDb)db;
   }

   /**
    * Sets up the db upon startup.
    */
   protected void initDbs(Connection connection)
   {
      try
      {
         db = new MatchDb(connection);
         dbConn = connection;
      }
      catch (SQLException e)
      {
         // Kept so that later db() and matchDb() calls rethrow it.
         setDbInitException(e);
      }
   }
}
