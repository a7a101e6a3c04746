/*
 * Entry point for thesaurus concept queries, with all behaviour coming from BaseLocalConceptQuery.
 * createInstance rejects a null connection, builds a ThesaurusConceptQueryImpl and tags it with a
 * fixed version string.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Adds, changes and deletes concepts of a thesaurus namespace, with their synonyms and
 * properties.
 */
public abstract class ThesaurusConceptQuery extends BaseLocalConceptQuery
{
	ThesaurusConceptQuery(ServerConnection serverConnection, boolean fetchCache)
	{
		super(serverConnection, fetchCache);
	}

	public static ThesaurusConceptQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("ThesaurusConceptQuery.createInstance() called with null argument");
		}
		ThesaurusConceptQueryImpl impl = new ThesaurusConceptQueryImpl(serverConnection);
		impl.setVersion("DTS:009");
		return impl;
	}
}
