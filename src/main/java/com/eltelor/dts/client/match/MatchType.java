package com.eltelor.dts.client.match;

/**
 * The <i>MatchType</i> object identifies the type of match
 * 
 *
 */
public class MatchType {
    
    /** Static instance of <i>MatchType</i> identifying complete match */
    public static final MatchType COMPLETE_MATCH = new MatchType("Complete Match");
    
    /** Static instance of <i>MatchType</i> identifying under match */
    public static final MatchType UNDERMATCH = new MatchType("Under Match");
    
    /** Static instance of <i>MatchType</i> identifying partial under match */
    public static final MatchType PARTIAL_UNDERMATCH = new MatchType("Partial Under Match");
    
    /**
     * The private constructor limits instances to the three constants, so MatchOptions can compare
     * them with ==.
     */
    private final String name;

    /**
     * Creates a match type with the given display name.
     * 
     * @param name String
     */
    private MatchType(String name) {
        this.name=name;
    }


    /**
     * String representation of match type object
     *
     * @return This represents the Match type as a string 
     */
    public String toString() {
        // Returns the display name, e.g. "Under Match" for UNDERMATCH.
        return name;
    }

}
