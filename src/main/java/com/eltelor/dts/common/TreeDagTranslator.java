package com.eltelor.dts.common;

import com.eltelor.graph.dag.Dag;
import com.eltelor.graph.dag.MetaData;
import com.eltelor.graph.dag.Node;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Turns an expression tree into a Dag of the same shape; each node carries the user object of
 * the tree node and its text as name.
 */
public class TreeDagTranslator {

    public static Dag translateTreeToDag(DefaultMutableTreeNode tree) {
        return new Dag(translate(tree));
    }

    private static Node translate(DefaultMutableTreeNode treeNode) {
        Object userObject = treeNode.getUserObject();
        Node node = new Node(new MetaData(String.valueOf(userObject), userObject));
        for (int i = 0; i < treeNode.getChildCount(); i++) {
            node.addChild(translate((DefaultMutableTreeNode) treeNode.getChildAt(i)));
        }
        return node;
    }
}
