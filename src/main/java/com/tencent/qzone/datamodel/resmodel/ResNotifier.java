/*
 * Callback for observers that are told of every task that completes or fails.
 */
package com.tencent.qzone.datamodel.resmodel;

public  interface  ResNotifier {
	public  boolean onComplete(ResTask task);

	public  void onError(ResTask task, Exception e);
	
}
