/*
 * Builds the configuration request packet and decodes the server's configuration reply into the
 * shared static Config items. makePackage writes a fixed header, one ID and sequence pair per
 * requested item, and a forced update-client entry. parseConfig checks the reply header;
 * parseConfig_struct2configfiles then splits the payload into ID-tagged blocks. Each block is
 * decrypted with a key built from the user's uin and LC and routed by ID to a buildItem_ method
 * that overwrites the matching Config object. Every builder reads its block strictly in order
 * through PkgTools, so field order must match the server layout, and
 * Config.manager.saveAllConfigItem persists the result after the last block.
 */
package com.tencent.gqq2010.core.config;

import com.tencent.gqq2010.core.config.struct.BaseConf;
import com.tencent.gqq2010.core.config.struct.PicAndAdConf;
import com.tencent.gqq2010.core.config.struct.SMSConf;
import com.tencent.gqq2010.core.config.struct.SpaceConf;
import com.tencent.gqq2010.core.config.struct.TextConf;
import com.tencent.gqq2010.core.config.struct.URLConf;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.io.UnsupportedEncodingException;

/**
 * @说明 生成配置请求包，并解析服务器返回的配置，把解析结果写入Config中的各配置项
 */
public class ConfigParser {
	/**
	 * Start marker; a reply whose first byte differs is not decoded at all. The request's closing
	 * byte is written as the literal 3, the same value as ETX.
	 */
	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;
	/**
	 * Written into every request and required to match exactly in every reply; any other reply
	 * version makes parseConfig return false.
	 */
	private static final short VERSION = 0x0300;
	/**
	 * 11 bytes: STX, version, command, 4-byte server time, reply code, and one trailing byte that
	 * is excluded from the payload length.
	 */
	private static final int MIN_REPLY_LEN = 1 + 2 + 2 + 4 + 1 + 1;
	/**
	 * 27 bytes: STX, version, command, uin, 16-byte LC, screen-size byte and end byte. The 2-byte
	 * item count is added separately by makePackage.
	 */
	private static final int MIN_REQUEST_LEN = 1 + 2 + 2 + 4 + 16 + 1 + 1;
	private static final short CMD_REQUEST_CONFIG = 1;
	/**
	 * Configuration IDs used both as request entries and as block tags in the reply;
	 * parseConfig_files2configitem switches on them.
	 */
	public static final short WCID_METRIX = 1;
	public static final short WCID_ROLL_AD = 2;
	public static final short WCID_CHATROOM_AD = 3;
	public static final short WCID_UPDATE_CLIENT = 4;
	public static final short WCID_QQ_SPACE = 5;
	public static final short WCID_SMS_CONFIG = 6;
	public static final short WCID_SERVER_LIST = 7;
	public static final short WCID_INFO_TEXT = 8;
    public static final short WCID_URL = 9;
    public static final short WCID_AD_PIC_NEW = 10;
    public static final short WCID_AD_TXT = 11;
    public static final short WCID_AD_PIC = 12;
	private static final String CONFIG_KEY = "CONFIG_KEY_PLACEHOLDER";
	/**
	 * Only items whose show byte equals 1 are stored. Items with any other value are still parsed
	 * in full so the offset stays aligned.
	 */
	private static final int SHOW_TYPE_ON = 0x1;
	/**
	 * These two IDs are hex, 18 and 14, unlike the decimal ones above.
	 */
	public final static short WCID_EVIL_SOFT_TEXT = 0x12;
    public final static short WCID_VIP_TEXT = 0x0E;
	/**
	 * Group type bytes inside a server-list block, selecting the IM, relay or debug server list.
	 */
	private final static int SERVER_LIST_IM = 0x01;
	private final static int SERVER_LIST_RELAY = 0x03;
	private final static int SERVER_LIST_DEBUG = 32;

