package com.eltelor.dts.db.subset.expression;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Constructs tree nodes from serialized text.
 */
public class SETreeNodeConstructor {
  /**
   * Constructs the complete subset tree by transforming the
   * serialized strings back into appropriate filter objects.
   * @return the decoded root node.
   */
 public static DefaultMutableTreeNode getSETreeNode(String objXML) throws IOException {
   byte xmlBytes[] = objXML.getBytes("UTF-8");
   ByteArrayInputStream bais = new ByteArrayInputStream(xmlBytes);
   DefaultMutableTreeNode cloneRoot = (DefaultMutableTreeNode)
     new XMLDecoder(
       new BufferedInputStream(bais)).readObject();
   bais.close();
   return cloneRoot;
 }

 public static DefaultMutableTreeNode[] getChildren(DefaultMutableTreeNode root) {
  DefaultMutableTreeNode[] dmtnArray = null;

  for (int i = 0; i < root.getChildCount(); i++) {
    TreeNode tn = root.getChildAt(i);
    System.out.println(tn.toString());
  }
  return dmtnArray;
 }
}
