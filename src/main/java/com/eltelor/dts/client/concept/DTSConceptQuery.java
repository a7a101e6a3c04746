/*
 * Carries the concept operations shared by the query implementations; each one becomes an XML
 * request sent through the inherited send, and its answer is parsed back. Finders build one
 * conceptParam per value plus the descriptor's XML and read the answer with concepts(). Property
 * edits go through edited(): it takes the returned concept when the server sends one, and
 * otherwise applies the edit locally on a true answer. Synonym edits send association messages and
 * answer the server's boolean, and createInstance hands out a DTSConceptQueryImpl with its version
 * set.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.AttributeTypeQuery;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.transfer.OntylogConceptHandler;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Finds concepts by name, code or id with the attributes a descriptor names; edits their
 * properties and synonyms; concept property types and the base class's qualifier and property
 * types.
 */
public abstract class DTSConceptQuery extends AttributeTypeQuery
{
	static final String QUERY_DTD = "http://eltelor.com/dtd/dts/query/dtsconcept.dtd";
	static final String ASSOCIATION_DTD = "http://eltelor.com/dtd/dts/query/association.dtd";

	/** Passed by the implementation; the queries do not depend on it. */
	private boolean stateful;

	DTSConceptQuery(ServerConnection serverConnection, boolean stateful)
	{
		this.stateful = stateful;
	}

	public static DTSConceptQuery createInstance(ServerConnection serverConnection) throws IllegalArgumentException
	{
		if (serverConnection == null)
		{
			throw new IllegalArgumentException("DTSConceptQuery.createInstance() called with null argument");
		}
		DTSConceptQueryImpl impl = new DTSConceptQueryImpl(serverConnection);
		impl.setVersion("DTS:021");
		return impl;
	}

	// ------------------------- finding concepts ------------------------------------------------

	/**
	 * @return the concept, or null when there is none
	 */
	public DTSConcept findConceptByName(String name, int namespaceId, ConceptAttributeSetDescriptor casd)
			throws DTSException
	{
		// Single-value finders wrap their value and namespace in one-element arrays and take
		// first(), so no match gives null and any matches after the first are dropped.
		return first(findConcepts("NAME", new String[] {name}, new int[] {namespaceId}, casd));
	}

	public DTSConcept findConceptById(int id, int namespaceId, ConceptAttributeSetDescriptor casd) throws DTSException
	{
		return first(findConcepts("ID", new String[] {Integer.toString(id)}, new int[] {namespaceId}, casd));
	}

	public DTSConcept findConceptByCode(String code, int namespaceId, ConceptAttributeSetDescriptor casd)
			throws DTSException
	{
		return first(findConcepts("CODE", new String[] {code}, new int[] {namespaceId}, casd));
	}

	public DTSConcept[] findConceptsByName(String[] names, int[] namespaceIds, ConceptAttributeSetDescriptor casd)
			throws DTSException
	{
		// Values and namespace ids are paired by index; if namespaceIds is shorter than names,
		// findConcepts throws ArrayIndexOutOfBoundsException.
		return findConcepts("NAME", names, namespaceIds, casd);
	}

	public DTSConcept[] findConceptsByCode(String[] codes, int[] namespaceIds, ConceptAttributeSetDescriptor casd)
			throws DTSException
	{
		return findConcepts("CODE", codes, namespaceIds, casd);
	}

