package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Obtain information about a concept, its subconcepts, its properties,
 * and so on.
 * 
 */

public abstract class OntylogConceptQuery extends BaseOntylogConceptQuery 
{

	/**
	 * Constructs an OntylogConceptQuery object
	 * @param serverConnection a Server Connection
	 * @param online true if online
	 */
	OntylogConceptQuery(ServerConnection serverConnection, boolean online) 
	{
		// Package-private, so callers outside this package obtain instances only through
		// createInstance.
		super(serverConnection, online);
	}
	
	/**
	 * Creates a OntylogConceptQuery concept query which will return information
	 * about concepts (including subconcepts, roles, etc.).
	 * @param serverConnection a Server Connection
	 * @return an OntylogConceptQuery object
	 */
	public static OntylogConceptQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		// new impl. class //
		OntylogConceptQueryImpl impl = null;

		// Both factory methods set this same version string on every instance they build.
		String version = "DTS:015";

		// A null connection is rejected before any implementation object is created.
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("OntylogConceptQuery.createInstance() called with null argument");
		}
				
		// create the implementation
		impl = new OntylogConceptQueryImpl(serverConnection);
		impl.setVersion(version);

		return impl;
  	}	

	/**
	 * Creates a OntylogConceptQuery concept query which will return information about subconcepts
	 * @param serverConnection a Server Connection
	 * @param online true if online
	 * @return an OntylogConceptQuery object
	 */
	public static OntylogConceptQuery createInstance(ServerConnection serverConnection, boolean online) throws IllegalArgumentException
	{
		// new impl. class //
		OntylogConceptQueryImpl impl = null;

		// Kept identical to the string in the single-argument factory method.
		String version = "DTS:015";

		if (serverConnection == null)
		{
			throw new IllegalArgumentException("OntylogConceptQuery.createInstance() called with null argument");
		}
				
		// create the implementation
		impl = new OntylogConceptQueryImpl(serverConnection,online);
		impl.setVersion(version);

		return impl;
	}	
}
