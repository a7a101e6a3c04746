package com.eltelor.dts.common.subset;

/**
 * What a subset search returns of each subset besides id and name: the expression and the
 * details (description, created by, modified by and date).
 */
public class SubsetDescriptor {
    private boolean expression;
    private boolean details;

    public SubsetDescriptor() {
    }

    public SubsetDescriptor(boolean expression, boolean details) {
        this.expression = expression;
        this.details = details;
    }

    public boolean isExpression() {
        return expression;
    }

    public void setExpression(boolean expression) {
        this.expression = expression;
    }

    public boolean isDetails() {
        return details;
    }

    public void setDetails(boolean details) {
        this.details = details;
    }
}
