/*
 * Byte and int conversions, IPv4 helpers built on them, device identifiers, and helpers for
 * service messages. convertString2Ipaddr and convertIpaddr2String round-trip through the
 * big-endian four-byte layout of convertBytes2Int and convertInt2Bytes. getToServiceMsgBid either
 * returns a bid, or reports error 1007 to the message's listener and then throws.
 */
package com.tencent.qphone.base.util;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 工具类，不负责任何业务相关功能，只提供简单功能
 */
public class Utils
{
    /**
     * 将4字节转换成整数
     * @param bytes 传入的字节
     * @return 转换后的整数
     */
    public static int convertBytes2Int(byte[] bytes)
    {
        int v = 0;
        // Null or any length other than four gives 0, which cannot be told apart from {0,0,0,0}.
        if(bytes!=null && bytes.length==4)
        {
            v=bytes[0]<<24 & 0xff000000 | bytes[1]<<16 & 0x00ff0000 | bytes[2]<<8 & 0x0000ff00 | bytes[3] & 0x000000ff;
        }
        return v;
    }

    /**
     * 将整数转换为4字节
     * @param i       传入的整数
     * @return 转换后的字节数组
     */
    public static byte[] convertInt2Bytes(int i)
    {
        byte[] bytes = new byte[4];
        // The unsigned shift and mask give one octet per byte, so -1062731519 becomes
        // {0xC0,0xA8,0x01,0x01}.
        bytes[0] =(byte)(i >>>24 &0x000000ff);
        bytes[1]=(byte)(i >>>16 &0x000000ff);
        bytes[2]=(byte)(i >>>8 &0x000000ff);
        bytes[3]=(byte)(i & 0x000000ff);
        return bytes;
    }

    /**
     * 将4字节的网络ip地址转化为字符串
     * @param ipaddr  传入的ip地址
     * @return 转换后的ip字符串
     */
    public static String convertIpaddr2String(int ipaddr)
    {
        byte[] bytes = convertInt2Bytes(ipaddr);
        try
        {
            InetAddress byAddress = InetAddress.getByAddress(bytes);
            return byAddress.getHostAddress();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将ip字符串转换为4字节整数
     * @param name   ip字符串
     * @return 转换后的整数
     */
    public static int convertString2Ipaddr(String name)
    {
        if(Utils.isBlank(name))
        {
            return -1;
        }
        try
        {
            // A host name triggers a DNS lookup. An IPv6 result has 16 bytes, so convertBytes2Int
            // returns 0.
            InetAddress byName = InetAddress.getByName(name);
            return convertBytes2Int(byName.getAddress());
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 创建请求签名数据的消息
     * @param lcid    本地通信id
     * @param domains 域名列表
     * @return        创建好的消息
     */
    public static ToServiceMsg createSignToServiceMsg(int lcid,String[] domains)
    {
        // The domain list is stored under the same CMD_REQ_SIGNATURE key that serves as the
        // command.
        ToServiceMsg toServiceMsg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", BaseConstants.CMD_REQ_SIGNATURE);
        toServiceMsg.addAttribute(BaseConstants.CMD_REQ_SIGNATURE, domains);
        toServiceMsg.addAttribute(BaseConstants.CMD_REQ_SIGNATURE_LCID, lcid);
        return toServiceMsg;
    }

    /**
     * 获取imei
     * @param ctx 上下文
     * @return imei码
     */
    public static String getImei(Context ctx){
        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the READ_PHONE_STATE permission; without it, the platform throws
        // SecurityException.
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

    /**
     * 获取sim卡序列号
     * @param ctx 上下文
     * @return sim卡序列号
     */
    public static String getSimsn(Context ctx){
        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return  telephonyManager.getSimSerialNumber();
    }

    /**
     * 获取消息的bid属性
     * @param toServiceMsg  要获取的消息
     */
    public static int getToServiceMsgBid(ToServiceMsg toServiceMsg)
    {
        if(toServiceMsg.getAttribute("__base_tag_bid") != null)
        {
            try
            {
                return (Integer) toServiceMsg.getAttribute("__base_tag_bid");
            }
            catch (NumberFormatException e)
            {
                QLog.d("bid "+toServiceMsg.getAttribute("__base_tag_bid") +" error");
            }
        }
        QLog.d(toServiceMsg +" has no bid ");
        // The error reply copies the request's response object, request id, uin and command so the
        // listener can match it to the request. After the callback, a RuntimeException is always
        // thrown, so without a bid the method never returns normally.
        FromServiceMsg fromServiceMsg = new FromServiceMsg(toServiceMsg.getRespObj(),toServiceMsg.getRequestId(),toServiceMsg.getUin(),toServiceMsg.serviceCmd);
        // 设置错误码
        fromServiceMsg.setMsgResult(1007);
        try
        {
            // 回调给应用层：no bid
            toServiceMsg.getActionListener().onActionResult(fromServiceMsg);
        }catch (RemoteException e)
        {
            e.printStackTrace();
        }
        throw new RuntimeException("no bid "+toServiceMsg);
    }
    /**
     * 判断字符串是否为空
     * @param s   要判断的字符串
     * @return    true表示空，false表示不空
     */
    public static boolean isBlank(String s) {
        // A string of only whitespace counts as blank.
        return s == null || s.length() == 0 || s.trim().length() == 0;
    }

    /**
     * 判断字符串是否为数字
     * @param str 要判断的字符串
     * @return    true表示是数字，false表示不是数字
     */
    public static boolean isNumic(String str) {
        // An empty string returns true. Character.isDigit also accepts non-ASCII digits.
        int index = str.length();
        while (--index >= 0) {
            if (!Character.isDigit(str.charAt(index))) {
                return false;
            }
        }
        return true;
    }
}
