package com.tencent.gqq2010.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 可持久化接口，实现此接口的类可以进行持久化存储.
 *
 */
public interface Persistentable
{	
    /**
     * 持久化过程中通过KEY来定位对象
     * @return 对象的KEY
     */
    public String getKey();

    /**
     *读取RMS记录, 一般必须要实现的方法.
     */
    public void setData(DataInputStream dis) throws IOException;
    
    /**
     * 写RMS记录，一般必须要实现的方法.
     */
    public void getData(DataOutputStream dos) throws IOException;
}
