/*
 * Client queries for association types and for concept and term associations. Each public method
 * picks a server method name, which becomes the root element, and attribute text built by
 * attribute(). It then sends the request through the inherited send() with QUERY_DTD in the
 * DOCTYPE, using an XML body from DTSXMLFactory. The answer is read by the inherited readers:
 * toBoolean for deletes and association edits, result for type edits, single for finds and array
 * for lists. Instances come from createInstance, which returns an AssociationQueryImpl holding the
 * server connection.
 */
package com.eltelor.dts.client.association;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.AttributeTypeQuery;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Association types and the concept and term associations between items.
 */
public abstract class AssociationQuery extends AttributeTypeQuery
{
	/**
	 * Every request this class builds names this DTD in its DOCTYPE.
	 */
	static final String QUERY_DTD = "http://eltelor.com/dtd/dts/query/association.dtd";

	/**
	 * Package-private, so code outside this package obtains instances only through createInstance;
	 * the inherited constructor registers the shared DTDs.
	 */
	AssociationQuery()
	{
	}

	public static AssociationQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		// The connection is checked before anything is built, so a null connection never reaches
		// an instance.
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("AssociationQuery.createInstance() called with null argument");
		}
		AssociationQueryImpl impl = new AssociationQueryImpl(serverConnection);
		impl.setVersion("DTS:010");
		return impl;
	}

	// ------------------------- association types -----------------------------------------------

	public AssociationType[] getAllAssociationTypes() throws DTSException
	{
		// With no connectType attribute, the request asks for types of every kind:
		// <getAssociationTypes></getAssociationTypes>.
		return getTypes("getAssociationTypes", "");
	}

	public AssociationType[] getAllConceptAssociationTypes() throws DTSException
	{
		// connectType selects the kind: C for concept, T for term and S for synonym types, as in
		// the two methods below.
		return getTypes("getAssociationTypes", attribute("connectType", "C"));
	}

	public AssociationType[] getAllTermAssociationTypes() throws DTSException
	{
		return getTypes("getAssociationTypes", attribute("connectType", "T"));
	}

	public AssociationType[] getAllSynonymTypes() throws DTSException
	{
		return getTypes("getAssociationTypes", attribute("connectType", "S"));
	}

	public AssociationType[] getConceptAssociationTypes(int namespaceId) throws DTSException
	{
		// The two attributes are joined, each with a leading blank; for namespace 5 this gives
		// namespaceId="5" connectType="C".
		return getTypes("getAssociationTypesInNamespace",
				attribute("namespaceId", Integer.toString(namespaceId)) + attribute("connectType", "C"));
	}

	public AssociationType[] getTermAssociationTypes(int namespaceId) throws DTSException
	{
		return getTypes("getAssociationTypesInNamespace",
				attribute("namespaceId", Integer.toString(namespaceId)) + attribute("connectType", "T"));
	}

	public AssociationType[] getSynonymTypes(int namespaceId) throws DTSException
	{
		// Synonym types have their own server method, so no connectType is sent.
		return getTypes("getSynonymTypes", attribute("namespaceId", Integer.toString(namespaceId)));
	}

	public AssociationType addAssociationType(AssociationType type) throws DTSException
	{
		// result gives back the object the server returns, or the passed type when the answer is
		// <true/>, and null for <false/> or <null/>.
		return (AssociationType)result(send(QUERY_DTD, "addAssociationType", "",
				DTSXMLFactory.createAssociationTypeXML(type)), type);
	}

	public boolean deleteAssociationType(AssociationType type) throws DTSException
	{
		// True only when the answer is <true/>; any other answer gives false.
		return toBoolean(send(QUERY_DTD, "deleteAssociationType", "", DTSXMLFactory.createAssociationTypeXML(type)));
	}

	public AssociationType updateAssociationType(AssociationType oldType, AssociationType newType) throws DTSException
	{
		// The body holds the old type's element followed by the new one's; a <true/> answer
		// returns newType.
		return (AssociationType)result(send(QUERY_DTD, "updateAssociationType", "",
				DTSXMLFactory.createAssociationTypeXML(oldType) + DTSXMLFactory.createAssociationTypeXML(newType)), newType);
	}

	/**
	 * @return the type, or null when there is none of this name in the namespace
	 */
	public AssociationType findAssociationTypeByName(String name, int namespaceId) throws DTSException
	{
		// The column value picks the field the server matches against; a list answer yields its
		// first entry and an empty one yields null.
		return findAssociationType("NAME", name, namespaceId);
	}

	public AssociationType findAssociationTypeById(int id, int namespaceId) throws DTSException
	{
		return findAssociationType("ID", Integer.toString(id), namespaceId);
	}

	public AssociationType findAssociationTypeByCode(String code, int namespaceId) throws DTSException
	{
		return findAssociationType("CODE", code, namespaceId);
	}

	// ------------------------- associations ----------------------------------------------------

	public boolean addConceptAssociation(ConceptAssociation association) throws DTSException
	{
		// Both kinds of association share processAssociation and differ only in the mode
		// attribute.
		return processAssociation("ADD", association);
	}

	public boolean deleteConceptAssociation(ConceptAssociation association) throws DTSException
	{
		return processAssociation("DELETE", association);
	}

	public boolean updateConceptAssociation(ConceptAssociation oldAssociation, ConceptAssociation newAssociation)
			throws DTSException
	{
		return updateAssociation(oldAssociation, newAssociation);
	}

	public boolean addTermAssociation(TermAssociation association) throws DTSException
	{
		return processAssociation("ADD", association);
	}

	public boolean deleteTermAssociation(TermAssociation association) throws DTSException
	{
		return processAssociation("DELETE", association);
	}

	public boolean updateTermAssociation(TermAssociation oldAssociation, TermAssociation newAssociation)
			throws DTSException
	{
		return updateAssociation(oldAssociation, newAssociation);
	}

	/**
	 * Adds (mode ADD) or deletes (mode DELETE) an association with its qualifiers.
	 */
	protected boolean processAssociation(String mode, Association association) throws DTSException
	{
		// For example, mode ADD sends <processAssociation mode="ADD"> holding the association
		// element and then its qualifier elements.
		return toBoolean(send(QUERY_DTD, "processAssociation", attribute("mode", mode), associationXML(association)));
	}

	protected boolean updateAssociation(Association oldAssociation, Association newAssociation) throws DTSException
	{
		// No mode attribute is sent; each of the two associations carries its own qualifiers, old
		// first.
		return toBoolean(send(QUERY_DTD, "updateAssociation", "",
				associationXML(oldAssociation) + associationXML(newAssociation)));
	}

	/**
	 * The association element followed by the elements of its qualifiers.
	 */
	static String associationXML(Association association)
	{
		StringBuffer txt = new StringBuffer(DTSXMLFactory.createAssociationXML(association));
		// Only a QualifiedAssociation carries qualifiers; any other Association is sent as the
		// bare element.
		if (association instanceof QualifiedAssociation)
		{
			DTSQualifier[] qualifiers = ((QualifiedAssociation)association).getFetchedQualifiers();
			// A null qualifier array is treated as no qualifiers.
			for (int i = 0; qualifiers != null && i < qualifiers.length; i++)
			{
				txt.append(DTSXMLFactory.createDTSQualifierXML(qualifiers[i]));
			}
		}
		return txt.toString();
	}

	private AssociationType findAssociationType(String column, String value, int namespaceId) throws DTSException
	{
		// Unlike the qualifier-type finds, which send column, value and namespace as attributes,
		// this request carries them in a body element.
		return (AssociationType)single(send(QUERY_DTD, "getAssociationType", "",
				DTSXMLFactory.createAssociationParamXML(column, value, namespaceId)));
	}

	private AssociationType[] getTypes(String root, String attributes) throws DTSException
	{
		// The result is never null: a null or Boolean answer gives an empty array, and a single
		// object is wrapped in a one-element array.
		return (AssociationType[])array(send(QUERY_DTD, root, attributes, ""), AssociationType.class);
	}
}
