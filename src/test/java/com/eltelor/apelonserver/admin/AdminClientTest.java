/*
 * Runs AdminClient's main as a separate JVM against a TestServer on a free port, feeding it
 * scripted stdin and reading back its exit code and merged output. startServer backs the server
 * with an in-memory H2 database in Oracle mode and registers TestQueryServer under
 * TestQuery.HEADER. The tests cover ping and status, shutdown with and without the prompt, a port
 * nobody listens on, the help text and a non-numeric port.
 */
package com.eltelor.apelonserver.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.TestQuery;
import com.eltelor.apelonserver.server.TestQueryServer;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.testutil.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** AdminClient's main, run as its own program against the server started on a free port. */
class AdminClientTest
{
	/** Runs AdminClient with the arguments and the given stdin; returns exit code and output. */
	private static String[] run(String input, String... args) throws Exception
	{
		// Under Maven Surefire the test class path is in its own property; otherwise the JVM's
		// class path is used, so the child process can load AdminClient and everything it needs.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List cmd = new ArrayList(Arrays.asList(new String[] {
			System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", cp,
			AdminClient.class.getName()}));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// Merging stderr into stdout leaves one pipe to drain, so the child cannot block on a
		// full, unread error pipe while the test waits.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// The scripted answer is written and stdin is then closed, so a prompt that reads past it
		// gets end of input instead of waiting forever.
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		// Reads until the child closes its output before waitFor is called. Element 0 of the
		// result is the exit code as text and element 1 is everything printed.
		in.transferTo(out);
		return new String[] {Integer.toString(p.waitFor()), out.toString()};
	}

	/**
	 * Connection type oracle with the H2 driver in Oracle mode gives the server a database, so
	 * echo queries run SQL and the status reports a database connection count.
	 */
	private static TestServer startServer() throws Exception
	{
		ConnectionParams params = new ConnectionParams();
		params.setType("oracle");
		params.setJDBCDriver("org.h2.Driver");
		params.setUrlTemplate("jdbc:h2:mem:admintest;MODE=Oracle");
		return TestServer.start(params, new String[][] {{TestQuery.HEADER, TestQueryServer.class.getName()}});
	}

	@Test
	void pingAndStatus() throws Exception
	{
		try (TestServer server = startServer()) {
			ServerConnectionSocket conn = server.connect();
			// One echo query on a held connection makes the status report one active thread and
			// one database connection.
			TestQuery.createInstance(conn).query("echo", "x");
			String[] r = run("", server.getHost(), Integer.toString(server.getPort()));
			// conn is closed only after AdminClient has run, so the client count of 2 is expected
			// while it is still open.
			conn.close();
			assertEquals("0", r[0], r[1]);
			assertTrue(r[1].contains("Ping Server: "), r[1]);
			assertTrue(r[1].contains("Active thread count is 1"), r[1]);
			assertTrue(r[1].contains("Active database connection count is 1"), r[1]);
			assertTrue(r[1].contains("Client connection size is 2"), r[1]);
		}
	}

	@Test
	void shutdownAsksAndNoPromptStopsTheServer() throws Exception
	{
		TestServer server = startServer();
		String port = Integer.toString(server.getPort());
		// Answering "no" to the question must leave the server up, and the ping that follows
		// proves it.
		String[] r = run("no\n", server.getHost(), port, "-shutdown");
		assertTrue(r[1].contains("Do you still want to shut down?") && r[1].contains("servers keep running!"), r[1]);
		assertNotNull(server.connect().ping());

		// With -noprompt no question is asked and the shutdown goes ahead.
		r = run("", server.getHost(), port, "-shutdown", "-noprompt");
		assertTrue(r[1].contains("shutdown server successful"), r[1]);
		// Waits for the shutdown to finish before checking that no database connections are left
		// and that new connections fail.
		server.getServer().waitForShutdown();
		assertEquals(0, server.getServer().getActiveDbConnCount());
		assertThrows(Exception.class, () -> server.connect());
	}

	@Test
	void wrongPortAndHelp() throws Exception
	{
		// Binding port 0 and closing the socket yields a port that was free a moment ago, so the
		// connect attempt finds nothing listening.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		String[] r = run("", TestServer.HOST, Integer.toString(port), "-ping");
		assertTrue(r[1].contains("Cannot connect to the server at host 127.0.0.1 port " + port), r[1]);
		assertFalse(r[1].contains("Ping Server"), r[1]);

		// "-?" prints the usage and exits with code 1.
		r = run("\n", "-?");
		assertEquals("1", r[0]);
		assertTrue(r[1].contains("Usage: host port"), r[1]);
	}

	@Test
	void nonNumericPortExitsWithOne() throws Exception
	{
		String[] r = run("", TestServer.HOST, "x", "-ping");
		assertEquals("1", r[0], r[1]);
	}
}
