/*
 * Copies one file from the app's assets into a directory on disk in 8 KB chunks, using a helper
 * that closes streams and only logs close errors.
 */
package com.melbebex.www.jcprintersdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 拷贝assets中的文件到指定目录，同名文件被覆盖
     *
     * @param context   上下文
     * @param assetDir  assets下的目录名，例如 "font"
     * @param fileName  文件名
     * @param targetDir 目标目录
     * @return 是否拷贝成功；assets中没有该文件或写入失败时为false
     */
    public static boolean copyAssetFile(Context context, String assetDir, String fileName, String targetDir) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetDir + File.separator + fileName);
            // The target directory must already exist; otherwise FileOutputStream throws
            // FileNotFoundException, an IOException, and the method returns false. An existing
            // file of that name is truncated.
            out = new FileOutputStream(new File(targetDir, fileName));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // finally also runs after the return, so both streams get closed; closeQuietly skips
            // null, as with out when open() failed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
