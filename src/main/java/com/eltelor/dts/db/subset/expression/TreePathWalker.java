package com.eltelor.dts.db.subset.expression;

import com.eltelor.graph.dag.Node;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Walks one branch of a subset expression (a node under a namespace and everything below it)
 * and sorts the filter objects by level: the node itself is level 0, its children level 1, and
 * so on. The EXCLUDE marker (the String "EXCLUDE") and everything below it go to the exclude
 * levels, all other nodes to the include levels. Each map holds Integer level -> ArrayList of the
 * nodes' objects, in walk order.
 */
public class TreePathWalker {
    public static final int INCLUDE_BRANCH_TYPE = 1;
    public static final int EXCLUDE_BRANCH_TYPE = 2;

    private static final String EXCLUDE = "EXCLUDE";

    private String name;
    private Node root;
    private int type;
    private HashMap levelNodesMap = new HashMap();
    private HashMap excLevelNodesMap = new HashMap();

    public TreePathWalker(String name, Node root, int branchType) {
        this.name = name;
        this.root = root;
        this.type = branchType;
    }

    public void walk() {
        levelNodesMap.clear();
        excLevelNodesMap.clear();
        walk(root, 0, false);
    }

    private void walk(Node node, int level, boolean excluded) {
        Object o = node.metaData().getMetaObject();
        if (EXCLUDE.equals(o)) {
            excluded = true;
        }
        HashMap map = excluded ? excLevelNodesMap : levelNodesMap;
        Integer key = new Integer(level);
        ArrayList nodes = (ArrayList) map.get(key);
        if (nodes == null) {
            nodes = new ArrayList();
            map.put(key, nodes);
        }
        nodes.add(o);
        ArrayList children = node.children();
        for (int i = 0; i < children.size(); i++) {
            walk((Node) children.get(i), level + 1, excluded);
        }
    }

    public String getName() {
        return name;
    }

    /** INCLUDE_BRANCH_TYPE or EXCLUDE_BRANCH_TYPE (0: neither). */
    public int getType() {
        return type;
    }

    public HashMap getLevelNodesMap() {
        return levelNodesMap;
    }

    public HashMap getExcLevelNodesMap() {
        return excLevelNodesMap;
    }
}
