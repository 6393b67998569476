/*
 * Checks printer replies on the WiFi link; the byte-search and advanced-data helpers hand straight
 * off to DataCheck, while the end-of-page and end-of-job handshakes run their own send-and-wait
 * loop over WiFi-framed commands. checkResponseData picks which handshake to run by type and
 * reports any non-zero result through the callback. printCheckData200 waits for a line-check reply
 * through DataCheck.waitLineCheck. The static sAllowReportException is shared state: the first
 * printer exception caught there clears it, and later ones are not reported unless it is set back
 * to true.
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
 * WiFi通信的返回数据校验：同{@link DataCheck}，帧头为WiFi帧头
 */
public class DataCheckWiFi {

    /**
     * 等待行校验时打印机报错是否还可以上报，见{@link DataCheck#sAllowReportException}
     */
    public static volatile boolean sAllowReportException = true;

    public static boolean isContainData(byte[] data, byte[] sub) {
        return DataCheck.isContainData(data, sub);
    }

    public static boolean isContainDataHead(byte[] data, byte[] head, int len) {
        return DataCheck.isContainDataHead(data, head, len);
    }

    public static byte[] parseContainHeadData(byte[] data, byte[] head) {
        return DataCheck.parseContainHeadData(data, head);
    }

    public static void parsePrinterAdvancedData(int printerType, int index, byte[] data, Callback callback) {
        DataCheck.parsePrinterAdvancedData(printerType, index, data, callback);
    }

    /**
     * 结束页打印
     *
     * @return 0成功，打印机报错返回错误码，没有应答返回5638
     */
    public static int checkEndPage(int count, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return endExchange(count, Constant.END_PAGE_PRINT, Constant.ALLOW_END_PAGE_PRINT, Constant.ErrorCode.TIMEOUT_END_PAGE, outputStream, inputStream);
    }

    /**
     * 结束打印任务
     *
     * @return 0成功，打印机报错返回错误码，没有应答返回5640
     */
    public static int checkEndJob(int count, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        return endExchange(count, Constant.END_PRINT, Constant.ALLOW_END_PRINT, Constant.ErrorCode.TIMEOUT_END_JOB, outputStream, inputStream);
    }

    /**
     * @param type 1：结束页，2：结束任务
     * @see DataCheck#checkResponseData(int, OutputStream, InputStream, PrintCallback, boolean)
     */
    public static boolean checkResponseData(int count, int type, OutputStream outputStream, InputStream inputStream, PrintCallback callback, boolean isCancelJob) {
        // A cancelled job returns false at once, with nothing sent and no callback.
        if (isCancelJob) {
            return false;
        }
        // Any type other than 2 runs the end-of-page handshake, so 0 or 3 also end a page.
        int result = type == 2 ? checkEndJob(count, outputStream, inputStream, callback) : checkEndPage(count, outputStream, inputStream, callback);
        // The result can be a printer error code, the timeout code or the communication-exception
        // code, and it is reported only when a callback is given.
        if (result != 0 && callback != null) {
            callback.onError(result);
        }
        return result == 0;
    }

    /**
     * @see DataCheck#printCheckData200(OutputStream, InputStream, PrintCallback, int, boolean)
     */
    public static boolean printCheckData200(OutputStream outputStream, InputStream inputStream, PrintCallback callback, int index, boolean isCancelJob) {
        if (isCancelJob) {
            return false;
        }
        try {
            // Succeeds only when waitLineCheck returns 1; for example, index 3 passes 600 as its
            // second argument.
            return DataCheck.waitLineCheck(inputStream, index * 200, InstructionSetWiFi.getInstance().getPrinterCheckLineHead(),
                    InstructionSetWiFi.getInstance().getPrinterStatusErrorHead()) == 1;
        } catch (IOException e) {
            // A read failure gives false without reporting anything.
            return false;
        } catch (JCPrinter.PrinterException e) {
            if (sAllowReportException && callback != null) {
                // The flag is cleared before onError, so later printer exceptions are not passed
                // on to the callback.
                sAllowReportException = false;
                callback.onError(e.errorCode);
            }
            return false;
        }
    }

    /**
     * Tries the exchange up to count times and returns 0 on the expected reply, the printer's
     * error code, or timeoutCode once the attempts run out; a count of 0 or less sends nothing and
     * returns timeoutCode.
     */
    private static int endExchange(int count, byte[] send, byte[] allow, int timeoutCode, OutputStream outputStream, InputStream inputStream) {
        // The expected reply is wrapped the same way as the command, so it can match bytes that
        // carry the WiFi frame head.
        byte[] frame = InstructionSetWiFi.getInstance().toWiFi(send);
        byte[] allowWiFi = InstructionSetWiFi.getInstance().toWiFi(allow);
        byte[] errorHead = InstructionSetWiFi.getInstance().getPrinterStatusErrorHead();
        try {
            for (int i = 0; i < count; i++) {
                // Stale bytes are discarded first so that an earlier reply is not taken as the
                // answer to this attempt.
                DataSend.clearStream(inputStream, new byte[30]);
                DataSend.writeData(outputStream, frame);
                // With no reply in time, the same frame is sent again on the next pass.
                if (!DataSend.waitResponse(inputStream)) {
                    continue;
                }
                // The buffer is sized to what has already arrived, so a reply that is still coming
                // in is read only in part.
                byte[] reply = new byte[inputStream.available()];
                DataSend.readData(inputStream, reply);
                // The error check comes first, so a reply holding both an error frame and the
                // allow frame returns the error.
                int errorCode = DataProcess.parseException(reply, errorHead);
                if (errorCode != 0) {
                    return errorCode;
                }
                // A reply with neither an error nor the allow frame falls through to the next
                // attempt.
                if (DataCheck.isContainData(reply, allowWiFi)) {
                    return 0;
                }
            }
        } catch (IOException e) {
            // Any I/O failure ends all remaining attempts.
            return Constant.ErrorCode.COMMUNICATION_EXCEPTION;
        }
        return timeoutCode;
    }
}
