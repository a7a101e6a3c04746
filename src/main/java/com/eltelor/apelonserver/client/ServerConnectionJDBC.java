/*
 * Sends each query to a RemoteServerJDBC built from the given connection parameters, inside this
 * program rather than over a socket. Registering a query server, closing and toString all pass
 * through to that same object.
 */
package com.eltelor.apelonserver.client;

import com.eltelor.apelonserver.server.RemoteServerJDBC;
import com.eltelor.common.sql.ConnectionParams;

/**
 * An in-process connection: the query servers run in this program over a JDBC connection.
 */
public class ServerConnectionJDBC extends ServerConnection
{
	private RemoteServerJDBC rs;

	public ServerConnectionJDBC(ConnectionParams params)
	{
		rs = new RemoteServerJDBC(params);
	}

	public String executeQueryRemote(String query)
	{
		return rs.executeQueryRemote(query);
	}

	public void setQueryServer(Class queryServer, String header) throws Exception
	{
		// The server is registered with an empty array of application arguments.
		rs.setQueryServer(queryServer, header, new String[0]);
	}

	public void close() throws Exception
	{
		rs.shutdown();
	}

	public String toString()
	{
		return rs.toString();
	}
}
