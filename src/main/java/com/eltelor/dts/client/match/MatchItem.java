package com.eltelor.dts.client.match;

/**
 * Each matched item reports its string and which kind it is.
 */
public interface MatchItem {

    /**
     * 
     * @return the string that matched
     */
    public String getMatchString();

    /**
     * 
     * Type of the matching item: Concept, Property or Synonymous Term.
     * @return the type of this match item
     */
    public MatchItemType getMatchItemType();


}
