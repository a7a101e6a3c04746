/*
 * Starts one server for the whole class through TestServer, with no connection parameters, and
 * routes TestQuery.HEADER to TestQueryServer. Each test opens and closes its own connection on
 * that shared server, which is stopped after all tests. The tests check the PING reply format, the
 * error reply for an unknown header, and how a server-side exception comes back to the client.
 */
package com.eltelor.apelonserver.server;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.testutil.TestServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server started through EltelorServer.start on a free loopback port. */
class EltelorServerTest
{
	static TestServer server;

	@BeforeAll
	static void start() throws Exception
	{
		// Null connection parameters start the server without a database. The header table pairs
		// each query header with the QueryServer class that answers it.
		server = TestServer.start(null, new String[][] {{TestQuery.HEADER, TestQueryServer.class.getName()}});
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
	}

	@Test
	void pingAnswersTheDate() throws Exception
	{
		ServerConnectionSocket conn = server.connect();
		String reply = conn.executeQueryRemote("PING");
		conn.close();
		// The pattern expects day and month abbreviations, a two-digit day, the time, a zone and a
		// four-digit year, which is the layout java.util.Date.toString produces.
		assertTrue(reply.matches("\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}:\\d{2} .+ \\d{4}"), reply);
	}

	@Test
	void unknownHeaderAnswersAnErrorAndTheConnectionStays() throws Exception
	{
		ServerConnectionSocket conn = server.connect();
		// DTS:999 matches no registered pool, so the reply is an error string that assertNotError
		// turns into an EltelorException.
		String reply = conn.executeQueryRemote("DTS:999" + TestQueryServer.xml("echo", "x"));
		EltelorException e = assertThrows(EltelorException.class, () -> new ErrorMarshaller().assertNotError(reply));
		assertTrue(e.getMessage().startsWith("no query server pool matches this header DTS:999"), e.getMessage());
		// A ping after the error reply shows the same connection is still usable.
		assertNotNull(conn.ping());
		conn.close();
	}

	@Test
	void throwingQueryMethodComesBackAsEltelorException() throws Exception
	{
		ServerConnectionSocket conn = server.connect();
		TestQuery q = TestQuery.createInstance(conn);
		assertTrue(q.query("echo", "hello").contains("<echo>hello "));
		// fail throws an SQLException carrying the query text, and the client-side exception is
		// expected to keep it as its cause.
		EltelorException e = assertThrows(EltelorException.class, () -> q.query("fail", "1000000"));
		assertEquals("1000000", e.getCause().getMessage());
		conn.close();
	}
}
