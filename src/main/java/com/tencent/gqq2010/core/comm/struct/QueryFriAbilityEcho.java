/*
 * Extends ImMsg with a count, per-friend flag lengths, UINs and flag byte arrays.
 */
package com.tencent.gqq2010.core.comm.struct;

public class QueryFriAbilityEcho extends ImMsg {

	public byte cNum;
	public byte cFlaglen[];
	public long dwFriendUin[];

	class sFlag {
	}

	public byte sFlags[][];
}