	/**
	 * Each element of item must be non-null, because its getWCID() and dwSEQ are read. A null
	 * array throws. Returns null only if the written length differs from the computed length.
	 */
	public static byte[] makePackage(BaseConf[] item)	
	{
		//item.length is the number of the item that will be requested.
		
		short configNum = (short) (item.length + 1);//一定得包含一次升级配置请求
		int verifyArrayLen = (2 + configNum * 6);	//2 是个数，每一项6个字节
		// Example: two requested items give configNum 3, verifyArrayLen 2 + 18 = 20, and msgLen 27
		// + 20 = 47. Writing 28 header bytes, 12 item bytes, 6 update bytes and 1 end byte also
		// reaches 47.
		int msgLen =  MIN_REQUEST_LEN + verifyArrayLen; // 最小请求长度 + 配置请求体
		byte[] msg = new byte[msgLen];
		int offset = 0;
		
		msg[offset++] = STX;  			//0 start
		PkgTools.Word2Byte(msg, offset, VERSION); //1
		offset += 2;
		PkgTools.Word2Byte(msg, offset, CMD_REQUEST_CONFIG); //3
		offset += 2;
		PkgTools.DWord2Byte(msg, offset, QQ.getSelfUin());
		offset += 4;
		// Fills a fixed 16-byte field with the LC string's default-charset bytes. The same LC
		// feeds generateConfigKey, so request and decryption key stay tied to it.
		PkgTools.copyData(msg, offset, QQ.getLc().getBytes(), 16);  //LC字符串
		offset += 16;
		msg[offset ++] = Config.SCREEN_SIZE_TYPE;
		PkgTools.Word2Byte(msg, offset, configNum);
		offset += 2;
		
		// Runs item.length times, because configNum - 1 equals item.length.
		for (int index = 0; index < configNum - 1; index++)
		{
			PkgTools.Word2Byte(msg, offset, item[index].getWCID());
			offset += 2;
			PkgTools.DWord2Byte(msg, offset, item[index].dwSEQ);
			offset += 4;
		}
		// 最后一项 硬编码
		PkgTools.Word2Byte(msg, offset, WCID_UPDATE_CLIENT); //升级的配置码
		offset += 2;
		// The update entry always asks from sequence 0, so it is requested in full each time
		// rather than by stored sequence.
		PkgTools.DWord2Byte(msg, offset, 0L); 		//配置版本号，默认为0
		offset += 4;
		msg[offset++] =  3;               // END	
		// A final consistency check between the offsets written and the precomputed size.
		if (!(offset == msg.length))
		{
			return null;
		}
		return msg;
	}
	
	/**
	 * Fills configPackage from buf and applies any configuration it carries. Returns true only
	 * when the version matches, the reply code is 0 and a non-empty payload was decoded and
	 * dispatched. It returns false for null or empty input, a wrong version, an error code or an
	 * empty payload.
	 */
	public static boolean parseConfig(byte[] buf,ConfigRespStruct configPackage)
	{
		boolean result = false;
		if (buf == null || buf.length == 0)
		{
			return result;
		}
		// When the reply is too short or lacks STX, this call returns without touching
		// configPackage. The version check below then runs on whatever the struct already held.
		parseConfig_bytes2configrespstruct(buf, configPackage);
		if (configPackage.version != VERSION)
		{
			return result; // 版本不对的话因为不知道结构是什么所以没办法解析下去
		}			
		if (configPackage.replyCode != 0) 
		{
			// An error reply stops processing before any Config item is changed.
			parseConfig_handleError(configPackage);
			return result;// replycode有异常，就不解析下去了
		}		
		if ((configPackage.replyMsg == null) || (configPackage.replyMsg.length == 0))
		{
			return result;  //任何解析成功的情况下都保证replyMsg不为null
		}
		//保证了replyMsg不为null就可以进行真正的配置处理工作
		parseConfig_struct2configfiles(configPackage);
		result = true;
		return result;	
	}
	
	/**
	 * Decodes the 10-byte reply header into configPackage. The rest of the packet, minus its last
	 * byte, goes to replyMsg when the code is 0, or to errorMsg as a UTF string otherwise.
	 */
	private static void parseConfig_bytes2configrespstruct(byte[] data,ConfigRespStruct configPackage)
	{
		// Requires strictly more than 11 bytes, so a decoded payload always holds at least one
		// byte.
		if (data == null || data.length <= MIN_REPLY_LEN) //必须大于最小回复长度
		{			
			return;
		}
		int off = 0;
		int stx = data[off++];
		if (!(stx == STX))
		{
			return;
		}
		configPackage.version = PkgTools.getShortData(data, off);
		off += 2;
		configPackage.cmd = PkgTools.getShortData(data, off);
		off += 2;
		// The server sends seconds; multiplying by 1000 stores milliseconds.
		configPackage.serverTime = PkgTools.getLongData(data, off)*1000;
		off += 4;
		configPackage.replyCode = data[off++];
		// Example: a 20-byte reply has a 10-byte header, a 9-byte payload at offsets 10 to 18, and
		// its final byte at 19 is never read.
		int msgLen = data.length - MIN_REPLY_LEN;	
		if (configPackage.replyCode == 0)
		{
			configPackage.replyMsg = new byte[msgLen];
			PkgTools.getBytesData(data, off, configPackage.replyMsg, msgLen);
		}
		else
		{
			configPackage.errorMsg = PkgTools.getUTFString(data, off, msgLen);
		}
		off += msgLen;
	}
	
