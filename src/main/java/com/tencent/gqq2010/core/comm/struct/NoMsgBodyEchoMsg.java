package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply that carries no body, only the head (logout, message, status change, ...).
 */
public class NoMsgBodyEchoMsg extends ImMsg
{
}
