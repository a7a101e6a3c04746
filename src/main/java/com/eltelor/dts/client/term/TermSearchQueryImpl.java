/*
 * Binds a term search query to the connection given at construction, which getServerConnection
 * returns; createInstance never passes null.
 */
package com.eltelor.dts.client.term;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * TermSearchQueryImpl concrete class implements TermSearchQuery abstract class
 */
final class TermSearchQueryImpl extends TermSearchQuery
{
	private ServerConnection srvr;

	TermSearchQueryImpl(ServerConnection oas)
	{
		super();
		this.srvr = oas;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
