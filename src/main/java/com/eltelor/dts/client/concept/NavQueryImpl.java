package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * NavQueryImpl concrete class implements NavQuery abstract class
 * 
 */
final class NavQueryImpl extends NavQuery
{
	/**
	 * Creates an instance of the NavQueryImpl class
	 * @param oas a ServerConnection
	 */
	NavQueryImpl(ServerConnection oas)
	{
		// A connection given without a flag is treated as online.
		this(oas,true);
	}

	/**
	 * Creates an instance of the NavQueryImpl class
	 * @param oas a ServerConnection
	 * @param isOnline true if online
	 */
	NavQueryImpl(ServerConnection oas, boolean isOnline)
	{
		super(oas, isOnline);
		// getServerConnection returns this field, which holds the same connection handed to the
		// superclass.
		this.srvr = oas;
	}

	private ServerConnection srvr;

	/** 
	 * Get the server connection
	 * @return the server connection
	 */
	@Override
	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
