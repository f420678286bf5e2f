/*
 * Receives each task's outcome from a worker: completion, or the exception that stopped it.
 */
package com.tencent.qzone.datamodel.resmodel;

public  interface  ResLoadListener {
	public  boolean onComplete(ResTask task);

	public  void onError(ResTask task, Exception e);
	
}
