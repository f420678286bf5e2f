/*
 * An Application subclass that owns a single static BaseServiceConnManager, created in onCreate
 * and stopped in onTerminate. Its static accessors delegate to that manager, so calling them
 * before onCreate throws NullPointerException.
 */
package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.tencent.qphone.base.remote.IBaseService;

/**
 * 包含Android application context。
 * 
 * 通过BaseApplication的onCreate和onTerminate来初始化和释放BaseServiceConnManager
 */
public class BaseApplication extends Application {

    private static BaseServiceConnManager baseServiceConnManager = null;

    protected static IBaseService getBaseService() {
        return baseServiceConnManager.getBaseService();
    }

    public static Context getContext() {
        return baseServiceConnManager.getCtx();
    }

    public static Handler getHandler() {
        return baseServiceConnManager.getHandler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating the manager also starts the service connection and sets the class loader used
        // when reading parcels.
        baseServiceConnManager = new BaseServiceConnManager(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        baseServiceConnManager.onContextTerminate();
    }

}
