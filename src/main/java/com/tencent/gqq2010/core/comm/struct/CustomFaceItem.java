package com.tencent.gqq2010.core.comm.struct;

/**
 * @brief
 *自定义头像结构
 */
public class CustomFaceItem extends ImMsg{
	
	public static final byte USER_TYPE_FRIENDS  = 0x01; // 取好友自定义头像
	public static final byte USER_TYPE_GROUP    = 0x04; // 取群自定义头像
	public static final byte MSG_VERSION        = 0x01; // 请求消息版本号
	public static final short SUBCMD_GET_HEAD_URL = 0x02; // 取用户头像URL
	public static final short SUBCMD_GET_HEAD_URL_TIMESTAMP = 0x06; // 取用户头像URL (携带头像修改时间戳)
	/**
	 * Four reserved bytes sent as zero.
	 */
	public static final long  DWRESERVE         = 0x00000000; // 保留字段
	public static final byte GETIMG_TYPE_STATIC = 0x01; // 静态图像
	public static final byte GETIMG_TYPE_DYNAMIC = 0x02; // 动态图像
	public static final byte GETIMG_TYPE_BIG_100 = 0x03; //取30*30 或 100*100大小
	/**
	 * Image format names, presumably indexed by a returned type code.
	 */
	public final static String[] IMAGE_TYPE = {"PNG", "BMP", "GIF", "JPG"}; //头像格式
	//请求消息部分
	public short wSubCmd = 0x00; // 功能号
	public byte cUserNum; // 用户个数
	public long[] dwUinBodyArr; // 用户列表
	//应答请求部分
	public byte cResult; // 返回码
	public byte cMsgVerion;
	public long dwNextUin;
	public long[] dwFlagArr;
	public byte[] cFileType;
	public short[] wImageNum;
	public long[] dwTimestamp;
	public long dwErrorType; // 错误类型
	public long dwOptionDLIP1; // 下载IP 1
	public long dwOptionDLIP2; // 下载IP 2
	public byte[] cImageType; // 图片格式
	public String[] cstrHashArr; // URL	
	/**
	 * Starts empty rather than null.
	 */
	public String signString = "";
	public String errMsg; // 错误信息
 
}
