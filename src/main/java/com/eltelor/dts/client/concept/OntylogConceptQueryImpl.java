package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * OntylogConceptQueryImpl concrete class implements OntylogConceptQuery abstract class
 * 
 */
final class OntylogConceptQueryImpl extends OntylogConceptQuery
{
	/**
	 * Creates an instance of the OntylogConceptQueryImpl class
	 * @param oas a ServerConnection
	 */
	OntylogConceptQueryImpl(ServerConnection oas)
	{
		// No flag means online, matching the single-argument factory method.
		this(oas, true);
	}


	/**
	 * Creates an instance of the OntylogConceptQueryImpl class
	 * @param oas a ServerConnection
	 * @param isOnline true if online
	 */
	OntylogConceptQueryImpl(ServerConnection oas, boolean isOnline)
	{
		super(oas, isOnline);
		// getServerConnection returns this field, which holds the same connection given to the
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
