/*
 * Keeps key/value pairs in a fixed-size array of chained buckets that never grows, evicting older
 * entries instead of resizing. Every put and get stamps the touched entry with a rising counter,
 * curWeight, so weights record recency. When a new key arrives and count has reached threshold,
 * removeOld drops every entry whose weight is at or below the midpoint between minWeight and the
 * current counter, then put retries. A separate per-entry reference count, raised by containsKey
 * and by put on an existing key, drives getTopReference.
 */
package com.tencent.gqq2010.data;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * 一个自定义的Hash表
 */
public class QHashTable
{
	
	
    private transient QHashTableEntry table[];
    private transient int count;
    /**
     * Entry count at which a new key triggers eviction: 75% of capacity rounded down, for example
     * 8 for the default 11.
     */
    private int threshold;
    /**
     * Last weight handed out; minWeight holds the lowest weight kept after the last eviction, and
     * midWeight is the cut-off removeHashList reads.
     */
    private transient int curWeight = 0;
    private transient int minWeight = 0;
    private transient int midWeight = 0;
    

    public QHashTable(int initialCapacity)
	{
	if (initialCapacity < 0)
	    throw new IllegalArgumentException();
	// Capacity one gives threshold 0, and removeOld refuses a one-slot table, so put then stores
	// nothing.
	if (initialCapacity == 0)
	    initialCapacity = 1;
	table = new QHashTableEntry[initialCapacity];
	threshold = (initialCapacity * 75) / 100;
    }

    public QHashTable()
	{
	this(11);
    }

	public int size()
	{
	return count;
    }

    public boolean isEmpty()
	{
	return count == 0;
    }

    public synchronized Enumeration keys()
	{
	return new HashtableEnumerator(table, true);
    }

    public synchronized Enumeration elements()
	{
	return new HashtableEnumerator(table, false);
    }

    public synchronized boolean contains(Object value)
	{
	if (value == null)
	    throw new NullPointerException();

	QHashTableEntry tab[] = table;
	for (int i = tab.length; i-- > 0;)
	    {
	    for (QHashTableEntry e = tab[i]; e != null; e = e.next)
		{
		if (e.value.equals(value))
		    {
		    return true;
		}
	    }
	}
	return false;
    }

    public boolean containsKey(Object key)
    {
		QHashTableEntry tab[] = this.table;
		int hash = key.hashCode();
		// Masking the sign bit keeps the index non-negative for negative hash codes before the
		// modulo.
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (QHashTableEntry e = tab[index]; e != null; e = e.next)
		{
			if ((e.hash == hash) && e.key.equals(key))
			{
				// Counts a hit for getTopReference without refreshing weight, so this lookup does
				// not protect the entry from eviction.
				e.reference++;
				return true;
			}
		}
		return false;
    }

    public synchronized Object get(Object key)
	{
	QHashTableEntry tab[] = table;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	for (QHashTableEntry e = tab[index]; e != null; e = e.next)
	    {
	    if ((e.hash == hash) && e.key.equals(key))
		{
		e.weight = ++curWeight;
		return e.value;
		}
	    }
	return null;
    }

    
    /**
     * Recurses to the tail first, so each node's successor is already cleaned when checked;
     * removeOld unlinks the head itself. Survivors lower minWeight to the smallest weight kept.
     */
    protected synchronized void removeHashList(QHashTableEntry hashElement)
	{

    if (hashElement.next != null)
    {
    	removeHashList(hashElement.next);
    	if (hashElement.next.weight <= midWeight)
    	{
    		hashElement.next = hashElement.next.next;
    	}
		
	}
    // Entries at or below the midpoint weight are counted out and unlinked from their chain.
    if (hashElement.weight <= midWeight)
    {
    	count--;
    }
    else
    {
    	if (minWeight > hashElement.weight)
		{
		    minWeight = hashElement.weight;
		}
	}
    }

	protected synchronized boolean removeOld()
	{
	boolean result = true;

	QHashTableEntry tab[] = table;
	if (tab.length < 2)
	    return false;
		
	// Example: curWeight 20 and minWeight 4 give midWeight 12, so entries with weights up to 12
	// are dropped.
	midWeight = (curWeight + minWeight) / 2;
	minWeight = curWeight;

	for (int i = tab.length; --i >= 0;)
	    {
	    if (tab[i] != null)
		{
		removeHashList(tab[i]);
		if (tab[i].weight <= midWeight)
		    {
		    tab[i] = tab[i].next;
		    }
		}
	    }

	return result;

	}

