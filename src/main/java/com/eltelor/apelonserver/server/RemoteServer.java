/*
 * Routes query strings to pools of query servers, chosen by a seven-character header at the front
 * of each query. executeQuery answers "PING" itself and sends "  admin" queries to the admin
 * server. It sends all other queries to the QueryServerPool that setQueryServer registered under
 * that header in serverPoolTable. Failures inside routing are logged and returned as text from a
 * lazily created ErrorMarshaller instead of being thrown. The static validation flag is the one
 * QueryServer reads when it builds its parser.
 */
package com.eltelor.apelonserver.server;

import com.eltelor.apelonserver.EltelorHeader;
import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.admin.AdminServer;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.ConnectionParams;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class RemoteServer
{
	/**
	 * Maps each seven-character header to its QueryServerPool; Hashtable synchronizes each get and
	 * put.
	 */
	Hashtable serverPoolTable;

	/**
	 * Default text for toString; subclasses replace it with a description of their connection.
	 */
	protected String fStringRep = classForName("com.eltelor.apelonserver.server.RemoteServer").getName();
	private ErrorMarshaller fErrorMarshaller;
	/**
	 * Static, so one setting applies to every server in the JVM.
	 */
	protected static boolean xmlParserValid = true;
	private AdminServer admin = null;

	protected RemoteServer()
	{
		serverPoolTable = new Hashtable();
	}

	void setAdminServer(AdminServer admin_) {
		admin = admin_;
	}

	protected String executeQuery(String query_, Permissions perms_) {
		if ( query_.equals("PING") ) {
			return new Date().toString();
		}
		// Apart from "PING", every query must be at least seven characters long; a shorter one
		// is returned as a marshalled error.
		if ( query_.length() < 7 ) {
			Exception e = new Exception("query is too short to carry a header.");
			Categories.dataIo().error("Error: query is too short to carry a header.", e);
			return errorMarshaller().marshal(e);
		}
		// Example: "  admin<query/>" gives the token "  admin", and the admin server gets
		// "<query/>".
		String token = query_.substring(0,7);

		// If it's an admin server query, handle it here.
		if ( token.equals("  admin") ) {
			try {
				// If setAdminServer was never called, the resulting exception is caught below and
				// marshalled like any other admin failure.
				return admin.executeQuery(query_.substring(7));
			} catch (Exception e) {
				Categories.dataIo().error("Exception: Error somewhere in admin server", e);
				return errorMarshaller().marshal(e);
			}
		} else {
			QueryServerPool pool = (QueryServerPool) serverPoolTable.get(token);
			if (pool == null) {
				Exception e = new Exception("no query server pool matches this header " + token +".\nCheck configuration properties or turn off user authentication on client side.");
				Categories.dataIo().error("Error: no query server pool for " + token +".\nCheck configuration properties or turn off user authentication on client side.", e);
				return errorMarshaller().marshal(e);
			}

			// Queries under the XML header reach the pool with their prefix intact; under any
			// other header the first seven characters are removed.
			if ( !token.equals(EltelorHeader.XML_HEADER) ) {
				query_ = query_.substring(7);
			}
			Categories.dataIo().debug("query???: " + query_);
			try {
				return pool.executeQuery(query_, perms_);
			} catch (Exception e) {
				Categories.dataIo().error("Exception: Error somewhere in server pool execute", e);
				return errorMarshaller().marshal(e);
			}
		}
	} //executeQuery


	/**
	 * The first registration for a header wins; a later call with the same header only logs, and
	 * the existing pool is kept. An unknown class name throws before anything is stored.
	 */
	public void setQueryServer( String header, String query_server, ConnectionParams conn_params, String[] args, int pool_size, int cache_size) throws ClassNotFoundException {
		QueryServerPool pool = (QueryServerPool) serverPoolTable.get(header);
		if (pool == null) {
			pool = new QueryServerPool();
			pool.setQueryServer(Class.forName(query_server));
			pool.setConnectionArgs(conn_params);
			pool.setApplicationArgs(args);
			pool.setMaxPoolSize(pool_size);
			pool.setMaxCacheSize(cache_size);
			serverPoolTable.put(header, pool);
		} else {
			Categories.dataIo().info("duplicate header !!!" + header + " " + pool.getClass().getName());
		}
		return;
	}

	/**
	Evaluates a query from a local java program, passing it to executeQuery()
	without permissions.
	*/
	public String executeQueryRemote(String query) { return executeQuery(query, null); }

	/**
	 * Sets whether servers will validate their xml or not
	 */
	public static void setXMLParserValidation(boolean valid) {
        xmlParserValid=valid;
	}

	public static boolean getXMLParserValidation() {
        return xmlParserValid;
	}

	/**
	 * Shuts down each registered pool in the table's enumeration order; an exception from one pool
	 * ends the loop and propagates.
	 */
	public void shutdown() throws Exception {
		Categories.dataIo().info("Shutting down query server pool...");
		Enumeration elems = serverPoolTable.elements();
		while ( elems.hasMoreElements() ) {
			QueryServerPool qsp = (QueryServerPool) elems.nextElement();
			qsp.shutDown();
		}
		Categories.dataIo().info("query server pool shutdown...");
	}

	public String toString() {
		return fStringRep;
	}

	ErrorMarshaller errorMarshaller() {
		if (fErrorMarshaller == null) {
			fErrorMarshaller = new ErrorMarshaller();
		}
		return fErrorMarshaller;
	}

	//Impl: DOM
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex){
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

} // end RemoteServer class
