package com.tencent.gqq2010.core.im.util;

/**
 * 可以用来比较大小的接口.
 */
public interface Comparable
{
	/**
	 * 比较自己与指定对象的大小.
	 * @param anObject 指定对象.
     * @return 当自身大于、等于、小于指定对象时分别返回正数、0、负数.
     */
	public int compareTo(Object anObject);
}
