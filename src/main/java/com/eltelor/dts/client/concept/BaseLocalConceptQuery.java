package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.events.ConceptEvent;

/**
 * Concept queries of the servers that edit concepts of a local namespace: adding, changing and
 * deleting concepts, and the concept events of the edit methods of subclasses.
 */
public abstract class BaseLocalConceptQuery extends DTSConceptQuery
{
	static final String THESAURUS_DTD = "http://eltelor.com/dtd/dts/query/thesaurusconcept.dtd";

	/** If true, queries may answer previously fetched attributes; passed on by the subclasses. */
	private boolean fetchCache;

	BaseLocalConceptQuery(ServerConnection serverConnection, boolean fetchCache)
	{
		super(serverConnection, true);
		this.fetchCache = fetchCache;
	}

	/**
	 * Adds the concept; an id of -1 lets the server give one, an empty code makes one from the id.
	 * @return the concept as stored
	 */
	public DTSConcept addConcept(DTSConcept concept) throws DTSException
	{
		return first(concepts(send(THESAURUS_DTD, "addConcept", "",
				conceptXML(concept) + ConceptAttributeSetDescriptor.asXML(ConceptAttributeSetDescriptor.NO_ATTRIBUTES))));
	}

	/**
	 * Gives the concept of oldConcept's id the name, code and namespace of newConcept.
	 * @return the concept as stored
	 */
	public DTSConcept updateConcept(DTSConcept oldConcept, DTSConcept newConcept) throws DTSException
	{
		String atts = attribute("id", Integer.toString(oldConcept.getId()))
				+ attribute("namespaceId", Integer.toString(oldConcept.getNamespaceId()));
		return first(concepts(send(THESAURUS_DTD, "updateConcept", atts,
				conceptXML(newConcept) + ConceptAttributeSetDescriptor.asXML(ConceptAttributeSetDescriptor.NO_ATTRIBUTES))));
	}

	public boolean deleteConcept(DTSConcept concept) throws DTSException
	{
		return toBoolean(send(THESAURUS_DTD, "deleteConcept", column("ID", Integer.toString(concept.getId()),
				concept.getNamespaceId()), ""));
	}

	/**
	 * Reports a concept edit (logged on the client category; no listener is registered in this
	 * version).
	 */
	protected void fireConceptAction(ConceptEvent event)
	{
		Categories.dataClient().debug("concept event: " + event);
	}
}
