package com.eltelor.dts.client.namespace;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * NamespaceQueryImpl concrete class implements NamespaceQuery abstract class
 */
final class NamespaceQueryImpl extends NamespaceQuery
{
	private ServerConnection srvr;

	/**
	 * Creates an instance of the NamespaceQueryImpl class
	 * @param oas a ServerConnection
	 */
	NamespaceQueryImpl(ServerConnection oas)
	{
		super();
		this.srvr = oas;
	}

	/**
	 * Get the server connection
	 * @return the server connection
	 */
	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
