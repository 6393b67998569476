/*
 * Exchanges framed command packets with a printer over a pair of byte streams and turns the
 * replies into result codes, raw reply bytes or a thrown JCPrinter.PrinterException. Each public
 * command method builds a frame of 0x55 0x55, a command byte, a payload length, the payload, an
 * XOR check byte and 0xAA 0xAA, then passes it to one of several retry loops. Most loops clear
 * stale input with clearStream, write with writeData, poll with waitResponse for roughly 500 ms,
 * read with readData and match the reply against expected byte patterns from Constant. The number
 * of attempts comes from the shared static sRepeatRequestCounts unless a loop fixes its own count.
 * Some callers hold the static sendDataLock around a whole exchange, and readData and writeData
 * are synchronized on the class.
 */
package com.melbebex.www.jcprintersdk.data;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据交换，包含指令的单次请求，重复请求，超时处理
 */
public class DataSend {

    private static final String TAG = "DataSend";
    /**
     * Monitor taken around a whole write-then-read exchange by the density setter,
     * printStartInstructionSendV3, sendPauseOrResume, printEndInstructionSend, the heartbeat
     * request and printWaitPageNumber. Other methods run without it, so only these exchanges
     * exclude one another.
     */
    public static Object sendDataLock = new Object();
    /**
     * 连接查询次数，多次尝试连接
     */
    public static int sRepeatRequestCounts = 10;
    /**
     * Static slot for an OnProgressCallback; being static, one instance is shared by every user of
     * this class.
     */
    public static OnProgressCallback progressCallback;

    public static volatile boolean sCancelJob;
    /**
     * 多次请求时的查询时间
     */
    private static final int TIME_OUT = 50;