	/**
	 * Walks the payload as a 2-byte block count followed by blocks of ID (2), length (2) and that
	 * many data bytes. It stops at the first block whose header or body would run past the buffer.
	 */
	private static void parseConfig_struct2configfiles(ConfigRespStruct configPackage)
	{
		int off = 0;
		// Read as a signed short, so a count of 0x8000 or above becomes negative and the loop does
		// not run.
		int configCount = PkgTools.getShortData(configPackage.replyMsg, off);
		off += 2;
		for(int index = 0; index < configCount; index++)
		{
			// Requires room for the 4-byte ID and length header before reading it.
			if (off + 4 > configPackage.replyMsg.length)
			{
				break;
			}
			short configID = PkgTools.getShortData(configPackage.replyMsg, off);
			off += 2;
			int configLen = PkgTools.getShortData(configPackage.replyMsg, off);
			off += 2;
			// The length is a signed short widened to int, so values of 0x8000 or above come out
			// negative and stop the walk here. Example: a 10-byte payload with count 1 and length
			// 6 yields one block taken from offsets 6 to 11? No: after the count and header, off
			// is 6, so only 4 bytes remain and a length of 6 breaks the walk.
			if (configLen < 0 || configLen > configPackage.replyMsg.length - off)
			{
				break;
			}
			byte[] data = new byte[configLen];
			PkgTools.getBytesData(configPackage.replyMsg, off, data, configLen);
			off += configLen;
			parseConfig_files2configitem(configID, data);
		}
		// 保存所有配置
		Config.manager.saveAllConfigItem();
	}
	
	/**
	 * Decrypts one block with the session key and hands the plaintext to the builder for its ID. A
	 * failed decryption skips the block and leaves that Config item as it was.
	 */
	private static void parseConfig_files2configitem(int configID,byte[] encryptedData)
	{
		byte[] dataWithoutExtraZero = null;
		byte[] data;
	
		Cryptor cryptor = new Cryptor();		
		data = cryptor.decrypt(encryptedData, generateConfigKey());
		if (data == null)
		{
			return;
		}
		// Same array as data; nothing is stripped.
		dataWithoutExtraZero = data;
		switch (configID)
		{
		case WCID_METRIX:		
			// Most cases empty the target and clear its default flag before building, so the reply
			// fully replaces the stored list. Update, server list and ad text instead clear inside
			// their builders, or not at all.
			Config.matrixConfig.removeAll();
			Config.matrixConfig.setDefault(false);
			buildItem_Matrix(Config.matrixConfig, dataWithoutExtraZero);
			break;
		case WCID_ROLL_AD:		
			Config.rollADConfig.removeAll();
			Config.rollADConfig.setDefault(false);
			buildItem_RollAD(Config.rollADConfig, dataWithoutExtraZero);
			break;
		case WCID_QQ_SPACE:		
			Config.spaceConfig.removeAll();
			Config.spaceConfig.setDefault(false);			
			buildItem_QQSpace(Config.spaceConfig, dataWithoutExtraZero);
			break;
		case WCID_SMS_CONFIG:			
			Config.smsConfig.removeAll();
			Config.smsConfig.setDefault(false);			
			buildItem_SMS(Config.smsConfig, dataWithoutExtraZero);
			break;
		case WCID_INFO_TEXT:			
			Config.operateInfoConfig.removeAll();
			Config.operateInfoConfig.setDefault(false);			
			buildItem_OperateSecret(Config.operateInfoConfig, dataWithoutExtraZero);
			break;
		case WCID_URL:
			Config.urlConfig.removeAll();
			Config.urlConfig.setDefault(false);
			buildItem_URL(Config.urlConfig, dataWithoutExtraZero);
			break;
		// Chat-room ad blocks are decrypted but ignored, and unknown IDs fall to default in the
		// same way.
		case WCID_CHATROOM_AD:			//do nothing
			break;
		case WCID_UPDATE_CLIENT:
			buildItem_Update(Config.manager.updateStruct, dataWithoutExtraZero);
			break;
		case WCID_SERVER_LIST:
			// The IM, relay and debug lists are cleared per group inside the builder, so a list
			// not named in the block keeps its previous contents.
			buildItem_ServerList(Config.imServerConfig, Config.relayServerConfig, Config.debugServerConfig, dataWithoutExtraZero);
			break;
		case WCID_AD_PIC_NEW:
		    Config.otherListPicConfig.removeAll();
		    Config.otherListPicConfig.setDefault(false);
		    buildItem_OtherListPic(Config.otherListPicConfig, dataWithoutExtraZero);
		    break;
		case WCID_AD_PIC:
		    Config.flashLogoConfig.removeAll();
		    Config.flashLogoConfig.setDefault(false);
		    buildItem_FlashLogo(Config.flashLogoConfig, dataWithoutExtraZero);
		    break;
		case WCID_AD_TXT:
			buildItem_ADText(Config.sosoConfig, Config.bulletinConfig, dataWithoutExtraZero);
			break;
        case WCID_EVIL_SOFT_TEXT:     //恶意软件查杀
            Config.evilsoftware.removeAll();
            Config.evilsoftware.setDefault(false);
            buildItem_evilsoft(Config.evilsoftware, dataWithoutExtraZero);
            break;
        case WCID_VIP_TEXT:
            Config.vipConfig.removeAll();
            Config.vipConfig.setDefault(false);
            // VIP text shares the builder and layout of the info-text block.
            buildItem_OperateSecret(Config.vipConfig, dataWithoutExtraZero);
            break;
		default:
			break;
		}
	}
	
