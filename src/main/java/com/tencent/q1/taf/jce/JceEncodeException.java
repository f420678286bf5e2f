/*
 * Unchecked exception that only carries a message string for its caller.
 */
package com.tencent.q1.taf.jce;

public class JceEncodeException extends RuntimeException
{
  public JceEncodeException(String message)
  {
    super(message);
  }
}
