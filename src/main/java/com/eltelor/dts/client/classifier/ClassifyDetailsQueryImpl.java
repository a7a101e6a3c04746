package com.eltelor.dts.client.classifier;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Implementation of abstract class {@link ClassifyDetailsQuery}.
 * This class was made to maintain a copy of a ServerConnection.
 *
 * @see ServerConnection
 *
 */
final class ClassifyDetailsQueryImpl extends ClassifyDetailsQuery {
	/**
	 * Connection to an Eltelor Server.
	 */
	private ServerConnection srvr;

	/**
	 * Constructor
	 */
	ClassifyDetailsQueryImpl(ServerConnection connection) {
		// The one-argument constructor always builds a validating query.
		this(connection, true);
	}
	
	/**
	 * Constructor
	 * 
	 * @param connection
	 * @param validate
	 */
	ClassifyDetailsQueryImpl(ServerConnection connection, boolean validate) {
		super(validate);
		// createInstance() rejects a null connection before it gets here.
		srvr = connection;
	}

	/**
	 * Return parent ServerConnection.
	 */
	protected ServerConnection getServerConnection() {
		// Returns the connection given at construction, unchanged for the life of the query.
		return srvr;
	}
}
