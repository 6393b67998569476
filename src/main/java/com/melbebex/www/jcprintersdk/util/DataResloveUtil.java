/*
 * Finds where a byte pattern first starts inside an array by trying each start offset in turn.
 */
package com.melbebex.www.jcprintersdk.util;

/**
 * 数据解析工具类
 */
public class DataResloveUtil {

    /**
     * 查找子数组第一次出现的位置
     *
     * @param data    被查找的数据
     * @param pattern 要查找的字节序列
     * @return 第一次出现的下标，未找到、数据为null或序列为空时为-1
     */
    public static int getByteIndexOf(byte[] data, byte[] pattern) {
        if (data == null || pattern == null || pattern.length == 0) {
            return -1;
        }
        // The outer loop stops at data.length - pattern.length, so a pattern longer than the data
        // gives -1; for example {2,3} in {1,2,3} fails at 0 and matches at 1.
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
