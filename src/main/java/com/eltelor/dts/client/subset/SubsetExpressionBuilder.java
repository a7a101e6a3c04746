package com.eltelor.dts.client.subset;

import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.subset.expression.NamespaceFilter;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;
import com.eltelor.dts.util.DTSXMLFactory;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds the expression text of a subset: a tree whose root holds a namespace node per namespace,
 * under it the concept branches to include (filter nodes) and the branches to exclude (under a
 * String node), written with XMLEncoder as the server's SETreeNodeConstructor reads it.
 */
public class SubsetExpressionBuilder
{
	/** The label of the exclude node under a namespace. */
	public static final String EXCLUDE = "EXCLUDE";

	private DefaultMutableTreeNode root = new DefaultMutableTreeNode("DTS Concepts");

	public SubsetExpressionBuilder()
	{
	}

	/**
	 * Adds the namespace to the expression.
	 * @return the node of the namespace, to add filters to
	 */
	public DefaultMutableTreeNode initNamespace(Namespace namespace)
	{
		NamespaceFilter filter = new NamespaceFilter();
		filter.setId(namespace.getId());
		filter.setName(namespace.getName());
		filter.setType(String.valueOf(DTSXMLFactory.getCharCode(namespace.getNamespaceType())));
		filter.setLinkedNamespaceId(namespace.getLinkedNamespaceId());
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(filter);
		root.add(node);
		return node;
	}

	/**
	 * Adds the branch of the concept (the concept and its descendants) to the namespace node.
	 * @param exclude true to exclude the branch, false to include it
	 * @return the node of the concept filter
	 */
	public DefaultMutableTreeNode addConceptFilter(DefaultMutableTreeNode namespaceNode, DTSConcept concept, boolean exclude)
	{
		OntylogConceptFilter filter = new OntylogConceptFilter();
		filter.setConcept(new DTSTransferObject(concept.getId(), concept.getCode(), concept.getName(),
				concept.getNamespaceId()));
		filter.setNamespaceId(concept.getNamespaceId());
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(filter);
		if (exclude)
		{
			DefaultMutableTreeNode excludeNode = new DefaultMutableTreeNode(EXCLUDE);
			excludeNode.add(node);
			namespaceNode.add(excludeNode);
		}
		else
		{
			namespaceNode.add(node);
		}
		return node;
	}

	/**
	 * The expression text of the tree built so far.
	 */
	public String buildExpression()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(root);
		encoder.close();
		try
		{
			return out.toString("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return out.toString();
		}
	}
}
