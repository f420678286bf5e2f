/*
 * Reads an update package from a stream, parses its header, and compares the header's version and
 * signature with the installed base service. If an update is due, it strips the header, writes the
 * payload to a cache file and hands that file to the system package installer. readStream gathers
 * the whole stream into a ByteBuffer that reserve grows as needed. getHead reads the first four
 * bytes as a big-endian header length and passes that many bytes to PackageHead. unPack copies
 * what follows the header. updateBaseService opens the bundled asset and delegates to
 * updateBaseServiceFromFile.
 */
package com.tencent.qphone.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 与下载升级包有关的类方法
 */
public class PackageUtil
{
    /**
     * Big-endian: the first byte ends up highest, so {0x00,0x00,0x01,0x02} gives 258. Only the
     * first four bytes are read, and the array must hold at least four. Masking with 0xFF stops a
     * negative byte from sign-extending over the bits already shifted in.
     */
    static int bytes2int(byte b[])
    {
        int intValue = 0;
        for (int i = 0; i < 4; i++)
        {
            intValue = intValue << 8 | (b[i] & 0xFF);
        }
        return intValue;
    }

    public static PackageHead getHead(byte[] bytes)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byte[] b = new byte[4];
        System.arraycopy(bytes, 0, b, 0, b.length);
        ((Buffer) byteBuffer.put(b)).flip();
        // A new ByteBuffer is big-endian, so getInt matches bytes2int. The value is the header
        // length that PackageHead.read parses from offset 0. Input shorter than four bytes makes
        // the arraycopy above throw.
        int length = 0 + byteBuffer.getInt();
        return PackageHead.read(bytes, 0, length);
    }

    /**
     * Inverse of bytes2int: byte k takes the bits at shift 8*(3-k), and the cast keeps the low
     * eight, so 258 becomes {0,0,1,2}.
     */
    static byte[] int2bytes(int i)
    {
        byte[] bytes = new byte[4];
        for (int k = 0; k < 4; k++)
        {

            bytes[k] = (byte) ((i) >>> 8 * (3 - k));

        }
        return bytes;
    }

    public static byte[] readStream(InputStream in) throws IOException
    {
        int len = 0, i = 0;
        // The stream is read in 10 KB chunks, and the buffer starts at the same size, so the first
        // chunk always fits.
        byte[] b = new byte[1024 * 10];
        ByteBuffer byteBuffer = ByteBuffer.allocate(b.length);
        while ((len = in.read(b)) != -1)
        {
            // From the second chunk on, reserve only replaces the buffer when the new chunk
            // exceeds the remaining space; the returned buffer must be kept.
            if (i > 0)
            {
                byteBuffer = reserve(byteBuffer, len);
            }

            // A short read is copied to an exact-length array so that stale bytes from an earlier,
            // longer read in b are not appended.
            if (len < b.length)
            {
                byte[] b2 = new byte[len];
                System.arraycopy(b, 0, b2, 0, len);
                byteBuffer.put(b2);

            } else
            {
                byteBuffer.put(b);
            }
            i++;
        }
        // array() returns the whole backing array, spare capacity included, so only the first
        // position() bytes are data; an empty stream yields a zero-length array.
        byte[] data = new byte[byteBuffer.position()];
        byte[] d = byteBuffer.array();
        System.arraycopy(d, 0, data, 0, byteBuffer.position());
        return data;
    }

    /**
     * When i bytes fit in the remaining space, the same buffer is returned. Otherwise the new
     * capacity is 2*(i+capacity) and the written prefix is copied, leaving position after it.
     * Example: capacity 10240 full, i 10240 gives capacity 40960 at position 10240.
     */
    public static ByteBuffer reserve(ByteBuffer buffer, int i)
    {
        if (i > buffer.remaining())
        {
            int extra = 2 * (i + buffer.capacity());
            ByteBuffer bb = ByteBuffer.allocate(extra);
            bb.put(buffer.array(), 0, buffer.position());
            return bb;
        } else
        {
            return buffer;
        }
    }
    public static void  startInstall(Context context,File file) throws IOException{
        // Makes the cache file readable by other users so the installer, which runs outside this
        // app, can open it; the process is not waited for.
        Runtime.getRuntime().exec("chmod 644 "+file.getAbsolutePath());
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file URI with the APK MIME type routes the intent to the package installer; NEW_TASK
        // lets it start from a non-activity context.
        it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(it);
    }

    /**
     * 去掉数据包的头部
     */
    public static byte[] unPack(PackageHead head, byte[] packet, int len)
    {
        byte data[] = null;
        // Only pack mode 0 is unpacked; any other mode returns null. The payload is the total
        // length minus allLen, copied from offset len, which the caller passes as allLen.
        if (head.getPackMode() == 0)
        {
            data = new byte[packet.length - head.allLen];
            System.arraycopy(packet, len, data, 0, data.length);
        }
        return data;
    }

    /**
     * 更新msf
     * @param ctx 上下文
     * @throws IOException
     */
    public static void updateBaseService(Context ctx) throws IOException
    {
        InputStream inputStream = null;
        try
        {
            inputStream = ctx.getAssets().open("core.db");
            updateBaseServiceFromFile(ctx,inputStream);
        }catch(IOException e){
            e.printStackTrace();
        } finally{
            if(inputStream!=null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void updateBaseServiceFromFile(Context ctx,InputStream inputStream){
        // When no exported service is found, msfVersion stays -1 and the comparison below is
        // skipped, so the package is always installed.
        ServiceInfo serviceInfo = com.tencent.qphone.base.util.SignatureTools.queryBaseService(ctx);
        int msfVersion =-1;
        String sign = "";
        boolean isUpdateFile=true;
        if (serviceInfo != null) {
            msfVersion = SignatureTools.getBaseSeviceVersion(ctx);
            sign = SignatureTools.getBaseServiceSign(ctx, serviceInfo);
        }
        if (isUpdateFile)
        {
            try
            {
                byte[] respData = PackageUtil.readStream(inputStream);
                PackageHead head = getHead(respData);
                // Skips the update only when a service is installed and either its signature is
                // not a suffix of the header's signature or the header version is not newer.
                // Installed 5 with header 5 is skipped; header 6 with a matching signature
                // installs.
                if (msfVersion != -1 && (!head.getSign().endsWith(sign) || head.getVersion() <= msfVersion)) {
                    QLog.d("msf not need update");
                } else {
                    byte data[] = PackageUtil.unPack(head, respData, head.getAllLen());
                    // The same temp.apk in the cache directory is overwritten on every update.
                    File file = new File(ctx.getCacheDir() + "/temp.apk");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(data);
                    outputStream.close();
                    PackageUtil.startInstall(ctx, file);
                }
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }finally {
                if(inputStream!=null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
