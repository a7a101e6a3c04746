/*
 * Searches terms on the server. Each of the four ...Matching methods passes a root name, the
 * pattern and a type XML to search. search adds the namespace and limit from the options, sends
 * the request with the term DTD, and reads the answer into a Term array. findTermsByName sends the
 * same findTerm request as TermQuery.findTermsByName.
 */
package com.eltelor.dts.client.term;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.AttributeTypeQuery;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Finds terms by name pattern, property value or term association (served by the term server).
 */
public abstract class TermSearchQuery extends AttributeTypeQuery
{
	TermSearchQuery()
	{
	}

	/**
	 * Null is refused here, so every instance made this way holds a connection; the version is set
	 * before the query is returned.
	 */
	public static TermSearchQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("TermSearchQuery.createInstance() called with null argument");
		}
		TermSearchQueryImpl impl = new TermSearchQueryImpl(serverConnection);
		impl.setVersion("DTS:012");
		return impl;
	}

	public Term[] findTermsWithNameMatching(String pattern, TermSearchOptions options) throws DTSException
	{
		// The name search passes an empty type, so the request body is only the descriptor XML.
		return search("findTermsWithNameMatching", pattern, "", options);
	}

	public Term[] findTermsWithPropertyMatching(DTSPropertyType type, String pattern, TermSearchOptions options)
			throws DTSException
	{
		return search("findTermsWithPropertyMatching", pattern, DTSXMLFactory.createPropertyTypeXML(type), options);
	}

	public Term[] findTermsWithTermAssociationMatching(AssociationType type, String pattern, TermSearchOptions options)
			throws DTSException
	{
		return search("findTermsWithTermAssociationMatching", pattern, DTSXMLFactory.createAssociationTypeXML(type), options);
	}

	public Term[] findTermsWithInverseTermAssociationMatching(AssociationType type, String pattern,
			TermSearchOptions options) throws DTSException
	{
		return search("findTermsWithInverseTermAssociationMatching", pattern,
				DTSXMLFactory.createAssociationTypeXML(type), options);
	}

	public Term[] findTermsByName(String name, int namespaceId, TermAttributeSetDescriptor tasd) throws DTSException
	{
		return (Term[])array(send(TermQuery.QUERY_DTD, "findTerm",
				column("NAME", name, namespaceId), TermAttributeSetDescriptor.asXML(tasd)), Term.class);
	}

	private Term[] search(String root, String pattern, String type, TermSearchOptions options) throws DTSException
	{
		// The options must not be null. The option defaults of -1 for namespace and limit are sent
		// as the text -1.
		String atts = attribute("pattern", pattern) + attribute("namespaceId", Integer.toString(options.getNamespaceId()))
				+ attribute("limit", Integer.toString(options.getLimit()));
		// The type XML is placed before the descriptor XML. The descriptor defaults to
		// NO_ATTRIBUTES, and a null one set on the options fails in asXML.
		return (Term[])array(send(TermQuery.QUERY_DTD, root, atts,
				type + TermAttributeSetDescriptor.asXML(options.getAttributeSetDescriptor())), Term.class);
	}
}
