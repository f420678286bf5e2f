/*
 * Turns a FileMsg's transfer state into the status line for an image or file transfer.
 * getText2Show maps known states to fixed messages. Other states report transferred and total
 * kilobytes, using offline-send wording for an outgoing message when the peer was not online at
 * construction.
 */
package com.tencent.q1.widget;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.q1.UICore;

public class PercentObj
{
	/**
	 * Indexed by sendOrRecv: 0 for sending, 1 for receiving.
	 */
	public static final String[] directionStr = { "发送", "接收" };
	private FileMsg fileMsg;
	private boolean isEnablePrecentChat = true;
	private boolean isOnlineState;
	private String fileSizeKB;

	public PercentObj(FileMsg fileMsg)
	{
		this.fileMsg = fileMsg;
		// The online state is read once, here; setFileMsg does not refresh it.
		this.isOnlineState = getOnLineState(fileMsg);
	}

	public String getText2Show()
	{
		String str;
		if (this.fileMsg.sendOrRecv == -1)
			str = "";
		else
			switch (this.fileMsg.state)
			{
			case 1:
				str = "好友拒绝接收";
				break;
			case 4:
				str = "您已经取消发送此图片";
				break;
			case 5:
				str = "好友已经取消接收此图片";
				break;
			case 2:
				str = "开始发送图片...";
				break;
			case 6:
				str = "图片发送完毕";
				break;
			case 7:
				str = "图片发送请求超时";
				break;
			case 8:
				str = "开始上传文件.";
				break;
			case 9:
			case 10:
				str = "好友无回应.";
				break;
			case 25:
				str = "图片接收请求超时";
				break;
			case 26:
				str = "好友已取消发送";
				break;
			case 27:
				str = "您已取消接收此图片";
				break;
			case 12:
				str = "好友已成功接收图片.";
				break;
			case 28:
				str = "收到文件请求..." + getFileSizeKB();
				break;
			case 29:
				str = "您已同意接收图片";
				break;
			case 31:
				str = "图片接收完毕";
				break;
			case 32:
				str = "服务器未知错误";
				break;
			case 34:
				str = "收到离线文件";
				break;
			case 36:
				str = "发送链接错误";
				break;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				str = "您已拒绝接收图片";
				break;
			case 0:
				str = "等待好友接收...";
				break;
			case 37:
				str = "接收失败.";
				break;
			case 30:
			case 35:
			default:
				// Example: an outgoing transfer to an offline peer with 2048 of 5000 bytes done
				// gives the offline-send text followed by 2KB/4KB.
				str = (!this.isOnlineState) && (this.fileMsg.sendOrRecv == 0) ? "离线发送..."
						+ (isEnablePrecentChat() ? getBKString() : "")
						: new StringBuilder("正在")
								.append(directionStr[this.fileMsg.sendOrRecv])
								.append("图片...")
								.append(isEnablePrecentChat() ? getBKString()
										: "").toString();
				break;
			}
		return str;
	}

	private String getFileSizeKB()
	{
		// The cast applies before dividing, so the size truncates to whole kilobytes: 5000 bytes
		// gives 4KB. The result is also kept in fileSizeKB.
		this.fileSizeKB = (String.valueOf((int)this.fileMsg.fileSize / 1024) + "KB");
		return this.fileSizeKB;
	}

	private String getPercent()
	{
		float ratio = (float)this.fileMsg.fileSizeTransfered
				/ this.fileMsg.fileSize;
		ratio = Math.round(100.0F * ratio);
		return String.valueOf(ratio) + "%";
	}

	private String getCurrentKB()
	{
		return String.valueOf(this.fileMsg.fileSizeTransfered / 1024L) + "KB";
	}

	private String getBKString()
	{
		return getCurrentKB() + "/" + getFileSizeKB();
	}

	public FileMsg getFileMsg()
	{
		return this.fileMsg;
	}

	public void setFileMsg(FileMsg fileMsg)
	{
		this.fileMsg = fileMsg;
	}

	public void setEnablePrecentChat(boolean isEnablePrecentChat)
	{
		this.isEnablePrecentChat = isEnablePrecentChat;
	}

	public boolean isEnablePrecentChat()
	{
		return this.isEnablePrecentChat;
	}

	public boolean getOnLineState(FileMsg filemsg)
	{
		BuddyRecord record = UICore.getCore().getBuddyRecordUseUin(
				filemsg.oppositUin);
		// A missing buddy record counts as offline, and only statuses 30 and 10 count as online.
		return (record != null)
				&& ((record.getOnlineStatus() == 30) || (record
						.getOnlineStatus() == 10));
	}

	public void updateState(int state)
	{
		// This changes the shared FileMsg, so every holder of it sees the new state.
		this.fileMsg.setState(state);
	}
}
