package com.tencent.gqq2010;

import java.util.Vector;

/**
 * Node of the two-level group list: a group node holds its members as children. The icon and
 * the parent given to the factories are not kept, as the lists draw neither.
 */
public class TreeNode {
	public String text;
	public Object data;
	public Vector<TreeNode> childrens = new Vector<TreeNode>();

	/**
	 * A parent node is a sub node with a null parent. The factories never fill childrens, so
	 * callers add the members themselves.
	 */
	public static TreeNode createParentNode(String text, Object icon, Object data) {
		return createSubNode(text, icon, data, null);
	}

	public static TreeNode createSubNode(String text, Object icon, Object data, TreeNode parent) {
		TreeNode node = new TreeNode();
		node.text = text;
		node.data = data;
		return node;
	}
}
