/*
 * Client-side query class that sends TestQueryServer documents under header DTS:900 over the
 * connection given at creation. query builds the document with TestQueryServer.xml and returns the
 * server's reply as a string without parsing it.
 */
package com.eltelor.apelonserver.server;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;

/** A client query class for TestQueryServer under the header DTS:900. */
public class TestQuery extends BasicQuery
{
	public static final String HEADER = "DTS:900";

	private ServerConnection conn;

	public static TestQuery createInstance(ServerConnection conn)
	{
		return new TestQuery(conn);
	}

	private TestQuery(ServerConnection conn)
	{
		this.conn = conn;
		// The tests register the TestQueryServer pool under this same HEADER value.
		setVersion(HEADER);
		initializeDtds("http://eltelor.com/dtd/apelonserver/admin/query.dtd", TestQueryServer.class,
			TestQueryServer.DTD_URI, "testquery.dtd");
	}

	public String query(String type, String text) throws EltelorException
	{
		// EltelorServerTest expects a query that fails on the server to arrive here as an
		// EltelorException rather than as a reply string.
		return executeQueryNoParse(TestQueryServer.xml(type, text));
	}

	protected ServerConnection getServerConnection()
	{
		return conn;
	}
}
