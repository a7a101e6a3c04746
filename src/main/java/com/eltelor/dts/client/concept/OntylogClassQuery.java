/*
 * Sends classification queries against CLASS_DTD: it fetches the direct subconcepts of a concept,
 * or tests the concept against one or more ancestors. Each request body starts with the concept's
 * ID parameter. Answers are parsed into concepts or booleans, and parse failures are rewrapped as
 * DTSException.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.transfer.CommonResultHandler;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Classification queries: the subconcepts of a concept.
 */
public abstract class OntylogClassQuery extends BaseOntylogConceptQuery
{
	static final String CLASS_DTD = "http://eltelor.com/dtd/dts/query/classquery.dtd";

	OntylogClassQuery(ServerConnection serverConnection, boolean online)
	{
		super(serverConnection, online);
	}

	public static OntylogClassQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("OntylogClassQuery.createInstance() called with null argument");
		}
		OntylogClassQueryImpl impl = new OntylogClassQueryImpl(serverConnection);
		impl.setVersion("DTS:005");
		return impl;
	}

	/**
	 * The direct subconcepts of the concept, with the attributes the descriptor names.
	 */
	public OntylogConcept[] getSubConcepts(OntylogConcept concept, ConceptAttributeSetDescriptor casd)
			throws DTSException
	{
		// No root attributes are sent; the body is the concept's ID parameter followed by the
		// descriptor XML.
		return concepts(send(CLASS_DTD, "getSubConcepts", "",
				DTSXMLFactory.createConceptParamXML("ID", Integer.toString(concept.getId()), concept.getNamespaceId())
				+ ConceptAttributeSetDescriptor.asXML(casd)));
	}

	/**
	 * Whether the concept is a subconcept of the ancestor.
	 */
	public boolean isSubConcept(OntylogConcept concept, OntylogConcept ancestor) throws DTSException
	{
		// Reuses the array form with a one-element array and answers its first value.
		return isSubConcept(concept, new OntylogConcept[] {ancestor})[0];
	}

	/**
	 * Whether the concept is a subconcept of each of the ancestors, in their order.
	 */
	public boolean[] isSubConcept(OntylogConcept concept, OntylogConcept[] ancestors) throws DTSException
	{
		// The ancestors go inside one conceptParams element placed after the concept's own
		// parameter. For ancestors A and B the body is the concept, then conceptParams holding A
		// then B. An answer of true,false means the concept is a subconcept of A but not of B.
		StringBuffer params = new StringBuffer("<conceptParams>");
		for (int i = 0; i < ancestors.length; i++)
		{
			params.append(DTSXMLFactory.createConceptParamXML("ID", Integer.toString(ancestors[i].getId()), ancestors[i].getNamespaceId()));
		}
		params.append("</conceptParams>");
		String answer = send(CLASS_DTD, "isSubConcept", "",
				DTSXMLFactory.createConceptParamXML("ID", Integer.toString(concept.getId()), concept.getNamespaceId()) + params);
		try
		{
			Boolean[] values = (Boolean[])CommonResultHandler.getBooleans(answer);
			boolean[] result = new boolean[values.length];
			for (int i = 0; i < values.length; i++)
			{
				// Unboxes each Boolean; a null entry, or an answer that is not a Boolean[], ends
				// in the catch below.
				result[i] = values[i].booleanValue();
			}
			return result;
		}
		catch (Exception e)
		{
			throw new DTSException("Error reading isSubConcept result.", e);
		}
	}
}
