package com.eltelor.dts.client.association;

/**
 * Represents a class of purposes that an association may have.
 * Purposes represent the <code>Purpose</code> attachable to
 * the type, such as <code>MAPPING</code>.
 */
public class Purpose
{
    /**
     * Association has an arbitrary purpose.
     */
    public static final Purpose ARBITRARY = new Purpose("Arbitrary");
    
    /**
     * Association is used for mappings.
     */
    public static final Purpose MAPPING = new Purpose("Mapping");
    
    /**
     * Association is used for history.
     */
    public static final Purpose HISTORY = new Purpose("History");
    
    /**
     * Null for instances made by the public no-arg constructor, and toString then returns it.
     */
    private String name;
    /**
     * Purpose does not override equals. Instances made here are distinct from ARBITRARY, MAPPING
     * and HISTORY.
     */
    public Purpose(){}
    private Purpose(String nm){
        name = nm;
    }
    /**
     * Returns the name of the purpose.
     *
     * @return the name.
     */
    public String toString(){
        return name;
    }
}
