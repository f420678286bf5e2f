/*
 * Performs one task's work; true means it succeeded and the listener should hear onComplete.
 */
package com.tencent.qzone.datamodel.resmodel;

public interface Taskhandler {
	public boolean doTask(ResTask task) throws Exception;
}
