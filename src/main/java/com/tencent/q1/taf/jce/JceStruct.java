package com.tencent.q1.taf.jce;

import java.io.Serializable;

/**
 * Base of the wire structs: each struct writes its fields under ascending tags and reads them back
 * by tag. className() names the struct so that an untyped container can create it again.
 */
public abstract class JceStruct implements Cloneable, Serializable
{
    public JceStruct()
    {
    }
    /**
     * UniAttribute loads this name with Class.forName, so it must be the struct's loadable class
     * name.
     */
    public abstract String className();
    /**
     * Fields must go in ascending tag order, since the reader only looks forward for each tag.
     */
    public abstract void writeTo(JceOutputStream os);
    public abstract void readFrom(JceInputStream is);
    public abstract void display(StringBuilder sb, int level);
}
