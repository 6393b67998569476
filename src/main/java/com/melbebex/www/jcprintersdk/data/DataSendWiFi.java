/*
 * Sends WiFi-link requests to a printer and interprets its replies. It reuses DataSend's retry and
 * timeout routines, and converts every Bluetooth frame and expected reply to WiFi head bytes
 * through InstructionSetWiFi. Most methods turn an IOException into a plain result (false, -1, a
 * zero-filled array or a communication error code), so callers branch on values rather than catch.
 * getConnectData is the one method that throws, as a PrinterException. The print-job steps go
 * through exchange, which runs its own retry loop and checks the shared sCancelJob flag before
 * every attempt, so setting that flag from another thread stops a job between sends.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * WiFi通信的数据交换：指令同蓝牙（{@link DataSend}），帧头为WiFi帧头（{@link InstructionSetWiFi}）
 */
public class DataSendWiFi {

    /**
     * 用户取消了打印任务
     */
    public static volatile boolean sCancelJob;

    /**
     * 发送结果：成功
     */
    private static final int RESULT_OK = 0;
    /**
     * 发送结果：被拒绝或没有应答
     */
    private static final int RESULT_FAIL = -1;
    /**
     * 发送结果：打印机忙碌
     */
    private static final int RESULT_BUSY = -2;
    /**
     * 发送结果：打印机返回错误
     */
    private static final int RESULT_EXCEPTION = -3;
    /**
     * 发送结果：用户已取消
     */
    private static final int RESULT_CANCEL = -4;

    /**
     * The singleton is fetched on every call rather than kept in a field, and each frame it
     * returns reads the current WiFi head bytes when it is built.
     */
    private static InstructionSetWiFi wifi() {
        return InstructionSetWiFi.getInstance();
    }

    public static byte[] getConnectData(OutputStream outputStream, InputStream inputStream) throws JCPrinter.PrinterException {
        try {
            // Returns whatever DataSend collected into the 20-byte buffer after sending the WiFi
            // connect frame.
            return DataSend.repeatRequestAndTimeoutProcessing(outputStream, inputStream, new byte[20], wifi().connect());
        } catch (IOException e) {
            // An IOException becomes a PrinterException carrying COMMUNICATION_EXCEPTION, so the
            // caller must handle the failure explicitly instead of getting an empty reply.
            throw new JCPrinter.PrinterException(Constant.ErrorCode.COMMUNICATION_EXCEPTION);
        }
    }

    /**
     * @return 0连接成功，-1连接失败，-2打印机忙碌
     */
    public static int printerConnectInstructionSend(OutputStream outputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        try {
            // The connect frame is sent with three replies to watch for (connected, disconnect and
            // busy), and DataSend picks the return code from whichever one arrives.
            return DataSend.repeatRequestAndTimeoutWithRefuseProcessingForConnect(outputStream, inputStream, new byte[20], wifi().connect(),
                    wifi().connected(), wifi().disconnect(), wifi().getPrinterIsBusy(), callback, isIE321);
        } catch (IOException e) {
            // An IOException gives -1, the same code as a refused connection.
            return -1;
        }
    }

