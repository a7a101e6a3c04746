package com.eltelor.graph.dag;

import java.util.ArrayList;

/**
 * A node of a Dag, with its children in order.
 */
public class Node {
    private MetaData metaData;
    private ArrayList children = new ArrayList();

    public Node(MetaData metaData) {
        this.metaData = metaData;
    }

    public MetaData metaData() {
        return metaData;
    }

    public void addChild(Node child) {
        children.add(child);
    }

    /** The children (Node), in the order they were added. */
    public ArrayList children() {
        return children;
    }
}
