package com.eltelor.dts.common.subset.expression;

/**
 * Selects the concepts that have a concept association of the type (a DefinedItem) to a concept
 * whose name matches the value (case-insensitive; '*' matches any characters; null: any), in the
 * namespace toNamespaceId (0 or less: any namespace).
 */
public class AssociationFilter {
    private Object attribute;
    private String value;
    private int toNamespaceId = -1;

    public AssociationFilter() {
    }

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

    public int getToNamespaceId() {
        return toNamespaceId;
    }

    public void setToNamespaceId(int toNamespaceId) {
        this.toNamespaceId = toNamespaceId;
    }

    public String toString() {
        return "ASSOCIATION " + attribute + " " + value;
    }
}
