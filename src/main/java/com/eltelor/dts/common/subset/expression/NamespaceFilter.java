package com.eltelor.dts.common.subset.expression;

/**
 * The namespace node of a subset expression; the filters below it select its concepts.
 */
public class NamespaceFilter {
    private int id;
    private String name;
    private String type;
    private int linkedNamespaceId = -1;

    public NamespaceFilter() {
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

    /** The namespace type code (O, E, T, ...). */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLinkedNamespaceId() {
        return linkedNamespaceId;
    }

    public void setLinkedNamespaceId(int linkedNamespaceId) {
        this.linkedNamespaceId = linkedNamespaceId;
    }

    public String toString() {
        return "FROM " + name;
    }
}