	public DTSConcept[] findConceptsById(int[] ids, int[] namespaceIds, ConceptAttributeSetDescriptor casd)
			throws DTSException
	{
		// Ids are sent as decimal text because findConcepts sends every value as a string; for
		// example, {5, 7} becomes {"5", "7"}.
		String[] values = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			values[i] = Integer.toString(ids[i]);
		}
		return findConcepts("ID", values, namespaceIds, casd);
	}

	/**
	 * Sends findConcepts: one conceptParam per value, then the descriptor.
	 */
	OntylogConcept[] findConcepts(String column, String[] values, int[] namespaceIds,
			ConceptAttributeSetDescriptor casd) throws DTSException
	{
		// The body is the conceptParams element followed by the descriptor element; an empty
		// values array still sends an empty conceptParams element.
		StringBuffer body = new StringBuffer("<conceptParams>");
		for (int i = 0; i < values.length; i++)
		{
			body.append(DTSXMLFactory.createConceptParamXML(column, values[i], namespaceIds[i]));
		}
		body.append("</conceptParams>");
		body.append(ConceptAttributeSetDescriptor.asXML(casd));
		return concepts(send(QUERY_DTD, "findConcepts", "", body.toString()));
	}

	// ------------------------- property types --------------------------------------------------

	public DTSPropertyType[] getAllConceptPropertyTypes() throws DTSException
	{
		return getConceptPropertyTypes(-1);
	}

	/**
	 * @param namespaceId -1 for every namespace
	 */
	public DTSPropertyType[] getConceptPropertyTypes(int namespaceId) throws DTSException
	{
		return (DTSPropertyType[])array(send(QUERY_DTD, "getPropertyTypes",
				attribute("namespaceId", Integer.toString(namespaceId)), ""), DTSPropertyType.class);
	}

	// ------------------------- properties ------------------------------------------------------

	public DTSConcept addProperty(DTSConcept concept, DTSProperty property) throws DTSException
	{
		// The property is passed to edited() as the one to add, so on a bare true answer the
		// caller's concept object gains it.
		return edited(send(QUERY_DTD, "addProperty", "",
				conceptXML(concept) + DTSXMLFactory.createDTSPropertyXML(property)), concept, null, property);
	}

	public DTSConcept deleteProperty(DTSConcept concept, DTSProperty property) throws DTSException
	{
		// Here the property is passed as the one to remove, with nothing to add.
		return edited(send(QUERY_DTD, "deleteProperty", "",
				conceptXML(concept) + DTSXMLFactory.createDTSPropertyXML(property)), concept, property, null);
	}

	public DTSConcept updateProperty(DTSConcept concept, DTSProperty oldProperty, DTSProperty newProperty)
			throws DTSException
	{
		// The request carries the old property and then the new one, and the local edit in
		// edited() removes the old one before adding the new one.
		return edited(send(QUERY_DTD, "updateProperty", "", conceptXML(concept)
				+ DTSXMLFactory.createDTSPropertyXML(oldProperty) + DTSXMLFactory.createDTSPropertyXML(newProperty)),
				concept, oldProperty, newProperty);
	}

	// ------------------------- synonyms --------------------------------------------------------

	public boolean addSynonym(Synonym synonym) throws DTSException
	{
		// Adding and deleting share the processAssociation message and differ only in the mode
		// attribute, ADD or DELETE.
		return toBoolean(send(ASSOCIATION_DTD, "processAssociation", attribute("mode", "ADD"),
				DTSXMLFactory.createAssociationXML(synonym)));
	}

	public boolean deleteSynonym(Synonym synonym) throws DTSException
	{
		return toBoolean(send(ASSOCIATION_DTD, "processAssociation", attribute("mode", "DELETE"),
				DTSXMLFactory.createAssociationXML(synonym)));
	}

	/**
	 * Replaces a synonym; when only the preferred flag turns on, the new synonym is made the
	 * preferred term.
	 */
	public boolean updateSynonym(Synonym oldSynonym, Synonym newSynonym) throws DTSException
	{
		// Suppose the old and new synonyms name the same concept, term and type, the old one is
		// not preferred and the new one is: then only setPreferredTerm is sent, with the new
		// synonym. Any other change, including preferred turning off, sends updateAssociation with
		// both synonyms.
		if (newSynonym.isPreferred() && !oldSynonym.isPreferred() && sameItems(oldSynonym, newSynonym))
		{
			return toBoolean(send(ASSOCIATION_DTD, "setPreferredTerm", "", DTSXMLFactory.createAssociationXML(newSynonym)));
		}
		return toBoolean(send(ASSOCIATION_DTD, "updateAssociation", "",
				DTSXMLFactory.createAssociationXML(oldSynonym) + DTSXMLFactory.createAssociationXML(newSynonym)));
	}

	private static boolean sameItems(Synonym a, Synonym b)
	{
		// equals is called on the old synonym's concept, term and type, so those must not be null.
		return a.getConcept().equals(b.getConcept()) && a.getTerm().equals(b.getTerm())
				&& a.getAssociationType().equals(b.getAssociationType());
	}

	// ------------------------- plumbing --------------------------------------------------------

	static String conceptXML(DTSConcept concept)
	{
		return DTSXMLFactory.createDTSConceptXML(concept.getName(), concept.getId(), concept.getCode(),
				concept.getNamespaceId());
	}

	/**
	 * The concept a property edit answers; on a true answer the edit is made on the given concept.
	 */
	private static DTSConcept edited(String answer, DTSConcept concept, DTSProperty removed, DTSProperty added)
			throws DTSException
	{
		// The server answers a property edit with either a concept element or a boolean, and the
		// root name decides which way the answer is read.
		String root = rootName(answer);
		if (root.equals("dtsConcept") || root.equals("dtsConcepts"))
		{
			DTSConcept c = first(concepts(answer));
			// If the concept answer parses to nothing, first() gives null and the concept passed
			// in is answered instead.
			return c == null ? concept : c;
		}
		// A true boolean answer brings the caller's object in line; a false answer returns it
		// unchanged.
		if (toBoolean(answer))
		{
			if (removed != null)
			{
				// Removal runs before addition, so when the old and new properties are equal by
				// equals, the property is still present afterwards.
				concept.deleteProperty(removed);
			}
			if (added != null)
			{
				concept.addProperty(added);
			}
		}
		return concept;
	}

	/**
	 * Reads a concept answer (dtsConcept, dtsConcepts or null) as an array.
	 */
	protected static OntylogConcept[] concepts(String xml) throws DTSException
	{
		String root = rootName(xml);
		// A root named null means no concept matched; the empty array makes first() answer null.
		if (root.equals("null"))
		{
			return new OntylogConcept[0];
		}
		try
		{
			return (OntylogConcept[])toArray(OntylogConceptHandler.getObject(xml), OntylogConcept.class);
		}
		catch (Exception e)
		{
			// Any parsing failure is wrapped in a DTSException that keeps the original as its
			// cause.
			throw new DTSException("unable to get Concepts from the response.", e);
		}
	}

	protected static OntylogConcept first(DTSConcept[] concepts)
	{
		// The cast relies on arrays from concepts(), whose entries are OntylogConcept.
		return concepts.length == 0 ? null : (OntylogConcept)concepts[0];
	}
}
