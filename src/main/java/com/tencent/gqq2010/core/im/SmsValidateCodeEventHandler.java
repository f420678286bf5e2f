/*
 * Callbacks for SMS send replies, validation-code replies carrying an image, and changes to the
 * phone friend list.
 */
package com.tencent.gqq2010.core.im;

public interface SmsValidateCodeEventHandler
{
  public abstract void notifySmsSendEcho(byte result, long serialNo, byte sendType, String message, byte flag, byte subFlag, String errorText, long timestamp, byte status, byte extra);

  public abstract void notifyValidateCodeEcho(byte result, byte codeType, String message, byte[] codeImage);

  public abstract void smsPhoneFriendListChanged();
}