    /**
     * 查询打印机型号
     */
    public static byte[] printerTypeGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] params, int paramsLength, Callback callback, boolean isIE321) {
        try {
            // The printer-info query is built by DataGenerator with argument 8 and converted to a
            // WiFi frame; params, paramsLength and the reply handling are left to DataSend.
            return DataSend.repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, new byte[20],
                    wifi().toWiFi(DataGenerator.generateGetPrinterInfoType(8)), params, paramsLength, callback, isIE321);
        } catch (IOException e) {
            // On IOException a new zero-filled 20-byte array is returned, the same size as the
            // buffer handed to DataSend.
            return new byte[20];
        }
    }

    /**
     * @return 0空闲，-2忙碌或查询失败，-3指令不支持，通讯异常返回5632
     */
    public static int queryPrinterIsBusyInstructionSend(OutputStream outputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        try {
            int result = DataSend.repeatRequestAndTimeoutProcessing(outputStream, inputStream, new byte[20], wifi().getPrinterFree(),
                    wifi().getPrinterIsFree(), wifi().getPrinterIsBusy(), callback, isIE321);
            // DataSend's -1 is folded into -2, so a failed query reads the same as a busy printer;
            // other values pass through unchanged.
            return result == -1 ? -2 : result;
        } catch (IOException e) {
            return Constant.ErrorCode.COMMUNICATION_EXCEPTION;
        }
    }

    /**
     * Returns true only when the reply contains the WiFi form of PRINTER_IS_FREE; any other reply,
     * a timeout or an IOException gives false.
     */
    public static boolean getPrinterQueryIsFree(OutputStream outputStream, InputStream inputStream) {
        byte[] bytes = new byte[30];
        try {
            bytes = DataSend.repeatRequestAndTimeoutProcessing(outputStream, inputStream, bytes, wifi().getPrinterFree());
        } catch (IOException e) {
            return false;
        }
        return DataCheck.isContainData(bytes, wifi().getPrinterIsFree());
    }

    public static boolean printerDensitySetterInstructionSend(int density, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        // Negative densities are moved into the unsigned byte range, so -1 becomes 255; setter
        // then sends only the low byte.
        if (density < 0) {
            density += 0xFF + 1;
        }
        return setter((byte) 0x21, density, Constant.SET_PRINT_DENSITY_SUCCESS, Constant.SET_PRINT_DENSITY_REFUSE, outputStream, inputStream, callback, isIE321);
    }

    public static boolean printerLabelSetterInstructionSend(int type, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        return setter((byte) 0x23, type, Constant.SET_LABEL_TYPE_SUCCESS, Constant.SET_LABEL_TYPE_REFUSE, outputStream, inputStream, callback, isIE321);
    }

    public static boolean printerAutoShutDownTimeSetterInstructionSend(int time, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        return setter((byte) 0x27, time, Constant.SET_AUTO_SHUT_DOWN_TIME_SUCCESS, Constant.SET_AUTO_SHUT_DOWN_TIME_REFUSE, outputStream, inputStream, callback, isIE321);
    }

    public static boolean printerLabelPositioningCalibrationSetterInstructionSend(int calibrationDistance, OutputStream outputStream, InputStream inputStream) {
        // Calibration uses the same one-byte setter, with no callback and isIE321 false, so only
        // distances from 0 to 255 are sent unchanged.
        return setter((byte) 0x8E, calibrationDistance, Constant.CALIBRATION_SUCCESS, Constant.CALIBRATION_FAIL, outputStream, inputStream, null, false);
    }

    public static boolean printerResetSetterInstructionSend(OutputStream outputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        try {
            // Reset sends a fixed frame taken from Constant rather than a generated one, and it
            // counts as a success only when DataSend returns 0.
            return DataSend.repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, new byte[20], wifi().toWiFi(Constant.SET_PRINTER_RESET),
                    wifi().toWiFi(Constant.SET_RESET_SUCCESS), wifi().toWiFi(Constant.SET_RESET_REFUSE), callback, isIE321) == 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shared path for the one-byte setters. It builds a frame from the command and a single data
     * byte, converts that frame and the success and refuse replies to WiFi heads, and returns true
     * only when DataSend returns 0.
     */
    private static boolean setter(byte command, int value, byte[] success, byte[] refuse, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isIE321) {
        // The cast keeps the low 8 bits of value, so 300 would go out as 44.
        byte[] frame = wifi().toWiFi(DataGenerator.generateFrame(command, new byte[]{(byte) value}));
        try {
            return DataSend.repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, new byte[20], frame,
                    wifi().toWiFi(success), wifi().toWiFi(refuse), callback, isIE321) == 0;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] updateDeviceSoftwareVersionInstructionSend(byte[] params, OutputStream outputStream, InputStream inputStream) {
        byte[] bytes = new byte[20];
        try {
            // params is sent exactly as given, with no toWiFi conversion, so the caller must
            // supply a complete WiFi frame.
            bytes = DataSend.repeatRequestAndTimeoutProcessing(outputStream, inputStream, bytes, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException this is the zero-filled 20-byte array allocated above.
        return bytes;
    }

    public static void clearCatchStream(InputStream inputStream, byte[] extra) throws IOException {
        // Passes straight through to DataSend, without converting extra to a WiFi head.
        DataSend.clearCatch(inputStream, extra);
    }

    public static byte[] repeatRequestAndTimeoutProcessingForHeart(OutputStream outputStream, InputStream inputStream, byte[] baseInfo, byte[] sendData) throws IOException {
        return DataSend.repeatRequestAndTimeoutProcessingForHeart(outputStream, inputStream, baseInfo, sendData);
    }

    /**
     * 开始打印任务
     *
     * @return 0允许，-1拒绝或没有应答，-2忙碌，-3打印机返回错误，-4用户已取消
     */
    public static int printStartInstructionSend(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // Tries up to DataSend.sRepeatRequestCounts times. The allow and refuse replies are given
        // in Bluetooth form because exchange converts them.
        return exchange(DataSend.sRepeatRequestCounts, wifi().toWiFi(Constant.START_PRINT), Constant.ALLOW_START_PRINT, Constant.REFUSE_START_PRINT, outputStream, inputStream);
    }

    /**
     * 开始页打印
     *
     * @return 同{@link #printStartInstructionSend(OutputStream, InputStream, PrintCallback)}
     */
    public static int printPageStartInstructionSend(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return exchange(DataSend.sRepeatRequestCounts, wifi().toWiFi(Constant.START_PAGE_PRINT), Constant.ALLOW_PAGE_PRINT, Constant.REFUSE_PAGE_PRINT, outputStream, inputStream);
    }

    /**
     * 发送页高度（行数）
     *
     * @return 同{@link #printStartInstructionSend(OutputStream, InputStream, PrintCallback)}
     */
    public static int printPageHeightInstructionSend(int pageHeight, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // The height is sent as two bytes, high byte first: 600 lines gives 600/256 = 2 and
        // 600%256 = 88, so the data is 0x02 0x58.
        byte[] frame = wifi().toWiFi(DataGenerator.generateFrame((byte) 0x13, new byte[]{(byte) (pageHeight / 256), (byte) (pageHeight % 256)}));
        // With no refuse reply, only an error frame, busy or the received reply ends the loop
        // early; any other reply leads to another attempt.
        return exchange(DataSend.sRepeatRequestCounts, frame, Constant.RECEIVED_PAGE_HEIGHT, null, outputStream, inputStream);
    }

    /**
     * 发送一条指令并等待应答
     *
     * @param allow  允许应答（蓝牙帧，比较时换成WiFi帧头）
     * @param refuse 拒绝应答，没有为null
     * @return 0允许，-1拒绝或没有应答，-2忙碌，-3打印机返回错误，-4用户已取消
     */
    static int exchange(int count, byte[] frame, byte[] allow, byte[] refuse, OutputStream outputStream, InputStream inputStream) {
        // The expected replies are converted once, before the loop; refuse is null for commands
        // that have no refusal frame.
        byte[] allowWiFi = wifi().toWiFi(allow);
        byte[] refuseWiFi = refuse == null ? null : wifi().toWiFi(refuse);
        try {
            for (int i = 0; i < count; i++) {
                // Cancel is checked only before each attempt, so a cancel set during a wait takes
                // effect when the next retry starts.
                if (sCancelJob) {
                    return RESULT_CANCEL;
                }
                // Leftover input is cleared before writing so that an earlier reply is not matched
                // against this request.
                DataSend.clearStream(inputStream, new byte[30]);
                DataSend.writeData(outputStream, frame);
                // A timeout uses up one attempt, and the frame is sent again.
                if (!DataSend.waitResponse(inputStream)) {
                    continue;
                }
                // Reads only the bytes available at this moment, and the checks below look only at
                // them.
                byte[] reply = new byte[inputStream.available()];
                DataSend.readData(inputStream, reply);
                // Error frames are checked first, so a reply that holds both an error frame and
                // the allow reply gives RESULT_EXCEPTION. Error numbers passed to
                // DataProcess.setIgnoredErrors do not count as errors.
                if (DataProcess.parseException(reply, wifi().getPrinterStatusErrorHead()) != 0) {
                    return RESULT_EXCEPTION;
                }
                if (DataCheck.isContainData(reply, allowWiFi)) {
                    return RESULT_OK;
                }
                // Busy is tested after allow, so a reply containing both counts as allowed.
                if (DataCheck.isContainData(reply, wifi().getPrinterIsBusy())) {
                    return RESULT_BUSY;
                }
                if (refuseWiFi != null && DataCheck.isContainData(reply, refuseWiFi)) {
                    return RESULT_FAIL;
                }
            }
        } catch (IOException e) {
            return RESULT_FAIL;
        }
        // Reached when every attempt ends without a decisive reply; with a count of 0 or less
        // nothing is sent and -1 is returned.
        return RESULT_FAIL;
    }
}
