/*
 * Singleton that serves image requests. A cached bitmap is returned at once, while a miss queues a
 * ResTask for download and registers the caller's notifier. Two worker threads start with the
 * instance and take tasks from a priority queue. They report back through onComplete or onError,
 * which remove the task from the pending set and pass the event to every registered notifier.
 * Because ResTask.equals compares URLs, the pending set keeps one queued download per URL.
 */
package com.tencent.qzone.datamodel.resmodel;

import android.graphics.Bitmap;

import com.tencent.qzone.datamodel.cache.CacheManager;
import com.tencent.qzone.datamodel.cache.FileCache;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;

public class ResLoader implements ResLoadListener {
    private static final String LOG_TAG = "ResLoader"; //$NON-NLS-1$

    /**
     * Number of worker threads the pool starts.
     */
    public final static int RES_LOAD_THREAD_NUM = 2;

    private int resSequenceNum = 0;

    private static ResLoaderCustomerPool customerPool;

    private Vector<ResNotifier> resNotifier = null;

    private PriorityBlockingQueue<ResTask> resNetRequestQueue = new PriorityBlockingQueue<ResTask>();

    /**
     * Tasks currently queued or loading; a task leaves this set only through onComplete or
     * onError.
     */
    private Set<ResTask> resNetRequsetSet = Collections.synchronizedSet(new HashSet<ResTask>());

    // 单件模式
    private volatile static ResLoader uniqueInstance = null;

    private ResLoader() {
        customerPool = new ResLoaderCustomerPool(RES_LOAD_THREAD_NUM, this);
        resNotifier = new Vector<ResNotifier>(3);
        resSequenceNum = 0;
    }

    public PriorityBlockingQueue<ResTask> getResNetRequestQueue() {
        return resNetRequestQueue;
    }

    public static ResLoader getInSingleton() {
        if (uniqueInstance == null) {
            synchronized (ResLoader.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new ResLoader();
                    // Workers are started inside the lock after the field is set, so their own
                    // getInSingleton calls in run see this instance rather than building another.
                    uniqueInstance.start();
                }
            }
        }
        return uniqueInstance;
    }

    private boolean start() {
        customerPool.start();
        return true;
    }

    // 各个具体类别的资源通过接口获取不同的本地资源，然后通过getCacheRes方法得到具体资源
    private Bitmap getCacheRes(String url, boolean isMemCache) {
        // A miss queues a download but still returns null; the caller gets the image on a later
        // call, after a notifier fires.
        Bitmap image = CacheManager.getImageRes(url, isMemCache);
        if (image == null) {
            ResTask task = new ResTask(url);
            task.setMemCache(isMemCache);
            addToNetQueue(task);
        }
        return image;
    }

    public Bitmap getImageRes(String aUrl, boolean isMemCache) {
        return getImageRes(aUrl, null, isMemCache);
    }

    public Bitmap getImageRes(String aUrl) {
        return getImageRes(aUrl, null, true);
    }

    public Bitmap getImageRes(String aUrl, ResNotifier notify) {
        return getImageRes(aUrl, notify, true);
    }

    public Bitmap getImageResExt(String aUrl, ResNotifier notify) {
        return getImageRes(aUrl, notify, false);
    }

    /**
     * A null or empty URL returns null without queuing or registering anything; the notifier is
     * added only on a cache miss.
     */
    public Bitmap getImageRes(String aUrl, ResNotifier notify, boolean isMemCache) {
        Bitmap image = null;
        if (aUrl == null || aUrl.equals("")) {
            image = null;
        } else {
            image = getCacheRes(aUrl, isMemCache);
            if (image == null) {
                addNotifier(notify);
            }
        }
        return image;
    }

    public boolean addToNetQueue(ResTask task) {
        boolean bRet = false;
        // Set.add fails for a URL that is already pending, so duplicates are neither numbered nor
        // queued. The sequence number is added to the priority: two NORMAL tasks numbered 0 and 1
        // get 10000 and 10001, and the later one is taken first.
        if (resNetRequsetSet.add(task)) {
            task.setPosition(increaseSequenceNum());
            resNetRequestQueue.offer(task);
            bRet = true;
        }
        return bRet;
    }

    public ResTask takeNetTask() throws InterruptedException {
        ResTask task = resNetRequestQueue.take();

        return task;
    }

    private boolean removeFromSet(ResTask task) {
        return resNetRequsetSet.remove(task);
    }

    /**
     * Synchronized so that two concurrent callers never get the same number.
     */
    private synchronized int increaseSequenceNum() {
        return resSequenceNum++;
    }

    public void removeResNotifier(ResNotifier notify) {
        resNotifier.remove(notify);
    }

    public void clearResNotifier() {
        resNotifier.removeAllElements();
    }

    public void addNotifier(ResNotifier notify) {
        if (notify != null && !resNotifier.contains(notify)) {
            resNotifier.add(notify);
        }
    }

    /**
     * resloade与customer数据更新接口
     */
    public boolean onComplete(ResTask task) {
        boolean ret = removeFromSet(task);
        completeNotify(task);
        return ret;
    }

    /**
     * Each registered notifier receives every completed task, not only the URLs it asked for.
     */
    private void completeNotify(ResTask task) {
        Enumeration<ResNotifier> notifiers = resNotifier.elements();
        while (notifiers.hasMoreElements()) {
            ResNotifier notify = notifiers.nextElement();
            notify.onComplete(task);
        }

    }

    private void errorNotify(ResTask task, Exception e) {
        Enumeration<ResNotifier> notifiers = resNotifier.elements();
        while (notifiers.hasMoreElements()) {
            ResNotifier notify = notifiers.nextElement();
            notify.onError(task, e);
        }

    }

    public void onError(ResTask task, Exception e) {
        removeFromSet(task);
        errorNotify(task, e);
    }

    public static String getFilePath(String url) {
        StringBuilder sbDestFile = new StringBuilder(String.valueOf(FileCache.FULL_CACHE_DIR));
        // The file name is the URL's String hashCode plus ".png", for example "-123456.png" for a
        // negative hash. Two URLs with equal hashes map to the same file.
        sbDestFile.append(url.hashCode()).append(".png");
        return sbDestFile.toString();
    }
}
