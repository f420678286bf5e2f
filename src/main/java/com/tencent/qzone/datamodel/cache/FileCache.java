package com.tencent.qzone.datamodel.cache;

import com.tencent.qzone.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloaded pictures on the SD card, one file per URL (see ResLoader.getFilePath).
 */
public class FileCache {
    public static String FULL_CACHE_DIR = ImageUtil.getSDCardPath() + "Tencent/QQ/Qzone/ImageCache/";

    public static String createFilePath(String url) {
        return FULL_CACHE_DIR + url.hashCode() + ".png";
    }

    /**
     * Streams is into the file of key; a partly written file is removed.
     */
    public static boolean saveCacheFile(String key, InputStream is) {
        if (key == null || is == null) {
            return false;
        }
        File file = new File(createFilePath(key));
        FileOutputStream fos = null;
        try {
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                fos.write(buf, 0, n);
            }
            fos.close();
            return true;
        } catch (Exception e) {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e1) {
            }
            file.delete();
            return false;
        }
    }
}
