/*
 * A RemoteServer whose pools all share one set of database connection parameters, and whose
 * toString text describes that database. Registered pools use maxDbConn as their size and have
 * caching turned off.
 */
package com.eltelor.apelonserver.server;

import com.eltelor.apelonserver.EltelorHeader;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.ConnectionParams;

/**
 * RemoteServer JDBC version
 *
 */
public class RemoteServerJDBC extends RemoteServer
{
	private int maxDbConn = 1;

	private ConnectionParams conn_params;

	public RemoteServerJDBC(ConnectionParams params) {
		// "sql2k" connections are described by database instance and host; every other type by
		// user name and host.
		if (params.getType().equals("sql2k")) {
			fStringRep = "Database: " + params.getInstance() + " Host: " + params.getHostName();
		} else {
			fStringRep = "User: " + params.getUserName() + " Host: " + params.getHostName();
		}
		conn_params = params;
	}

	public RemoteServerJDBC(String dbType_, String host_, String username_, int db_port_, String dbInstance_, int maxDbConn_) {
		// Array order here is type, host, user, port, instance; maxDbConn is set after this() so
		// it replaces the default of 1.
		this(new ConnectionParams( new String[] { dbType_, host_, username_, Integer.toString(db_port_), dbInstance_ }));
		maxDbConn = maxDbConn_;
	}

	public void shutdown() throws Exception
	{
		Categories.dataIo().info("Shutting down local server...");

		System.out.println( "Shutting down local server..." );
		super.shutdown();
	}

	public void setQueryServer( Class query_server, String header_, String[] args_) throws ClassNotFoundException {
		// Cache size 0 keeps QueryServer caching off for every pool registered this way.
		super.setQueryServer(header_, query_server.getName(), conn_params, args_, maxDbConn, 0);
	}

	public void setQueryServer( Class query_server) throws ClassNotFoundException {
		String[] args = new String[0];
		// The header comes from the class name through EltelorHeader, and no application arguments
		// are passed.
		setQueryServer(query_server, EltelorHeader.getHeader(query_server.getName()), args);
	}
} // end RemoteServerJDBC class
