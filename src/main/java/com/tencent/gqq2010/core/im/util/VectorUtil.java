package com.tencent.gqq2010.core.im.util;

import com.tencent.gqq2010.core.im.QGroupInfoRecord;

import java.util.Vector;

/**
 * Vector处理的一些方法实现.
 *
 */
public class VectorUtil
{
    /**
     * 按照FIFO实现Vector的更新.
     * @param dest 需要插入的Vector.
     * @param key  需要插入的元素.
     * @param destMaxSize 目标Vector的元素个数上限,<=0时为不限制.
     * @return  更新return true, 不更新return false;
     */
    public static boolean fifo(Vector dest, Object key, int destMaxSize)
	{
        boolean ret = false;
        if(dest != null && key != null)
        {
            // Index 0 means the key is already at the head, so nothing changes and false is
            // returned.
            int index = ordinalSearch(dest, key);
            if(index != 0)
            {
                if(index > 0)//Already exist.
                    dest.removeElementAt(index);
                dest.insertElementAt(key,0);
                // Only one element is dropped, so the size limit holds only if dest was already
                // within it.
                if(destMaxSize > 0 && dest.size() > destMaxSize)//over the max size
                    dest.removeElementAt(dest.size()-1);
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * 采用浅比较(equal()), 找到元素所在的序号.
     * @return index >-1;-1 if not found.
     */
    public static int ordinalSearch(Vector dest, Object key)
	{
        if(dest == null || key == null)
            return -1;
        for(int i=0; i<dest.size(); i++)
        {
            if(key.equals(dest.elementAt(i)))
                return i;
        }
        return -1;
    }
    
    /**
     * 按照Comparable将元素插入一个有序的列表.
     * @param dest(Vector) 需要插入的Vector.
     * @param key(Comparable) 需要插入的元素
     * @return Vector的更新与否(true,false).
     */
    public static boolean appendSortedVector(Vector dest, Object key)
    {
        boolean ret = false;
        int index   = binarySearch(dest, key);
        // A non-negative index means an equal element exists, so duplicates are never inserted.
        if(index < 0) 
        {
            // Decodes the -(low+1) result of binarySearch, for example -3 becomes insertion point
            // 2.
            index = - index -1;
            dest.insertElementAt(key, index);
            ret = true;
        }
        return ret;
    }
    
    /**
     * 按照formula将元素插入一个有序的列表, formula为null时按照Comparable.
     * @param dest(Vector) 需要插入的Vector.
     * @param key 需要插入的元素
     * @return Vector的更新与否(true,false).
     */
    public static boolean appendSortedVector(Vector dest, Object key, ShownFormula formula)
    {
        boolean ret = false;
        int index   = binarySearch(dest, key, formula);
        if(index < 0) 
        {
            // Same decoding as the Comparable version; an equal element under formula leaves dest
            // unchanged.
            index = - index -1;
            dest.insertElementAt(key, index);
            ret = true;
        }
        return ret;
    }
    
    /**
     * 计算群的插入位置: groupMask为1的群放在所有groupMask为1的群之后, 其余放在末尾.
     */
    public static int groupSearch(Vector src,Object key)
    {
    	// Counts mask-1 groups anywhere in src, which equals the end of the mask-1 block only
    	// while they stay at the front.
    	int maskposition = 0;
    	for(int i=0; i< src.size();i++)
        {
     	  if(((QGroupInfoRecord)src.elementAt(i)).getGroupMask() == 1)
     		  maskposition += 1;
        }
    	int position;
    	if(((QGroupInfoRecord)key).getGroupMask() == 1)
    		position = maskposition;
    	else
    		position = src.size();
    	return position;
    }
    
    /**
     * 按照groupSearch得到的位置将群插入列表.
     * @param dest(Vector) 需要插入的Vector.
     * @param key(QGroupInfoRecord) 需要插入的元素
     * @return Vector的更新与否(true,false).
     */
    public static boolean appendSortedVectorForGroup(Vector dest, Object key)
    {
        boolean ret = false;
        if(dest != null && key != null)
        {
        	// A null dest or key is skipped, but key must be a QHashTableEntry-free
        	// QGroupInfoRecord or the cast in groupSearch throws.
        	int index   = VectorUtil.groupSearch(dest, key);
            dest.insertElementAt(key, index);
            ret = true;
        }
        return ret;
    }
    
    /**
     * 采用浅比较(equal()), 删除元素.
     * @return true if success 
     */
    public static boolean rmMatchedElement(Vector src, Object key)
	{
        boolean result = false;
        if((src != null) && (key != null))
		{
            // The search and the removal share one lock on src, so no other synchronized writer
            // can shift the index between them.
            synchronized (src)
			{
                int idx = ordinalSearch(src, key);
                if (idx >= 0)
				{
					src.removeElementAt(idx);
					result = true;
				}
            }
        }
        return result;
	}

    /**
     * 用二分搜索搜索循序Vector.
     * @param src(Vector) 需要搜索的Vector.
     * @param key(Comparable) 需要搜索的元素
     * @return 如果找到 index>=0, 未找到-index-1.
	 * @NOTE vector中的元素类型必须实现Comparable接口.
     */
    public static int binarySearch(Vector src, Object key)
	{ 
        int low = 0;
        int high = src.size() - 1;
        while (low <= high)
		{
            // The vector must already be sorted by compareTo, or the result is meaningless; an
            // empty vector returns -1.
            int mid = (low + high) >> 1;
            Object midVal = src.elementAt(mid);
            int cmp = ((Comparable)midVal).compareTo(key);
            if (cmp < 0) 
			{
                low = mid + 1;
            }
			else if (cmp > 0)
			{
                high = mid - 1;
            }
			else
			{
				return mid; // key found
			}
        }
        // low is the insertion point, for example low 2 gives -3; the +1 keeps insertion point 0
        // distinct from a hit at 0.
        return -(low + 1);  // key not found.
    }
    
    /**
     * 用二分搜索搜索循序Vector.
     * @param src(Vector) 需要搜索的Vector.
     * @param key 需要搜索的元素，参数formula用来实现排序逻辑
     * @return 如果找到 index>=0, 未找到-index-1.
	 * @NOTE formula为null时vector中的元素类型必须实现Comparable接口.
     */
    public static int binarySearch(Vector src, Object key, ShownFormula formula)
    { 
        if(formula != null){
    	        int low = 0;
    	        int high = src.size() - 1;
    	        while (low <= high)
    		{
    	            int mid = (low + high) >> 1;
    	            Object midVal = src.elementAt(mid);
    	            // The element is compared against the key, so a negative result moves the
    	            // search right, as in the Comparable version.
    	            int cmp = formula.compare(midVal,key);
    	            if (cmp < 0) 
    			{
    	                low = mid + 1;
    	            }
    			else if (cmp > 0)
    			{
    	                high = mid - 1;
    	            }
    			else
    			{
    				return mid; // key found
    			}
    	        }
    	  return -(low + 1);  // key not found.
        }else{
        	// With a null formula the elements must implement Comparable, or the cast throws.
        	return binarySearch(src, key);
        }
    }
}
