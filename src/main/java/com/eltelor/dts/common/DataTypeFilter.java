/*
 * Holds the criteria for filtering data types: a mode string, a namespace id and a name pattern. A
 * new filter selects by namespace, with ALL_NAMESPACE and an empty pattern.
 */
package com.eltelor.dts.common;

/**
 * Class that holds parameters for filtering data types by namespace and/or name pattern.
 *
 */
public class DataTypeFilter {
    public final static String FILTER_BY_NAMESPACE = "Namespace";
    public final static String FILTER_BY_NAME_MATCHING = "Name Matching";
    public final static int ALL_NAMESPACE = 0;

    public String getFilterBy() {
        return filterBy;
    }

    /**
     * Stores any string; it is not checked against the two FILTER_BY constants.
     */
    public void setFilterBy(String filterBy) {
        this.filterBy = filterBy;
    }

    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public void setNamePattern(String name) {
        this.namePattern = name;
    }

    private String filterBy = FILTER_BY_NAMESPACE;
    private int namespaceId = ALL_NAMESPACE;
    private String namePattern = "";
}