	private static void parseConfig_handleError(ConfigRespStruct configPackage)
	{

	}			
	/**
	 * 加密解密所用的密钥
	 * @return byte[]
	 */
	private static byte[] generateConfigKey()
	{
		byte[] keyStr = null;
		String   keyBeforeMd5_Str = "";
		keyBeforeMd5_Str = String.valueOf(QQ.getSelfUin()) + QQ.getLc() + CONFIG_KEY;
		String keyMd5_Str = MD5.toMD5(keyBeforeMd5_Str).substring(0, 16);
		try
		{
			// ISO-8859-1 maps each character to exactly one byte, giving a 16-byte key.
			keyStr = keyMd5_Str.getBytes("ISO8859_1");
		}
		catch (UnsupportedEncodingException e)
		{
			// Falls back to the platform default charset only if ISO-8859-1 is not supported.
			keyStr = keyMd5_Str.getBytes();
		}
		return keyStr;
	}
				
	/**
	 * Block layout: sequence (4), start and end time in seconds (4 each), item count (1), then per
	 * item: ID (4), show (1), and length-prefixed description, image URL and click URL. Visible
	 * items get their image address rewritten with type 3, an image request sent and an entry
	 * added with a null image.
	 */
	private static void buildItem_Matrix(PicAndAdConf matrixItem, byte[] data)
	{
		int offset = 0;
		matrixItem.dwSEQ = PkgTools.getLongData(data, offset);
		offset += 4;
		matrixItem.dwSTM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		matrixItem.dwETM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		// The count is a signed byte, so only 0 to 127 items can be read. A byte of 0x80 or above
		// reads as negative and the loop runs zero times.
		int itemCount = data[offset++];

		for (int i = 0, num = itemCount; i < num; i++)
		{
			long dwCID = PkgTools.getLongData(data, offset);
			offset += 4;
			byte cShow = data[offset++];
			short wImageLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sImageDesc = PkgTools.getUTFString(data, offset, wImageLen);
			offset += wImageLen;
			wImageLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sImageURL = PkgTools.getUTFString(data, offset, wImageLen);
			offset += wImageLen;
			wImageLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sShowURL = PkgTools.getUTFString(data, offset, wImageLen);
			offset += wImageLen;
			
			if (cShow == SHOW_TYPE_ON)
			{
				sImageURL = matrixItem.handleImgAddr(sImageURL, (byte) 3);
				matrixItem.sendImgRequest(sImageURL);
				matrixItem.addElement(matrixItem.newPicStruct(dwCID, sImageDesc, sImageURL, null, sShowURL));
			}
		}
	}
	
