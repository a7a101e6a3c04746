package com.eltelor.dts.common.subset.expression;

/**
 * Selects the concepts that have a property of the type (a DefinedItem) whose value matches the
 * value (case-insensitive; '*' matches any characters; null: any value).
 */
public class PropertyFilter {
    private Object attribute;
    private String value;

    public PropertyFilter() {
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

    public String toString() {
        return "PROPERTY " + attribute + " " + value;
    }
}
