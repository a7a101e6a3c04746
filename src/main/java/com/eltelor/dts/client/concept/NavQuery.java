/*
 * Asks the server for navigation contexts and for the root concepts of a namespace, sending query
 * XML against NAV_DTD and parsing each answer. The four public context methods differ only in mode
 * ("CHILD" or "PARENT") and in whether an association type is passed. All four funnel into
 * navContext, which builds the request body, sends it and hands the answer to NavContextHandler.
 * Instances come from createInstance, which returns a NavQueryImpl bound to the connection.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.transfer.NavContextHandler;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Navigation: the children or parents of a concept (by subconcept or by an association type),
 * and the root concepts of a namespace.
 */
public abstract class NavQuery extends BaseOntylogConceptQuery
{
	static final String NAV_DTD = "http://eltelor.com/dtd/dts/query/nav.dtd";

	NavQuery(ServerConnection serverConnection, boolean online)
	{
		super(serverConnection, online);
	}

	/**
	 * Rejects a null connection up front, then tags the new instance with a fixed version string
	 * before handing it out.
	 */
	public static NavQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("NavQuery.createInstance() called with null argument");
		}
		NavQueryImpl impl = new NavQueryImpl(serverConnection);
		impl.setVersion("DTS:022");
		return impl;
	}

	public NavChildContext getNavChildContext(DTSConcept concept, ConceptAttributeSetDescriptor casd) throws DTSException
	{
		return (NavChildContext)navContext("CHILD", concept, casd, null);
	}

	public NavChildContext getNavChildContext(DTSConcept concept, ConceptAttributeSetDescriptor casd,
			AssociationType type) throws DTSException
	{
		// A null type is refused rather than passed on, because navContext treats a null type as
		// navigation by subconcept and would answer a different question.
		if (type == null)
		{
			throw new DTSException("no association type given.");
		}
		return (NavChildContext)navContext("CHILD", concept, casd, type);
	}

	public NavParentContext getNavParentContext(DTSConcept concept, ConceptAttributeSetDescriptor casd)
			throws DTSException
	{
		return (NavParentContext)navContext("PARENT", concept, casd, null);
	}

	public NavParentContext getNavParentContext(DTSConcept concept, ConceptAttributeSetDescriptor casd,
			AssociationType type) throws DTSException
	{
		if (type == null)
		{
			throw new DTSException("no association type given.");
		}
		return (NavParentContext)navContext("PARENT", concept, casd, type);
	}

	/**
	 * The root concepts of the namespace.
	 */
	public ConceptChild[] getConceptChildRoots(ConceptAttributeSetDescriptor casd, int namespaceId) throws DTSException
	{
		// Sends getRootConcepts with the namespace id as an attribute and the descriptor XML as
		// the body. Each root is then wrapped with its subconcept flag as fetched, keeping the
		// server's order and count.
		OntylogConcept[] roots = concepts(send(NAV_DTD, "getRootConcepts",
				attribute("namespaceId", Integer.toString(namespaceId)), ConceptAttributeSetDescriptor.asXML(casd)));
		ConceptChild[] children = new ConceptChild[roots.length];
		for (int i = 0; i < roots.length; i++)
		{
			children[i] = new ConceptChild(roots[i], roots[i].getFetchedHasSubs());
		}
		return children;
	}

	/**
	 * Sends getNavContext: the concept, the association type when the target is an association,
	 * then the descriptor.
	 */
	private Object navContext(String mode, DTSConcept concept, ConceptAttributeSetDescriptor casd, AssociationType type)
			throws DTSException
	{
		String body = DTSXMLFactory.createConceptParamXML("ID", Integer.toString(concept.getId()), concept.getNamespaceId());
		// With a type, the association parameter follows the concept parameter, so the body reads
		// concept, then association, then descriptor.
		if (type != null)
		{
			body += DTSXMLFactory.createAssociationParamXML("ID", Integer.toString(type.getId()), type.getNamespaceId());
		}
		body += ConceptAttributeSetDescriptor.asXML(casd);
		// The target attribute tells the server whether to navigate by subconcept (CONCEPT) or by
		// the given association (ASSOCIATION).
		String answer = send(NAV_DTD, "getNavContext",
				attribute("mode", mode) + attribute("target", type == null ? "CONCEPT" : "ASSOCIATION"), body);
		try
		{
			// Any mode other than "CHILD" is parsed as a parent context; the callers pass only
			// "CHILD" or "PARENT" and each casts to its matching type. Parsing failures of any
			// kind are rewrapped as DTSException with the cause kept.
			return mode.equals("CHILD") ? (Object)NavContextHandler.getNavChildContext(answer)
					: (Object)NavContextHandler.getNavParentContext(answer);
		}
		catch (Exception e)
		{
			throw new DTSException("unable to get the navigation context from the response.", e);
		}
	}
}
