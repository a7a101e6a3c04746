/*
 * Holds one numbered version of a subset expression, together with who created it and when, as a
 * JavaBean with a no-argument constructor and a getter and setter for each field.
 */
package com.eltelor.dts.common.subset;

/**
 * A stored version of a subset expression.
 */
public class SubsetExpressionItem {
    /**
     * Stays 0 until it is set, since the constructor assigns nothing.
     */
    private int version;
    private String createdBy;
    /**
     * Stays 0 until setCreatedTime is called.
     */
    private long createdTime;
    private String expression;

    public SubsetExpressionItem() {
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
