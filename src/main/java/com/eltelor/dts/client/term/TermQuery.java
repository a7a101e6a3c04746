package com.eltelor.dts.client.term;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.AttributeTypeQuery;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Adds, finds, changes and deletes terms and their properties; term property types and the
 * qualifier and property types of the base class.
 */
public abstract class TermQuery extends AttributeTypeQuery
{
	static final String QUERY_DTD = "http://eltelor.com/dtd/dts/query/term.dtd";

	TermQuery()
	{
	}

	public static TermQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("TermQuery.createInstance() called with null argument");
		}
		TermQueryImpl impl = new TermQueryImpl(serverConnection);
		impl.setVersion("DTS:012");
		return impl;
	}

	/**
	 * Adds the term; an id of -1 lets the server give one.
	 * @return the term as stored
	 */
	public Term addTerm(Term term) throws DTSException
	{
		return (Term)result(send(QUERY_DTD, "addTerm", "", DTSXMLFactory.createTermXML(term)), term);
	}

	public boolean deleteTerm(Term term) throws DTSException
	{
		return toBoolean(send(QUERY_DTD, "deleteTerm", "", DTSXMLFactory.createTermXML(term)));
	}

	public Term updateTerm(Term oldTerm, Term newTerm) throws DTSException
	{
		return (Term)result(send(QUERY_DTD, "updateTerm", "",
				DTSXMLFactory.createTermXML(oldTerm) + DTSXMLFactory.createTermXML(newTerm)), newTerm);
	}

	public Term[] findTermsByName(String name, int namespaceId, TermAttributeSetDescriptor tasd) throws DTSException
	{
		return findTerms("NAME", name, namespaceId, tasd);
	}

	public Term findTermByCode(String code, int namespaceId, TermAttributeSetDescriptor tasd) throws DTSException
	{
		Term[] terms = findTerms("CODE", code, namespaceId, tasd);
		return terms.length == 0 ? null : terms[0];
	}

	public Term findTermById(int id, int namespaceId, TermAttributeSetDescriptor tasd) throws DTSException
	{
		Term[] terms = findTerms("ID", Integer.toString(id), namespaceId, tasd);
		return terms.length == 0 ? null : terms[0];
	}

	/**
	 * @return the term as the server answers it, or with the property added when the server
	 * answers true
	 */
	public Term addProperty(Term term, DTSProperty property) throws DTSException
	{
		return edited(send(QUERY_DTD, "addProperty", "",
				DTSXMLFactory.createTermXML(term) + DTSXMLFactory.createDTSPropertyXML(property)), term, null, property);
	}

	public Term deleteProperty(Term term, DTSProperty property) throws DTSException
	{
		return edited(send(QUERY_DTD, "deleteProperty", "",
				DTSXMLFactory.createTermXML(term) + DTSXMLFactory.createDTSPropertyXML(property)), term, property, null);
	}

	public Term updateProperty(Term term, DTSProperty oldProperty, DTSProperty newProperty) throws DTSException
	{
		return edited(send(QUERY_DTD, "updateProperty", "", DTSXMLFactory.createTermXML(term)
				+ DTSXMLFactory.createDTSPropertyXML(oldProperty) + DTSXMLFactory.createDTSPropertyXML(newProperty)),
				term, oldProperty, newProperty);
	}

	/**
	 * The term a property edit answers; on a true answer the edit is made on the given term.
	 */
	private Term edited(String answer, Term term, DTSProperty removed, DTSProperty added) throws DTSException
	{
		Object o = result(answer, term);
		if (o == term)
		{
			if (removed != null)
			{
				term.deleteProperty(removed);
			}
			if (added != null)
			{
				term.addProperty(added);
			}
		}
		return o instanceof Term ? (Term)o : term;
	}

	/**
	 * Fetches all properties of the term from the server.
	 * @return the term with its properties
	 */
	public Term fetchProperties(Term term) throws DTSException
	{
		Object o = result(send(QUERY_DTD, "fetchProperties", "", DTSXMLFactory.createTermXML(term)), term);
		return o instanceof Term ? (Term)o : term;
	}

	public DTSPropertyType[] getAllTermPropertyTypes() throws DTSException
	{
		return findPropertyTypes('T', -1);
	}

	public DTSPropertyType[] getTermPropertyTypes(int namespaceId) throws DTSException
	{
		return findPropertyTypes('T', namespaceId);
	}

	/**
	 * Sends findTerm (column NAME, CODE or ID) and reads the terms, with the attributes the
	 * descriptor asks for.
	 */
	Term[] findTerms(String column, String value, int namespaceId, TermAttributeSetDescriptor tasd)
			throws DTSException
	{
		return (Term[])array(send(QUERY_DTD, "findTerm", column(column, value, namespaceId),
				TermAttributeSetDescriptor.asXML(tasd)), Term.class);
	}
}
