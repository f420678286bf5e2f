/*
 * Worker loop that runs on its own thread. It blocks on the loader's queue, hands each task to its
 * task handler and reports the outcome to its listener.
 */
package com.tencent.qzone.datamodel.resmodel;

import java.io.IOException;

public class ResLoaderCustomer implements Runnable {
    protected static final String LOG_TAG = "ResLoaderCustomer"; //$NON-NLS-1$

    public volatile boolean isRunning = true;
    protected ResLoadListener resLoadListener = null;
    protected Taskhandler resTaskhandler = null;
    protected CacheHandler resCacheHandler = null;

    public ResLoaderCustomer(ResLoadListener alistener) {
        resLoadListener = alistener;
    }

    /**
     * ResLoad 主线程
     */
    public void run() {
        // Each pass blocks in takeNetTask until a task arrives, so isRunning is checked only
        // between tasks.
        while (isRunning) {
            ResLoader loader = ResLoader.getInSingleton();

            ResTask task = null;
            try {
                task = loader.takeNetTask();
                boolean bRet = false;
                if (resTaskhandler != null) {
                    bRet = resTaskhandler.doTask(task);
                }
                // A false result reports nothing. An exception from the handler, or an interrupted
                // take, goes to onError; an interrupted take passes a null task.
                if (bRet) {
                    resLoadListener.onComplete(task);
                }
            } catch (IOException e) {
                resLoadListener.onError(task, e);
            } catch (Exception e) {
                resLoadListener.onError(task, e);
            }

        }
    }

}
