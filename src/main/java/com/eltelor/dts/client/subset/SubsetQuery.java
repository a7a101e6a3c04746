/*
 * Client for subsets that sends each call as a DTSRequest whose type is the operation name and
 * whose parameters are objects, usually the subset id. Most methods go through sendRequest and
 * cast the returned value, and bool turns a Boolean answer into a plain boolean. fetchConcepts
 * alone sends the request text itself and parses the raw answer with OntylogConceptHandler.
 */
package com.eltelor.dts.client.subset;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.attribute.AttributeTypeQuery;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.PreviewOptions;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;
import com.eltelor.dts.common.subset.SubsetUpdate;
import com.eltelor.dts.transfer.OntylogConceptHandler;
import com.eltelor.dts.util.DTSRequest;

/**
 * Finds, adds, builds, deletes and exports subsets, and fetches the concepts of a subset.
 */
public abstract class SubsetQuery extends AttributeTypeQuery
{
	SubsetQuery()
	{
	}

	public static SubsetQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("SubsetQuery.createInstance() called with null argument");
		}
		SubsetQueryImpl impl = new SubsetQueryImpl(serverConnection);
		// Tags the new instance with a fixed version string.
		impl.setVersion("DTS:020");
		return impl;
	}

	/**
	 * The subsets the filter selects.
	 */
	public Subset[] find(DataTypeFilter filter, SubsetDescriptor descriptor) throws DTSException
	{
		DTSRequest req = request("find");
		req.setParameter("filter", filter);
		req.setParameter("descriptor", descriptor);
		Subset[] subsets = (Subset[])sendRequest(req);
		// A null answer becomes an empty array, unlike fetchConceptSubsets, which returns whatever
		// sendRequest gives.
		return subsets == null ? new Subset[0] : subsets;
	}

	/**
	 * @return the subset as stored
	 */
	public Subset add(Subset subset) throws DTSException
	{
		DTSRequest req = request("add");
		req.setParameter("subset", subset);
		return (Subset)sendRequest(req);
	}

	/**
	 * Computes the concepts of the subset from its expression.
	 */
	public boolean build(int subsetId) throws DTSException
	{
		// Returns false when the answer is false or null.
		return bool(subsetRequest("build", subsetId));
	}

	public boolean delete(int subsetId) throws DTSException
	{
		return bool(subsetRequest("delete", subsetId));
	}

	/**
	 * The concepts of a built subset.
	 */
	public DTSConcept[] fetchConcepts(int subsetId) throws DTSException
	{
		DTSRequest req = subsetRequest("fetchConcepts", subsetId);
		// No concept attributes are requested, so each concept comes back bare.
		req.setParameter("casd", ConceptAttributeSetDescriptor.asXML(ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		String answer;
		try
		{
			// Server errors keep their message; an IOException from turning the request into XML
			// is reported as a request-building error.
			answer = executeQueryNoParse(req.toXML());
		}
		catch (EltelorException e)
		{
			throw new DTSException(e.getMessage(), e);
		}
		catch (java.io.IOException e)
		{
			throw new DTSException("Error building request.", e);
		}
		// A root element named null means the subset has no concepts, which gives an empty array.
		if (rootName(answer).equals("null"))
		{
			return new DTSConcept[0];
		}
		try
		{
			// The result's runtime type is OntylogConcept[], a subtype of the declared
			// DTSConcept[] return type; any parse or conversion failure becomes a DTSException.
			return (OntylogConcept[])toArray(OntylogConceptHandler.getObject(answer), OntylogConcept.class);
		}
		catch (Exception e)
		{
			throw new DTSException("unable to get Concepts from the response.", e);
		}
	}

	/**
	 * Copies the concepts of the subset into the namespace.
	 * @param requestId the id under which the server keeps the status of the export
	 */
	public boolean export(int subsetId, int namespaceId, long requestId) throws DTSException
	{
		DTSRequest req = subsetRequest("export", subsetId);
		req.setParameter("namespaceId", new Integer(namespaceId));
		// The request id is sent as a Long; fetchStatus and cancelRequest take the same id to
		// follow or stop this export.
		req.setParameter("requestId", new Long(requestId));
		return bool(req);
	}

	/**
	 * The subset of this name, null for none.
	 */
	public Subset fetch(String subsetName) throws DTSException
	{
		DTSRequest req = request("fetch");
		// The by parameter tells the server whether to look up by name or by id; both fetch
		// methods use the same request type.
		req.setParameter("by", "name");
		req.setParameter("subsetName", subsetName);
		return (Subset)sendRequest(req);
	}

	/**
	 * The subset of this id, null for none.
	 */
	public Subset fetch(int subsetId) throws DTSException
	{
		DTSRequest req = subsetRequest("fetch", subsetId);
		req.setParameter("by", "id");
		return (Subset)sendRequest(req);
	}

	public int fetchConceptCount(int subsetId) throws DTSException
	{
		return ((Integer)sendRequest(subsetRequest("fetchConceptCount", subsetId))).intValue();
	}

	/**
	 * The ids of the namespaces the subset's concepts come from.
	 */
	public int[] subsetNamespaces(int subsetId) throws DTSException
	{
		// The answer is cast straight to int[], with no conversion from Integer objects.
		return (int[])sendRequest(subsetRequest("subsetNamespaces", subsetId));
	}

	/**
	 * The subsets the concept belongs to.
	 */
	public Subset[] fetchConceptSubsets(int conceptId, int conceptNamespaceId) throws DTSException
	{
		DTSRequest req = request("fetchConceptSubsets");
		req.setParameter("conceptId", new Integer(conceptId));
		req.setParameter("conceptNamespaceId", new Integer(conceptNamespaceId));
		return (Subset[])sendRequest(req);
	}

	public boolean updateSubsetExpression(int subsetId, String expression) throws DTSException
	{
		DTSRequest req = subsetRequest("updateSubsetExpression", subsetId);
		// The expression text is sent as is under expr.
		req.setParameter("expr", expression);
		return bool(req);
	}

	public boolean updateSubsetName(int subsetId, String name) throws DTSException
	{
		DTSRequest req = subsetRequest("updateSubsetName", subsetId);
		req.setParameter("name", name);
		return bool(req);
	}

	public boolean update(SubsetUpdate subsetUpdate) throws DTSException
	{
		DTSRequest req = request("update");
		// The whole SubsetUpdate object is sent as one parameter.
		req.setParameter("subsetUpdate", subsetUpdate);
		return bool(req);
	}

	/**
	 * The concepts the options' expression gives, or those it adds or removes against the subset.
	 */
	public DTSTransferObject[] fetchSubsetPreview(PreviewOptions options) throws DTSException
	{
		DTSRequest req = request("fetchSubsetPreview");
		req.setParameter("options", options);
		return (DTSTransferObject[])sendRequest(req);
	}

	/**
	 * The progress of the request with this id (an export).
	 */
	public String fetchStatus(long requestId) throws DTSException
	{
		DTSRequest req = request("fetchStatus");
		req.setParameter("requestId", new Long(requestId));
		return (String)sendRequest(req);
	}

	public boolean cancelRequest(long requestId) throws DTSException
	{
		DTSRequest req = request("cancelRequest");
		req.setParameter("requestId", new Long(requestId));
		return bool(req);
	}

	/**
	 * Every request starts here; subsetRequest adds the subset id as an Integer under subsetId.
	 */
	private static DTSRequest request(String type)
	{
		DTSRequest req = new DTSRequest();
		req.setRequestType(type);
		return req;
	}

	private static DTSRequest subsetRequest(String type, int subsetId)
	{
		DTSRequest req = request(type);
		req.setParameter("subsetId", new Integer(subsetId));
		return req;
	}

	private boolean bool(DTSRequest req) throws DTSException
	{
		Boolean b = (Boolean)sendRequest(req);
		// A null answer reads as false, so callers cannot tell a missing result from an explicit
		// false.
		return b != null && b.booleanValue();
	}
}
