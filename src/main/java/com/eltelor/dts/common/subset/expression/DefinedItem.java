/*
 * Names a type by id, name and namespace id. toString returns only the name, which is what
 * AssociationFilter.toString prints when its attribute is a DefinedItem.
 */
package com.eltelor.dts.common.subset.expression;

/**
 * A type known in a namespace (property, association or synonym type) named by a filter.
 */
public class DefinedItem {
    private int id;
    private String name;
    private int namespaceId;

    /**
     * The empty constructor and the setters keep this a JavaBean; the fields stay 0 or null until
     * they are set.
     */
    public DefinedItem() {
    }

    public DefinedItem(int id, String name, int namespaceId) {
        this.id = id;
        this.name = name;
        this.namespaceId = namespaceId;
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

    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    public String toString() {
        return name;
    }
}
