package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Implementation of abstract class.  Not for Public use.
 */
final class DTSConceptQueryImpl extends DTSConceptQuery {

	// member fields
	private ServerConnection srvr;

	/**
	 * Constructs a DTSConceptQuery instance using the given
	 * connection.
	 *
	 * @param connection
	 *            the <code>ServerConnection</code> instance to be
	 *            used in querying and retrieving of concepts
	 */
	DTSConceptQueryImpl(ServerConnection connection) {
		// The flag passed to the superclass defaults to true.
		this(connection,true);
	}

	/**
	 * Constructs a DTSConceptQuery instance using the given
	 * connection and flag.
	 *
	 * @param srvr
	 *            the <code>ServerConnection</code> instance to be
	 *            used in querying and retrieving of concepts
	 * @param stateful
	 *            flag passed on to the superclass
	 */
	DTSConceptQueryImpl(ServerConnection srvr, boolean stateful) {
		super(srvr, stateful);
		// A reference is kept here so getServerConnection can return it. The same connection also
		// goes to the superclass.
		this.srvr = srvr;
	}

	/**
	 * Returns the associated ServerConnection to this DTSConceptQueryImpl
	 */
	protected ServerConnection getServerConnection() {
		// Returns the connection given at construction.
		return srvr;
	}
}
