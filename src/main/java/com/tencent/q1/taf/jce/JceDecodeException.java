/*
 * Unchecked exception that only carries a message string for its caller.
 */
package com.tencent.q1.taf.jce;

public class JceDecodeException extends RuntimeException
{
  public JceDecodeException(String message)
  {
    super(message);
  }
}
