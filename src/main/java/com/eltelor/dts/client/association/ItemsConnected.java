package com.eltelor.dts.client.association;

/**
 * Represents a class of item connectedness that can be associated with an
 * association type.
 * Types of items that can be connected are either a pair of
 * <code>CONCEPTS</code>, a <code>CONCEPT_WITH_SYNONYMOUS_TERM</code>
 * or a pair of <code>TERMS</code>.
 */
public class ItemsConnected
{
    /**
     * Represents the association of one concept with another.
     */
    public static final ItemsConnected CONCEPTS
        = new ItemsConnected("Two Concepts");
    
    /**
     * Represents the association of a concept with a synonymous term. This is
     * basically an illegal type, but is used so that concept-term associations
     * can be represented in the database.
     */
    public static final ItemsConnected CONCEPT_WITH_SYNONYMOUS_TERM
        = new ItemsConnected("Concept With Synonymous Term");
    
    /**
     * Represents the association of two terms.
     */
    public static final ItemsConnected TERMS = new ItemsConnected("Two Terms");
    
    /**
     * Null when the public no-arg constructor is used, so toString then returns null.
     */
    private String name;
    /**
     * ItemsConnected does not override equals, so comparison is by reference. Instances made here
     * never match the three constants.
     */
    public ItemsConnected(){}
    private ItemsConnected(String nm){
        name = nm;
    }
    /**
     * Returns the name of the items connected.
     *
     * @return the name.
     */
    public String toString(){
        return name;
    }
}
