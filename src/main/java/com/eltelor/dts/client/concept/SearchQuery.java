/*
 * Runs pattern searches for concepts through DTSRequest objects rather than hand-built XML. Each
 * public method starts a request with request(), which sets the request type, the pattern under a
 * method-specific parameter name, and the namespace and limit from the options. The method then
 * adds the property, role or association type being matched and passes the request to search().
 * search() sends it and either fetches the hits again with the attributes the options name, or
 * builds bare concepts from the transfer objects.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.common.DTSObject;
import com.eltelor.dts.common.DTSPropTypeObject;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Finds concepts whose name, property, role, association or synonym matches a pattern; the
 * options give the namespace, the limit and the attributes to fetch.
 */
public abstract class SearchQuery extends DTSConceptQuery
{
	SearchQuery(ServerConnection serverConnection, boolean stateful)
	{
		super(serverConnection, stateful);
	}

	public static SearchQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("SearchQuery.createInstance() called with null argument");
		}
		// A factory that rejects a null connection and tags the new instance with a fixed version
		// string.
		SearchQueryImpl impl = new SearchQueryImpl(serverConnection);
		impl.setVersion("DTS:007");
		return impl;
	}

	public OntylogConcept[] findConceptsWithNameMatching(String pattern, DTSSearchOptions options) throws DTSException
	{
		DTSRequest req = request("findConceptsWithNameMatching", "pattern", pattern, options);
		// Name searches explicitly turn synonym matching off.
		req.setParameter("synonyms", Boolean.FALSE);
		return search(req, options);
	}

	public OntylogConcept[] findConceptsWithPropertyMatching(DTSPropertyType type, String pattern,
			DTSSearchOptions options) throws DTSException
	{
		DTSRequest req = request("findConceptsWithPropertyMatching", "pattern", pattern, options);
		// The property type goes over as a DTSPropTypeObject, with its value size and attach
		// target encoded as the character codes that DTSXMLFactory gives.
		DTSPropTypeObject t = new DTSPropTypeObject(type.getId(), type.getCode(), type.getName(), type.getNamespaceId());
		t.setValueSize(String.valueOf(DTSXMLFactory.getCharCode(type.getValueSize())));
		t.setAttachesTo(String.valueOf(DTSXMLFactory.getCharCode(type.getAttachesTo())));
		req.setParameter("propType", t);
		return search(req, options);
	}

	public OntylogConcept[] findConceptsWithRoleMatching(DTSRoleType type, String pattern, DTSSearchOptions options)
			throws DTSException
	{
		DTSRequest req = request("findConceptsWithRoleMatching", "pattern", pattern, options);
		req.setParameter("roleType", transfer(type));
		return search(req, options);
	}

	public OntylogConcept[] findConceptsWithInverseRoleMatching(DTSRoleType type, String pattern,
			DTSSearchOptions options) throws DTSException
	{
		DTSRequest req = request("findConceptsWithInverseRoleMatching", "pattern", pattern, options);
		req.setParameter("roleType", transfer(type));
		return search(req, options);
	}

	public OntylogConcept[] findConceptsWithConceptAssociationMatching(AssociationType type, String pattern,
			DTSSearchOptions options) throws DTSException
	{
		// Association and synonym searches name the pattern by what it matches (toConceptName,
		// fromConceptName, synonymTermName) rather than "pattern".
		DTSRequest req = request("findConceptsWithConceptAssociationMatching", "toConceptName", pattern, options);
		req.setParameter("assocType", transfer(type));
		return search(req, options);
	}

	public OntylogConcept[] findConceptsWithInverseConceptAssociationMatching(AssociationType type, String pattern,
			DTSSearchOptions options) throws DTSException
	{
		DTSRequest req = request("findConceptsWithInverseConceptAssociationMatching", "fromConceptName", pattern, options);
		req.setParameter("assocType", transfer(type));
		return search(req, options);
	}

	public OntylogConcept[] findConceptsWithSynonymMatching(AssociationType type, String pattern,
			DTSSearchOptions options) throws DTSException
	{
		DTSRequest req = request("findConceptsWithSynonymMatching", "synonymTermName", pattern, options);
		req.setParameter("synonymType", transfer(type));
		return search(req, options);
	}

	private static DTSRequest request(String type, String patternName, String pattern, DTSSearchOptions options)
	{
		DTSRequest req = new DTSRequest();
		req.setRequestType(type);
		req.setParameter(patternName, pattern);
		// The namespace id from the options is sent under the parameter name subsetId.
		req.setParameter("subsetId", new Integer(options.getNamespaceId()));
		req.setParameter("limit", new Integer(options.getLimit()));
		return req;
	}

	/**
	 * Reduces any DTS object to its id, code, name and namespace id for sending.
	 */
	private static DTSTransferObject transfer(DTSObject o)
	{
		return new DTSTransferObject(o.getId(), o.getCode(), o.getName(), o.getNamespaceId());
	}

	/**
	 * Runs the search; when the options name attributes, the concepts found are fetched with them.
	 */
	private OntylogConcept[] search(DTSRequest req, DTSSearchOptions options) throws DTSException
	{
		// A null answer is treated as no matches, which gives an empty array.
		DTSTransferObject[] found = (DTSTransferObject[])sendRequest(req);
		int n = found == null ? 0 : found.length;
		ConceptAttributeSetDescriptor casd = options.getAttributeSetDescriptor();
		// NO_ATTRIBUTES is compared by identity, so only that shared constant or null skips the
		// second fetch. With two hits, ids 12 and 40 in namespace 7, and a descriptor naming
		// attributes, findConcepts gets ids {"12","40"} and namespace ids {7,7}.
		if (n > 0 && casd != null && casd != ConceptAttributeSetDescriptor.NO_ATTRIBUTES)
		{
			String[] ids = new String[n];
			int[] namespaceIds = new int[n];
			for (int i = 0; i < n; i++)
			{
				ids[i] = Integer.toString(found[i].getId());
				namespaceIds[i] = found[i].getNamespaceId();
			}
			return findConcepts("ID", ids, namespaceIds, casd);
		}
		// With no attributes to fetch, each concept carries only the name, id, code and namespace
		// id of its hit, in the order found.
		OntylogConcept[] concepts = new OntylogConcept[n];
		for (int i = 0; i < n; i++)
		{
			concepts[i] = new OntylogConcept(found[i].getName(), found[i].getId(), found[i].getCode(),
					found[i].getNamespaceId());
		}
		return concepts;
	}
}
