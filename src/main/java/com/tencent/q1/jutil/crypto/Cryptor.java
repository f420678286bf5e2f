package com.tencent.q1.jutil.crypto;

/** The social pages use the same cipher as the IM core. */
public class Cryptor extends com.tencent.gqq2010.utils.encrypt.Cryptor {
}
