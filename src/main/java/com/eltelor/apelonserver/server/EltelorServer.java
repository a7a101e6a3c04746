/*
 * Reads one properties file and builds database connection parameters from the db.* keys. It hands
 * both to start, which picks the plain or the authenticated socket server. start registers one
 * query server pool per server.N.class key in ascending N, attaches the admin server and begins
 * listening. main then blocks until the listener thread ends. It exits with status 0, or with 1 on
 * a usage or startup error. The get helper treats a blank value as unset and trims every value it
 * returns.
 */
package com.eltelor.apelonserver.server;

import com.eltelor.apelonserver.EltelorHeader;
import com.eltelor.apelonserver.admin.AdminServer;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Starts the server from one properties file (see conf/server.properties):
 * <pre>java com.eltelor.apelonserver.server.EltelorServer server.properties</pre>
 */
public class EltelorServer
{
	public static void main(String[] args)
	{
		// Logging is configured before anything else, so the fatal message of a failed startup can
		// be logged.
		new LogConfigLoader(".", "serverlog.xml", EltelorServer.class).loadDefault();
		if (args.length != 1) {
			System.out.println("Usage: java com.eltelor.apelonserver.server.EltelorServer <server.properties>");
			System.exit(1);
		}
		try {
			Properties props = new Properties();
			InputStream in = new FileInputStream(args[0]);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			RemoteServerSocket rs = start(props, connectionParams(props));
			rs.waitForShutdown();
			Categories.dataServer().info("EltelorServer stopped");
		} catch (Exception e) {
			Categories.dataServer().fatal("EltelorServer failed: " + e.getMessage(), e);
			System.exit(1);
		}
		// Reached only after waitForShutdown returns, that is, once the listener thread has ended.
		System.exit(0);
	}

	/**
	 * The database connection of the properties db.type, db.host, db.port, db.instance, db.user,
	 * db.pass and the optional db.jdbcDriver, db.urlTemplate; null when db.type is not set.
	 */
	public static ConnectionParams connectionParams(Properties props)
	{
		// When db.type is missing or blank, the pools receive null parameters, and
		// createQueryServer then opens no database connection.
		if (get(props, "db.type", null) == null) {
			return null;
		}
		ConnectionParams params = new ConnectionParams();
		params.setType(get(props, "db.type", null));
		params.setHostName(get(props, "db.host", "127.0.0.1"));
		params.setPort(get(props, "db.port", null));
		params.setInstance(get(props, "db.instance", null));
		params.setUserName(get(props, "db.user", null));
		params.setPassword(get(props, "db.pass", null));
		if (get(props, "db.jdbcDriver", null) != null) {
			params.setJDBCDriver(get(props, "db.jdbcDriver", null));
		}
		if (get(props, "db.urlTemplate", null) != null) {
			params.setUrlTemplate(get(props, "db.urlTemplate", null));
		}
		return params;
	}

	/**
	 * Creates the plain or authenticated server, registers the configured query servers over the
	 * given connection, wires the admin server and starts listening. Returns the running server.
	 */
	public static RemoteServerSocket start(Properties props, ConnectionParams params) throws Exception
	{
		// Validation stays on unless the value is "false" in any case. For example, "no" still
		// validates.
		RemoteServer.setXMLParserValidation(!"false".equalsIgnoreCase(get(props, "validate", "true")));

		RemoteServerSocket rs;
		// Only "true" in any case selects the authenticated server, which is initialised with the
		// same parameters and a users class name.
		if ("true".equalsIgnoreCase(get(props, "authenticated", "false"))) {
			RemoteServerSecureSocket secure = new RemoteServerSecureSocket();
			secure.init(params, "com.eltelor.dts.server.DTSUsers");
			rs = secure;
		} else {
			rs = new RemoteServerSocket();
		}

		String poolSize = get(props, "pool.size", "2");
		String cacheSize = get(props, "cache.size", "0");
		// server.N.class, in the order of N; gaps are allowed
		TreeMap servers = new TreeMap();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			if (key.matches("server\\.\\d+\\.class")) {
				// For the key "server.12.class", substring(7, 9) gives "12" and substring(0, 10)
				// gives the prefix "server.12.". Integer keys make the TreeMap sort numerically,
				// so server.2 comes before server.10.
				servers.put(Integer.valueOf(key.substring(7, key.length() - 6)), key.substring(0, key.length() - 5));
			}
		}
		for (java.util.Iterator i = servers.values().iterator(); i.hasNext(); ) {
			String prefix = (String) i.next();
			String className = get(props, prefix + "class", null);
			String header = get(props, prefix + "header", null);
			if (header == null) {
				// Without an explicit header, an unknown class name throws
				// IllegalArgumentException and start fails.
				header = EltelorHeader.getHeader(className);
			}
			String args = get(props, prefix + "args", "");
			// An empty string is handled apart because "".split would yield one empty argument
			// rather than none.
			String[] appArgs = args.length() == 0 ? new String[0] : args.split("\\s+");
			// Per-server pool.size and cache.size override the global values, whose defaults are 2
			// and 0. A non-numeric value throws NumberFormatException.
			rs.setQueryServer(header, className, params, appArgs,
				Integer.parseInt(get(props, prefix + "pool.size", poolSize)),
				Integer.parseInt(get(props, prefix + "cache.size", cacheSize)));
			Categories.dataServer().info("query server " + header + " " + className);
		}

		// The admin server is attached before listen, so it is in place before any client can
		// connect.
		rs.setAdminServer(new AdminServer(rs));
		rs.listen(get(props, "host", "127.0.0.1"), Integer.parseInt(get(props, "port", "6500")));
		return rs;
	}

	private static String get(Properties props, String key, String def)
	{
		String value = props.getProperty(key);
		// A value of only whitespace counts as unset and gives the default.
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		return value.trim();
	}
}
