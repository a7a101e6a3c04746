package com.eltelor.apelonserver.server;

import java.sql.Connection;

/**
 * The users the authenticated server knows, read over a database connection.
 */
public abstract class Users
{
	protected Connection conn = null;

	public Users()
	{
	}

	public void setConnection(Connection conn_)
	{
		conn = conn_;
	}

	/** Reads the users. */
	protected abstract void init() throws Exception;

	/** Reads the users again. */
	public void reset() throws Exception
	{
		init();
	}

	public abstract boolean isAuthorized(String user, String pass);

	protected abstract Permissions getPermissions(String user);
}
