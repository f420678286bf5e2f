package com.tencent.q1.jutil.crypto;

/** The social pages use the same digests as the IM core. */
public class MD5 extends com.tencent.gqq2010.utils.encrypt.MD5 {
}
