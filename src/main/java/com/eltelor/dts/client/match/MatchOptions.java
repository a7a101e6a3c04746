package com.eltelor.dts.client.match;

import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.matchpack.client.SearchSpec;

/**
 * Options controlling a match search: hit limit, shortest match,
 * spell correction, match type, silo, best match only, and which
 * concept attributes to return.
 * 
 * @see com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor
 * 
 */
public class MatchOptions
{
    /**
     * Every option except the attribute set descriptor lives in this spec, so toString covers them
     * and the descriptor must be sent separately.
     */
    private SearchSpec searchSpec = new SearchSpec();
    private ConceptAttributeSetDescriptor asd;
     
    /**
     * Limit the maximum number of hits returned.
     * @param limit integer 
     */
    public void setLimit(int limit) {
        // The value is passed straight to the spec, with no range check here.
        searchSpec.setLimit(limit);
    }

    /**
     * Retrieve the limit of maximum hits returned.
     * @return the maximum number of hits returned.
     */
    public int getLimit() {
        return searchSpec.getLimit();
    }

    /**
     * Sets whether the search should look for the shortest match.
     * @param shortest indicates whether to return shortest match
     */
    public void setShortestMatch(boolean shortest) {
        // Shortest match is stored as the spec's close-result flag.
        searchSpec.setCloseResult(shortest);
    }

    /**
     * returns whether or not the search looked for the shortest match
     * @return boolean 
     */
    public boolean getShortestMatch() {
        return searchSpec.getCloseResult();
    }

    /**
     * sets whether or not spell correction should be used on the results
     * @param spellCorrection boolean
     */
    public void setSpellCorrection(boolean spellCorrection) {
        searchSpec.setSpellCorrection(spellCorrection);
    }

    /**
     * returns whether or not spell correction is set
     * @return true if spell correction is set
     */
    public boolean getSpellCorrection() {
    	return searchSpec.getSpellCorrection();
    }

    /**
     * Configuration flag for {@link MatchType}
     * @param type the type of match that should be searched for. 
     */
    public void setMatchType(MatchType type) {
        // Any type other than COMPLETE_MATCH and UNDERMATCH, including null, is sent as "partial".
        if (type == MatchType.COMPLETE_MATCH) {
            searchSpec.setMatch("complete");
        } else if (type == MatchType.UNDERMATCH) {
    		searchSpec.setMatch("under");
	   } else {
       	searchSpec.setMatch("partial");
       }
    }

    /**
     * Get the MatchType that is specified.
     * @return the MatchType that is specified.
     */
    public MatchType getMatchType() {
    	// Any stored match value other than "complete" or "under" reads back as
    	// PARTIAL_UNDERMATCH.
    	if (searchSpec.getMatch() == "complete") {
    		return MatchType.COMPLETE_MATCH;
		} else if (searchSpec.getMatch() == "under") {
			return MatchType.UNDERMATCH;
		} else {
			return MatchType.PARTIAL_UNDERMATCH;
		}
	}

    /**
     * Specify what silo should be searched against.
     * @param silo configured silo name
     */
	public void setSilo(String silo) {
		searchSpec.setSilo(silo);
	}

   /** 
    * Sets whether only the best match types should be returned.
    */
   public void setBestMatchOnly (boolean bestMatchOnly)
   {
	   searchSpec.setBestMatchOnly(bestMatchOnly);
   }

   /**
    * Get the state of Best Match Only.
    * @return Whether or not the search will return only the best match type.
    */
   public boolean getBestMatchOnly () {
	   return searchSpec.getBestMatchOnly();
   }

    /**
     * Get the configured silo name.
     * @return configured silo name
     */
	public String getSilo() {
		return searchSpec.getSilo();
	}

    /**
     * Sets which attributes are retrieved with the concepts.
     * @param asd descriptor of which attributes should be retreived with the concept
     */
    public void setAttributeSetDescriptor(ConceptAttributeSetDescriptor asd) {
        // Kept outside the search spec. Null is allowed here, but findConceptsWithSiloMatching
        // rejects it.
        this.asd = asd;
    }

    /**
     * configuration of which attributes to retreieve with the returned concepts.
     * @return the attribute set descriptor, or null if none is set
     */
    public ConceptAttributeSetDescriptor getAttributeSetDescriptor() {
        return this.asd;
    }

    /**
     * A configuration string suitable for use in a query
     * @return string representation of the search parameters
     */
    public String toString() {
        // The query builders put this string inside searchParams. It leaves out the attribute set
        // descriptor.
        return searchSpec.toString();
    }
}
