package com.eltelor.dts.client.match;

/**
 * The <i>MatchItemType</i> object identifies an item that matches
 * 
 *
 */
public class MatchItemType {
    
    /** Static instance of <i>MatchItemType</i> identifying Concept */
    public static final MatchItemType CONCEPT = new MatchItemType("Concept");
    
    /** Static instance of <i>MatchItemType</i> identifying Property */
    public static final MatchItemType PROPERTY = new MatchItemType("Property");
    
    /** Static instance of <i>MatchItemType</i> identifying Term */
    public static final MatchItemType TERM = new MatchItemType("Synonymous Term");
    
    /**
     * The private constructor limits instances to the three constants above, so they can be
     * compared with ==.
     */
    private final String name;

    /**
     * Creates a match item type with the given display name.
     * 
     * @param name String
     */
    private MatchItemType(String name) {
        this.name=name;
    }


    /**
     * String representation of match item type object
     *
     * @return This represents the MatchItem as a string 
     */
    public String toString() {
        // Returns the display name, e.g. "Synonymous Term" for TERM.
        return name;
    }

}
