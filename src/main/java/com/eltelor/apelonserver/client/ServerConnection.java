package com.eltelor.apelonserver.client;

/**
 * A client's connection to a server: each query string gets one reply string.
 */
public abstract class ServerConnection
{
	/** Sends the query and returns the server's reply. */
	public abstract String executeQueryRemote(String query) throws Exception;

	public abstract void close() throws Exception;

	/**
	 * Sends "PING"; returns the server's reply (its date), or null when the server does not answer.
	 */
	public String ping()
	{
		try {
			return executeQueryRemote("PING");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Registers a query server under a header; only an in-process connection has its own servers.
	 */
	public void setQueryServer(Class queryServer, String header) throws Exception
	{
		throw new Exception("query servers are registered in the server, not through " + this);
	}
}
