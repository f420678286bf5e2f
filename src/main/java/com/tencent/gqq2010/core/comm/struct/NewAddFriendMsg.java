package com.tencent.gqq2010.core.comm.struct;

/**
 * @brief
 * 添加好友回包
 */
public class NewAddFriendMsg extends ImMsg
{
    public byte cResult; // 结果
    /**
     * 0 needs verification, 1 does not, 2 refuses, 3 needs a question answered.
     */
    public byte cType;  //好友添加是否需要验证，0需要 1不需要 2拒绝添加 3需要回答问题 
    public long dwFriendUin;
    public byte cMsgLen;
    public String strMsg;
}
