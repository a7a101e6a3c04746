/*
 * Concrete ThesaurusConceptQuery that keeps the connection it was built with, returns it from
 * getServerConnection and passes true for the fetch cache flag.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * ThesaurusConceptQueryImpl concrete class implements ThesaurusConceptQuery abstract class
 */
final class ThesaurusConceptQueryImpl extends ThesaurusConceptQuery
{
	private ServerConnection srvr;

	ThesaurusConceptQueryImpl(ServerConnection oas)
	{
		super(oas, true);
		this.srvr = oas;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
