/*
 * Watches a printer socket on a background thread and reports when the link is lost. The caller
 * must set the connection status to true before start(); while it is false, both loops exit at
 * once, and run does nothing if the device has no socket when it starts. For the listed printer
 * types, run only polls for any reply. For all other types it sends mInstruction, parses matching
 * reply frames and forwards status data to the callback. Both loops pause 2 seconds per pass, skip
 * work while HeartBeatConstant has beats off, and end by clearing the status and raising a
 * disconnect callback.
 */
package com.melbebex.www.jcprintersdk.heartbeatutil;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.data.DataSendWiFi;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.IOException;
import java.util.Arrays;

public class HeartbeatThread extends Thread {

    private static final String TAG = "HeartbeatThread";
    private byte[] mInstruction;
    private int mPrinterType;
    private Callback mCallback;
    private AbstractDeviceAttributes mAbstractDeviceAttributes;
    /**
     * Counts consecutive heartbeats with no usable reply. It is reset by any matching frame or by
     * any reply that has a non-zero byte.
     */
    private int count = 0;
    /**
     * With 0, sending and parsing go through DataSend and DataCheck; with any other value they go
     * through the WiFi classes.
     */
    private int mConnectType;


    public HeartbeatThread(AbstractDeviceAttributes deviceAttributes, Callback callback, byte[] mInstruction, int printerType, int connectType) {

        mCallback = callback;
        mAbstractDeviceAttributes = deviceAttributes;
        this.mInstruction = mInstruction;
        mPrinterType = printerType;
        mConnectType = connectType;
    }

    /**
     * 用来作为socket的连接状态
     */
    private volatile boolean isConnectionStatus = false;

    /**
     * Must be set to true before start(). The loops clear it themselves on disconnect, and
     * clearing it from another thread stops them after the current pause.
     */
    public void setConnectionStatus(boolean connectionStatus) {
        isConnectionStatus = connectionStatus;
    }

    @Override
    public void run() {
        // Without a socket at start, the thread ends without any callback.
        if (mAbstractDeviceAttributes.hasSocket()) {
            createHeartBeatSocket(mCallback);
        }
    }

    /**
     * 心跳方法 socket
     */
    private void createHeartBeatSocket(Callback callback) {
        try {
            // The listed printer types only poll for a reply; every other type uses the full
            // heartbeat exchange with frame parsing.
            switch (mPrinterType) {
                case 0x0100:
                case 0x0101:
                case 0x0102:
                case 0x0104:
                case 0x0106:
                    listenSocketConnection();
                    break;
                default:
                    sendHeartBeat(callback);
                    break;
            }
            isConnectionStatus = true;
        }  catch (IOException | InterruptedException e) {
            isConnectionStatus = false;
            callback.onDisConnect();
        } catch (Exception e) {
            PrintLog.info(TAG, "createHeartBeatSocket:", "exception:" + e.getMessage());
            isConnectionStatus = false;
            callback.onDisConnect();
        }

    }

    /**
     * 循环判断socket是否连接
     */
    private void listenSocketConnection() {

        // Polls every 2 seconds. A reply of only zero bytes, a PrinterException or a lost socket
        // clears the status and calls onDisConnect on mCallback.
        while (isConnectionStatus) {
            SystemClock.sleep(2000);

            if (HeartBeatConstant.getInstance().isBeat()) {

                if (mAbstractDeviceAttributes.hasSocket()) {
                    try {
                        byte[] inputData = DataSend.getConnectData(mAbstractDeviceAttributes.getOutputStream(),
                                mAbstractDeviceAttributes.getInputStream());

                        // Any non-zero byte counts as a live reply; an empty array counts as no
                        // response and disconnects.
                        boolean aBoolean = false;
                        for (byte item : inputData) {
                            if (item != 0x00) {
                                aBoolean = true;
                                break;
                            }
                        }
                        if (!aBoolean) {
                            isConnectionStatus = false;
                            PrintLog.debug(HeartbeatThread.class.getSimpleName(), "listenSocketConnection", "onDisConnect for no response");
                            mCallback.onDisConnect();
                        }

                    } catch (JCPrinter.PrinterException e) {
                        // With a null mCallback the exception is ignored, the status stays set and
                        // polling goes on.
                        if (null != mCallback) {
                            isConnectionStatus = false;
                            PrintLog.debug(HeartbeatThread.class.getSimpleName(), "listenSocketConnection", "onDisConnect for exception");
                            mCallback.onDisConnect();
                        }
                    }
                } else {
                    isConnectionStatus = false;
                    mCallback.onDisConnect();
                    break;
                }
            }
        }
    }

