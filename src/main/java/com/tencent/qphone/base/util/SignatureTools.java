/*
 * Looks up package signatures and the installed base service through PackageManager. A package's
 * signature is taken as the character-string form of its first certificate and compared as text.
 * queryBaseService resolves services for the MAIN_SERVICE action and returns the first exported
 * one, whose package name getBaseServiceSign passes to getSignatureText. Missing packages yield
 * null or -1 instead of an exception.
 */
package com.tencent.qphone.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import com.tencent.qphone.base.BaseConstants;

import java.util.List;

public class SignatureTools
{
    /**
     * Returns true only when both packages yield a first signature and the strings are equal; if
     * either is missing, the result is false.
     */
    public static boolean checkSignature(Context context, Context otherContext)
    {
        String signatureText1 = getSignatureText(context);
        String signatureText2 = getSignatureText(otherContext);
        if (signatureText1 != null && signatureText2 != null)
        {
            return signatureText1.equals(signatureText2);
        }
        return false;

    }

    public static String getBaseServiceSign(Context ctx, ServiceInfo serviceInfo)
    {
        String pkgName = serviceInfo.packageName;
        return getSignatureText(ctx, pkgName);
    }

    public static int getBaseSeviceVersion(Context ctx)
    {
        PackageManager manager = ctx.getPackageManager();
        int version = -1;
        try
        {
            // The version comes from the fixed MAIN_SERVICE_PACKAGE, not from the service found by
            // queryBaseService; it is -1 when that package is not installed.
            PackageInfo packageInfo = manager.getPackageInfo(BaseConstants.MAIN_SERVICE_PACKAGE, 0);
            version = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    public static String getSignatureText(Context ctx)
    {
        String pkg = ctx.getPackageName();
        return getSignatureText(ctx, pkg);
    }

    public static String getSignatureText(Context ctx, String pkg)
    {
        PackageManager manager = ctx.getPackageManager();
        try
        {
            PackageInfo packageInfo = manager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0)
            {
                // Only the first signature counts, so packages are compared by their first
                // certificate alone.
                return signatures[0].toCharsString();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the full signature array of the first package under this uid that has one; packages
     * that cannot be found are skipped, and null means none qualified.
     */
    public static Signature[] getSignatureText(PackageManager manager, int uid)
    {
        String pkgNames[] = manager.getPackagesForUid(uid);
        for (String pkg : pkgNames)
        {
            try
            {
                PackageInfo packageInfo = manager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                if (signatures != null && signatures.length > 0)
                {
                    return signatures;
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }
        }
        return null;
    }


    public static ServiceInfo queryBaseService(Context ctx)
    {
        new Intent();
        Intent serviceIntent = new Intent(BaseConstants.MAIN_SERVICE);
        // Stops at the first exported service in PackageManager's result order; services that are
        // not exported are never returned.
        List services = ctx.getPackageManager().queryIntentServices(serviceIntent, PackageManager.GET_META_DATA);
        int i = 0;
        while (i < services.size())
        {
            ResolveInfo resolveInfo = (ResolveInfo) services.get(i);
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            if (serviceInfo.exported)
                return serviceInfo;
            i++;
        }
        return null;
    }
}