	/**
	 * Same layout as the matrix block. This builder alone returns early on null or empty data,
	 * leaving the already-cleared list empty.
	 */
	private static void buildItem_RollAD(PicAndAdConf rollADItem, byte[] data)
	{
		if (data == null || data.length ==0)
		{
			return;
		}
		int offset = 0;
		rollADItem.dwSEQ = PkgTools.getLongData(data, offset);
		offset += 4;
		rollADItem.dwSTM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		rollADItem.dwETM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		int itemCount = data[offset++];

		for (int i = 0, num = itemCount; i < num; i++)
		{
			long dwCID = PkgTools.getLongData(data, offset);
			offset += 4;
			byte cShow = data[offset++];
			short wImageLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sImageDesc = PkgTools.getUTFString(data, offset, wImageLen);
			offset += wImageLen;
			wImageLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sImageURL = PkgTools.getUTFString(data, offset, wImageLen);
			offset += wImageLen;
			wImageLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sShowURL = PkgTools.getUTFString(data, offset, wImageLen);
			offset += wImageLen;
			if (cShow == SHOW_TYPE_ON)
			{
				sImageURL = rollADItem.handleImgAddr(sImageURL, (byte) 3);
				rollADItem.sendImgRequest(sImageURL);				
				rollADItem.addElement(rollADItem.newPicStruct(dwCID, sImageDesc, sImageURL, null, sShowURL));
			}
		}
	}
	
	/**
	 * Matrix layout with one extra skipped byte after the show byte in each item.
	 */
	private static void buildItem_OtherListPic(PicAndAdConf otherListPicItem, byte[] data)
	{
        int offset = 0;
        otherListPicItem.dwSEQ = PkgTools.getLongData(data, offset);
        offset += 4;
        otherListPicItem.dwSTM = PkgTools.getLongData(data, offset) * 1000;
        offset += 4;
        otherListPicItem.dwETM = PkgTools.getLongData(data, offset) * 1000;
        offset += 4;
        int itemCount = data[offset++];

        for (int i = 0, num = itemCount; i < num; i++)
        {
            long dwCID = PkgTools.getLongData(data, offset);
            offset += 4;
            byte cShow = data[offset++];
            offset++;  //跳过一个未使用的字节
            short wImageLen = PkgTools.getShortData(data, offset);
            offset += 2;
            String sImageDesc = PkgTools.getUTFString(data, offset, wImageLen);
            offset += wImageLen;
            wImageLen = PkgTools.getShortData(data, offset);
            offset += 2;
            String sImageURL = PkgTools.getUTFString(data, offset, wImageLen);
            offset += wImageLen;
            wImageLen = PkgTools.getShortData(data, offset);
            offset += 2;
            String sShowURL = PkgTools.getUTFString(data, offset, wImageLen);
            offset += wImageLen;

            if (cShow == SHOW_TYPE_ON)
            {
                sImageURL = otherListPicItem.handleImgAddr(sImageURL, (byte) 3);               
                otherListPicItem.sendImgRequest(sImageURL);
                otherListPicItem.addElement(otherListPicItem.newPicStruct(dwCID, sImageDesc, sImageURL, null, sShowURL));
            }
        }
	}
	
    /**
     * Like the other-list block, with the skipped byte after the show byte, but each item carries
     * only a description and an image URL. Every entry is stored with an empty click URL.
     */
    private static void buildItem_FlashLogo(PicAndAdConf flashLogo, byte[] data)
    {
        int offset = 0;
        flashLogo.dwSEQ = PkgTools.getLongData(data, offset);
        offset += 4;
        flashLogo.dwSTM = PkgTools.getLongData(data, offset) * 1000;
        offset += 4;
        flashLogo.dwETM = PkgTools.getLongData(data, offset) * 1000;
        offset += 4;
        int itemCount = data[offset++];
        String sShowURL = "";

        for (int i = 0, num = itemCount; i < num; i++)
        {
            long dwCID = PkgTools.getLongData(data, offset);
            offset += 4;
            byte cShow = data[offset++];
            offset++;  //跳过一个未使用的字节
            short wImageLen = PkgTools.getShortData(data, offset);
            offset += 2;
            String sImageDesc = PkgTools.getUTFString(data, offset, wImageLen);
            offset += wImageLen;
            wImageLen = PkgTools.getShortData(data, offset);
            offset += 2;
            String sImageURL = PkgTools.getUTFString(data, offset, wImageLen);
            offset += wImageLen;

            if (cShow == SHOW_TYPE_ON)
            {
                sImageURL = flashLogo.handleImgAddr(sImageURL, (byte) 3);
                flashLogo.sendImgRequest(sImageURL);
                flashLogo.addElement(flashLogo.newPicStruct(dwCID, sImageDesc, sImageURL, null, sShowURL));
            }
        }	    
    }
    
