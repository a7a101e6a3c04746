package com.eltelor.dts.client.concept;

import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.PropertiedObject;
import com.eltelor.dts.client.match.MatchItem;
import com.eltelor.dts.client.match.MatchItemType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds the associations, inverse associations and synonyms fetched for one concept. The numberOf
 * counters are kept apart from these sets, so a count can differ from the number of entries
 * actually fetched.
 */
public class DTSConcept extends PropertiedObject implements
		MatchItem {
	/**
	 * List of associations of this concept to another concept(s).
	 */
	private Set<ConceptAssociation> conceptAssociations = new HashSet<ConceptAssociation>();
	/**
	 * List of <b>inverse</b> associations of this concept to another
	 * concept(s).
	 */
	private Set<ConceptAssociation> inverseConceptAssociations;

	/**
	 * List of <b>synonyms</b> for this concept.
	 */
	private Set<Synonym> synonyms = new HashSet<Synonym>();
	/**
	 * This is the <b>preferred</b> term for this concept
	 */
	private Synonym preferredSynonym;

	/**
	 * The total number of concept associations for this concept, if indicated
	 * so in the conceptquery filter. If this is not indicated in the filter, or
	 * if no associations were retrieved, then this value will be set to 0.
	 */
	private int numofSpecificConceptAssoc;

	/**
	 * The total number of <b>inverse </b> concept associations for this
	 * concept, if indicated so in the conceptquery filter. If this is not
	 * indicated in the filter, or if no associations were retrieved, then this
	 * value will be set to 0.
	 */
	private int numofSpecificInverseConceptAssoc;

	/**
	 * The total number of synonyms for this concept, if indicated so in the
	 * conceptquery filter. If this is not indicated in the filter, or if
	 * no synonyms were retrieved, then this value will be set to 0.
	 */
	private int numofSpecificSynonym;

	/**
	 * Creates a concept with the name, concept id, namespace name and namespace
	 * id
	 * 
	 * @param name
	 *            concept name.
	 * @param conceptId
	 *            concept id, unique id that identifies the concept.
	 * @param namespaceName
	 *            the namespace name, which is the label for a unique namespace
	 *            id. NOTE: A namespace is the set of values that can be used as
	 *            an identifier for a particular codeset.
	 * @param namespaceId
	 *            the namespace id, the unique id that identifies the namespace
	 */
	public DTSConcept(String name, int conceptId, String namespaceName,
			int namespaceId) {
		// Every constructor chains here, so the inverse set is never null. The other two sets are
		// created at their declarations.
		super(name, conceptId, namespaceName, namespaceId);
		// concept associations
		inverseConceptAssociations = new HashSet<ConceptAssociation>();
	}

	/**
	 * Construction method creates a minimal but valid concept with a name and a
	 * namespaceid.
	 * 
	 * @param name
	 *            concept name.
	 * @param namespaceid
	 *            the namespace id, the unique id that identifies the namespace
	 */
	public DTSConcept(String name, int namespaceid) {
		// The concept id is -1 and the namespace name is null. Because equals compares only id and
		// namespace id, two concepts built this way in the same namespace are equal.
		this(name, -1, null, namespaceid);
	}

	/**
	 * Construction method for concept.
	 * 
	 * @param name
	 *            concept name.
	 * @param namespace
	 *            the namespace name, which is the label for a unique namespace
	 *            id. NOTE: A namespace is the set of values that can be used as
	 *            an identifier for a particular codeset.
	 * @param namespaceId
	 *            the namespace id, the unique id that identifies the namespace
	 */
	public DTSConcept(String name, String namespace, int namespaceId) {
		// The concept id is -1 here too, with the same effect on equals as the two-argument
		// constructor.
		this(name, -1, namespace, namespaceId);
	}

	/**
	 * Gets the name of the concept. This is the default matching string.
	 */
	public String getMatchString() {
		// Matching uses the concept name.
		return getName();
	}

	/**
	 * Gets the match item type.
	 * 
	 * @return com.eltelor.dts.client.match.MatchItemType.CONCEPT
	 */
	public MatchItemType getMatchItemType() {
		return MatchItemType.CONCEPT;
	}

	/**
	 * Gets the retrieved concept associations for this concept
	 * 
	 * @return Array of concept associations. If no associations exists, this
	 *         will return an empty array.
	 */
	public ConceptAssociation[] getFetchedConceptAssociations() {
		// Returns a new array, so changing it does not change the set. Element order follows
		// HashSet iteration and is not fixed.
		return conceptAssociations.toArray(new ConceptAssociation[] {});
	}

	/**
	 * Gets the total number of concept associations, for a concept query
	 * containing filters that asked the server to also indicate the total
	 * number of concept associations.
	 * 
	 * @return int - total number of concept associations. If the total number
	 *         was not specified by the filter or if no associations were
	 *         retrieved then this will be 0.
	 */
	public int getNumberOfSpecifiedConceptAssociations() {
		return this.numofSpecificConceptAssoc;
	}

	/**
	 * Sets the total number of concept associations.
	 * 
	 * @param numofSpecificConceptAssoc
	 */
	public void setNumberOfSpecifiedConceptAssociations(
			int numofSpecificConceptAssoc) {
		// Stored as given. Nothing checks it against the size of the fetched set.
		this.numofSpecificConceptAssoc = numofSpecificConceptAssoc;
	}

	/**
	 * Gets the <b>inverse</b> retrieved concept associations for this
	 * concept
	 * 
	 * @return Array of <b>inverse</b> concept associations. If no associations
	 *         exists, this will return an empty array.
	 */
	public ConceptAssociation[] getFetchedInverseConceptAssociations() {
		// The array is a fresh copy in HashSet order. It is empty, never null, because the set
		// always exists.
		return inverseConceptAssociations
				.toArray(new ConceptAssociation[] {});
	}

	/**
	 * Gets the total number of <b>inverse</b> concept associations, for a
	 * concept query containing filters that asked the server to also indicate
	 * the total number of inverse concept associations.
	 * 
	 * @return int - total number of <b>inverse</b> concept associations. If the
	 *         total number was not specified by the filter or if no
	 *         associations were retrieved then this will be 0.
	 */
	public int getNumberOfSpecifiedInverseConceptAssociations() {
		return this.numofSpecificInverseConceptAssoc;
	}

	/**
	 * Sets the number of specified inverse concept associations
	 * 
	 * @param numofSpecificInverseConceptAssoc
	 */
	public void setNumberOfSpecifiedInverseConceptAssociations(
			int numofSpecificInverseConceptAssoc) {
		this.numofSpecificInverseConceptAssoc = numofSpecificInverseConceptAssoc;
	}

	/**
	 * Gets the fetched <b> synonyms </b> for this concept
	 * 
	 * @return Array of synonyms. If no synonyms exists, this will return an
	 *         empty array.
	 */
	public Synonym[] getFetchedSynonyms() {
		// The array is a fresh copy in HashSet order. The preferred term is one of these entries,
		// not an extra one.
		return synonyms.toArray(new Synonym[] {});
	}

	/**
	 * Gets the total number of synonyms, for a concept query containing filters
	 * that asked the server to also indicate the total number of synonyms. This
	 * value could be different from synonyms and preferredterm if the filter
	 * does not specify to return the synonyms.
	 * 
	 * @return int - total number of synonyms. If the total number was not
	 *         specified by the filter or if no synonyms were retrieved then this
	 *         will be 0.
	 */
	public int getNumberOfSpecifiedSynonyms() {
		return this.numofSpecificSynonym;
	}

	/**
	 * Sets the total number of synonyms.
	 * 
	 * @param numofSpecificSynonym
	 */
	public void setNumberOfSpecifiedSynonyms(int numofSpecificSynonym) {
		this.numofSpecificSynonym = numofSpecificSynonym;
	}

	/**
	 * Gets the <i>preferred</i> term for this concept, that is fetched. If no
	 * synonyms were fetched, then this will be null.
	 * 
	 * @return Synonym - the <i>preferred</i> term for this concept. This is
	 *         <i>null</i> if no synonyms were fetched, or if the term wasnt
	 *         fetched.
	 */
	public Synonym getFetchedPreferredTerm() {
		return this.preferredSynonym;
	}

	// Mutator/methods

	/**
	 * Adds a concept association that belongs to this concept to the list
	 * 
	 * @param conceptAssociation
	 * @return boolean - true, if successfully added. If the concept association
	 *         already exists, it will return false.
	 */
	public boolean addConceptAssociation(ConceptAssociation conceptAssociation) {
		// Null is refused with false. A HashSet would otherwise accept it as an element.
		if (conceptAssociation == null)
			return false;
		// Returns false when an equal association is already present.
		return conceptAssociations.add(conceptAssociation);
	}

	/**
	 * Finds if this concept has a specific ConceptAssociation object.
	 * 
	 * @param conceptAssociation
	 * @return boolean - true if a specific concept association exists for this
	 *         concept.
	 */
	public boolean containsConceptAssociation(
			ConceptAssociation conceptAssociation) {
		if (conceptAssociation == null)
			return false;
		return conceptAssociations.contains(conceptAssociation);
	}

	/**
	 * Finds if this concept has a specific ConceptAssociation object, and if so
	 * removes it from the list.
	 * 
	 * @param conceptAssociation
	 * @return boolean - true if a specific concept association was found and
	 *         removed for this concept.
	 */
	public boolean deleteConceptAssociation(
			ConceptAssociation conceptAssociation) {
		if (conceptAssociation == null)
			return false;
		return conceptAssociations.remove(conceptAssociation);
	}

	/**
	 * Adds the synonym to the list. If the synonym is preferred, it also
	 * becomes the preferred term of this concept.
	 * 
	 * @param synonym
	 * @return boolean - true if successfully added this synonym. This will
	 *         return false if the synonym already exists for this concept.
	 */
	public boolean addSynonym(Synonym synonym) {
		// The result reports only whether the set changed.
		boolean res = false;
		if (synonym != null) {
			res = synonyms.add(synonym);
			// This runs even when add returned false for a duplicate. The given instance then
			// becomes preferred, not the stored equal one. When several preferred synonyms are
			// added, the last one wins.
			if (synonym.isPreferred())
				this.preferredSynonym = synonym;
		}
		return res;
	}

	/**
	 * Finds if this concept has a specific Synonym object
	 * 
	 * @param synonym
	 * @return boolean - true if a specific Synonym exists for this concept.
	 *         Uses Java equals for inclusion.
	 */
	public boolean containsSynonym(Synonym synonym) {
		if (synonym == null)
			return false;
		return synonyms.contains(synonym);
	}

	/**
	 * Finds if this concept has a specific Synonym object. This will delete an
	 * entry if it matches a synonym in the list of synonyms for this concept.
	 * Uses Java equals to determine inclusion in the list.
	 * 
	 * @param synonym
	 * @return boolean - true if a specific Synonym exists and deleted for this
	 *         concept.
	 */
	public boolean deleteSynonym(Synonym synonym) {
		boolean res = false;
		if (synonym != null) {
			res = synonyms.remove(synonym);
			if (res) {
				// The preferred term is recomputed only when the removed synonym is itself flagged
				// preferred. Removing a non-preferred synonym leaves it unchanged.
				if (synonym.isPreferred()) {
					this.preferredSynonym = null;
					// Takes the first remaining preferred synonym in HashSet order, which is
					// arbitrary if several exist. The field stays null if none is left.
					for (Iterator iter = synonyms.iterator(); iter.hasNext();) {
						Synonym element = (Synonym) iter.next();
						if (element.isPreferred()) {
							this.preferredSynonym = element;
							break;
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Adds an inverse concept association to the list
	 * 
	 * @param conceptAssociation
	 * @return boolean - true, unless the given association is null.
	 */
	public boolean addInverseConceptAssociation(
			ConceptAssociation conceptAssociation) {
		if (conceptAssociation == null)
			return false;
		// Unlike addConceptAssociation, this ignores whether the set changed. It returns true even
		// for a duplicate.
		inverseConceptAssociations.add(conceptAssociation);
		return true;
	}

	/**
	 * Finds if this concept has an Inverse ConceptAssociation.
	 * 
	 * @param conceptAssociation
	 * @return boolean - true if a specific concept association exists for this
	 *         concept.
	 */
	public boolean containsInverseConceptAssociation(
			ConceptAssociation conceptAssociation) {
		if (conceptAssociation == null)
			return false;
		return inverseConceptAssociations.contains(conceptAssociation);
	}

	/**
	 * Removes an inverse concept association from the list.
	 * 
	 * @param conceptAssociation
	 * @return boolean - true, unless the given association is null.
	 */
	public boolean deleteInverseConceptAssociation(
			ConceptAssociation conceptAssociation) {
		if (conceptAssociation == null)
			return false;
		// Returns true whether or not anything was removed.
		inverseConceptAssociations.remove(conceptAssociation);
		return true;
	}

	/**
	 * Default comparator. If two objects have same concept's id and namespace
	 * then they are equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof DTSConcept) {
			DTSConcept concept = (DTSConcept) obj;
			// Equality uses only id and namespace id. Name and namespace name are ignored.
			if (getId() != concept.getId())
				return false;
			if (getNamespaceId() != concept.getNamespaceId())
				return false;
			return true;
		}
		return false;
	}
}