    /**
     * 查询打印机是否忙碌
     *
     * @param mOutputStream 输出流
     * @param inputStream   返回流
     * @param callback      回调
     * @param isIE321       是否是无电量打印机
     * @return 0空闲，-2忙碌或查询失败，-3指令不支持，通讯异常返回5632
     */
    public static int queryPrinterIsBusyInstructionSend(OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // The 8-argument repeatRequestAndTimeoutProcessing returns 0 when the reply matches
            // PRINTER_IS_FREE, -1 when it matches PRINTER_IS_BUSY or when no attempt produces a
            // matching reply, and -3 when it matches PRINTER_NOT_SUPPORTED.
            int result = repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, bytes, Constant.PRINTER_FREE, Constant.PRINTER_IS_FREE, Constant.PRINTER_IS_BUSY, callback, isIE321);
            // Mapping -1 to -2 means a busy reply and a printer that never answered give the
            // caller the same -2; 0 and -3 pass through unchanged.
            return result == -1 ? -2 : result;
        } catch (IOException e) {
            // An IOException from writing or from checking available bytes becomes 5632, the
            // communication error code named in the javadoc.
            return 5632;
        }
    }

    /**
     * 连接指令发送
     *
     * @param mOutputStream 输出流
     * @param inputStream   返回流
     * @param callback      回调
     * @param isIE321       是否是无电量打印机
     * @return 连接结果：0连接成功，-1连接失败
     */
    public static int printerConnectInstructionSend(OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        int result;
        try {
            // The connect loop returns 0 for any of three accepted connect replies or a
            // FIRM_ERRORS reply, -2 for a busy reply, -1 for a refusal or when no attempt matches;
            // an IOException also maps to -1.
            result = repeatRequestAndTimeoutWithRefuseProcessingForConnect(mOutputStream, inputStream, bytes, Constant.CONNECT, Constant.CONNECTED, Constant.DISCONNECT, Constant.PRINTER_IS_BUSY, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }

    /**
     * 设置打印浓度
     *
     * @param density 打印浓度
     * @return
     */
    public static int printerDensitySetterInstructionSend(int density, OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {

        // Wraps a negative density into the unsigned byte range, so -1 becomes 255 and is sent as
        // 0xFF.
        if (density < 0) {
            density += 0XFF + 1;
        }
        // Check byte is command 0x21 XOR length 0x01 XOR the value. Example: density 3 gives 0x21
        // ^ 0x01 ^ 0x03 = 0x23, so the frame is 55 55 21 01 03 23 AA AA.
        byte densityParity = (byte) (33 ^ 1 ^ density);
        byte[] printDensity = {(byte) 0x55, (byte) 0x55, (byte) 0x21, 0x01, (byte) density, densityParity, (byte) 0xAA, (byte) 0xAA};
        byte[] bytes = new byte[20];
        int result;
        try {
            // The lock keeps another locked exchange from writing or reading on the stream between
            // this write and its reply.
            synchronized (sendDataLock) {
                // The print variant returns 0 on success, -1 on refusal, -2 when busy, -3 when
                // unsupported and -4 when no attempt gets a recognised reply, so silence can be
                // told apart from refusal.
                result = printRepeatRequestAndTimeoutWithRefuseProcessing(mOutputStream, inputStream, bytes, printDensity, Constant.SET_PRINT_DENSITY_SUCCESS, Constant.SET_PRINT_DENSITY_REFUSE, callback, isIE321);
            }
        } catch (IOException e) {
            return -1;
        }
        return result;
    }


    /**
     * 允许打印清零
     *
     * @param mOutputStream 写通道
     * @param inputStream   读通道
     * @return
     */
    public static int allowPrintClearInstructionSend(OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[20];
        int result;
        try {
            // This overload returns 0 on a match, -3 for an unsupported command and 5632 when all
            // attempts fail; a printer error code in the reply is thrown as PrinterException,
            // which is not caught here.
            result = repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, Constant.ALLOW_PRINT_CLEAR, Constant.ALLOW_PRINT_CLEAR_SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return result;

    }

    /**
     * 打印浓度获取指令发送（不会进入连接指令异常处理）
     *
     * @param mOutputStream 输出流
     * @param inputStream   返回流
     * @param params        查询条件
     * @param params_length 查询属性
     * @param callback      回调
     * @param isIE321       是否是无电量打印机
     * @return -1 查询不到
     */
    public static int printerDensityGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        int density = -1;

        try {
            // The generated info-type request is what gets sent; the caller's params and
            // params_length are used only to recognise the reply, as its expected prefix and the
            // length to compare.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(1), params, params_length, callback, isIE321);
            // Info type 1 is paired with checkPrinterInfo index 0 here, as type 2 with index 1 for
            // speed and type 3 with index 2 for label. If the exchange throws IOException, density
            // keeps its initial -1.
            density = DataCheck.checkPrinterInfo(0, bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return density;
    }

    /**
     * 设置打印速度
     *
     * @param speed 打印速度
     * @return
     */
    public static int printerSpeedSetterInstructionSend(int speed, OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        // Same frame layout as the density setter with command 0x22. Example: speed 2 gives check
        // byte 0x22 ^ 0x01 ^ 0x02 = 0x21.
        byte speedParity = (byte) (34 ^ 1 ^ speed);
        byte[] printSpeed = {(byte) 0x55, (byte) 0x55, (byte) 0x22, 0x01, (byte) speed, speedParity, (byte) 0xAA, (byte) 0xAA};
        byte[] bytes = new byte[20];
        int result;
        try {
            // The non-print retry variant returns -1 both for a refusal and for no recognised
            // reply, unlike the -4 of the print variant.
            result = repeatRequestAndTimeoutWithRefuseProcessing(mOutputStream, inputStream, bytes, printSpeed, Constant.SET_PRINT_SPEED_SUCCESS, Constant.SET_PRINT_SPEED_REFUSE, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }

    /**
     * 打印速度获取指令发送（不会进入连接指令异常处理）
     *
     * @param mOutputStream 输出流
     * @param inputStream   返回流
     * @param params        查询条件
     * @param params_length 查询属性
     * @param callback      回调
     * @param isIE321       是否是无电量打印机
     * @return -1 查询不到
     */
    public static int printerSpeedGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        int speed;
        byte[] bytes = new byte[20];

        try {

            // Uses info type 2 as the request and the caller's params as the reply prefix, then
            // extracts the value at index 1; IOException returns -1.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(2), params, params_length, callback, isIE321);
            speed = DataCheck.checkPrinterInfo(1, bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return speed;
    }

    /**
     * 设置纸张模式（间隙纸或者连续纸）
     *
     * @param type 0~1，0间隙纸，1连续纸
     * @return 成功返回0，失败返回-1
     */
    public static int printerLabelSetterInstructionSend(int type, OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        // Command 0x23. Example: type 1 gives check byte 0x23 ^ 0x01 ^ 0x01 = 0x23.
        byte labelParity = (byte) (35 ^ 1 ^ type);
        byte[] setPrintLabel = {(byte) 0x55, (byte) 0x55, (byte) 0x23, 0x01, (byte) type, labelParity, (byte) 0xAA, (byte) 0xAA};
        byte[] bytes = new byte[20];
        int result;
        try {
            // Besides 0 and -1, the print variant can return -2, -3 or -4, so callers can get
            // codes outside the 0/-1 the javadoc lists.
            result = printRepeatRequestAndTimeoutWithRefuseProcessing(mOutputStream, inputStream, bytes, setPrintLabel, Constant.SET_LABEL_TYPE_SUCCESS, Constant.SET_LABEL_TYPE_REFUSE, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }

    /**
     * 纸张模式获取指令发送（不会进入连接指令异常处理）
     *
     * @param mOutputStream 输出流
     * @param inputStream   返回流
     * @param params        查询条件
     * @param params_length 查询属性
     * @param callback      回调
     * @param isIE321       是否是无电量打印机
     * @return -1 查询不到
     */
    public static int printerLabelGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        int label;
        byte[] bytes = new byte[20];

        try {
            // Info type 3 is sent and the value is extracted at index 2; an IOException returns
            // -1.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(3), params, params_length, callback, isIE321);
            label = DataCheck.checkPrinterInfo(2, bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return label;
    }

    /**
     * 设置TSPL命令定位校准
     *
     * @param calibrationDistance 校准距离
     * @return
     */
    public static int printerLabelPositioningCalibrationSetterInstructionSend(int calibrationDistance, OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        // Command 0x8E, with check byte 0x8E ^ 0x01 ^ distance. Only the low 8 bits of
        // calibrationDistance reach the frame.
        byte data = (byte) (142 ^ 1 ^ calibrationDistance);
        byte[] printSpeed = {(byte) 0x55, (byte) 0x55, (byte) 0x8E, 0x01, (byte) calibrationDistance, data, (byte) 0xAA, (byte) 0xAA};
        byte[] bytes = new byte[30];
        int result;
        try {
            result = repeatRequestAndTimeoutWithRefuseProcessing(mOutputStream, inputStream, bytes, printSpeed, Constant.CALIBRATION_SUCCESS, Constant.CALIBRATION_FAIL, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }

    /**
     * 向打印机发起升级命令，接受回调
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param params        升级指令
     */
    public static byte[] updateDeviceSoftwareVersionInstructionSend(byte[] params, OutputStream mOutputStream, InputStream inputStream) {
        byte[] bytes = new byte[20];
        try {
            // The caller's params are sent as-is and the reply buffer comes back unparsed; after
            // an IOException the buffer is returned in whatever state the loop left it.
            bytes = repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, bytes, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 设置自动关机时间
     *
     * @param time 时间
     */
    public static int printerAutoShutDownTimeSetterInstructionSend(int time, OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {

        // Command 0x27 with check byte 0x27 ^ 0x01 ^ time; only the low 8 bits of time are sent.
        byte timeParity = (byte) (39 ^ 1 ^ time);
        byte[] printSpeed = {(byte) 0x55, (byte) 0x55, (byte) 0x27, 0x01, (byte) time, timeParity, (byte) 0xAA, (byte) 0xAA};
        int result;
        byte[] bytes = new byte[20];
        try {
            result = repeatRequestAndTimeoutWithRefuseProcessing(mOutputStream, inputStream, bytes, printSpeed, Constant.SET_AUTO_SHUT_DOWN_TIME_SUCCESS, Constant.SET_AUTO_SHUT_DOWN_TIME_REFUSE, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }

    /**
     * 获取自动关机时间
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param params        获取指令
     * @param params_length 获取指令长度
     * @return
     */
    public static byte[] printerAutoShutDownTimeGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // Sends info type 7 and returns the raw reply array for the caller to parse, or the
            // 20-byte buffer if an IOException occurs first.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(7), params, params_length, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * @param language      设置语言
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @return 设置成功/失败编码
     */
    public static int printerLanguageSetterInstructionSend(int language, OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {

        // Command 0x26 with check byte 0x26 ^ 0x01 ^ language.
        byte languageParity = (byte) (38 ^ 1 ^ language);
        byte[] setLanguage = {(byte) 0x55, (byte) 0x55, (byte) 0x26, 0x01, (byte) language, languageParity, (byte) 0xAA, (byte) 0xAA};
        byte[] bytes = new byte[20];
        try {
            // The 8-argument loop returns 0 on the success reply, -1 on the fail reply or silence,
            // and -3 when unsupported; a busy reply is not recognised and just triggers another
            // attempt.
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, bytes, setLanguage, Constant.SET_LANGUAGE_TYPE_SUCCESS, Constant.SET_LANGUAGE_TYPE_FAIL, callback, isIE321);
        } catch (IOException e) {
            return -1;
        }

    }

    /**
     * 获取打印机语言设置状态
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param params        获取指令
     * @param params_length 获取指令长度
     * @return
     */
    public static byte[] printerLanguageGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // Sends info type 6 and returns the raw reply for the caller to decode.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(6), params, params_length, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 设置复位
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @return 设置成功/失败编码
     */
    public static int printerResetSetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        int result;
        try {
            // Sends the fixed reset frame from Constant; results follow the non-print refuse loop:
            // 0, -1, -2 or -3.
            result = repeatRequestAndTimeoutWithRefuseProcessing(mOutputStream, inputStream, bytes, Constant.SET_PRINTER_RESET, Constant.SET_RESET_SUCCESS, Constant.SET_RESET_REFUSE, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return result;

    }

    /**
     * 设置打印机 WIFI 名称和密码
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param wifiName      wifi名称
     * @param wifiPassword  wifi密码
     * @param callback      statue回调
     * @param isIE321       是否是无电量打印机
     * @return 设置成功/失败编码
     */
    public static int printerSetterWifiNameAndWifiPasswordSend(OutputStream mOutputStream, InputStream inputStream, String wifiName, String wifiPassword, Callback callback, boolean isIE321) {
        // 40 bytes are used only as the clearing buffer for the set call and the later IP query,
        // since both loops read replies into freshly sized arrays.
        byte[] bytes = new byte[40];
        int res;
        // An empty or null network name is rejected before anything is written; a null or empty
        // password is allowed and simply left out of the frame.
        if (wifiName == null || wifiName.isEmpty()) {
            return -1;
        }
        try {
            byte[] params = generateVariableInstructionData(Constant.SET_PRINTER_WIFI_NAME_AND_PASSWORD_HEADER, wifiName, wifiPassword);
            res = repeatRequestAndTimeoutWithRefuseProcessing(mOutputStream, inputStream, bytes, params, Constant.SET_PRINTER_WIFI_NAME_AND_PASSWORD_SUCCESS, Constant.SET_PRINTER_WIFI_NAME_AND_PASSWORD_FAIL, callback, isIE321);
            if (res == 0) {
                //获取WiFi IP
                byte[] queryWiFiParams = Constant.GET_PRINTER_WIFI_IP;
                try {
                    // Waits 5 s after the printer accepts the credentials, then polls for an IP
                    // with longWait true, which allows up to 30 attempts with 500 ms pauses
                    // between zero-IP replies.
                    Thread.sleep(5000);
                    // Success here requires both the credential frame to be accepted and a nonzero
                    // IP to come back; an accepted frame with no IP ends as -1.
                    boolean isSuccess = repeatRequestAndTimeoutWithRefuseProcessingToWifi(mOutputStream, inputStream, true, bytes, queryWiFiParams, Constant.GET_PRINTER_WIFI_IP_RETURN_HEADER, callback, isIE321);
                    if (isSuccess) {
                        return 0;
                    } else {
                        return -1;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return -1;
                }

            } else if (res == -3) {
                return -3;
            } else if (res == -2) {
                return -2;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    /**
     * 获取当前版本
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param params        获取指令
     * @param params_length 获取指令长度
     * @return
     */
    public static byte[] printerSoftWareVersionGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // Sends info type 9 and returns the raw reply; the caller's params and params_length
            // only select which reply is accepted.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(9), params, params_length, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 获取电量
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param params        获取指令
     * @param params_length 获取指令长度
     * @return
     */
    public static byte[] printerElectricityGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // Info type 10; on no matching reply after 15 attempts the returned array is the last
            // zeroed reply or the cleared buffer.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(10), params, params_length, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 获取SN
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param params        获取指令
     * @param params_length 获取指令长度
     * @return
     */
    public static byte[] printerSnGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // Info type 11, handled like the other info getters.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(11), params, params_length, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 获取打印机硬件版本
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param params        获取指令
     * @param params_length 获取指令长度
     * @return
     */
    public static byte[] printerHardWareVersionGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // Info type 12, handled like the other info getters.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(12), params, params_length, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Query the printer type
     *
     * @param mOutputStream
     * @param inputStream
     * @param params
     * @param params_length
     * @param callback
     * @param isIE321
     * @return
     */
    public static byte[] printerTypeGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // Unlike its neighbours this calls the 7-argument framed-read variant, so
            // params_length is not used and params is matched with isContainVariableData once a
            // complete frame is found.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(8), params, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * @param mOutputStream
     * @param inputStream
     * @return
     */
    public static boolean getPrinterQueryIsFree(OutputStream mOutputStream, InputStream inputStream) {
        byte[] bytes = new byte[30];
        try {
            // The 4-argument loop returns the reply buffer itself, so the check below reads the
            // same 30-byte array that was filled.
            repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, bytes, Constant.PRINTER_FREE);
        } catch (IOException e) {
            return false;
        }
        // True only when the reply matches PRINTER_IS_FREE; a busy reply, no reply or an
        // IOException all give false.
        return DataCheck.isContainData(bytes, Constant.PRINTER_IS_FREE);
    }

    /**
     * 获取打印机RFID信息
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @return 设置成功/失败编码
     */
    public static byte[] printerRFIDInfoGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[80];
        try {
            // The framed-read variant fills this buffer in place, so its 80 bytes cap the reply: a
            // frame starting at index 0 completes only if 7 + payload length <= 80, that is at
            // most 73 payload bytes.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, Constant.QUERY_RFID_PARAMETER, Constant.QUERY_RFID_SUCCESS_HEAD, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 获取打印机RFID2信息
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @return 设置成功/失败编码
     */
    public static byte[] printerRFID2InfoGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[80];
        try {
            // Same framed read as the first RFID query with a different request and reply header;
            // the 80-byte buffer again limits the payload to 73 bytes.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, Constant.QUERY_RFID2_PARAMETER, Constant.QUERY_RFID2_SUCCESS_HEAD, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static byte[] getPrinterRfidSuccessTimes(OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // With a 20-byte buffer the framed read can complete a frame of at most 13 payload
            // bytes.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, Constant.GET_PRINTER_RFID_SUCCESS_TIMES, Constant.GET_PRINTER_RFID_SUCCESS_TIMES_HEADER, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 获取打印历史记录
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @return 历史记录数据
     */
    public static byte[] printerPrintingHistorySend(OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[0];
        try {
            // Returns the concatenated history pages, the raw unsupported or busy reply, or an
            // empty array when an IOException occurs or reading fails twice in a row.
            bytes = repeatRequestAndTimeoutProcessingHistory(mOutputStream, inputStream, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 获取打印机蓝牙地址
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param params        查询条件
     * @param params_length 查询属性
     * @param callback      回调
     * @return 设置成功/失败编码
     */
    public static byte[] getPrinterBluetoothAddress(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // Info type 13; raw reply returned.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(13), params, params_length, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 获取打印机打印模式
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param params        查询条件
     * @param params_length 查询属性
     * @param callback      回调
     * @return 设置成功/失败编码
     */
    public static byte[] getPrinterPrintMode(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        try {
            // Info type 14; raw reply returned.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, DataGenerator.generateGetPrinterInfoType(14), params, params_length, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 获取打印机信息
     *
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @return 设置成功/失败编码
     */
    public static byte[] getPrinterInformation(OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[80];
        try {
            // 80-byte framed read, so a frame at index 0 may carry at most 73 payload bytes.
            bytes = repeatRequestAndTimeoutOrOtherProcessing(mOutputStream, inputStream, bytes, Constant.GET_PRINTER_INFORMATION, Constant.GET_PRINTER_INFORMATION_SUCCESS_HEAD, callback, isIE321);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 发送取消打印
     *
     * @param mOutputStream
     * @param inputStream
     * @return
     */
    public static int cancelPrintInstructionSend(OutputStream mOutputStream, InputStream inputStream) {
        byte[] bytes = new byte[30];
        int result;
        try {
            // Retries sRepeatRequestCounts times with no callback. An error reply is thrown as
            // PrinterException, with 1536 becoming 1542 for this instruction; exhausting the
            // retries returns 5641 instead of 5632.
            result = repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, mOutputStream, inputStream, null, bytes, Constant.CANCEL_PRINT_JOB,
                    Constant.ALLOW_CANCEL_PRINT_JOB, Constant.REFUSE_CANCEL_PRINT_JOB);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return result;

    }

    /**
     * 发送取消打印（抛出异常处理）
     *
     * @param mOutputStream
     * @param inputStream
     * @return
     */
    public static int cancelPrintInstructionSendAndExceptionProcessing(OutputStream mOutputStream, InputStream inputStream) {
        byte[] bytes = new byte[30];
        int result;
        try {
            // Makes the same call as cancelPrintInstructionSend, and only IOException is caught,
            // so a PrinterException from an error reply still reaches the caller.
            result = repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, mOutputStream, inputStream, null, bytes, Constant.CANCEL_PRINT_JOB,
                    Constant.ALLOW_CANCEL_PRINT_JOB, Constant.REFUSE_CANCEL_PRINT_JOB);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return result;
    }

    /**
     * 发送开始打印
     */
    public static int printStartInstructionSend(OutputStream mOutputStream, InputStream inputStream) {
        byte[] bytes = new byte[30];
        try {
            // sendPrintStart either returns 0 or throws PrinterException, so this method returns 0
            // or throws, with an IOException turned into code 5888.
            return sendPrintStart(mOutputStream, inputStream, bytes, Constant.START_PRINT,
                    Constant.ALLOW_START_PRINT, Constant.REFUSE_START_PRINT);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5888);
        }
    }

    /**
     * 发送开始打印(支持3.0)
     */
    public static int printStartInstructionSendV3(OutputStream mOutputStream, InputStream inputStream, int quantity) {
        synchronized (sendDataLock) {
            byte[] bytes = new byte[30];
            try {
                // Splits quantity into big-endian high and low bytes. Example: 300 gives high 0x01
                // and low 0x2C, and the check byte 0x03 ^ 0x01 ^ 0x2C = 0x2E.
                byte quantityHigh = (byte) (quantity / 256);
                byte quantityLow = (byte) (quantity % 256);
                // 0x03 is command 0x01 XOR length 0x02 folded into one constant, which is the same
                // check scheme as the single-byte setters.
                byte[] startPrint = {(byte) 0x55, (byte) 0x55, (byte) 0x01, 0x02, quantityHigh, quantityLow, (byte) (0x03 ^ quantityHigh ^ quantityLow), (byte) 0xAA, (byte) 0xAA};
                return sendPrintStart(mOutputStream, inputStream, bytes, startPrint,
                        Constant.ALLOW_START_PRINT, Constant.REFUSE_START_PRINT);
            } catch (IOException e) {
                throw new JCPrinter.PrinterException(5888);
            }
        }
    }

    /**
     * 发送开始页打印
     */
    public static int printPageStartInstructionSend(OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            // An error reply is thrown, with 1536 mapped to 1543 for the start-page instruction;
            // running out of retries returns 5637; only an IOException returns 5632.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, mOutputStream, inputStream, callback, bytes, Constant.START_PAGE_PRINT, Constant.ALLOW_PAGE_PRINT,
                    Constant.REFUSE_PAGE_PRINT);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 发送开始页打印
     */
    public static int printPageStartInstructionSend(OutputStream mOutputStream, InputStream inputStream, int count, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            // count sets how many request attempts are made; with count 0 nothing is written and
            // 5637 is returned at once.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(count, mOutputStream, inputStream, callback, bytes, Constant.START_PAGE_PRINT, Constant.ALLOW_PAGE_PRINT,
                    Constant.REFUSE_PAGE_PRINT);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 发送开始页打印（错误码2048原样返回，其余打印机异常返回5632）
     */
    public static int printPageStartInstructionSendDivideError(OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, mOutputStream, inputStream, callback, bytes, Constant.START_PAGE_PRINT, Constant.ALLOW_PAGE_PRINT,
                    Constant.REFUSE_PAGE_PRINT);
        } catch (JCPrinter.PrinterException e) {
            // Because appendErrorState has already remapped the code, a 1536 reply reaches here as
            // 1543 and is returned as 5632; only a raw 2048 keeps its value.
            if (e.errorCode == 2048) {
                return e.errorCode;
            } else {
                return 5632;
            }
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 设置当前页
     */
    public static int printPageNumberInstructionSend(int copies, int currentPage, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            byte[] printPageNumber;
            // Example: copies 2, currentPage 1 gives payload 00 02 00 01 and check byte 0x01 ^
            // 0x00 ^ 0x02 ^ 0x00 ^ 0x01 = 0x02, where 0x01 is command 0x05 XOR length 0x04.
            byte copiesHigh = (byte) (copies / 256);
            byte copiesLow = (byte) (copies % 256);
            byte currentPageHigh = (byte) (currentPage / 256);
            byte currentPageLow = (byte) (currentPage % 256);
            printPageNumber = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x05, 0x04, copiesHigh, copiesLow, currentPageHigh, currentPageLow, (byte) (0x01 ^ copiesHigh ^ copiesLow ^ currentPageHigh ^ currentPageLow), (byte) 0xAA, (byte) 0xAA};
            // Returns 0, -3 or 5632 from the PrintCallback loop; the catch below only sees
            // IOException and returns -1.
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, printPageNumber, Constant.RECEIVED_PAGE_NUMBER);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 发送页面打印高度
     */
    public static int printPageHeightInstructionSend(int pageHeight, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            // Example: height 240 gives 00 F0 and check byte 0x11 ^ 0x00 ^ 0xF0 = 0xE1, 0x11 being
            // command 0x13 XOR length 0x02.
            byte pageHeightHigh = (byte) (pageHeight / 256);
            byte pageHeightLow = (byte) (pageHeight % 256);
            byte[] printPageHeight = {(byte) 0x55, (byte) 0x55, (byte) 0x13, 0x02, pageHeightHigh, pageHeightLow, (byte) (0x11 ^ pageHeightHigh ^ pageHeightLow), (byte) 0xAA, (byte) 0xAA};
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, printPageHeight, Constant.RECEIVED_PAGE_HEIGHT);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 新版本-发送页面打印宽高
     */
    public static int sendPageSize(int pageWidth, int pageHeight, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            // Example: width 384, height 240 gives 01 80 00 F0 and check byte 0x17 ^ 0x01 ^ 0x80 ^
            // 0x00 ^ 0xF0 = 0x66, 0x17 being 0x13 XOR length 0x04.
            byte pageWidthHigh = (byte) (pageWidth / 256);
            byte pageWidthLow = (byte) (pageWidth % 256);

            byte pageHeightHigh = (byte) (pageHeight / 256);
            byte pageHeightLow = (byte) (pageHeight % 256);

            byte[] printPageHeight = {(byte) 0x55, (byte) 0x55, (byte) 0x13, 0x04, pageWidthHigh, pageWidthLow ,
                    pageHeightHigh, pageHeightLow, (byte) (0x17 ^ pageWidthHigh ^ pageWidthLow ^ pageHeightHigh ^ pageHeightLow), (byte) 0xAA, (byte) 0xAA};
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, printPageHeight, Constant.RECEIVED_PAGE_HEIGHT);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int sendPageSize(int pageSizeWidth, int pageSizeHeight, int qty, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            byte dataWidthHigh = (byte) (pageSizeWidth / 256);
            byte dataWidthLow = (byte) (pageSizeWidth % 256);

            byte dataHeightHigh = (byte) (pageSizeHeight / 256);
            byte dataHeightLow = (byte) (pageSizeHeight % 256);

            byte highQty = (byte) (qty / 256);
            byte lowQty = (byte) (qty % 256);

            // Six payload bytes: width, height and quantity, each as a big-endian pair.
            byte dataLen = (byte) 0x06;
            byte bcc = (byte) (0x13 ^ dataLen ^ dataWidthHigh ^ dataWidthLow ^ dataHeightHigh ^ dataHeightLow ^ highQty ^ lowQty);

            byte[] printPageHeight = {(byte) 0x55, (byte) 0x55, (byte) 0x13, dataLen, dataWidthHigh, dataWidthLow,
                    dataHeightHigh, dataHeightLow, highQty, lowQty, bcc, (byte) 0xAA, (byte) 0xAA};
            // This form waits for RECEIVED_PAGE_HEIGHT_V3, while the 2- and 4-value forms wait for
            // RECEIVED_PAGE_HEIGHT.
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, printPageHeight, Constant.RECEIVED_PAGE_HEIGHT_V3);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int sendPageSize(int pageSizeWidth, int pageSizeHeight, int qty,int clearType ,boolean isVariable, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            byte dataWidthHigh = (byte) (pageSizeWidth / 256);
            byte dataWidthLow = (byte) (pageSizeWidth % 256);

            byte dataHeightHigh = (byte) (pageSizeHeight / 256);
            byte dataHeightLow = (byte) (pageSizeHeight % 256);

            byte highQty = (byte) (qty / 256);
            byte lowQty = (byte) (qty % 256);

            byte highHours = (byte) (clearType / 256);
            byte lowHours = (byte) (clearType % 256);

            // One byte, 1 or 0, added after the clearType pair, giving nine payload bytes in
            // total.
            byte variableFlag = (byte) (isVariable ? 1 : 0);

            byte dataLen = (byte) 0x09;

            // The check byte folds the command, the length and all nine payload bytes.
            byte bcc = (byte) (0x13 ^ dataLen ^ dataWidthHigh ^ dataWidthLow ^ dataHeightHigh ^ dataHeightLow ^ highQty ^ lowQty ^ highHours ^ lowHours ^ variableFlag);


            byte[] printPageHeight = {(byte) 0x55, (byte) 0x55, (byte) 0x13, dataLen, dataWidthHigh, dataWidthLow, dataHeightHigh, dataHeightLow, highQty, lowQty, highHours, lowHours, variableFlag, bcc, (byte) 0xAA, (byte) 0xAA};
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, printPageHeight, Constant.RECEIVED_PAGE_HEIGHT_V3);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 暂停/恢复打印
     * @param isPause true:暂停 false:恢复
     * @return
     * @throws Exception
     */
    public static int sendPauseOrResume(boolean isPause, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) throws Exception {
        byte[] bytes = new byte[30];
        // Example: pause sends status 0x01 with check byte 0xA7 ^ 0x01 = 0xA6; resume sends 0x02
        // with 0xA5.
        byte status = isPause ? (byte) 0x01 : (byte) 0x02;
        byte[] sendPauseOrResume = {(byte) 0x55, (byte) 0x55, (byte) 0xA6, 0x01, status, (byte) (0xA7 ^ status), (byte) 0xAA, (byte) 0xAA};
        synchronized (sendDataLock) {
            // No catch here, so an IOException or a PrinterException from an error reply
            // propagates to the caller.
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, sendPauseOrResume, Constant.RECEIVE_PAUSE_RESUME);
        }
    }

    /**
     * 新版本-发送页面打印宽高
     */
    public static int sendPageSize(int pageWidth, int pageHeight, int gapPaperHeight, int printDirection, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            byte pageWidthHigh = (byte) (pageWidth / 256);
            byte pageWidthLow = (byte) (pageWidth % 256);

            byte pageHeightHigh = (byte) (pageHeight / 256);
            byte pageHeightLow = (byte) (pageHeight % 256);

            byte gapPaperHeightHigh = (byte) (gapPaperHeight / 256);
            byte gapPaperHeightLow = (byte) (gapPaperHeight % 256);

            byte printDirectionHigh = (byte) (printDirection / 256);
            byte printDirectionLow = (byte) (printDirection % 256);

            // Eight payload bytes; 0x1B is command 0x13 XOR length 0x08, and each of the four
            // values is sent as a big-endian pair.
            byte[] printPageHeight = {(byte) 0x55, (byte) 0x55, (byte) 0x13, 0x08, pageWidthHigh, pageWidthLow, pageHeightHigh, pageHeightLow, gapPaperHeightHigh, gapPaperHeightLow, printDirectionHigh, printDirectionLow,
                    (byte) (0x1B ^ pageWidthHigh ^ pageWidthLow ^ pageHeightHigh ^ pageHeightLow ^ gapPaperHeightHigh ^ gapPaperHeightLow ^ printDirectionHigh ^ printDirectionLow), (byte) 0xAA, (byte) 0xAA};
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, printPageHeight, Constant.RECEIVED_PAGE_HEIGHT);
        } catch (IOException e) {
            return 5632;
        }
    }

    public static int sendCompressMode(int isEnable, String ratio, int offset, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[11];
        try {
            byte[] ratioByte = new byte[2];
            // The ratio string is scaled by 100 and split into whole and hundredths bytes.
            // Example: "1.25" gives 125, so bytes 1 and 25. A non-numeric string throws
            // NumberFormatException, which the IOException catch does not handle.
            double rat = Double.parseDouble(ratio) * 100;
            int dat = (int) rat;
            ratioByte[0] = (byte) (dat / 100);
            ratioByte[1] = (byte) (dat % 100);

            // isEnable and offset contribute only their low 8 bits; 0x03 is command 0x07 XOR
            // length 0x04.
            byte[] printPageHeight = {(byte) 0x55, (byte) 0x55, (byte) 0x07, 0x04, (byte) isEnable, ratioByte[0], ratioByte[1], (byte) offset, (byte) (0x03 ^ (byte) isEnable ^ ratioByte[0] ^ ratioByte[1] ^ (byte) offset), (byte) 0xAA, (byte) 0xAA};
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, printPageHeight, Constant.RECEIVED_PAGE_HEIGHT);
        } catch (IOException e) {
            return 5632;
        }
    }

    /**
     * 每页顶部空白距离
     */
    public static int printMarginTopInstructionSend(int marginTop, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {

            byte marginTopHigh = (byte) (marginTop / 256);
            byte marginTopLow = (byte) (marginTop % 256);

            // Command 0x1E; 0x1C is 0x1E XOR length 0x02. Example: margin 8 gives 00 08 and check
            // byte 0x14.
            byte[] printMarginTop = {(byte) 0x55, (byte) 0x55, (byte) 0x1E, 0x02, marginTopHigh, marginTopLow, (byte) (0x1C ^ marginTopHigh ^ marginTopLow), (byte) 0xAA, (byte) 0xAA};
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, printMarginTop, Constant.RECEIVED_MARGIN_TOP_HEIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException; otherwise the loop result is returned from inside the
        // try.
        return -1;
    }

    /**
     * 发送总打印数量
     */
    public static int printTimesInstructionSend(int printTimes, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            // The quantity frame comes from DataGenerator, and the reply must match
            // RECEIVED_PRINT_QUANTITY.
            byte[] printQuantity = DataGenerator.generateSendPrintQuantity(printTimes);
            return repeatRequestAndTimeoutProcessing(mOutputStream, inputStream, callback, bytes, printQuantity, Constant.RECEIVED_PRINT_QUANTITY);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int printPageEndInstructionSend(int currentCopies, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            // currentCopies is used as the attempt count; if it is 0 nothing is sent and 5638 is
            // returned. An error reply of 1536 is thrown as 1544.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(currentCopies, mOutputStream, inputStream, callback, bytes, Constant.END_PAGE_PRINT, Constant.ALLOW_END_PAGE_PRINT,
                    Constant.REFUSE_END_PAGE_PRINT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int printEndInstructionSend(int count, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {
            synchronized (sendDataLock) {
                // Under the lock, up to 100 stale bytes are read off before END_PRINT is sent, so
                // an earlier reply is less likely to be taken for this one.
                clearStream(inputStream, new byte[100]);
                return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(count, mOutputStream, inputStream, callback, bytes, Constant.END_PRINT,
                        Constant.ALLOW_END_PRINT, Constant.REFUSE_END_PRINT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            PrintLog.debug(TAG, "printEndInstructionSend", "IOException:" + e.getMessage() + "返回通讯异常");
            return 5632;
        }
    }

    /**
     * 发送结束打印
     */
    public static byte[] printEndInstructionSendWaitPageNumber(OutputStream mOutputStream, InputStream inputStream) {
        byte[] bytes = new byte[30];
        try {
            // Returns the matched reply, or a zeroed buffer when nothing matches; null only after
            // an IOException.
            return repeatRequestAndCheck(mOutputStream, inputStream, bytes, Constant.END_PRINT, Constant.GET_END_PRINT_HEAD);
        } catch (IOException e) {
            e.printStackTrace();
            PrintLog.debug(TAG, "printEndInstructionSendWaitPageNumber", "IOException:" + e.getMessage());
        }
        return null;
    }

    public static byte[] printCancelInstructionSendWaitPageNumber(OutputStream mOutputStream, InputStream inputStream) {
        byte[] bytes = new byte[30];
        try {
            // Same as the end-print wait, but for the cancel instruction and its own reply header.
            return repeatRequestAndCheck(mOutputStream, inputStream, bytes, Constant.CANCEL_PRINT_JOB, Constant.GET_CANCEL_PRINT_HEAD);
        } catch (IOException e) {
            PrintLog.debug(TAG, "printCancelInstructionSendWaitPageNumber", "IOException:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 重复请求模式以及相应的超时处理
     * 循环体内要判断数据流是否可达
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param baseInfo     基础数据
     * @param send_data    发送数据
     * @return 返回数据
     */
    public static byte[] repeatRequestAndTimeoutProcessing(OutputStream outputStream, InputStream inputStream, byte[] baseInfo, byte[] send_data) throws IOException {
        // The caller's buffer is both the clearing buffer and the result; it is zeroed and filled
        // by one read only when a reply arrives.
        byte[] return_data = baseInfo;
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearStream(inputStream, baseInfo);
            writeData(outputStream, send_data);
            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {
                resetBytes(return_data);
                readData(inputStream, return_data);
                // The first reply of any content ends the loop; no pattern is checked here, so
                // callers must inspect the bytes.
                break;
            }
        }
        return return_data;
    }


    /**
     * 读数据
     *
     * @param inputStream 输入流
     * @param bytes       存储替换的空byte数组
     * @return
     * @throws IOException
     */
    public static synchronized int readData(InputStream inputStream, byte[] bytes) throws IOException {

        // Returns 0 without blocking when nothing is buffered, so callers that use the length can
        // tell "no data" apart.
        if (inputStream.available() <= 0) {
            return 0;
        }
        // One read of at most bytes.length; extra bytes stay in the stream, and the log prints the
        // whole buffer, including bytes not written by this read.
        int len = inputStream.read(bytes);
        PrintLog.debug(DataSend.class.getSimpleName(), "readData", String.format("SDK测试-receive data %s", ByteUtil.toHexLog(bytes)));
        return len;
    }

    /**
     * 写数据
     *
     * @param outputStream
     * @param bytes
     * @throws IOException
     */
    public static synchronized void writeData(OutputStream outputStream, byte[] bytes) throws IOException {

        try {
            outputStream.write(bytes);
        } catch (IOException e) {
            PrintLog.debug(DataSend.class.getSimpleName(), "writeData", String.format("SDK测试-send data %s", ByteUtil.toHexLog(bytes)) + "    Exception:" + e.getMessage());
            // The caller receives an IOException with no message or cause; the original message
            // survives only in the log line above.
            throw new IOException();
        }
        PrintLog.debug(DataSend.class.getSimpleName(), "writeData", String.format("SDK测试数据-send data %s", ByteUtil.toHexLog(bytes)));

    }

    /**
     * 重复请求模式以及相应的超时处理(用于获取心跳指令)
     * 循环体内要判断数据流是否可达
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param baseInfo     基础数据
     * @param send_data    发送数据
     * @return 返回数据
     */
    public static byte[] repeatRequestAndTimeoutProcessingForHeart(OutputStream outputStream, InputStream inputStream, byte[] baseInfo, byte[] send_data) throws IOException {
        // A single attempt under sendDataLock, so a heartbeat cannot interleave with another
        // locked exchange.
        synchronized (sendDataLock) {
            byte[] return_data = baseInfo;
            for (int i = 0; i < 1; i++) {
                clearStream(inputStream, baseInfo);
                writeData(outputStream, send_data);
                boolean isResponse = waitResponse(inputStream);
                if (isResponse) {
                    readData(inputStream, return_data);
                    break;
                }
                // Only reached without a reply, so the returned buffer is all zeros in that case.
                resetBytes(return_data);
            }
            return return_data;
        }
    }

    public static int printPageWidthInstructionSend(int pageWidth, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) {
        byte[] bytes = new byte[30];
        try {

            byte pageWidthHigh = (byte) (pageWidth / 256);
            byte pageWidthLow = (byte) (pageWidth % 256);

            byte[] printPageWidth = {(byte) 0x55, (byte) 0x55, (byte) 0x17, 0x02, pageWidthHigh, pageWidthLow, (byte) (0x15 ^ pageWidthHigh ^ pageWidthLow), (byte) 0xAA, (byte) 0xAA};

            // Uses sendCommand, which throws printer error codes as PrinterException and returns
            // -1 when no attempt matches; the catch here handles only IOException.
            return sendCommand(mOutputStream, inputStream, callback, bytes, printPageWidth, Constant.RECEIVED_PAGE_WIDTH);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * Returns 0 on a match or -1 after sRepeatRequestCounts attempts. It waits with
     * waitInputStreamAvailable for 500 ms in 10 ms steps and writes with outs.write directly, so
     * the send is not logged by writeData.
     */
    public static int sendCommand(OutputStream outs, InputStream ins, PrintCallback callback, byte[] extra, byte[] instruction, byte[] expect) throws IOException {
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            // Input already waiting is checked before the write. If it holds expect, this returns
            // 0 without sending, as a match after sending does. A printer error code in either
            // place is thrown.
            if (ins.available() > 0) {
                ins.read(extra);
                int code = DataProcess.parseException(extra);
                if (code != 0) {
                    throw new JCPrinter.PrinterException(code);
                }
                if (DataCheck.isContainData(extra, expect)) {
                    return 0;
                }
            }
            // If stale input already holds a complete frame, clearStream leaves it in extra; the
            // next read then overwrites extra from its start.
            clearStream(ins, extra);
            outs.write(instruction);

            if (waitInputStreamAvailable(ins, 500, 10)) {
                ins.read(extra);
                int code = DataProcess.parseException(extra);
                if (code != 0) {
                    throw new JCPrinter.PrinterException(code);
                }
                if (DataCheck.isContainData(extra, expect)) {
                    return 0;
                }
                // Zeroing after a non-matching reply keeps old bytes from matching on the next
                // attempt if a shorter reply arrives.
                resetBytes(extra);
            }
        }
        return -1;
    }

    /**
     * 重复请求模式以及相应的超时处理,打印机提示指令异常
     * 循环体内要判断数据流是否可达
     *
     * @param outputStream       输出流
     * @param inputStream        输入流
     * @param callback           数据回调connect_return_data_method
     * @param baseInfo           基础数据
     * @param send_data          发送数据
     * @param allow_print_method 允许发送指令
     * @return
     */
    public static int repeatRequestAndTimeoutProcessing(OutputStream outputStream, InputStream inputStream, PrintCallback callback,
                                                        byte[] baseInfo, byte[] send_data, byte[] allow_print_method) throws IOException {
        // return_data and baseInfo are the same array, so the reset below clears the caller's
        // buffer; res stays 5632 unless a reply matches.
        byte[] return_data = baseInfo;
        int res = 5632;
        for (int i = 0; i < sRepeatRequestCounts; i++) {

            //进入指令异常处理
            if (inputStream.available() > 0) {
                // Data already waiting is always checked for error and unsupported codes before
                // sending, while after sending those checks run only when a callback is given.
                readData(inputStream, baseInfo);

                int errorCode = DataProcess.parseException(baseInfo);
                if (errorCode != 0) {
                    throw new JCPrinter.PrinterException(errorCode);
                }

                //指令不支持
                if (DataCheck.isContainVariableData(baseInfo, Constant.PRINTER_NOT_SUPPORTED)) {
                    return -3;
                }

                if (DataCheck.isContainData(baseInfo, allow_print_method)) {
                    return 0;
                }
            }

            clearStream(inputStream, baseInfo);
            writeData(outputStream, send_data);
            boolean isResponse = waitResponse(inputStream);

            if (isResponse) {
                // Without a callback, an error or unsupported reply is only compared against
                // allow_print_method and otherwise treated as no match.
                readData(inputStream, baseInfo);
                if (callback != null) {
                    int errorCode = DataProcess.parseException(baseInfo);
                    if (errorCode != 0) {
                        throw new JCPrinter.PrinterException(errorCode);
                    }

                    //指令不支持
                    if (DataCheck.isContainVariableData(baseInfo, Constant.PRINTER_NOT_SUPPORTED)) {
                        return -3;
                    }
                }

                if (DataCheck.isContainData(baseInfo, allow_print_method)) {
                    res = 0;
                    break;
                }
                resetBytes(return_data);
            }
        }
        return res;
    }


    /**
     * Returns 0 or throws. A busy reply throws 2306 at once; after all attempts it throws 5635 if
     * no read ever returned data and 2306 if data came back but never matched.
     */
    private static int sendPrintStart(OutputStream outputStream, InputStream inputStream, byte[] baseInfo,
                                      byte[] send_data, byte[] allow_print_method, byte[] refuse_print_method) throws IOException {
        int maxAvailableData = 0;
        for (int i = 0; i < sRepeatRequestCounts; i++) {

            clearStream(inputStream, baseInfo);
            writeData(outputStream, send_data);
            boolean isResponse = waitResponse(inputStream);

            if (isResponse) {
                // Records the longest read so the end of the method can tell "never answered" (0)
                // from "answered but not allowed".
                maxAvailableData = Math.max(maxAvailableData, readData(inputStream, baseInfo));

                int errorCode = DataProcess.parseException(baseInfo);
                if (errorCode != 0) {
                    throw new JCPrinter.PrinterException(errorCode);
                }
                if (DataCheck.isContainData(baseInfo, allow_print_method)) {
                    return 0;
                }
                if (DataCheck.isContainData(baseInfo, Constant.PRINTER_IS_BUSY)) {
                    throw new JCPrinter.PrinterException(2306);
                }
            }
        }


        //始终未读到数据
        if (maxAvailableData == 0) {
            throw new JCPrinter.PrinterException(5635);
        }
        PrintLog.debug(TAG, "sendPrintStart", "发送总开始读取到数据-进入忙碌-读取到的数据：" + ByteUtil.toHexLog(baseInfo));
        throw new JCPrinter.PrinterException(2306);
    }

    /**
     * 重复请求模式以及相应的超时处理,打印机错误指令提示
     * 循环体内要判断数据流是否可达
     *
     * @param outputStream              输出流
     * @param inputStream               输入流
     * @param callback                  数据回调connect_return_data_method
     * @param baseInfo                  基础数据
     * @param send_data                 发送数据
     * @param allow_start_print_method  可以打印指令
     * @param refuse_start_print_method
     * @return
     */
    private static int repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(int count, OutputStream outputStream, InputStream inputStream, PrintCallback callback,
                                                                               byte[] baseInfo, byte[] send_data, byte[] allow_start_print_method,
                                                                               byte[] refuse_start_print_method) throws IOException {
        // Data already waiting is handled before each send, so a late reply to an earlier attempt
        // can still succeed without another write.
        for (int i = 0; i < count; i++) {
            //进入指令异常处理
            if (inputStream.available() > 0) {
                readData(inputStream, baseInfo);

                logReceiveData(baseInfo, send_data);

                int errorCode = DataProcess.parseException(baseInfo);
                if (errorCode != 0) {
                    //解析打印机返回
                    errorCode = appendErrorState(errorCode, send_data);
                    throw new JCPrinter.PrinterException(errorCode);
                }

                //指令不支持
                if (DataCheck.isContainVariableData(baseInfo, Constant.PRINTER_NOT_SUPPORTED)) {
                    return -3;
                }

                if (DataCheck.isContainData(baseInfo, allow_start_print_method)) {
                    return 0;
                }
            }

            clearStream(inputStream, baseInfo);
            writeData(outputStream, send_data);
            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {
                readData(inputStream, baseInfo);

                logReceiveData(baseInfo, send_data);

                int errorCode = DataProcess.parseException(baseInfo);
                if (errorCode != 0) {
                    //解析打印机返回
                    errorCode = appendErrorState(errorCode, send_data);
                    throw new JCPrinter.PrinterException(errorCode);
                }

                //指令不支持
                if (DataCheck.isContainVariableData(baseInfo, Constant.PRINTER_NOT_SUPPORTED)) {
                    return -3;
                }

                boolean isContain = DataCheck.isContainData(baseInfo, allow_start_print_method);
                PrintLog.info(TAG, "repeatRequestAndTimeoutWithRefuseAndExceptionProcessing", "SDK-功能测试-比对数据：\n收到的数据：" + ByteUtil.toHexLog(baseInfo) + "\n比对数据：" + ByteUtil.toHexLog(allow_start_print_method) + "\n是否通过：" + isContain);

                if (isContain) {
                    return 0;
                } else if (DataCheck.isContainData(baseInfo, refuse_start_print_method)) {
                    // A refusal costs one of the count attempts; after the 500 ms pause the
                    // request is written again.
                    resetBytes(baseInfo);
                    //被拒绝时等待500ms后重试
                    SystemClock.sleep(500);
                } else {
                    //重置打印信息
                    resetBytes(baseInfo);
                    //继续等待打印机返回数据
                    for (int j = 0; j < 50; j++) {
                        if (inputStream.available() > 0) {
                            readData(inputStream, baseInfo);

                            logReceiveData(baseInfo, send_data);

                            int errorCode1 = DataProcess.parseException(baseInfo);
                            if (errorCode1 != 0) {
                                //解析打印机返回
                                errorCode1 = appendErrorState(errorCode1, send_data);
                                throw new JCPrinter.PrinterException(errorCode1);
                            }

                            //指令不支持
                            if (DataCheck.isContainVariableData(baseInfo, Constant.PRINTER_NOT_SUPPORTED)) {
                                return -3;
                            }

                            isContain = DataCheck.isContainData(baseInfo, allow_start_print_method);
                            PrintLog.info(TAG, "repeatRequestAndTimeoutWithRefuseAndExceptionProcessing", "SDK-功能测试-比对数据：\n收到的数据：" + ByteUtil.toHexLog(baseInfo) + "\n比对数据：" + ByteUtil.toHexLog(allow_start_print_method) + "\n是否通过：" + isContain);

                            if (isContain) {
                                return 0;
                            }
                        } else {
                            SystemClock.sleep(10);
                        }
                    }
                }
            }
        }
        // Example: after count attempts of END_PRINT with no allow reply, 5632 is turned into 5640
        // and returned, not thrown.
        return appendErrorState(5632, send_data);
    }

    /**
     * Returns the packets parsed by IxlebexSppPacket.readFromInputStream, or an empty array when
     * no attempt sees data.
     */
    public static IxlebexSppPacket[] sendRequest(int repeat, OutputStream outputStream, InputStream inputStream, byte[] data) throws IOException {
        List<IxlebexSppPacket> packets = new ArrayList<>();

        // Data already waiting is parsed and returned without writing the request at all.
        if (inputStream.available() > 0) {
            return IxlebexSppPacket.readFromInputStream(inputStream);
        }

        for (int i = 0; i < repeat; i++) {
            byte[] buffer = new byte[128];
            // A fresh 128-byte buffer each attempt is used only to clear stale input before the
            // write.
            clearStream(inputStream, buffer);
            writeData(outputStream, data);
            boolean isResponse = waitResponse(inputStream);

            if (isResponse && inputStream.available() > 0) {
                return IxlebexSppPacket.readFromInputStream(inputStream);
            }
        }
        return new IxlebexSppPacket[0];
    }

    /**
     * Matching uses Arrays.equals on the whole instruction, so only the exact Constant frames get
     * specific codes. Example: 1536 for START_PAGE_PRINT becomes 1543, while sendWriteRFID frames
     * keep 1536.
     */
    private static int appendErrorState(int errorCode, byte[] printInstruction) {
        if (errorCode == 1536) {
            //指令异常
            if (Arrays.equals(printInstruction, Constant.CANCEL_PRINT_JOB)) {
                //取消打印异常
                return 1542;
            } else if (Arrays.equals(printInstruction, Constant.START_PAGE_PRINT)) {
                //开始页打印异常
                return 1543;
            } else if (Arrays.equals(printInstruction, Constant.END_PAGE_PRINT)) {
                //结束页打印异常
                return 1544;
            } else if (Arrays.equals(printInstruction, Constant.END_PRINT)) {
                //结束打印异常
                return 1545;
            }
        }

        // Timeout codes get the same per-instruction treatment: cancel 5641, start page 5637, end
        // page 5638, end print 5640.
        if (errorCode == 5632) {
            //超时
            if (Arrays.equals(printInstruction, Constant.CANCEL_PRINT_JOB)) {
                //取消打印异常
                return 5641;
            } else if (Arrays.equals(printInstruction, Constant.START_PAGE_PRINT)) {
                //开始页打印异常
                return 5637;
            } else if (Arrays.equals(printInstruction, Constant.END_PAGE_PRINT)) {
                //结束页打印异常
                return 5638;
            } else if (Arrays.equals(printInstruction, Constant.END_PRINT)) {
                //结束打印异常
                return 5640;
            }
        }
        return errorCode;
    }

    /**
     * Logging only; it picks a log label by which of three instruction constants the sent frame
     * matches.
     */
    private static void logReceiveData(byte[] buffer, byte[] instruction) {
        if (DataCheck.isContainData(instruction, Constant.END_PAGE_PRINT)) {
            PrintLog.info(TAG, "logReceiveData", "SDK-功能测试-清除缓存-页结束收到指令:" + ByteUtil.toHexLog(buffer));
        }
        if (DataCheck.isContainData(instruction, Constant.END_PRINT)) {
            PrintLog.info(TAG, "logReceiveData", "SDK-功能测试--清除缓存-总结束收到指令:" + ByteUtil.toHexLog(buffer));
        }
        if (DataCheck.isContainData(instruction, Constant.START_PAGE_PRINT)) {
            PrintLog.info(TAG, "logReceiveData", "SDK-功能测试-清除缓存-页开始收到指令:" + ByteUtil.toHexLog(buffer));
        }
    }

    /**
     * 等待数据端可读
     *
     * @param inputStream 数据流
     * @return 数据可读/超时
     */
    static boolean waitResponse(InputStream inputStream) throws IOException {
        // Polls available() up to TIME_OUT times with 10 ms sleeps, so it gives up after about 500
        // ms without reading anything.
        int i = 0;
        while (i++ < TIME_OUT) {
            if (inputStream.available() > 0) {
                return true;
            }
            SystemClock.sleep(10);
        }
        return false;
    }

    /**
     * 重复请求并验证数据稳定性
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param baseInfo     基础数据
     * @param send_data    发送数据
     * @param check_data   检查数据
     * @return
     */
    public static byte[] repeatRequestAndCheck(OutputStream outputStream, InputStream inputStream, byte[] baseInfo, byte[] send_data, byte[] check_data) throws IOException {
        // No clearStream, only a 10 ms pause before each write. The first non-empty reply decides:
        // a match on check data, unsupported, busy or page index returns it, and anything else
        // stops the loop and returns zeros.
        byte[] return_data = baseInfo;
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            SystemClock.sleep(10);
            writeData(outputStream, send_data);
            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {
                resetBytes(return_data);
                int len = readData(inputStream, return_data);
                if (len > 0) {
                    if (DataCheck.isContainVariableData(return_data, check_data) || DataCheck.isContainVariableData(return_data, Constant.PRINTER_NOT_SUPPORTED)
                            || DataCheck.isContainVariableData(return_data, Constant.PRINTER_IS_BUSY)) {
                        return return_data;
                    }

                    if (DataCheck.isContainVariableData(return_data, Constant.PRINTER_PAGE_INDEX)) {
                        return return_data;
                    }
                    break;
                }
            }
        }
        // Every path that does not return a match ends here, so the caller sees an all-zero
        // buffer.
        resetBytes(return_data);
        return return_data;
    }

    /**
     * 向相应输出流发送指令
     *
     * @param outputStream  获取任务队列指令输出流
     * @param inputStream   获取任务队列指令输入流
     * @param baseInfo      基准数据
     * @param send_data     发送数据
     * @return
     * @throws IOException
     */
    public static byte[] repeatRequest(OutputStream outputStream, InputStream inputStream, byte[] baseInfo, byte[] send_data) throws IOException {
        // Returns the first non-empty reply whatever its content; after all attempts without one,
        // the buffer is zeroed.
        byte[] return_data = baseInfo;

        for (int i = 0; i < sRepeatRequestCounts; i++) {

            SystemClock.sleep(10);
            writeData(outputStream, send_data);

            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {

                resetBytes(return_data);
                int len = readData(inputStream, return_data);

                if (len > 0)
                    return return_data;

            }

        }
        resetBytes(return_data);

        return return_data;
    }

    /**
     * @param outputStream 正常流
     * @param inputStream  正常流
     * @param baseInfo     基础数据
     * @param send_data    发送数据
     * @param callback     描述信息方法
     * @param isIE321      打印方式
     * @return
     * @throws IOException
     */
    public static byte[] repeatRequestAndTimeoutOrOtherProcessing(OutputStream outputStream, InputStream inputStream, byte[] baseInfo,
                                                                  byte[] send_data, byte[] return_prefix, int len, Callback callback, boolean isIE321) throws IOException {
        byte[] return_data = baseInfo;
        // This loop uses a fixed 15 attempts rather than sRepeatRequestCounts.
        int count = 15;
        for (int i = 0; i < count; i++) {
            clearStream(inputStream, baseInfo);
            writeData(outputStream, send_data);

            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {
                // The reply array is sized to the bytes available at this moment, so a reply still
                // arriving may be cut short and fail to match.
                return_data = new byte[inputStream.available()];
                readData(inputStream, return_data);

                if (isIE321)
                    DataProcess.electricityChangeProcess(return_data, callback);
                if (DataCheck.isContainData(return_data, return_prefix, len)) {
                    return return_data;
                }
                if (DataCheck.isContainData(return_data, Constant.PRINTER_NOT_SUPPORTED)) {
                    return return_data;
                }
                if (DataCheck.isContainData(return_data, Constant.PRINTER_IS_BUSY)) {
                    return return_data;
                }
                resetBytes(return_data);
            }

        }
        // After 15 misses this is the last zeroed reply, or the cleared baseInfo if no reply ever
        // arrived.
        return return_data;
    }

    public static byte[] repeatRequestAndTimeoutOrOtherProcessing(OutputStream outputStream, InputStream inputStream, byte[] baseInfo,
                                                                  byte[] send_data, byte[] return_prefix, Callback callback, boolean isIE321) throws IOException {
        byte[] return_data;
        int count = sRepeatRequestCounts;
        for (int i = 0; i < count; i++) {
            // Zeroes the buffer instead of clearing the stream, so stale input is read together
            // with the new reply and the frame scan below must find a frame in it.
            resetBytes(baseInfo);
            writeData(outputStream, send_data);
            int size = baseInfo.length;
            int length = 0;
            //设置等待读取时间
            int waitCount = 0;
            int waitTime = 50;
            int contentSize = 0;
            boolean isBoolean = false;
            while (waitCount < waitTime) {
                waitCount++;
                // A null stream returns the zeroed buffer right after the write.
                if (inputStream == null) {
                    return baseInfo;
                }

                if (inputStream.available() > 0) {
                    // Reads append at offset length, so a reply arriving in pieces is assembled
                    // until a complete frame is found or 50 polls of about 10 ms pass.
                    int readSize = inputStream.read(baseInfo, length, size - length);
                    length += readSize;
                    PrintLog.info(TAG, "repeatRequestAndTimeoutOrOtherProcessing", "repeatRequestAndTimeoutOrOtherProcessing读结束：" + ByteUtil.toHexLog(baseInfo));
                    // 查找完整数据包：0x55 0x55 开头，0xAA 0xAA 结尾
                    for (int j = 0; j < size; j++) {
                        //数据头合并右侧边界判断
                        int temp = j + 4;
                        // temp is the first payload index j + 4; the scan stops once that passes
                        // the buffer end.
                        if (temp > size) {
                            break;
                        }
                        // contentSize keeps the length byte of the last 0x55 0x55 pair seen, so
                        // later positions are tested with that length.
                        if (baseInfo[j] == (byte) 0x55 && baseInfo[j + 1] == (byte) 0x55) {
                            contentSize = ByteUtil.byte2int(baseInfo[j + 3]);
                        }
                        //数据结束值合并右侧边界判断
                        if (j + 7 + contentSize > size) {
                            // Stops before reading past the buffer: a frame at j needs indices up
                            // to j + 6 + contentSize.
                            break;
                        }
                        // Example: a frame at index 0 with length byte 2 has payload at 4 and 5,
                        // the check byte at 6 and 0xAA at 7 and 8, which is what this tests.
                        if (baseInfo[temp + contentSize + 1] == (byte) 0xAA && baseInfo[temp + contentSize + 2] == (byte) 0xAA) {
                            isBoolean = true;
                            break;

                        }
                    }
                    //isBoolean满足则读取结束  否则读取
                    if (isBoolean) {
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Matching starts only on a complete frame; on a mismatch the zeroed buffer is
            // followed by a fresh write.
            if (isBoolean) {
                return_data = baseInfo;
                if (isIE321) {
                    DataProcess.electricityChangeProcess(return_data, callback);
                }
                if (DataCheck.isContainVariableData(return_data, return_prefix)) {
                    return return_data;
                }
                if (DataCheck.isContainVariableData(return_data, Constant.PRINTER_NOT_SUPPORTED)) {
                    return return_data;
                }
                if (DataCheck.isContainVariableData(return_data, Constant.PRINTER_IS_BUSY)) {
                    return return_data;
                }
                resetBytes(return_data);
            }

        }
        // After all attempts the caller gets the zeroed buffer or a partial read that never formed
        // a complete frame.
        return baseInfo;
    }

    /**
     * @param outputStream
     * @param inputStream
     * @param baseInfo
     * @param send_data
     * @param return_prefix
     * @param callback
     * @param isIE321
     * @return
     * @throws IOException
     */
    public static int repeatRequestAndTimeoutWithRefuseProcessing(OutputStream outputStream, InputStream inputStream, byte[] baseInfo,
                                                                  byte[] send_data, byte[] return_prefix, byte[] refuse_prefix, Callback callback, boolean isIE321) throws IOException {
        // baseInfo serves only to clear stale input; each reply is read into a new array sized to
        // the available bytes.
        byte[] return_data = baseInfo;
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearStream(inputStream, baseInfo);
            writeData(outputStream, send_data);
            LogFileUtils.d(TAG, "SDK-功能测试-发送打印机指令：" + ByteUtil.toHexLog(send_data));

            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {
                return_data = new byte[inputStream.available()];
                readData(inputStream, return_data);

                if (isIE321)
                    DataProcess.electricityChangeProcess(return_data, callback);

                // Checks run in a fixed order: success 0, refusal -1, unsupported -3, busy -2. A
                // reply matching several patterns takes the first code.
                if (DataCheck.isContainData(return_data, return_prefix)) {
                    return 0;
                }

                if (DataCheck.isContainData(return_data, refuse_prefix)) {
                    return -1;
                }

                if (DataCheck.isContainData(return_data, Constant.PRINTER_NOT_SUPPORTED)) {
                    return -3;
                }

                if (DataCheck.isContainData(return_data, Constant.PRINTER_IS_BUSY)) {
                    return -2;
                }
                resetBytes(return_data);
            }

        }

        // No recognised reply after all attempts gives -1, the same as a refusal.
        return -1;
    }

    /**
     * Identical to repeatRequestAndTimeoutWithRefuseProcessing except that exhausting the attempts
     * returns -4, which lets callers separate silence from refusal.
     */
    public static int printRepeatRequestAndTimeoutWithRefuseProcessing(OutputStream outputStream, InputStream inputStream, byte[] baseInfo,
                                                                       byte[] send_data, byte[] return_prefix, byte[] refuse_prefix, Callback callback, boolean isIE321) throws IOException {
        byte[] return_data = baseInfo;
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearStream(inputStream, baseInfo);
            writeData(outputStream, send_data);
            LogFileUtils.d(TAG, "SDK-功能测试-发送打印机指令：" + ByteUtil.toHexLog(send_data));

            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {
                return_data = new byte[inputStream.available()];
                readData(inputStream, return_data);

                if (isIE321)
                    DataProcess.electricityChangeProcess(return_data, callback);

                if (DataCheck.isContainData(return_data, return_prefix)) {
                    return 0;
                }

                if (DataCheck.isContainData(return_data, refuse_prefix)) {
                    return -1;
                }

                if (DataCheck.isContainData(return_data, Constant.PRINTER_NOT_SUPPORTED)) {
                    return -3;
                }

                if (DataCheck.isContainData(return_data, Constant.PRINTER_IS_BUSY)) {
                    return -2;
                }
                resetBytes(return_data);
            }

        }

        return -4;
    }

    /**
     * @param outputStream
     * @param inputStream
     * @param longWait
     * @param baseInfo
     * @param send_data
     * @param return_prefix
     * @param callback
     * @param isIE321
     * @return
     * @throws IOException
     */
    public static boolean repeatRequestAndTimeoutWithRefuseProcessingToWifi(OutputStream outputStream, InputStream inputStream, boolean longWait, byte[] baseInfo,
                                                                            byte[] send_data, byte[] return_prefix, Callback callback, boolean isIE321) throws IOException {
        byte[] return_data = baseInfo;

        //是否长时间等
        int waitCount = sRepeatRequestCounts;
        // longWait raises the attempt count to 30; otherwise sRepeatRequestCounts applies.
        if (longWait) {
            waitCount = 30;
        }
        for (int i = 0; i < waitCount; i++) {
            clearStream(inputStream, baseInfo);
            writeData(outputStream, send_data);
            LogFileUtils.d(TAG, "SDK-功能测试-查询打印机是否配网：" + ByteUtil.toHexLog(send_data));

            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {
                return_data = new byte[inputStream.available()];
                readData(inputStream, return_data);
                LogFileUtils.d(TAG, "SDK-功能测试-接受打印机配网状态：" + ByteUtil.toHexLog(return_data));

                if (isIE321)
                    DataProcess.electricityChangeProcess(return_data, callback);

                boolean result = DataCheck.isContainVariableData(return_data, return_prefix);
                LogFileUtils.d(TAG, "SDK-功能测试-校验数据是否通过：" + result);

                if (result) {
                    // parseContainHeadData extracts the bytes after the reply header, which are
                    // read as an IP address string.
                    byte[] wifiIpData = DataCheck.parseContainHeadData(return_data, return_prefix);
                    if (wifiIpData != null) {
                        String ipString = new String(wifiIpData);
                        LogFileUtils.d(TAG, "SDK-功能测试-获取的ip地址:" + ipString);

                        if (!ipString.equals("0.0.0.0") && !TextUtils.isEmpty(ipString) && wifiIpData[0] != 0) {
                            return true;
                        }
                        LogFileUtils.d(TAG, "SDK-功能测试-是否配网状态:" + longWait);
                        // Without longWait, the first zero-IP reply ends the loop with false; with
                        // it, the loop pauses 500 ms and asks again.
                        if (!longWait) {
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                resetBytes(return_data);
            }

        }
        return false;
    }

    /**
     * 重复请求模式以及相应的超时处理
     * 循环体内要判断数据流是否可达
     *
     * @param outputStream       输出流
     * @param inputStream        输入流
     * @param baseInfo           基础数据
     * @param send_data          发送数据
     * @param send_data_method   成功返回数据头
     * @param allow_print_method 失败返回数据头
     * @return 0成功，-1失败，-3指令不支持
     */

    public static int repeatRequestAndTimeoutProcessing(OutputStream outputStream, InputStream inputStream, byte[] baseInfo, byte[] send_data, byte[] send_data_method, byte[] allow_print_method, Callback callback, boolean isIE321) throws IOException {
        // send_data_method is the success pattern and allow_print_method the failure pattern,
        // despite their names; busy replies are not recognised and lead to another attempt.
        byte[] return_data = baseInfo;
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearStream(inputStream, baseInfo);
            writeData(outputStream, send_data);

            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {
                return_data = new byte[inputStream.available()];
                readData(inputStream, return_data);

                if (isIE321)
                    DataProcess.electricityChangeProcess(return_data, callback);


                if (DataCheck.isContainData(return_data, send_data_method)) {
                    return 0;
                }

                if (DataCheck.isContainData(return_data, allow_print_method)) {
                    return -1;
                }

                if (DataCheck.isContainData(return_data, Constant.PRINTER_NOT_SUPPORTED)) {
                    return -3;
                }
                resetBytes(return_data);
            }
        }
        // Running out of attempts returns -1, the same as the failure pattern.
        return -1;
    }

    public static byte[] repeatRequestAndTimeoutProcessingHistory(OutputStream outputStream, InputStream inputStream, Callback callback, boolean isIE321) throws IOException {
        List<byte[]> byteList = new ArrayList<>();
        byte[] backReturnData = new byte[0];
        //读取失败时返回的空数据
        byte[] return_data = new byte[10];
        // Pages are numbered from 1 and requested one at a time until the pass header arrives or
        // two reads in a row fail.
        int page = 1;
        //读取失败计数器
        int failCount = 0;
        int totalData = 0;
        while (failCount < 2) {
            // Example: page 1 gives check byte 0x01 ^ 0x52 ^ 0x01 = 0x52. page is cast to a byte,
            // so only its low 8 bits are sent.
            byte[] send_data = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x52, 0x01, (byte) page, (byte) (page ^ 0x52 ^ 0x01), (byte) 0xAA, (byte) 0xAA};
            byte[] resultData = repeatRequestAndTimeoutProcessingHistorySingle(outputStream, inputStream, send_data, callback, isIE321);
            //指令不支持则直接返回
            if (DataCheck.isContainData(resultData, Constant.PRINTER_NOT_SUPPORTED)) {
                return resultData;
            }
            //打印机忙碌则直接返回
            if (DataCheck.isContainData(resultData, Constant.PRINTER_IS_BUSY)) {
                return resultData;
            }
            // Counts every reply's length, including ones that are not added to byteList, before
            // deciding what the reply is.
            totalData += resultData.length;
            //单次读数据结束
            if (DataCheck.isContainVariableData(resultData, Constant.GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER)) {
                // A page header advances to the next page and resets the failure count.
                byteList.add(resultData);
                page++;
                failCount = 0;
            } else if (DataCheck.isContainData(resultData, Constant.GET_HISTORY_PRINTING_RETURN_PASS_HEADER)) {
                // The pass reply is itself kept, then all kept replies are copied in order into
                // one array of totalData bytes.
                byteList.add(resultData);
                //读数据结束
                backReturnData = new byte[totalData];
                int currentLen = 0;
                for (int i = 0; i < byteList.size(); i++) {
                    int len = byteList.get(i).length;
                    System.arraycopy(byteList.get(i), 0, backReturnData, currentLen, len);
                    currentLen += len;
                }
                return backReturnData;
            } else if (DataCheck.isContainData(resultData, return_data)) {
                //读数据失败
                failCount++;
            } else {
                // Any other reply is kept, but page is not advanced, so the same page is requested
                // again.
                byteList.add(resultData);
            }
        }
        // Reached only after two consecutive failed reads, when backReturnData is still the empty
        // array.
        return backReturnData;

    }

    /**
     * Returns the first reply read in full, or a 20-byte zero array when no attempt gets a reply;
     * no stream clearing is done before writing.
     */
    private static byte[] repeatRequestAndTimeoutProcessingHistorySingle(OutputStream outputStream, InputStream inputStream, byte[] send_data, Callback callback, boolean isIE321) throws IOException {
        byte[] return_data = new byte[20];
        byte[] back = new byte[20];
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            writeData(outputStream, send_data);
            boolean isResponse = DataSend.waitResponse(inputStream);

            if (isResponse) {
                int totalData = 0;
                int temp = 0;

                //等待可读数据长度稳定
                do {
                    // Waits until available() reads the same six times in a row. Example: 12, then
                    // 20, then 20 six times ends after eight polls, about 80 ms, and reads 20
                    // bytes.
                    if (totalData == inputStream.available()) {
                        temp++;
                    } else {
                        totalData = inputStream.available();
                        temp = 0;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (temp <= 5);

                return_data = new byte[totalData];
                inputStream.read(return_data);
                // The log line prints the request frame, not the bytes just read.
                PrintLog.info(TAG, "repeatRequestAndTimeoutSingleStripProcessingHistory", "read:" + ByteUtil.toHexLog(send_data));

                if (isIE321)
                    DataProcess.electricityChangeProcess(return_data, callback);

                return return_data;
            }

        }

        return back;
    }

    /**
     * clear serial port inputStream
     *
     * @param inputStream serialPort inputStream
     */
    public static void clearStream(InputStream inputStream, byte[] extra) throws IOException {
        // Reads at most extra.length stale bytes. If they contain both 0x55 0x55 and 0xAA 0xAA
        // they are left in extra, otherwise extra is zeroed; more stale bytes than the buffer
        // holds stay in the stream.
        int readCount = 0;
        int readLength = extra.length;
        if (inputStream == null) {
            return;
        }
        if (inputStream.available() > 0) {
            readData(inputStream, extra);
            byte[] fillData = new byte[]{(byte) 0xaa, (byte) 0xaa};
            // Keeping a complete-looking frame lets a caller that reads extra afterwards see it;
            // the loops that read again overwrite it.
            if (DataCheck.isContainData(extra, new byte[]{(byte) 0x55, (byte) 0x55}) && DataCheck.isContainData(extra, fillData)) {
                return;
            }
            for (; readCount < readLength; readCount++) {
                extra[readCount] = 0x00;
            }

        } else {
            for (; readCount < readLength; readCount++) {
                extra[readCount] = 0x00;
            }
        }
    }

    /**
     * 清空输入流中已收到的数据，并将缓冲区重置为0
     *
     * @param inputStream 输入流
     * @param extra       缓冲区
     * @return 重置后的缓冲区
     */
    public static byte[] clearCatch(InputStream inputStream, byte[] extra) throws IOException {
        // Unlike clearStream, drains the whole stream in 64-byte chunks until available() reports
        // nothing, then zeroes extra and returns the same array.
        if (inputStream != null) {
            byte[] discard = new byte[64];
            while (inputStream.available() > 0 && inputStream.read(discard) > 0) {
            }
        }
        resetBytes(extra);
        return extra;
    }

    /**
     * byte数组重置为0
     *
     * @param bytes byte数组
     */
    private static void resetBytes(byte[] bytes) {
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            bytes[i] = 0;
        }
    }

    /**
     * 生成 WIFI 名称和密码的可变长度指令
     *
     * @param header       指令头
     * @param wifiName     wifi名称
     * @param wifiPassword wifi密码，可为空
     * @return 指令数据
     */
    private static byte[] generateVariableInstructionData(byte[] header, String wifiName, String wifiPassword) {
        // Builds header, data_len, name length, name bytes, then optionally password length and
        // password bytes, then the XOR check byte and 0xAA 0xAA. Text is encoded with the platform
        // default charset.
        byte[] nameBytes = wifiName.getBytes();
        boolean hasPassword = wifiPassword != null && !wifiPassword.isEmpty();
        byte[] passwordBytes = new byte[0];
        int headerLength = header.length;
        int nameLength = nameBytes.length;
        // The third header byte is taken as the command and folded into the check byte.
        byte command = header[2];
        int passwordLength;
        byte[] return_data;
        if (hasPassword) {
            passwordBytes = wifiPassword.getBytes();
            passwordLength = passwordBytes.length;
            // Example: name "ab" with password "xyz" allocates headerLength + 11 bytes; with no
            // password, headerLength + 7.
            return_data = new byte[headerLength + 1 + 1 + nameLength + 1 + passwordLength + 3];
        } else {
            return_data = new byte[headerLength + 1 + 1 + nameLength + 3];
            passwordLength = 0;
        }
        System.arraycopy(header, 0, return_data, 0, header.length);
        //data_len
        if (hasPassword) {
            // Example: "ab" with "xyz" gives 2 + 1 + 1 + 3 = 7, counting both length bytes;
            // without a password "ab" gives 3. Lengths above 255 keep only their low 8 bits.
            return_data[headerLength] = (byte) (nameLength + 1 + 1 + passwordLength);
        } else {
            return_data[headerLength] = (byte) (nameLength + 1);
        }
        int index = headerLength + 1;
        // XOR over sign-extended bytes still gives the right low 8 bits, which is all the final
        // byte cast keeps.
        int bcc = return_data[headerLength] ^ command;
        return_data[index] = (byte) nameLength;
        bcc ^= return_data[index];
        index++;
        for (int i = 0; i < nameBytes.length; i++) {
            return_data[index] = nameBytes[i];
            bcc ^= return_data[index];
            index++;
        }
        if (hasPassword) {
            return_data[index] = (byte) passwordLength;
            bcc ^= return_data[index];
            index++;
            for (int i = 0; i < passwordBytes.length; i++) {
                return_data[index] = passwordBytes[i];
                bcc ^= return_data[index];
                index++;
            }
        }
        return_data[index] = (byte) bcc;
        return_data[index + 1] = (byte) 0xAA;
        return_data[index + 2] = (byte) 0xAA;
        return return_data;
    }

    /**
     * 生成可变指令长度数组
     *
     * @param command 指令类型
     * @param data    数据
     * @return 指令数据
     */
    private static byte[] generateVariableInstructionData(byte command, byte[] data) {
        // Frame is 0x55 0x55, command, one length byte, data, check byte, 0xAA 0xAA. Example:
        // command 0x70 with data 01 02 gives check byte 0x70 ^ 0x02 ^ 0x01 ^ 0x02 = 0x71.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int length = data.length;
        stream.write(0x55);
        stream.write(0x55);
        stream.write(command);
        byte bcc = (byte) (command ^ length);
        // write(int) keeps only the low 8 bits, so data longer than 255 bytes gets a truncated
        // length byte.
        stream.write(length);
        for (int i = 0; i < data.length; i++) {
            bcc ^= data[i];
            stream.write(data[i]);
        }
        stream.write(bcc);
        stream.write(0xAA);
        stream.write(0xAA);
        return stream.toByteArray();
    }


    /**
     * 打印机连接指令发送
     *
     * @param mOutputStream 输出流
     * @param inputStream   返回流
     * @param baseInfo      基础数据
     * @param data_send     发送数据
     * @param return_prefix 返回数据头(返回连接参数)
     * @param refuse_prefix 返回数据头(返回连接失败)
     * @param busy_prefix   返回数据头(返回打印机正在打印中)
     * @param callback      回调
     * @param isIE321       是否是无电量打印机
     * @return 连接结果：0连接成功，-1连接失败，-2打印机忙碌
     */
    public static int repeatRequestAndTimeoutWithRefuseProcessingForConnect(OutputStream mOutputStream,
                                                                            InputStream inputStream, byte[] baseInfo, byte[] data_send, byte[] return_prefix, byte[] refuse_prefix,
                                                                            byte[] busy_prefix, Callback callback,
                                                                            boolean isIE321) throws IOException {
        // Each reply is read into an array sized to the available bytes; the caller's baseInfo
        // serves only for clearing stale input.
        byte[] return_data = baseInfo;
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearStream(inputStream, baseInfo);
            writeData(mOutputStream, data_send);

            boolean isResponse = waitResponse(inputStream);

            if (isResponse) {
                return_data = new byte[inputStream.available()];
                readData(inputStream, return_data);

                if (isIE321)
                    DataProcess.electricityChangeProcess(return_data, callback);

                // Any of three connect replies counts as success, and success is checked before
                // busy or refusal.
                boolean result = DataCheck.isContainData(return_data, return_prefix);
                if (!result) {
                    result = DataCheck.isContainData(return_data, Constant.CONNECTED_NEW);
                }

                if (!result) {
                    result = DataCheck.isContainData(return_data, Constant.CONNECTED_V3);
                }

                if (result) {
                    return 0;
                }

                if (DataCheck.isContainData(return_data, busy_prefix)) {
                    return -2;
                }

                if (DataCheck.isContainData(return_data, refuse_prefix)) {
                    return -1;
                }

                // A FIRM_ERRORS reply is also treated as connected and returns 0.
                if (DataCheck.isContainData(return_data, Constant.FIRM_ERRORS)) {
                    return 0;
                }
                resetBytes(return_data);
            }
        }
        return -1;
    }


    /**
     * Returns the raw reply to CONNECT using the 4-argument loop; an IOException becomes
     * PrinterException 5632.
     */
    public static byte[] getConnectData(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        byte[] bytes = new byte[20];
        try {
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream, bytes, Constant.CONNECT);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    /**
     * Same as getConnectData but sends PRINTER_STATUS.
     */
    public static byte[] getPrinterStatusData(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        byte[] bytes = new byte[20];
        try {
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream, bytes, Constant.PRINTER_STATUS);
        } catch (IOException e) {
            throw new JCPrinter.PrinterException(5632);
        }
    }

    public static byte[] printWaitPageNumber(OutputStream mOutputStream, InputStream inputStream) {
        byte[] bytes = new byte[30];
        try {

            synchronized (sendDataLock) {

                // A single attempt under sendDataLock; on an IOException the 30-byte buffer is
                // returned as left by the failed exchange.
                return requestPagerNumber(mOutputStream, inputStream, bytes, Constant.QUERY_PRINTER_STATUS, Constant.QUERY_PRINTER_STATUS_RECEIVE_HEAD);
            }
        } catch (IOException e) {
            PrintLog.debug(TAG, "printWaitPageNumber", "IOException:" + e.getMessage());
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * One write and one wait with no clearing. The same buffer is returned whether or not it
     * matched, so callers must check its contents.
     */
    public static byte[] requestPagerNumber(OutputStream outputStream, InputStream inputStream, byte[] baseInfo, byte[] send_data, byte[] check_data) throws IOException {
        byte[] return_data = baseInfo;
        writeData(outputStream, send_data);

        boolean isResponse = waitResponse(inputStream);
        if (isResponse) {
            resetBytes(return_data);
            int len = readData(inputStream, return_data);
            if (len > 0) {
                if (DataCheck.isContainVariableData(return_data, check_data) || DataCheck.isContainVariableData(return_data, Constant.PRINTER_NOT_SUPPORTED)
                        || DataCheck.isContainVariableData(return_data, Constant.PRINTER_IS_BUSY)) {
                    return return_data;
                }
            }
        }
        return return_data;
    }

    //设置音量
    public static int printerVolumeSetterSend(int volume, OutputStream mOutputStream, InputStream inputStream, Callback callback) {
        // Command 0x2E with check byte 0x2E ^ 0x01 ^ volume; isIE321 is fixed to false, and
        // silence gives -4 from the print variant.
        byte[] setVolume = {(byte) 0x55, (byte) 0x55, (byte) 0x2E, 0x01, (byte) volume, (byte) (0x2E ^ 0x01 ^ volume), (byte) 0xAA, (byte) 0xAA};
        byte[] res = new byte[20];
        try {
            return printRepeatRequestAndTimeoutWithRefuseProcessing(mOutputStream, inputStream, res, setVolume, Constant.SET_VOLUME_LEVEL_SUCCESS, Constant.SET_VOLUME_LEVEL_REFUSE, callback, false);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * A single attempt with info type 15: returns the reply sized to the available bytes, or the
     * 20-byte buffer when nothing arrives in about 500 ms or an IOException occurs.
     */
    public static byte[] printerAreaGetterInstructionSend(OutputStream mOutputStream, InputStream inputStream, byte[] params, int params_length, Callback callback, boolean isIE321) {
        byte[] bytes = new byte[20];
        byte[] send_data = DataGenerator.generateGetPrinterInfoType(15);
        try {
            clearStream(inputStream, bytes);
            writeData(mOutputStream, send_data);

            boolean isResponse = waitResponse(inputStream);
            if (isResponse) {
                bytes = new byte[inputStream.available()];
                readData(inputStream, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }


    /**
     * Receives raw byte data through onProgress; one instance can be held in progressCallback.
     */
    public interface OnProgressCallback {

        void onProgress(byte[] data);
    }

    /**
     * 等待流可读
     *
     * @param stream
     * @param timeOut 毫秒
     * @param timeStep 尝试间隔时间 毫秒
     * @return true为可读
     */
    private static boolean waitInputStreamAvailable(InputStream stream, long timeOut, long timeStep) {
        // Polls every timeStep ms until data is available or timeOut ms have passed, then checks
        // available() once more; an IOException ends the wait with false.
        long startTime = System.currentTimeMillis();
        boolean isAvailable = false;
        while (true) {
            try {
                if (System.currentTimeMillis() - startTime < timeOut && stream.available() <= 0) {
                    SystemClock.sleep(timeStep);
                } else {
                    isAvailable = stream.available() > 0;
                    break;
                }
            } catch (IOException e) {
                break;
            }

        }
        return isAvailable;
    }

    /**
     * Sends info wrapped in a 0x70 frame. appendErrorState leaves its codes unchanged because the
     * frame matches none of the four print instructions, so timeout returns plain 5632.
     */
    public static int sendWriteRFID(byte[] info, OutputStream mOutputStream, InputStream inputStream, PrintCallback callback) throws IOException {
        byte[] bytes = new byte[30];
        byte[] send_data = generateVariableInstructionData((byte) 0x70, info);
        return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, mOutputStream, inputStream, callback, bytes, send_data,
                Constant.WRITE_RFID_SUCCESS, Constant.WRITE_RFID_REFUSE);
    }

    /**
     * 设置打印模式
     *
     * @param mode
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    public static int setPrintMode(int mode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] info = null;
        // Only modes 1 and 2 map to fixed Constant frames; anything else returns -3 without
        // writing.
        if (mode == 1) {
            //热敏模式
            info = Constant.SET_PRINT_MODE_THERMAL;
        } else if (mode == 2) {
            //热转印模式
            info = Constant.SET_PRINT_MODE_HEAT_TRANSFER;
        } else {
            return -3;
        }
        byte[] stateData = new byte[20];
        try {
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, stateData, info, Constant.SET_PRINT_MODE_ACCEPT,
                    Constant.SET_PRINT_MODE_REJECT, callback, false);
        } catch (IOException e) {
            // On IOException the callback is told of the disconnect and -1 is returned; a null
            // callback here would throw NullPointerException.
            callback.onDisConnect();
        }
        return -1;
    }

    /**
     * 设置耗材
     *
     * @param material     纸张耗材
     * @param mOutputStream 输出流
     * @param inputStream   输入流
     * @param callback      statue回调
     * @param isIE321       是否是无电量打印机
     * @return 设置成功/失败编码
     */
    public static int setLabelMaterial(int material, OutputStream mOutputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        byte[] stateData = new byte[20];
        byte accept = (byte) material;
        // The byte named refuse is the frame's check byte, 0x2D ^ 0x01 ^ material; only the low 8
        // bits of material are sent.
        byte refuse = (byte) (45 ^ 1 ^ accept);
        byte[] printSpeed = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x2D, 0x01, accept, refuse, (byte) 0xAA, (byte) 0xAA};
        try {
            // Uses the print variant, so results are 0, -1, -2, -3 or -4, and an IOException
            // notifies the callback and returns -1.
            return printRepeatRequestAndTimeoutWithRefuseProcessing(mOutputStream, inputStream, stateData, printSpeed, Constant.SET_PRINT_LABEL_MATERIAL_ACCEPT, Constant.SET_PRINT_LABEL_MATERIAL_REJECT, callback, isIE321);
        } catch (IOException e) {
            callback.onDisConnect();
            return -1;
        }
    }

}
