/*
 * Bucket-chain node: key, value, cached hash, recency weight and hit count.
 */
package com.tencent.gqq2010.data;

/**
 * QHashTable中使用的表项
 */
public class QHashTableEntry
{
	int hash=0;
	Object key;
	Object value;
	int weight = 0;	
	QHashTableEntry next;		
	short reference = 0;
	QHashTableEntry()
	{

	}

}
