package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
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
		return concepts(send(CLASS_DTD, "getSubConcepts", "",
				DTSXMLFactory.createConceptParamXML("ID", Integer.toString(concept.getId()), concept.getNamespaceId())
				+ ConceptAttributeSetDescriptor.asXML(casd)));
	}
}
