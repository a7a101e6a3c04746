package com.eltelor.testutil;

import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.EltelorServer;
import com.eltelor.apelonserver.server.RemoteServerSocket;
import com.eltelor.common.sql.ConnectionParams;

import java.util.Properties;

/**
 * Starts the real server (EltelorServer.start) on a free loopback port for a test, and stops it.
 * <pre>
 * try (TestServer ts = TestServer.start(params, new String[][] {{"DTS:019", "com.eltelor.dts.server.DTSCommonServer"}})) {
 *     ServerConnectionSocket conn = ts.connect();
 *     ...
 * }
 * </pre>
 * Each server is {header, class} or {header, class, application args separated by blanks}.
 */
public class TestServer implements AutoCloseable
{
	public static final String HOST = "127.0.0.1";

	private RemoteServerSocket server;

	private TestServer(RemoteServerSocket server)
	{
		this.server = server;
	}

	/** The plain server. */
	public static TestServer start(ConnectionParams params, String[][] servers) throws Exception
	{
		return start(params, servers, new Properties());
	}

	/**
	 * With more server.properties settings, e.g. authenticated=true, validate=false, pool.size=1.
	 */
	public static TestServer start(ConnectionParams params, String[][] servers, Properties settings) throws Exception
	{
		Properties props = new Properties();
		props.setProperty("host", HOST);
		props.setProperty("port", "0");
		props.putAll(settings);
		for (int i = 0; i < servers.length; i++) {
			props.setProperty("server." + (i + 1) + ".header", servers[i][0]);
			props.setProperty("server." + (i + 1) + ".class", servers[i][1]);
			if (servers[i].length > 2) {
				props.setProperty("server." + (i + 1) + ".args", servers[i][2]);
			}
		}
		return new TestServer(EltelorServer.start(props, params));
	}

	public String getHost()
	{
		return HOST;
	}

	public int getPort()
	{
		return server.getPort();
	}

	public RemoteServerSocket getServer()
	{
		return server;
	}

	/** A new client connection to the server. */
	public ServerConnectionSocket connect() throws Exception
	{
		return new ServerConnectionSocket(HOST, getPort());
	}

	/** A new client connection to the authenticated server. */
	public ServerConnectionSecureSocket connect(String user, String pass) throws Exception
	{
		return new ServerConnectionSecureSocket(HOST, getPort(), user, pass);
	}

	/** Shuts the server down and waits until it has stopped. */
	public void stop() throws Exception
	{
		server.shutdown();
		server.waitForShutdown();
	}

	public void close() throws Exception
	{
		stop();
	}
}
