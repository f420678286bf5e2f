package com.tencent.gqq2010.core.im.util;

/**
 * 公式插入.
 */
public interface ShownFormula
{
    /**
     * BEFORE and AFTER are the only nonzero results compare should give, and 0 keeps the order.
     */
    public static final int BEFORE = -1;
    public static final int AFTER  = 1;
	
	/**
	 * 返回anObj对比referenceObj的权重关系，在前为-1，在后为1，不换为0.
	 * @param anObj
	 * @param referenceObj
	 */
	public int compare(Object anObj, Object referenceObj);
}
