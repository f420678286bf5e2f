package com.tencent.gqq2010;

import java.util.Vector;

/**
 * Node of the two-level group list: a group node holds its members as children.
 */
public class TreeNode {
	public String text;
	public Object icon;
	public Object data;
	public TreeNode parent;
	public Vector<TreeNode> childrens = new Vector<TreeNode>();

	public static TreeNode createParentNode(String text, Object icon, Object data) {
		return createSubNode(text, icon, data, null);
	}

	public static TreeNode createSubNode(String text, Object icon, Object data, TreeNode parent) {
		TreeNode node = new TreeNode();
		node.text = text;
		node.icon = icon;
		node.data = data;
		node.parent = parent;
		return node;
	}
}
