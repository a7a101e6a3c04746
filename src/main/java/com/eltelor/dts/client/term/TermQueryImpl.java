/*
 * Binds a term query to the server connection given at construction, which getServerConnection
 * returns.
 */
package com.eltelor.dts.client.term;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * TermQueryImpl concrete class implements TermQuery abstract class
 */
final class TermQueryImpl extends TermQuery
{
	private ServerConnection srvr;

	TermQueryImpl(ServerConnection oas)
	{
		super();
		this.srvr = oas;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