    public synchronized Object put(Object key, Object value)
	{
	if (value == null)
	    {
	    throw new NullPointerException();
	    }
	// Makes sure the key is not already in the hashtable.
	QHashTableEntry tab[] = table;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	QHashTableEntry e;
	for (e = tab[index]; e != null; e = e.next)
	    {
	    if ((e.hash == hash) && e.key.equals(key))
		{
		Object old = e.value;
		e.value = value;
		e.weight = ++curWeight;
		e.reference++;
		return old;
		}
	    }
	if (count >= threshold)
	    {
   	    // When removeOld returns false the pair is not stored and null is returned.
   	    return removeOld() ? put(key, value) : null;
	    }

	// Creates the new entry.
	e = new QHashTableEntry();
	e.hash = hash;
	e.key = key;
	e.value = value;
	e.weight = ++curWeight;
	e.next = tab[index];
	tab[index] = e;
	count++;
	return null;
	}

    public synchronized Object remove(Object key)
	{
	QHashTableEntry tab[] = table;
	int hash = key.hashCode();
	int index = (hash & 0x7FFFFFFF) % tab.length;
	QHashTableEntry e;
	QHashTableEntry prev;
	for (e = tab[index], prev = null; e != null; prev = e, e = e.next)
	    {
	    if ((e.hash == hash) && e.key.equals(key))
		{
		if (prev != null)
		    {
		    prev.next = e.next;
		    }
		else
		    {
		    tab[index] = e.next;
		    }

		count--;
		return e.value;
		}
	    }
	return null;
    }

    public synchronized void clear()
	{
	QHashTableEntry tab[] = table;
	for (int index = tab.length; --index >= 0;)
	{
	 	tab[index] = null;
	}
	count = 0;
    curWeight = 0;
    minWeight = 0;
    }

    public synchronized String toString()
	{
	// Relies on keys() and elements() walking entries in the same order, so the i-th key pairs
	// with the i-th value.
	int max = size() - 1;
	StringBuffer buf = new StringBuffer();
	Enumeration k = keys();
	Enumeration e = elements();
	buf.append("{");
	for (int i = 0; i <= max; i++)
	    {
	    String s1 = k.nextElement().toString();
	    String s2 = e.nextElement().toString();
	    buf.append(s1 + "=" + s2);
	    if (i < max)
		{
		buf.append(", ");
	    }
	}
	buf.append("}");
	return buf.toString();
    }
    
  //获取reference最高的top个值
    public Vector getTopReference(int top) {
		Vector v = new Vector();
		
		if (top >= size()) {
			for (int i = 0; i < table.length; i++) {
				if (table[i] != null) {
					v.addElement(table[i].value);
				}
			}
			return v;
		}
		
		
		int[] temp = new int[top];
		int count = 0;
		int first = 0;
		while (count < top && first < table.length) {
			if (table[first] != null) {
				temp[count] = first;
				for (int i = count; i > 0; i--) {
					if (table[temp[i]].reference > table[temp[i-1]].reference) {
						int t = temp[i];
						temp[i] = temp[i-1];
						temp[i-1] = t;
					}
				}
				count++;
			}
			first++;
		} 
		
		// count now indexes the lowest-ranked slot; with top 0 it becomes -1 and nothing is
		// returned.
		count--;
	
		for (int i = first; i < table.length; i++) {
			if (table[i] != null && count >= 0) {
				// Example: top 2 with head references 3, 1, 5: temp holds 3 and 1, then 5 replaces
				// 1 and bubbles up, giving 5, 3.
				if (table[i].reference > table[temp[count]].reference) {
					temp[count] = i;
					for (int j = count; j > 0; j--) {
						if (table[temp[j]].reference > table[temp[j-1]].reference) {
							int t = temp[j];
							temp[j] = temp[j-1];
							temp[j-1] = t;
						}
					}
				}
			} 
		}
	
		// If fewer than top buckets are filled, only the filled slots are returned.
		for (int i = 0; i <= count; i++) {
			v.addElement(table[temp[i]].value);
		}
		
		return v;
	}

    /**
     * Walks buckets from the last index down and each chain from head to tail, over the array
     * captured at creation.
     */
    class HashtableEnumerator implements Enumeration
	{
	boolean keys;
	int index;
	QHashTableEntry table[];
	QHashTableEntry entry;

	HashtableEnumerator(QHashTableEntry table[], boolean keys)
	    {
	    this.table = table;
	    this.keys = keys;
	    this.index = table.length;
}

	public boolean hasMoreElements()
	    {
	    if (entry == null)
		{
		while ((index -- > 0) && ((entry = table[index]) == null))
		    {
		    }
		}
	    return (entry != null);
	}

	public Object nextElement()
	    {
	    if (entry == null)
		{
		while ((index -- > 0) && ((entry = table[index]) == null))
		    {
		    }
		}
	    if (entry != null)
		{
		QHashTableEntry e = entry;
		entry = e.next;
		return keys ? e.key : e.value;
		}
	    throw new NoSuchElementException("HashtableEnumerator");
	}
    }
}
