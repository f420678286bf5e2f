/*
 * Callbacks for each change between wifi, mobile network and no network.
 */
package com.tencent.qphone.base.util;

public interface NetChangedListener {
	void onNetWifi2None();

	void onNetWifi2Mobile();

	void onNetMobile2Wifi();

	void onNetMobile2None();

	void onNetNone2Wifi();

	void onNetNone2Mobile();

}
