package com.prilavia.academy;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoragePaths {
    /**
     * 图片缓存目录
     *
     * @param context 上下文
     * @return 目录路径
     */
    public static String getImageDir(Context context) {
        // Shared by the Glide disk cache and the camera and compress subfolders. These helpers
        // only build paths, so callers must create the folders.
        return getCacheDir(context) + "/image";
    }



    /**
     * IM相关文件缓存目录
     *
     * @param context 上下文
     * @return 目录路径
     */
    public static String getImDir(Context context) {
        return getCacheDir(context) + "/im";
    }

    /**
     * 拍照的目录
     *
     * @param context 上下文
     * @return 目录路径
     */
    public static String getCameraDir(Context context) {
        return getCacheDir(context) + "/image/camera";
    }

    /**
     * 压缩图片的目录
     *
     * @param context 上下文
     * @return 目录路径
     */
    public static String getCompressDir(Context context) {
        return getCacheDir(context) + "/image/compress";
    }

    /**
     * 通过Context.getExternalCacheDir()方法可以获取到 SDCard/Android/data/你的应用的包名/cache/ 目录，一般存放临时缓存数据
     *
     * @param context Context对象
     * @return 缓存目录路径
     */
    public static String getCacheDir(Context context) {
        // External cache is used when storage is mounted or cannot be removed. If the API returns
        // null, the usual external path is built and created. Otherwise internal cache is used.
        String result;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                result = dir.getAbsolutePath();
            } else {
                String dataPath = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/Android/data/" + context.getPackageName() + "/cache";
                File temp = new File(dataPath);
                if (!temp.exists()) {
                    temp.mkdirs();
                }
                result = temp.getAbsolutePath();
            }
        } else {
            result = context.getCacheDir().getAbsolutePath();
        }
        return result;
    }
}
