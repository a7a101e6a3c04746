package com.eltelor.graph.dag;

/**
 * A directed acyclic graph reached from its root node.
 */
public class Dag {
    private Node root;

    public Dag(Node root) {
        this.root = root;
    }

    public Node root() {
        return root;
    }
}
