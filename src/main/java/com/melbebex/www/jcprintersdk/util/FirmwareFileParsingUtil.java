package com.melbebex.www.jcprintersdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 固件文件解析工具类
 * <p>
 * A firmware package is a .bin file sent to the printer as it is, so parsing means reading all of
 * its bytes.
 */
public class FirmwareFileParsingUtil {

    /**
     * @param path 固件文件路径
     * @return 固件数据；文件不存在、不可读或为空时为null
     */
    public static byte[] FileParsing(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            byte[] data = out.toByteArray();
            return data.length == 0 ? null : data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
