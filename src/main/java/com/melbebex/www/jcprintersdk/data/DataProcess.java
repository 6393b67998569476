package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;

import java.util.HashSet;
import java.util.Set;

/**
 * 打印机返回数据中的异常与状态变化处理
 * <p>
 * A printer error arrives as {@link Constant#PRINTER_STATUS_ERROR_HEAD} with one data byte, the
 * error number; the SDK's error code is that number shifted into the high byte
 * ({@link Constant.ErrorCode}), so 0x02 (no paper) becomes 0x0200.
 */
public class DataProcess {

    /**
     * 当前打印任务忽略的错误号
     */
    private static volatile Set<Integer> sIgnoredErrors = new HashSet<>();

    /**
     * 设置当前打印任务忽略的错误号（错误帧中的数据字节）
     *
     * @param errors 错误号，空数组表示不忽略
     */
    public static void setIgnoredErrors(byte[] errors) {
        Set<Integer> ignored = new HashSet<>();
        if (errors != null) {
            for (byte error : errors) {
                ignored.add(error & 0xff);
            }
        }
        sIgnoredErrors = ignored;
    }

    /**
     * 解析打印机返回的错误帧
     *
     * @param data 打印机返回数据
     * @return 错误码（错误号左移8位），没有错误或错误被忽略时返回0
     */
    public static int parseException(byte[] data) {
        return parseException(data, Constant.PRINTER_STATUS_ERROR_HEAD);
    }

    /**
     * 按指定的错误帧头解析错误帧
     */
    static int parseException(byte[] data, byte[] errorHead) {
        int start = DataCheck.findFrame(data, errorHead, 0);
        while (start != -1) {
            int error = data[start + 4] & 0xff;
            if (error != 0 && !sIgnoredErrors.contains(error)) {
                return error << 8;
            }
            start = DataCheck.findFrame(data, errorHead, start + 1);
        }
        return 0;
    }

    /**
     * 判断返回数据是否正常
     *
     * @return 没有错误帧返回true
     */
    public static boolean exceptionHanding(byte[] data) {
        return parseException(data) == 0;
    }

    /**
     * 处理返回数据中带来的状态变化：电量应答（{@link Constant#GET_PRINTER_ELECTRICITY_SUCCESS_HEAD}）回调电量变化，
     * 高级参数应答（{@link Constant#GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD}）回调盒盖、电量、纸张、RFID状态变化
     *
     * @param data     打印机返回数据
     * @param callback 状态回调
     */
    public static void electricityChangeProcess(byte[] data, Callback callback) {
        if (callback == null) {
            return;
        }
        byte[] power = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD);
        if (power != null && power.length > 0) {
            int level = DataCheck.toInt(power, 0, power.length);
            if (level != Constant.lastPowerLevel) {
                Constant.lastPowerLevel = level;
                callback.onElectricityChange(level);
            }
        }
        byte[] advanced = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD);
        if (advanced != null) {
            DataCheck.reportAdvancedData(advanced, callback);
        }
    }
}