    /**
     * 自定义SDK发送心跳指令
     *
     * @param callback
     * @throws IOException
     */
    private void sendHeartBeat(Callback callback) throws IOException, InterruptedException {
        while (isConnectionStatus) {
            if (HeartBeatConstant.getInstance().isBeat()) {
                boolean isHeartSuccess = false;
                if (!mAbstractDeviceAttributes.hasSocket()) {
                    //断开连接
                    isConnectionStatus = false;
                    PrintLog.info(TAG, "sendHeartBeat", "回调onDisConnect");
                    callback.onDisConnect();
                    break;
                }

                // err is a 40-byte zero pattern that means no reply. inputData starts at the same
                // size and is replaced by whatever the send helper returns.
                int i = 0;
                byte[] err = new byte[40];
                byte[] inputData = new byte[40];
                if (mConnectType == 0) {
                    inputData = DataSend.repeatRequestAndTimeoutProcessingForHeart(mAbstractDeviceAttributes.getOutputStream(),
                            mAbstractDeviceAttributes.getInputStream(),
                            inputData, mInstruction);
                } else {
                    inputData = DataSendWiFi.repeatRequestAndTimeoutProcessingForHeart(mAbstractDeviceAttributes.getOutputStream(),
                            mAbstractDeviceAttributes.getInputStream(),
                            inputData, mInstruction);
                }

                if (inputData.length != 0 && !Arrays.equals(inputData, err)) {
                    // 扫描整段数据，处理其中所有匹配的心跳应答
                    while (i < inputData.length) {
                        // Each offset is tried as a frame start. Byte i+3 is read as a length, so
                        // at least four bytes must remain from i.
                        if (i + 3 >= inputData.length) {
                            break;
                        }
                        // The tail sits length + 3 bytes after the length byte. For example, i = 0
                        // with inputData[3] = 2 gives tailIndex 8, so bytes 7 and 8 are compared.
                        // The byte is signed, so values of 0x80 and up make tailIndex smaller,
                        // even negative.
                        int tailIndex = i + 3 + inputData[i + 3] + 3;
                        if (tailIndex >= inputData.length) {
                            break;
                        }

                        // A frame matches when its first two and last two bytes equal those of
                        // mInstruction. The tailIndex - 1 >= 0 test keeps a negative index out of
                        // the array reads.
                        if (tailIndex - 1 >= 0
                                && mInstruction[0] == inputData[i] && mInstruction[1] == inputData[i + 1]
                                && mInstruction[mInstruction.length - 1] == inputData[tailIndex]
                                && mInstruction[mInstruction.length - 2] == inputData[tailIndex - 1]) {

                            isHeartSuccess = true;
                            count = 0;

                            // Byte i+2 selects the handling. 0xdd frames go to the parser with
                            // their start offset. 0xc4 frames report the printer free only when
                            // the shared Constant.lastFreeOrBusy was not already 0.
                            if (inputData[i + 2] == (byte) 0xdd) {
                                if (mConnectType == 0) {
                                    DataCheck.parsePrinterAdvancedData(mPrinterType, i, inputData, callback);
                                } else {
                                    DataCheckWiFi.parsePrinterAdvancedData(mPrinterType, i, inputData, callback);
                                }
                            } else if (inputData[i + 2] == (byte) 0xc4) {
                                if (Constant.lastFreeOrBusy != 0) {
                                    Constant.lastFreeOrBusy = 0;
                                    callback.onPrinterIsFree(Constant.lastFreeOrBusy);
                                }
                            }
                        }

                        // Advances by one byte rather than by frame length, so overlapping offsets
                        // are also tried.
                        i = i + 1;
                    }
                }

                //心跳失败 延迟2秒
                if (!isHeartSuccess) {

                    // A reply with any non-zero byte, even an unmatched one, still proves the
                    // link: it resets count and adds an extra 2-second wait.
                    if (!Arrays.equals(inputData, err)) {
                        boolean aBoolean = false;
                        for (byte item : inputData) {
                            if (item != 0x00) {
                                aBoolean = true;
                                break;
                            }
                        }
                        if (aBoolean) {
                            count = 0;
                            Thread.sleep(2000);
                        }
                    }

                    // count is checked before it is incremented, so onHeartDisConnect on mCallback
                    // fires on the sixth miss in a row. The loop then ends after its final sleep.
                    if (count == 5) {
                        isConnectionStatus = false;
                        PrintLog.info(TAG, "sendHeartBeat","SDK-功能测试-心跳断开");
                        mCallback.onHeartDisConnect();
                    }

                    count++;
                }
            }
            //延迟2秒
            Thread.sleep(2000);
        }
    }

    public boolean isConnection() {
        return isConnectionStatus;
    }

    /**
     * Replaces the listener used by listenSocketConnection and by the heartbeat-timeout path. The
     * other sendHeartBeat callbacks keep the instance passed in when run began.
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }
}
