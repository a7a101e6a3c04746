package com.eltelor.dts.client.classifier;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Implementation of abstract class {@link ClassifyQuery}.
 * This class was made to maintain a copy of a ServerConnection.
 *
 * @see ServerConnection
 *
 */
final class ClassifyQueryImpl extends ClassifyQuery {
	/**
	 * Connection to an Eltelor Server.
	 */
	private ServerConnection srvr;

	/**
	 * Constructor
	 */
	ClassifyQueryImpl(ServerConnection connection) {
		// The one-argument constructor passes true, so createInstance(connection) validates even
		// though ClassifyQuery() defaults to false.
		this(connection, true);
	}
	
	/**
	 * Constructor
	 * 
	 * @param connection
	 * @param validate
	 */
	ClassifyQueryImpl(ServerConnection connection, boolean validate) {
		super(validate);
		srvr = connection;
	}

	/**
	 * Return parent ServerConnection.
	 */
	protected ServerConnection getServerConnection() {
		// Returns the connection given at construction, which createInstance() has already checked
		// for null.
		return srvr;
	}
}
