/*
 * Plain bean holding a concept object and a namespace id, each read and written through its own
 * accessor pair, plus a printable form.
 */
package com.eltelor.dts.common.subset.expression;

import com.eltelor.dts.common.DTSTransferObject;

/**
 * Selects a concept and all its descendants.
 */
public class OntylogConceptFilter {
    private DTSTransferObject concept;
    private int namespaceId;

    public OntylogConceptFilter() {
    }

    public DTSTransferObject getConcept() {
        return concept;
    }

    public void setConcept(DTSTransferObject concept) {
        this.concept = concept;
    }

    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    public String toString() {
        // A null concept prints as "ALL " with a trailing space and no name, so printing an unset
        // filter does not throw.
        return "ALL " + (concept == null ? "" : concept.getName());
    }
}