	/**
	 * Per item: ID (4), show (1), uin (4), length-prefixed nickname, logo type (1),
	 * length-prefixed logo URL and click URL. The logo type, not the constant 3, is passed to
	 * handleImgAddr.
	 */
	private static void buildItem_QQSpace(SpaceConf qqSpaceItem, byte[] data)
	{
		int offset = 0;
		qqSpaceItem.dwSEQ = PkgTools.getLongData(data, offset);
		offset += 4;
		qqSpaceItem.dwSTM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		qqSpaceItem.dwETM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		int itemCount = data[offset++];

		for (int i = 0, num = itemCount; i < num; i++)
		{
			long dwCID = PkgTools.getLongData(data, offset);
			offset += 4;
			byte cShow = data[offset++];
			long dwUin = PkgTools.getLongData(data, offset);
			offset += 4;
			short nickNameLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sNickName = PkgTools.getUTFString(data, offset, nickNameLen);
			offset += nickNameLen;
			byte cLogoType = data[offset++];
			short logoLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sQQLogoURL = PkgTools.getUTFString(data, offset, logoLen);
			offset += logoLen;
			logoLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sShowURL = PkgTools.getUTFString(data, offset, logoLen);
			offset += logoLen;

			if (cShow == SHOW_TYPE_ON)
			{
				sQQLogoURL = qqSpaceItem.handleImgAddr(sQQLogoURL, cLogoType);
				qqSpaceItem.sendImgRequest(sQQLogoURL);				
				qqSpaceItem.addElement(qqSpaceItem.newSpaceStruct(dwCID, dwUin, sNickName, cLogoType, sQQLogoURL, null, sShowURL));
			}
		}
	}
	
	/**
	 * One block feeds two lists. Its sequence and times are written to both, but a list is cleared
	 * only when its first item type appears: type 1 for sosoItem and type 2 for bulletinItem. A
	 * list whose type is absent keeps its old entries under the new header values.
	 */
	private static void buildItem_ADText(TextConf sosoItem, TextConf bulletinItem, byte[] data)
	{
		int offset = 0;
		sosoItem.dwSEQ = bulletinItem.dwSEQ = PkgTools.getLongData(data, offset);
		offset += 4;
		sosoItem.dwSTM = bulletinItem.dwSTM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		sosoItem.dwETM = bulletinItem.dwETM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		int itemCount = data[offset++];
		String sInfo = null;
		boolean sosoFlag = true;
		boolean lastPubFlag = true;

		for (int i = 0, num = itemCount; i < num; i++)
		{
			offset += 4;  //跳过dwCID
			byte cShow = data[offset++];
			byte cType = data[offset++];  //1:搜搜搜   2：公告条
			// The clearing happens before the show check, so even a block whose type-1 items are
			// all hidden empties sosoItem.
			if (cType == 1)
			{
				if (sosoFlag)
				{
					sosoItem.removeAll();
					sosoItem.setDefault(false);
					sosoFlag = false;
				}
			}
			else if (cType == 2)
			{
				if (lastPubFlag)
				{
					bulletinItem.removeAll();
					bulletinItem.setDefault(false);
					lastPubFlag = false;
				}
			}

			// Every item's text is read whatever its type, so items of unknown types are skipped
			// without breaking the offset.
			int len = PkgTools.getShortData(data, offset);
			offset += 2;
			sInfo = PkgTools.getUTFString(data, offset, len);
			offset += len;

			if (cShow == SHOW_TYPE_ON)
			{
				if (cType == 1)
				{
					sosoItem.addElement(sInfo);
				}
				else if (cType == 2)
				{
					bulletinItem.addElement(sInfo);
					// Showing at least one bulletin switches the bulletin display setting on. This
					// builder never switches it off.
					Config.qq.setBulletinShowSetting(true);
				}
			}
		}
	}
        
