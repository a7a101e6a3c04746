package com.eltelor.dts.common.subset;

/**
 * A subset: a named set of concepts defined by an expression (the XMLEncoder text of the
 * expression tree). Transfer object of the subset requests.
 */
public class Subset {
    private int id = -1;
    private String name;
    private String expression;
    private String description;
    private String createdBy;
    private String modifiedBy;
    private long modifiedDate;

    public Subset() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    /** Time of the last change, in milliseconds. */
    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String toString() {
        return name;
    }
}
