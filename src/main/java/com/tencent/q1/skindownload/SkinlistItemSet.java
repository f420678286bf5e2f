/*
 * Keeps parsed skin items in document order, in a list that callers modify directly.
 */
package com.tencent.q1.skindownload;

import java.util.ArrayList;

/**
 * @类名: 主题数据集
 */
public class SkinlistItemSet {
	
	private ArrayList<SkinlistItem>mySkinlistItems;
	
	public SkinlistItemSet() {
	  	mySkinlistItems = new ArrayList<SkinlistItem>();
	  }	
	
	public ArrayList<SkinlistItem> getMySkinlistItems() {
		return mySkinlistItems;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public SkinlistItem getLastSkinlistItem() {
		return mySkinlistItems.get(mySkinlistItems.size() - 1);
	}

}