	/**
	 * Per item: skipped ID (4), show (1), type (1) and length-prefixed text. Only visible items of
	 * type 1 are kept, so other types are read and dropped.
	 */
	private static void buildItem_OperateSecret(TextConf operateInfoItem, byte[] data)
	{
		int offset = 0;
		operateInfoItem.dwSEQ = PkgTools.getLongData(data, offset);
		offset += 4;
		operateInfoItem.dwSTM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		operateInfoItem.dwETM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		int itemCount = data[offset++];

		for (int i = 0, num = itemCount; i < num; i++)
		{
			offset += 4;  //跳过dwCID
			byte cShow = data[offset++];
			byte cType = data[offset++];
			short len = PkgTools.getShortData(data, offset);
			offset += 2;
			String sInfo = PkgTools.getUTFString(data, offset, len);
			offset += len;

			if ((cShow == SHOW_TYPE_ON) && (cType == 1))
			{
				operateInfoItem.addElement(sInfo);
			}
		}
	}
	
	/**
	 * After the 13-byte header, exactly three length-prefixed strings are read. Each is added to
	 * the list and also stored in CollectiveDataManager under keys 1, 2 and 3 in that order.
	 */
	private static void buildItem_evilsoft(TextConf evilsoftItem, byte[] data)
	{
		int offset = 0;
		evilsoftItem.dwSEQ = PkgTools.getLongData(data, offset);
		offset += 4;
		evilsoftItem.dwSTM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		evilsoftItem.dwETM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		byte itemCount = data[offset++];
		short len = PkgTools.getShortData(data, offset);
		offset += 2;
		String sInfo = PkgTools.getUTFString(data, offset, len);
		offset += len;
		evilsoftItem.addElement(sInfo);
		CollectiveDataManager.setString(1, sInfo);
		len = PkgTools.getShortData(data, offset);
		offset += 2;
		sInfo = PkgTools.getUTFString(data, offset, len);
		offset += len;
		evilsoftItem.addElement(sInfo);
		CollectiveDataManager.setString(2, sInfo);
		len = PkgTools.getShortData(data, offset);
		offset += 2;
		sInfo = PkgTools.getUTFString(data, offset, len);
		offset += len;
		evilsoftItem.addElement(sInfo);
		CollectiveDataManager.setString(3, sInfo);
    }
        
	/**
	 * Sequence and times go only to the IM and relay configs, never to the debug config. Each
	 * group holds: skipped ID (4), type (1), server count (1), then per server a length-prefixed
	 * host string and a 4-byte port.
	 */
	private static void buildItem_ServerList(TextConf imServerConfig, TextConf relayServerConfig, TextConf debugServerConfig, byte[] data)
	{
		int offset = 0;
		imServerConfig.dwSEQ = relayServerConfig.dwSEQ = PkgTools.getLongData(data, offset);
		offset += 4;
		imServerConfig.dwSTM = relayServerConfig.dwSTM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		imServerConfig.dwETM = relayServerConfig.dwETM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		int itemCount = data[offset++];
		byte cType = 0;
		byte cShow = SHOW_TYPE_ON;  //服务器列表全部显示

		for (int i = 0, num = itemCount; i < num; i++)
		{
			offset += 4;  //跳过dwCID
			cType = data[offset++];
			// A list is cleared whenever a group of its type starts, so if two groups share a type
			// only the later group's servers remain.
			if (cType == SERVER_LIST_IM)  //001表示im server
			{
				imServerConfig.removeAll();
				imServerConfig.setDefault(false);
			}
			else if (cType == SERVER_LIST_RELAY)  //003表示relay server
			{
				relayServerConfig.removeAll();
				relayServerConfig.setDefault(false);
			}
			else if (cType == SERVER_LIST_DEBUG)
			{
				debugServerConfig.removeAll();
				debugServerConfig.setDefault(false);
			}
			int serverCount = data[offset++];
			String sInfo = "";
			// The server count is a signed byte, so 0 to 127 servers per group.
			for (int j = 0, size = serverCount; j < size; j++)
			{
				short len = PkgTools.getShortData(data, offset);
				offset += 2;
				String ip = PkgTools.getUTFString(data, offset, len);
				ip = ip.trim();		//去掉首尾空格
				offset += len;
				long port = PkgTools.getLongData(data, offset);
				offset += 4;
				if (ip.startsWith("socket://"))
				{
					sInfo = ip + ':' + port;
				}
				else
				{
					sInfo = "socket://" + ip + ':' + port;
				}

				// cShow is fixed to on, so every server of a known type is stored; servers in
				// groups of other types are parsed and dropped.
				if (cShow == SHOW_TYPE_ON)
				{
					if (cType == SERVER_LIST_IM)
					{
						imServerConfig.addElement(sInfo);
					}
					else if (cType == SERVER_LIST_RELAY)
					{
						relayServerConfig.addElement(sInfo);
					}
					else if (cType == SERVER_LIST_DEBUG)
					{
						debugServerConfig.addElement(sInfo);
					}
				}
			}
		}
	}

