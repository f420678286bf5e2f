package com.tencent.q1.taf.jce;

import java.util.Arrays;

/**
 * Field comparison for the structs' equals: values compare equal, and objects also when both are
 * null; arrays compare element by element.
 */
public final class JceUtil
{
    private JceUtil()
    {
    }
    public static boolean equals(byte a, byte b)
    {
        return a==b;
    }
    public static boolean equals(int a, int b)
    {
        return a==b;
    }
    public static boolean equals(long a, long b)
    {
        return a==b;
    }
    public static boolean equals(Object a, Object b)
    {
        // Two nulls are equal. A null and a non-null value are not.
        if(a==null||b==null) return a==b;
        if(a instanceof byte[]&&b instanceof byte[]) return Arrays.equals((byte[])a,(byte[])b);
        // Elements compare with equals, so nested arrays compare by identity.
        if(a instanceof Object[]&&b instanceof Object[]) return Arrays.equals((Object[])a,(Object[])b);
        return a.equals(b);
    }
}
