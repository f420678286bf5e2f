/*
 * Callback that receives a chosen command along with the dialog it came from.
 */
package com.tencent.gqq2010.utils.coreui;

public interface CommandListener {
	void commandAction(Command command, ConfigDialog configDialog);
}
