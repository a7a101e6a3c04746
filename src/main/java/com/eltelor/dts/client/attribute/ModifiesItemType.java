package com.eltelor.dts.client.attribute;

/**
 * Represents a class of item types that can be modified by a property.
 * Types of items that can be connected are either a <code>CONCEPT</code>
 * or a <code>TERM</code>. 
 */
public class ModifiesItemType
{
    /**
     * Can be attached to a concept
     */
    public static final ModifiesItemType CONCEPT
        = new ModifiesItemType("Concept");
    
    /**
     * Can be attached to a term.
     */
    public static final ModifiesItemType TERM = new ModifiesItemType("Term");
    
    /**
     * The constructor is private, so CONCEPT and TERM are the only instances and reference
     * comparison is enough.
     */
    private final String name;

    private ModifiesItemType(String nm){
        name = nm;
    }
    
    /**
     * Returns the name of the type.
     *
     * @return the name.
     */
    public String toString(){
        return name;
    }
}
