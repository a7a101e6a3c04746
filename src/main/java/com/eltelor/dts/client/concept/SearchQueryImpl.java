/*
 * Concrete SearchQuery that keeps its connection and returns it from getServerConnection; it
 * passes true for the stateful flag.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * SearchQueryImpl concrete class implements SearchQuery abstract class
 */
final class SearchQueryImpl extends SearchQuery
{
	private ServerConnection srvr;

	SearchQueryImpl(ServerConnection oas)
	{
		super(oas, true);
		this.srvr = oas;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
