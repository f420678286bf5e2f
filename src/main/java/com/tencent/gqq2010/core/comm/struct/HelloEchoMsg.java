/*
 * Heartbeat reply that adds only the hello interval to the shared header.
 */
package com.tencent.gqq2010.core.comm.struct;

public class HelloEchoMsg extends ImMsg

{

public short wHelloInterval;

}
