/*
 * Carries a change to one subset, named by its id, with a new name, description and expression.
 * Each of these stays null unless its setter is called.
 */
package com.eltelor.dts.common.subset;

/**
 * A change of a subset: the fields that are not null replace the stored ones.
 */
public class SubsetUpdate {
    /**
     * Stays -1 until setSubsetId is called, the same unset value that Subset uses for its id.
     */
    private int subsetId = -1;
    private String name;
    private String description;
    private String expression;

    public SubsetUpdate() {
    }

    public int getSubsetId() {
        return subsetId;
    }

    public void setSubsetId(int subsetId) {
        this.subsetId = subsetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
