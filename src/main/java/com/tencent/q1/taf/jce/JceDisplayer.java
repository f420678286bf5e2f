/*
 * Builds an indented, human-readable dump of a struct into one shared StringBuilder. Each display
 * overload adds its lines through line() and returns this, so calls chain field after field. A
 * struct recurses through its own display(sb, level+1) into the same builder, and a collection
 * uses a second displayer one level deeper for its elements.
 */
package com.tencent.q1.taf.jce;

import java.util.Arrays;
import java.util.Collection;

/**
 * Appends "name: value" lines, indented by one tab per level; list elements and nested structs go
 * one level deeper.
 */
public class JceDisplayer
{
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level)
    {
        this.sb=sb;
        this.level=level;
    }
    /**
     * A null name gives an unlabelled line, used for list elements and closing brackets; a null
     * value prints as "null".
     */
    private void line(String name, Object value)
    {
        for(int i=0;i<level;i++) sb.append('\t');
        if(name!=null) sb.append(name).append(": ");
        sb.append(value).append('\n');
    }
    public JceDisplayer display(byte v, String name)
    {
        line(name,v);
        return this;
    }
    public JceDisplayer display(int v, String name)
    {
        line(name,v);
        return this;
    }
    public JceDisplayer display(long v, String name)
    {
        line(name,v);
        return this;
    }
    public JceDisplayer display(String v, String name)
    {
        line(name,v);
        return this;
    }
    public JceDisplayer display(byte[] v, String name)
    {
        // Only the length is shown, e.g. a 3-byte array prints "3 bytes".
        line(name,v==null?null:v.length+" bytes");
        return this;
    }
    public JceDisplayer display(JceStruct v, String name)
    {
        if(v==null) line(name,null);
        else
        {
            line(name,"{");
            v.display(sb,level+1);
            line(null,"}");
        }
        return this;
    }
    public <T> JceDisplayer display(Collection<T> v, String name)
    {
        if(v==null)
        {
            line(name,null);
            return this;
        }
        line(name,v.size()+" [");
        JceDisplayer inner=new JceDisplayer(sb,level+1);
        for(T o:v)
        {
            // Non-struct elements print through their toString, with no name.
            if(o instanceof JceStruct) inner.display((JceStruct)o,null);
            else inner.line(null,o);
        }
        line(null,"]");
        return this;
    }
    public <T> JceDisplayer display(T[] v, String name)
    {
        // Wrapping the array as a list makes its output identical to the Collection form.
        return display(v==null?null:Arrays.asList(v),name);
    }
}
