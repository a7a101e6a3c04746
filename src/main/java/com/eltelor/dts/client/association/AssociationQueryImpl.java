/*
 * The concrete AssociationQuery that createInstance returns; it only holds the server connection
 * and returns it from getServerConnection.
 */
package com.eltelor.dts.client.association;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * AssociationQueryImpl concrete class implements AssociationQuery abstract class
 */
final class AssociationQueryImpl extends AssociationQuery
{
	private ServerConnection srvr;

	AssociationQueryImpl(ServerConnection oas)
	{
		super();
		this.srvr = oas;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
