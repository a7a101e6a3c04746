package com.eltelor.dts.client.attribute;

/**
 * What a qualifier type qualifies: a concept or term association, a concept or term property.
 */
public class QualifiesItemType
{
    public static final QualifiesItemType CONCEPT_ASSOCIATION
        = new QualifiesItemType("Concept Association");
    public static final QualifiesItemType TERM_ASSOCIATION
        = new QualifiesItemType("Term Association");
    public static final QualifiesItemType CONCEPT_PROPERTY
        = new QualifiesItemType("Concept Property");
    public static final QualifiesItemType TERM_PROPERTY
        = new QualifiesItemType("Term Property");

    private final String name;

    private QualifiesItemType(String nm){
        name = nm;
    }

    public String toString(){
        return name;
    }
}
