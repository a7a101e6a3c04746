package com.eltelor.dts.common.subset.expression;

/**
 * Selects the concepts that have a synonym of the type (a DefinedItem) whose term name matches
 * the value (case-insensitive; '*' matches any characters; null: any), in the
 * namespace toNamespaceId (0 or less: any namespace).
 */
public class SynonymFilter {
    private Object attribute;
    private String value;
    private int toNamespaceId = -1;

    public SynonymFilter() {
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
        return "SYNONYM " + attribute + " " + value;
    }
}
