/*
 * Values are kept in insertion order in a LinkedHashMap, so keys, types and values come out in
 * matching positions. Each value is encoded into its own byte array. decode reads each one back
 * through a prototype built from its stored type name, and the one-element sample lists tell the
 * reader which element type to produce. encodeName sets the string charset of every stream made by
 * newOutput and newInput.
 */
package com.tencent.q1.jce.wup;

import com.tencent.q1.taf.jce.JceDecodeException;
import com.tencent.q1.taf.jce.JceEncodeException;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.q1.taf.jce.JceOutputStream;
import com.tencent.q1.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named values of mixed types. encode() writes three lists: the keys (tag 0), a type name per value
 * (tag 1: "int", "long", "byte", "boolean", "string", "bytes", a struct's className(), or
 * "list<...>") and each value encoded on its own under tag 0 (tag 2). decode() rebuilds each value
 * from its type name, structs by creating their class.
 */
public class UniAttribute
{
    private final Map<String,Object> data=new LinkedHashMap<String,Object>();
    protected String encodeName="UTF-8";

    public UniAttribute()
    {
    }
    public void setEncodeName(String encodeName)
    {
        this.encodeName=encodeName;
    }
    /**
     * A value under an existing key is replaced; its type is checked only when encode runs.
     */
    public <T> void put(String key, T value)
    {
        data.put(key,value);
    }
    public Object get(String key)
    {
        return data.get(key);
    }
    public byte[] encode()
    {
        ArrayList<String> keys=new ArrayList<String>(data.keySet());
        ArrayList<String> types=new ArrayList<String>();
        ArrayList<byte[]> values=new ArrayList<byte[]>();
        // values() iterates in the same order as keySet(), which keeps each type and value at its
        // key's index.
        for(Object v:data.values())
        {
            types.add(typeName(v));
            JceOutputStream os=newOutput();
            os.write(v,0);
            values.add(os.toByteArray());
        }
        JceOutputStream os=newOutput();
        os.write(keys,0);
        os.write(types,1);
        os.write(values,2);
        return os.toByteArray();
    }
    public void decode(byte[] buffer)
    {
        JceInputStream is=newInput(buffer);
        // The sample lists give the element type each list is read as: strings for keys and types,
        // byte arrays for values.
        List<?> keys=(List<?>)is.read(sample(""),0,true);
        List<?> types=(List<?>)is.read(sample(""),1,true);
        List<?> values=(List<?>)is.read(sample(new byte[0]),2,true);
        // A count mismatch throws before data is cleared, so the earlier contents stay in place.
        if(keys.size()!=types.size()||keys.size()!=values.size()) throw new JceDecodeException("key, type and value counts differ");
        data.clear();
        for(int i=0;i<keys.size();i++)
        {
            data.put((String)keys.get(i),newInput((byte[])values.get(i)).read(prototype((String)types.get(i)),0,true));
        }
    }
    protected JceOutputStream newOutput()
    {
        JceOutputStream os=new JceOutputStream();
        os.setEncodeName(encodeName);
        return os;
    }
    protected JceInputStream newInput(byte[] buffer)
    {
        JceInputStream is=new JceInputStream(buffer);
        is.setEncodeName(encodeName);
        return is;
    }
    /**
     * A null element gives an empty list, which prototype uses for a list whose element type name
     * is empty.
     */
    private static ArrayList<Object> sample(Object element)
    {
        ArrayList<Object> list=new ArrayList<Object>();
        if(element!=null) list.add(element);
        return list;
    }
    private static String typeName(Object v)
    {
        if(v instanceof Boolean) return "boolean";
        if(v instanceof Byte) return "byte";
        if(v instanceof Integer) return "int";
        if(v instanceof Long) return "long";
        if(v instanceof String) return "string";
        if(v instanceof byte[]) return "bytes";
        if(v instanceof JceStruct) return ((JceStruct)v).className();
        if(v instanceof Collection)
        {
            Collection<?> c=(Collection<?>)v;
            // Only the first element decides the name, e.g. a list of Integer is "list<int>" and a
            // list of string lists is "list<list<string>>"; an empty collection is "list<>".
            return "list<"+(c.isEmpty()?"":typeName(c.iterator().next()))+">";
        }
        // null and any type not named above fail at encode time.
        throw new JceEncodeException("cannot encode "+(v==null?"null":v.getClass().getName()));
    }
    private static Object prototype(String type)
    {
        if(type.equals("boolean")) return Boolean.FALSE;
        if(type.equals("byte")) return Byte.valueOf((byte)0);
        if(type.equals("int")) return Integer.valueOf(0);
        if(type.equals("long")) return Long.valueOf(0);
        if(type.equals("string")) return "";
        if(type.equals("bytes")) return new byte[0];
        if(type.startsWith("list<")&&type.endsWith(">"))
        {
            // Takes the text between "list<" and the final ">", e.g. "list<list<int>>" gives
            // "list<int>", whose prototype is built recursively.
            String element=type.substring(5,type.length()-1);
            return sample(element.length()==0?null:prototype(element));
        }
        // Any other name is taken as a class name. A struct's className() must therefore be its
        // Java class name, and the class needs a public no-argument constructor. Any failure
        // becomes JceDecodeException.
        try
        {
            return Class.forName(type).newInstance();
        }
        catch(Exception e)
        {
            throw new JceDecodeException("unknown type "+type);
        }
    }
}
