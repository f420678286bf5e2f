package com.tencent.q1;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.SmsValidateCodeEventHandler;

public class SmsEventHandler implements SmsValidateCodeEventHandler
{
    /**SmsPhone好友列表发生变化*/
    @Override
	public void smsPhoneFriendListChanged()
    {

    }

    /**
     * SMS验证码响应 
     * @param cSubCmd  响应子命令
     * @param cResult  响应结果
     * @param sNote    提示信息
     * @param picData  图片数据
     */
    @Override
	public void notifyValidateCodeEcho(byte cSubCmd, byte cResult,
            String sNote, byte[] picData)
    {
    	// Events arriving before bindHandler() is called are dropped.
    	if (handler != null) {
    		Message msg=Message.obtain();
    		// The receiving handler identifies validation-code echoes by what == 4. All fields
    		// travel in the message's Bundle.
    		msg.what=4;
    		Bundle data=msg.getData();
    		data.putByte("cSubCmd", cSubCmd);
    		data.putByte("cResult", cResult);
    		data.putString("sNote", sNote);
    		data.putByteArray("picData",picData);
    		handler.sendMessage(msg);
		}
    }

    /**
     * SMS发送SMS请求回显
     * @param cResult             请求结果
     * @param dwSenderRemainQMoney        QQ账户余额
     * @param charSenderStatus    请求操作结果状态码 
     * @param strSvrReply         短信网关回复的错误信息
     * @param charGsmResult       短信网关发送结果
     * @param charGsmStatus       短信网关状态
     * @param sGsmNo              短信网关号码
     * @param dwUinOpposit        QQ响应号码
     * @param charUinResult       QQ响应结果
     * @param charUinStatus       QQ响应状态
     */
    @Override
	public void notifySmsSendEcho(byte cResult, long dwSenderRemainQMoney,
            byte charSenderStatus, String strSvrReply, byte charGsmResult,
            byte charGsmStatus, String sGsmNo, long dwUinOpposit,
            byte charUinResult, byte charUinStatus)
    {


    }
    
    private Handler handler;
    /**
     * Binding replaces any previous handler. Only the latest receives events.
     */
    public void bindHandler(Handler handler) {
		this.handler=handler;
		
	}
}
