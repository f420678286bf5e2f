package com.tencent.q1.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * Writes tagged values. Each value starts with a head byte: the type in the low four bits and the
 * tag in the high four; tags from 15 up put 15 there and follow with one tag byte. Integers take the
 * smallest of 1, 2, 4 or 8 bytes that holds them; strings and byte arrays a 4-byte length and the
 * bytes; lists a 4-byte count and the elements under tag 0; a nested struct its fields and an END
 * head. Null values are not written, so they read back as absent.
 */
public class JceOutputStream
{
    /**
     * Every code fits the head's low four bits. JceInputStream uses the same constants.
     */
    static final int BYTE=0, SHORT=1, INT=2, LONG=3, STRING=4, BYTES=5, LIST=6, STRUCT=7, END=8;

    private final ByteArrayOutputStream bytes=new ByteArrayOutputStream();
    private final DataOutputStream out=new DataOutputStream(bytes);
    private String encodeName="UTF-8";

    public JceOutputStream()
    {
    }
    public void setEncodeName(String encodeName)
    {
        this.encodeName=encodeName;
    }
    public byte[] toByteArray()
    {
        return bytes.toByteArray();
    }
    private void head(int type, int tag) throws IOException
    {
        // Tags above 255 do not fit the one extra tag byte.
        if(tag<0||tag>255) throw new JceEncodeException("tag out of range: "+tag);
        // For example, tag 3 of type STRING gives the head 0x34.
        if(tag<15) out.writeByte(tag<<4|type);
        else
        {
            out.writeByte(0xF0|type);
            // For example, tag 20 follows as the byte 0x14.
            out.writeByte(tag);
        }
    }
    public void write(byte v, int tag)
    {
        write((long)v,tag);
    }
    public void write(int v, int tag)
    {
        write((long)v,tag);
    }
    public void write(long v, int tag)
    {
        try
        {
            // The smallest width is chosen: 100 is a BYTE, 300 a SHORT, 70000 an INT, and 2^40 a
            // LONG.
            if(v==(byte)v)
            {
                head(BYTE,tag);
                out.writeByte((int)v);
            }
            else if(v==(short)v)
            {
                head(SHORT,tag);
                out.writeShort((int)v);
            }
            else if(v==(int)v)
            {
                head(INT,tag);
                out.writeInt((int)v);
            }
            else
            {
                head(LONG,tag);
                out.writeLong(v);
            }
        }
        catch(IOException e)
        {
            throw new JceEncodeException(e.toString());
        }
    }
    public void write(String v, int tag)
    {
        // Nothing is written, so the tag reads back as absent and a required read of it fails.
        if(v==null) return;
        try
        {
            writeBytes(STRING,v.getBytes(encodeName),tag);
        }
        catch(IOException e)
        {
            throw new JceEncodeException(e.toString());
        }
    }
    public void write(byte[] v, int tag)
    {
        if(v==null) return;
        try
        {
            writeBytes(BYTES,v,tag);
        }
        catch(IOException e)
        {
            throw new JceEncodeException(e.toString());
        }
    }
    private void writeBytes(int type, byte[] v, int tag) throws IOException
    {
        head(type,tag);
        // The length counts encoded bytes, not chars, e.g. "é" takes 2 bytes in UTF-8.
        out.writeInt(v.length);
        out.write(v);
    }
    public <T> void write(Collection<T> v, int tag)
    {
        if(v==null) return;
        try
        {
            head(LIST,tag);
            // The count comes first. The elements follow, each under tag 0.
            out.writeInt(v.size());
        }
        catch(IOException e)
        {
            throw new JceEncodeException(e.toString());
        }
        for(T o:v)
        {
            // A null element would write nothing and break the count, so it is refused.
            if(o==null) throw new JceEncodeException("null list element");
            write(o,0);
        }
    }
    public <T> void write(T[] v, int tag)
    {
        if(v!=null) write(Arrays.asList(v),tag);
    }
    public void write(JceStruct v, int tag)
    {
        if(v==null) return;
        try
        {
            head(STRUCT,tag);
            v.writeTo(this);
            // An END head with tag 0 closes the struct. The reader's skipToEnd stops at it.
            head(END,0);
        }
        catch(IOException e)
        {
            throw new JceEncodeException(e.toString());
        }
    }
    /**
     * Writes a value of any type the typed writes take.
     */
    public void write(Object v, int tag)
    {
        if(v==null) return;
        // Booleans go as the number 0 or 1. Types not listed here, such as Short or Character,
        // throw.
        if(v instanceof Boolean) write(((Boolean)v).booleanValue()?1:0,tag);
        else if(v instanceof Byte||v instanceof Integer||v instanceof Long) write(((Number)v).longValue(),tag);
        else if(v instanceof String) write((String)v,tag);
        else if(v instanceof byte[]) write((byte[])v,tag);
        else if(v instanceof Collection) write((Collection<?>)v,tag);
        else if(v instanceof Object[]) write((Object[])v,tag);
        else if(v instanceof JceStruct) write((JceStruct)v,tag);
        else throw new JceEncodeException("cannot write "+v.getClass().getName());
    }
}
