/*
 * Decodes tagged values by walking a ByteBuffer forward only, so fields must be read in ascending
 * tag order. Asking for a tag lower than the next stored one reports it absent. skipToTag places
 * the buffer and records the value's wire type in the shared type field, which the typed readers
 * then consume. Nested structs and lists recurse through read(Object...) and skip, and every
 * nested call overwrites that shared type.
 */
package com.tencent.q1.taf.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what JceOutputStream writes. Fields are looked up by tag in ascending order: values with a
 * lower tag are skipped, and a higher tag or the end of the struct means the tag is absent. Lists
 * and arrays are read after the sample element held by the value passed in.
 */
public class JceInputStream
{
    private final ByteBuffer buf;
    private String encodeName="UTF-8";
    /**
     * Wire type of the value skipToTag last stopped at; it must be read before another skipToTag
     * overwrites it.
     */
    private int type;

    public JceInputStream(byte[] data)
    {
        buf=ByteBuffer.wrap(data);
    }
    public void setEncodeName(String encodeName)
    {
        this.encodeName=encodeName;
    }
    /**
     * Moves to the value of the tag and keeps its type, or stays before the first later value.
     */
    private boolean skipToTag(int tag, boolean required)
    {
        try
        {
            while(buf.hasRemaining())
            {
                int pos=buf.position();
                int h=buf.get()&0xFF;
                // E.g. head 0x12 gives tag 1, type 2 (INT); head 0xF4 then 0x20 gives tag 32, type
                // STRING.
                int t=h>>4==15?buf.get()&0xFF:h>>4;
                type=h&15;
                if(type==JceOutputStream.END||t>tag)
                {
                    // Rewinding leaves the END or later head unread, for the next read or for
                    // skipToEnd.
                    buf.position(pos);
                    break;
                }
                if(t==tag) return true;
                skip(type);
            }
        }
        catch(BufferUnderflowException e)
        {
            // Underflow here comes from a head or tag byte cut off at the end of the data.
            throw new JceDecodeException("truncated data before tag "+tag);
        }
        // An optional miss returns false with the buffer still before the later value.
        if(required) throw new JceDecodeException("required tag "+tag+" not found");
        return false;
    }
    private void skip(int t)
    {
        switch(t)
        {
        case JceOutputStream.BYTE: case JceOutputStream.SHORT: case JceOutputStream.INT: case JceOutputStream.LONG:
            number(t);
            break;
        case JceOutputStream.STRING: case JceOutputStream.BYTES:
            int len=length();
            buf.position(buf.position()+len);
            break;
        case JceOutputStream.LIST:
            for(int n=length();n>0;n--)
            {
                // Every list element carries tag 0, so this reads the element's head and sets type
                // before its body is skipped.
                skipToTag(0,true);
                skip(type);
            }
            break;
        case JceOutputStream.STRUCT:
            skipToEnd();
            break;
        default:
            throw new JceDecodeException("unknown type "+t);
        }
    }
    private void skipToEnd()
    {
        // 256 is above any tag a head can hold (at most 255), so every remaining field is skipped
        // and the stop comes only at the END head or end of data.
        skipToTag(256,false);
        if(!buf.hasRemaining()) throw new JceDecodeException("struct without end");
        buf.get();
    }
    private int length()
    {
        int n=(int)number(JceOutputStream.INT);
        // Rejects negative or too-long lengths before any allocation or seek.
        if(n<0||n>buf.remaining()) throw new JceDecodeException("bad length "+n);
        return n;
    }
    private long number(int t)
    {
        try
        {
            switch(t)
            {
            // Bytes are sign-extended, matching the writer, which picks BYTE only when v==(byte)v;
            // 0xFF reads as -1.
            case JceOutputStream.BYTE: return buf.get();
            case JceOutputStream.SHORT: return buf.getShort();
            case JceOutputStream.INT: return buf.getInt();
            case JceOutputStream.LONG: return buf.getLong();
            default: throw new JceDecodeException("type "+t+" is not a number");
            }
        }
        catch(BufferUnderflowException e)
        {
            throw new JceDecodeException("truncated number");
        }
    }
    private byte[] bytes(int t)
    {
        if(type!=t) throw new JceDecodeException("type "+type+" where "+t+" expected");
        byte[] b=new byte[length()];
        buf.get(b);
        return b;
    }
    public byte read(byte def, int tag, boolean required)
    {
        // The stored width decides how many bytes are read, so a value written in 1 byte reads
        // back into an int field; a wider stored value is narrowed by the cast.
        return skipToTag(tag,required)?(byte)number(type):def;
    }
    public int read(int def, int tag, boolean required)
    {
        return skipToTag(tag,required)?(int)number(type):def;
    }
    public long read(long def, int tag, boolean required)
    {
        return skipToTag(tag,required)?number(type):def;
    }
    private String string()
    {
        try
        {
            return new String(bytes(JceOutputStream.STRING),encodeName);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new JceDecodeException(e.toString());
        }
    }
    public String read(String def, int tag, boolean required)
    {
        return skipToTag(tag,required)?string():def;
    }
    public String readString(int tag, boolean required)
    {
        return read("",tag,required);
    }
    public byte[] read(byte[] def, int tag, boolean required)
    {
        return skipToTag(tag,required)?bytes(JceOutputStream.BYTES):def;
    }
    /**
     * Reads a value of the prototype's kind: a boxed number, String, byte[], struct (a new instance
     * of the prototype's class), or a list or array after its first element. Returns the prototype
     * when the tag is absent.
     */
    public Object read(Object proto, int tag, boolean required)
    {
        // An absent tag hands back the prototype itself as the default.
        if(!skipToTag(tag,required)) return proto;
        if(proto instanceof Boolean) return Boolean.valueOf(number(type)!=0);
        if(proto instanceof Byte) return Byte.valueOf((byte)number(type));
        if(proto instanceof Integer) return Integer.valueOf((int)number(type));
        if(proto instanceof Long) return Long.valueOf(number(type));
        if(proto instanceof String) return string();
        if(proto instanceof byte[]) return bytes(JceOutputStream.BYTES);
        if(proto instanceof JceStruct)
        {
            if(type!=JceOutputStream.STRUCT) throw new JceDecodeException("type "+type+" where a struct expected");
            JceStruct s;
            try
            {
                // The struct class needs an accessible no-argument constructor.
                s=(JceStruct)proto.getClass().newInstance();
            }
            catch(Exception e)
            {
                throw new JceDecodeException(e.toString());
            }
            s.readFrom(this);
            // readFrom reads the fields it knows; skipToEnd then passes any remaining fields and
            // consumes the END head.
            skipToEnd();
            return s;
        }
        Object sample;
        if(proto instanceof List) sample=((List<?>)proto).isEmpty()?null:((List<?>)proto).get(0);
        else if(proto instanceof Object[]) sample=Array.getLength(proto)==0?null:Array.get(proto,0);
        else throw new JceDecodeException("cannot read "+(proto==null?"null":proto.getClass().getName()));
        if(type!=JceOutputStream.LIST) throw new JceDecodeException("type "+type+" where a list expected");
        int n=length();
        // An empty prototype can only read a zero-length list.
        if(n>0&&sample==null) throw new JceDecodeException("no sample element to read a list by");
        ArrayList<Object> list=new ArrayList<Object>(n);
        // Each element is read with the same sample, so nested lists take their own sample from
        // its first element.
        for(int i=0;i<n;i++) list.add(read(sample,0,true));
        // Arrays keep the prototype's component type, e.g. a String[] prototype yields a String[]
        // of n elements.
        return proto instanceof List?list:list.toArray((Object[])Array.newInstance(proto.getClass().getComponentType(),n));
    }
}
