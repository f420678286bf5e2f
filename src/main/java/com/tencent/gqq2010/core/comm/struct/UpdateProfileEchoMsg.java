/*
 * Extends ImMsg with sub-command and result bytes; two constants name sub-command values.
 */
package com.tencent.gqq2010.core.comm.struct;

public class UpdateProfileEchoMsg extends ImMsg {


	public static final byte UPDATE_PROFILE_SUBCMD = 1;
	public static final byte SYNCHRONIZED_PROFILE_SUBCMD = 2;

	public byte cSubCmd;
	public byte cResult;
}
