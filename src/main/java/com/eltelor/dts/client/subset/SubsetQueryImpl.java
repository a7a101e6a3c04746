/*
 * Binds a subset query to one server connection, which is kept from construction and returned by
 * getServerConnection.
 */
package com.eltelor.dts.client.subset;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * SubsetQueryImpl concrete class implements SubsetQuery abstract class
 */
final class SubsetQueryImpl extends SubsetQuery
{
	private ServerConnection srvr;

	SubsetQueryImpl(ServerConnection oas)
	{
		super();
		this.srvr = oas;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
