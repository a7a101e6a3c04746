package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * OntylogClassQueryImpl concrete class implements OntylogClassQuery abstract class
 * 
 */
final class OntylogClassQueryImpl extends OntylogClassQuery
{
	/**
	 * Creates an instance of the OntylogClassQueryImpl class
	 * @param oas a ServerConnection
	 */
	OntylogClassQueryImpl(ServerConnection oas)
	{
		// Omitting the flag means online, as in the other query implementations.
		this(oas, true);
	}

	/**
	 * Creates an instance of the OntylogClassQueryImpl class
	 * @param oas a ServerConnection
	 * @param isOnline true if online
	 */
	OntylogClassQueryImpl(ServerConnection oas, boolean isOnline)
	{
		super(oas, isOnline);
		// getServerConnection answers from this field; it holds the same connection passed to the
		// superclass constructor.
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