	/**
	 * Per item: skipped ID (4), show (1), category number (1), then length-prefixed description,
	 * one skipped length-prefixed field, instructions, destination, command head and incoming
	 * rules. Visible items become one SMS entry each.
	 */
	private static void buildItem_SMS(SMSConf smsItem, byte[] data)
	{
		int offset = 0;
		smsItem.dwSEQ = PkgTools.getLongData(data, offset);
		offset += 4;
		smsItem.dwSTM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		smsItem.dwETM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		int itemCount = data[offset++];

		for (int i = 0, num = itemCount; i < num; i++)
		{
			offset += 4;  //跳过dwCID
			byte cShow = data[offset++];
			byte cSMSCateNo = data[offset++];
			short wDescLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sSMSCateDesc = PkgTools.getUTFString(data, offset, wDescLen);
			offset += wDescLen;
			short wLen = PkgTools.getShortData(data, offset);
			offset += 2;
			offset += wLen;  //跳过未使用的字段
			wLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sInstuctions = PkgTools.getUTFString(data, offset, wLen);
			offset += wLen;
			wLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sDestination = PkgTools.getUTFString(data, offset, wLen);
			offset += wLen;
			wLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sCommandHead = PkgTools.getUTFString(data, offset, wLen);
			offset += wLen;
			wLen = PkgTools.getShortData(data, offset);
			offset += 2;
			String sIncommingRules = PkgTools.getUTFString(data, offset, wLen);
			offset += wLen;

			if (cShow == SHOW_TYPE_ON)
			{
				smsItem.addElement(smsItem.newSmsStruct(cSMSCateNo, sSMSCateDesc, sInstuctions, sDestination, sCommandHead, sIncommingRules));
			}				
		}
	}
	
	/**
	 * Per item: skipped ID (4), show (1), type (1), and a pair count (1) followed by that many
	 * length-prefixed tip and URL strings. Each URL is trimmed, and visible items are stored as
	 * one entry holding both arrays.
	 */
	private static void buildItem_URL(URLConf urlItem, byte[] data)
	{
		int offset = 0;
		urlItem.dwSEQ = PkgTools.getLongData(data, offset);
		offset += 4;
		urlItem.dwSTM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		urlItem.dwETM = PkgTools.getLongData(data, offset) * 1000;
		offset += 4;
		int itemCount = data[offset++];

		for (int i = 0, num = itemCount; i < num; i++)
		{
			offset += 4;  //跳过dwCID
			byte cShow = data[offset++];
			byte cType = data[offset++];
			String sTip[];
			String sUrl[];
			byte strLen = data[offset++];
			// A pair count of 0x80 or above is negative. It stops the whole block, keeping the
			// items already added and dropping the rest.
			if (strLen < 0)
			{
				return;
			}
			int length = strLen;
			sTip = new String[length];
			sUrl = new String[length];
			short wLen = 0;
			for (int j = 0, num1 = strLen; j < num1; j++)
			{
				wLen = PkgTools.getShortData(data, offset);
				offset += 2;
				sTip[j] = PkgTools.getUTFString(data, offset, wLen); //sTip
				offset += wLen;
				wLen = PkgTools.getShortData(data, offset);
				offset += 2;
				sUrl[j] = PkgTools.getUTFString(data, offset, wLen); //sURL
				sUrl[j] = sUrl[j].trim();
				offset += wLen;
			}
            if (cShow == SHOW_TYPE_ON)
            {
                urlItem.addElement(urlItem.newUrlStruct(cType, sTip, sUrl));
            }				
		}
	}

	/**
	 * Unlike the other blocks, this one has no sequence or time header and clears nothing. It
	 * overwrites the update struct's description, condition byte, type byte and destination string
	 * in that order.
	 */
	private static void buildItem_Update(ConfigManager.UpdateStruct updateItem, byte[] data)
	{
		int offset = 0;
		short wLen = PkgTools.getShortData(data, offset);
		offset += 2;
		updateItem.updateDescription = PkgTools.getUTFString(data, offset, wLen);
		offset += wLen;
		updateItem.respCondition = data[offset++];
		updateItem.respType = data[offset++];
		wLen = PkgTools.getShortData(data, offset);
		offset += 2;
		updateItem.updateDest = PkgTools.getUTFString(data, offset, wLen);
		offset += wLen;
	}
}
