package com.eltelor.dts.common.subset.expression;

/**
 * Selects the concepts of a namespace whose name matches the value (case-insensitive; '*'
 * matches any characters).
 */
public class ConceptNameFilter {
    public static final String NAME_MATCHING = "Name Matching";

    private Object attribute = NAME_MATCHING;
    private String value;
    private int namespaceId;

    public ConceptNameFilter() {
    }

    /** The kind of match; NAME_MATCHING. */
    public Object getAttribute() {
        return attribute;
    }

    public void setAttribute(Object attribute) {
        this.attribute = attribute;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    public String toString() {
        return "NAME " + value;
    }
}
