/*
 * A closed set of three size classes. The private constructor makes the three constants the only
 * instances, so values can be compared by identity.
 */
package com.eltelor.dts.client.attribute;

/**
 * Size class of a property value: indexable, searchable or big.
 */
public class PropertyValueSize
{
    public static final PropertyValueSize INDEXABLE = new PropertyValueSize("Indexable");
    public static final PropertyValueSize SEARCHABLE = new PropertyValueSize("Searchable");
    public static final PropertyValueSize BIG = new PropertyValueSize("Big");

    private final String name;

    private PropertyValueSize(String nm){
        name = nm;
    }

    public String toString(){
        return name;
    }
}
