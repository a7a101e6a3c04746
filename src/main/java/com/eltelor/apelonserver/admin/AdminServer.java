package com.eltelor.apelonserver.admin;

import com.eltelor.apelonserver.server.RemoteServerSecureSocket;
import com.eltelor.apelonserver.server.RemoteServerSocket;
import com.eltelor.common.log4j.Categories;

/**
 * Answers the admin commands (the text after the "  admin" header) for a running socket server.
 */
public class AdminServer
{
	private RemoteServerSocket server;

	public AdminServer(RemoteServerSocket server_)
	{
		server = server_;
	}

	/**
	 * Returns a count as decimal text, or "okay" for a command that changes the server.
	 */
	public String executeQuery(String command) throws Exception
	{
		Categories.dataServer().info("admin command: " + command);
		if (command.equals("getactthreads")) {
			return Integer.toString(server.getActiveThreadCount());
		} else if (command.equals("getactdbconn")) {
			return Integer.toString(server.getActiveDbConnCount());
		} else if (command.equals("getcurrthreadcount")) {
			return Integer.toString(server.getCurrThreadCount());
		} else if (command.equals("getclientssize")) {
			return Integer.toString(server.getClientsSize());
		} else if (command.equals("shutdown")) {
			server.requestShutdown();
		} else if (command.equals("disabledb")) {
			server.setDbEnabled(false);
		} else if (command.equals("enabledb")) {
			server.setDbEnabled(true);
		} else if (command.equals("resetusers")) {
			if (!(server instanceof RemoteServerSecureSocket)) {
				throw new Exception("resetusers: the server does not authenticate users");
			}
			((RemoteServerSecureSocket) server).resetUsers();
		} else {
			throw new Exception("unknown admin command: " + command);
		}
		return "okay";
	}
}
