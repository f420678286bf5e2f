/*
 * Holds the application context, a Handler and the service proxy. Its constructor records the
 * class loader statically for parcel reading, applies a MAIN_SERVICE override from resources, then
 * creates the proxy and starts connecting. onContextTerminate stops the proxy. The constructor
 * runs when BaseApplication.onCreate creates the manager.
 */
package com.tencent.qphone.base.util;

import android.content.Context;
import android.os.Handler;

import com.tencent.qphone.base.BaseConstants;

public class BaseServiceConnManager {

    /**
     * Static, so each new manager replaces the loader that every ToServiceMsg parcel read uses.
     */
    static ClassLoader classLoader = null;
    private BaseServiceProxy serviceProxy = null;
    private Context ctx;
    /**
     * new Handler() binds to the constructing thread's Looper and throws on a thread without one;
     * onCreate runs on the main thread.
     */
    private Handler handler = new Handler();
    UIResources resources = null;
    String packageName = null;

    public BaseServiceConnManager(Context application) {
        classLoader = application.getClassLoader();
        resources = new UIResources(application);

        this.ctx = application;
        this.packageName = ctx.getPackageName();
        // Runs before the proxy is created, so the connection starts with the overridden main
        // service id.
        loadBaseServiceInfo();

        if (serviceProxy == null) {
            serviceProxy = new BaseServiceProxy(ctx);
        }

        serviceProxy.startConn();

    }

    public static ClassLoader getContextClassLoader() {
        return classLoader;
    }

    private void loadBaseServiceInfo() {
        String mainService = resources.getString("MAIN_SERVICE");
        // Only a non-empty value replaces the default in BaseConstants.MAIN_SERVICE; null or ""
        // keeps it.
        if (mainService != null && mainService.length() > 0) {
            BaseConstants.MAIN_SERVICE = mainService;
        }

    }

    public BaseServiceProxy getBaseService() {
        return serviceProxy;
    }

    public Context getCtx() {
        return ctx;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getPackageName() {
        return packageName;
    }

    public void onContextTerminate() {
        serviceProxy.stop();

    }

}
