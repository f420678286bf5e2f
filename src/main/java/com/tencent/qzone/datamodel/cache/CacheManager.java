/*
 * Static front for the app's caches. Bitmaps come from the in-memory ImageCache or, on a miss,
 * from files named by FileCache, while portrait URLs and profiles go to their database-backed
 * caches. Every uin-keyed method ignores a uin of zero or below and returns null or does nothing.
 */
package com.tencent.qzone.datamodel.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cannon.Profile;

import com.tencent.qzone.util.ImageUtil;

public class CacheManager {
    /**
     * Memory is tried first. On a miss, isMemCache true decodes the file at full size and stores
     * the result, while false uses ImageUtil.getLimitSizeBitmap and never stores it. Any exception
     * is swallowed, and the image found so far, possibly null, is returned.
     */
    public static Bitmap getImageRes(String aUrl, boolean isMemCache) {
        if (aUrl == null) {
            return null;
        }
        Bitmap image = ImageCache.getInSingleton().getCache(aUrl);
        try {
            if (image == null) {
                String filePath = FileCache.createFilePath(aUrl);
                if (isMemCache) {
                    image = BitmapFactory.decodeFile(filePath);
                } else {
                    image = ImageUtil.getLimitSizeBitmap(filePath);
                }
                if (image != null && isMemCache) {
                    ImageCache.getInSingleton().putCache(aUrl, image);
                }
            }
        } catch (Exception e) {
        }
        return image;
    }

    public static String getPortraitUrl(long uin) {
        if (uin <= 0) {
            return null;
        }
        return PortraitUrlCatch.getInstance().getProtraitUrl(uin);
    }

    public static void setPortraitUrl(long uin, String url) {
        if (uin <= 0) {
            return;
        }
        PortraitUrlCatch.getInstance().updateProtraitUrl(uin, url);
    }

    public static Profile getProfile(long uin) {
        if (uin <= 0) {
            return null;
        }
        return ProfileCatch.getInstance().getProfile(uin);
    }

    public static void delProfile(long uin) {
        if (uin <= 0) {
            return;
        }
        ProfileCatch.getInstance().delProfile(uin);
    }

    public static void setProfile(long uin, Profile profile) {
        if (uin <= 0 || profile == null) {
            return;
        }
        ProfileCatch.getInstance().updateProfile(uin, profile);
    }
}
