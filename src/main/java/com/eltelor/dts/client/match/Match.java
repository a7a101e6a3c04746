package com.eltelor.dts.client.match;

import com.eltelor.dts.client.concept.DTSConcept;

/**
 * 
 * Description of a matching concept
 * Provides access to the DTSConcept, the MatchItem and the
 * concept's preferred term
 *
 */

public class Match {
    private String preferredTerm;
    private DTSConcept concept;
    private MatchItem item;
    /**
     * Create new concept match object
     */
	public Match(String preferredTerm, DTSConcept concept, MatchItem item) {
		// Stores the three parts as given, with no null checks. There are no setters, so they stay
		// fixed after construction.
		this.item = item;
		this.concept = concept;
		this.preferredTerm = preferredTerm;
	}
	/**
	 * Retreives matching item
	 * @return the item that matched
	 */
	public MatchItem getMatchItem() {
		return this.item;
	}
	/**
	 * Retrieves matching concept
	 * @return the DTSConcept Object that matched
	 */
	public DTSConcept getMatchingConcept() {
		return this.concept;
	}
	
	/**
	 * Retrieves preferred term string
	 */
	public String getConceptPreferredTerm() {
		return this.preferredTerm;
	}
}
