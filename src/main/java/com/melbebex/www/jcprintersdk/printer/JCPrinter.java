/*
 * Connects an app to a label printer, answers its settings and status queries, renders label
 * content onto a Canvas and streams page data during print jobs. Opening by Bluetooth routes on
 * the device name. Some names go to DetongFactory (type 99), ZicoxFactory (52993) or SNBCFactory
 * (53249). Other names, and Wi-Fi addresses, open a socket, ask the device for its type code and
 * build the matching AbstractFactory. Much of the state is static and is reset by cleanLocalData
 * when a printer closes: sPrinterType, sPrinterInfo, sMultiple, sConnectType and the heartbeat
 * thread. Query and setter methods pause the heartbeat through HeartBeatConstant while they use
 * the shared streams. A print job runs startJob, then commitData calls that feed the inner
 * PrintQueue, then endJob or cancelJob, with printState tracking each step.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dothantech.printer.IDzPrinter;
import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterDevice;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.NeedDataCallBack;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.data.DataSendWiFi;
import com.melbebex.www.jcprintersdk.data.DataSendWithCommand;
import com.melbebex.www.jcprintersdk.data.InstructionSetWiFi;
import com.melbebex.www.jcprintersdk.data.PrintData;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.factory.connecttype.BluetoothDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.connecttype.WiFiDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B16Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B18Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B203Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B20Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B32Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B3SFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B3SZXFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.D101Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.D110Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.D11Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.DetongFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.FustFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.H10Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.H1Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.P1Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.SNBCFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.TSCFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.ZicoxFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2.B21C2BFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2.B21C2WFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2_zx.B21C2BZXFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2_zx.B21C3WFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2.B21L2BFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2.B21L2WFactory;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartbeatThread;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.detong.DetongPrintTask;
import com.melbebex.www.jcprintersdk.printer.snbc.SNBCPrintTask;
import com.melbebex.www.jcprintersdk.printer.zicox.ZicoxPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.search.SendUdpRunnable;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.ConfigureWiFiUtil;
import com.melbebex.www.jcprintersdk.util.DataResloveUtil;
import com.melbebex.www.jcprintersdk.util.FileUtil;
import com.melbebex.www.jcprintersdk.util.FirmwareFileParsingUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;
import com.melbebex.www.jcprintersdk.util.UnitConversionUtil;
import com.melbebex.www.jcprintersdk.util.WifiSupport;
import com.jingchen.jcimagesdk.JcImageSdkApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JCPrinter {
    public static final int PRINTER_ACCURACY_203 = 203;
    public static final int PRINTER_ACCURACY_300 = 300;
    /**
     * checkRotate lets only these four angles through; any other rotation is drawn at 0, so 45 or
     * -90 end up unrotated.
     */
    private static final int ROTATION_ANGLE_0 = 0;
    private static final int ROTATION_ANGLE_180 = 180;
    private static final int ROTATION_ANGLE_270 = 270;
    private static final int ROTATION_ANGLE_90 = 90;
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "JCPrinter";

    /**
     * Sentinel for a version, serial or Bluetooth address that is not known yet. The version and
     * serial getters query the device again while the cache holds this value or "-2", and
     * cleanLocalData puts it back on every close.
     */
    private static final String sPrinterDefaultHardwareAndSoftwareVersion = "-1";
    /**
     * Current printer type code, -1 when nothing is connected. Connection routing and most methods
     * branch on it: 99 for the DetongFactory path, 52993 for ZicoxFactory, 53249 for SNBCFactory,
     * and the device-reported code for socket printers. It is static and volatile, so every
     * instance shares it and the print worker threads see updates.
     */
    public static volatile int sPrinterType = -1;
    /**
     * Cached device record (hardware and software versions, RFID support flags). It is shared by
     * all instances, refreshed when a socket connection succeeds and cleared on close; the version
     * getters fill it lazily.
     */
    public static PrinterInfo sPrinterInfo = new PrinterInfo();
    private static boolean sAllowReportException = true;
    private final int WAIT_BUFFER_SIZE = 4;
    /**
     * 用于向外部反馈错误信息
     */
    private Callback mCallback;
    /**
     * Posts error reports from the print worker and handleErrorCode to the main looper, so
     * PrintCallback.onError runs on the main thread while other progress events arrive on the
     * worker.
     */
    private final Handler mainHandler;
    /**
     * 0 for Bluetooth and 1 for Wi-Fi. Each open path sets it, and getPrinterFactory and
     * startHeartbeat may overwrite it for dual-mode models. isConnection then picks the probe
     * command from it.
     */
    private static int sConnectType;
    /**
     * Pixel-to-millimetre divisor returned by getMultiple and used by pix2Mm. Each Bluetooth and
     * ZicoxFactory open resets it to 8, and getMultiple overwrites it by type.
     */
    private static float sMultiple = 8f;
    /**
     * Model-specific factory that supplies the getter, setter and print task. It is null when
     * nothing is connected, when the type code matched no factory, or after a socket close. Most
     * methods treat null as "not connected".
     */
    private volatile AbstractFactory printerFactory;
    /**
     * Current socket transport (Bluetooth or Wi-Fi wrapper) whose streams all socket-based
     * commands and the heartbeat use. Each socket open replaces it, and closeJc nulls it only if
     * it held a socket. The name-routed third-party paths leave it unused.
     */
    private volatile AbstractDeviceAttributes sAbsDeviceAttributesConnect;
    /**
     * Static heartbeat worker that polls printer status over the same connection. Only one is
     * tracked. Close paths set its connection status to false before dropping the reference, and
     * setCallBack hands it a new callback.
     */
    private static HeartbeatThread mHeartBeatThread;
    private Application application;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * Page rotation handed to startPage, endPage and the preview trimming in getPreviewBitmap.
     */
    private int mOrientation = 0;

    /**
     * 记录当前连接的设备的地址
     */
    private String mDeviceAddress = "";

    /**
     * 布局尺寸
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Type code as the device first reported it, saved before getPrinterFactory may fold an
     * unlisted code into a canonical one; getPrinterType() returns it. Example: a reported 779
     * leaves realType at 779 while sPrinterType becomes 771, or 775 under protocol version 2.
     */
    int realType = -1;
    /**
     * Raised by configurationWifi and cleared by stopConfigurationWifi.
     * verifyingDistributionNetwork reads it once per second, so another thread can abort the UDP
     * search. Volatile so that thread's write is seen.
     */
    private volatile boolean isConfigurationInProgress = false;

    private static final int UPDATE_DISCONNECTED = 1;
    public static final int UPDATE_NO_SUPPORT = 2;
    private static final int UPDATE_LOW_BATTERY = 3;
    private static final int UPDATE_VERIFY_FAIL = 4;
    private static final int UPDATE_PRINTER_BUSY = 5;

    //蓝牙设备名称
    private volatile String sDeviceName;
    //Zicox 打印机的连接状态
    private static boolean mZpConnectionStatus = false;
    public static boolean removeDeTongService = false;
    /**
     * Cached Bluetooth address and serial for the current printer. They hold "-1" until the
     * getters fill them, and cleanLocalData restores that sentinel.
     */
    private volatile String sBluetoothAddress = "-1";
    private volatile String sPrinterSn = "-1";
    /**
     * Main-looper handler used only to delay keepConnectionInBackground's callback scan by one
     * second.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last socket connect whose handshake returned 0. openPrinterByAddress reuses the
     * existing socket for a repeat call within 3 s of it.
     */
    long lastConnTime = 0L;


    /**
     * 初始化打印机打印 构造函数
     *
     * @param mCallback 回调接口
     */
    public JCPrinter(Callback mCallback) {
        // The handler is bound explicitly to the main looper, so the object can be built on any
        // thread.
        this.mCallback = mCallback;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setCallBack(Callback callback) {
        // A null callback is ignored, so the current one stays. A new one also reaches the running
        // heartbeat thread. On the DetongFactory path the open printer is closed and a new
        // DetongFactory is built around the callback, because that factory takes its callback in
        // the constructor. sPrinterType stays 99, so the printer has to be opened again before
        // use.
        if (callback != null) {
            mCallback = callback;
            if (mHeartBeatThread != null) {
                mHeartBeatThread.setCallback(callback);
            }

            if (printerFactory instanceof DetongFactory) {
                PrintLog.info(TAG, "setCallBack", "关闭德通打印机");
                if (((DetongFactory) printerFactory).getLpapi().isPrinterOpened()) {
                    ((DetongFactory) printerFactory).getLpapi().closePrinter();
                }
                printerFactory = new DetongFactory(mCallback);
            }
        }
    }

    /**
     * 获取打印机类型
     *
     * @return 打印机类型
     */
    private int getPrinterType(int connectType) {
        byte[] printerTypeData = null;
        // connectType 1 sends the Wi-Fi type query and parses the reply against the Wi-Fi success
        // header. Any other value uses the Bluetooth command and
        // Constant.GET_PRINTER_TYPE_SUCCESS_HEAD. Both use the connection wrapper's current
        // streams.
        if (1 == connectType) {
            printerTypeData =
                    DataCheckWiFi.parseContainHeadData(
                            DataSendWiFi.printerTypeGetterInstructionSend(
                                    sAbsDeviceAttributesConnect.getOutputStream(),
                                    sAbsDeviceAttributesConnect.getInputStream(),
                                    InstructionSetWiFi.getInstance().getPrinterTypeSuccessHead(),
                                    8, mCallback, false), InstructionSetWiFi.getInstance().getPrinterTypeSuccessHead());
        } else {
            printerTypeData =

                    DataCheck.parseContainHeadData(
                            DataSend.printerTypeGetterInstructionSend(sAbsDeviceAttributesConnect.getOutputStream(),
                                    sAbsDeviceAttributesConnect.getInputStream(),
                                    Constant.GET_PRINTER_TYPE_SUCCESS_HEAD,
                                    8, mCallback, false), Constant.GET_PRINTER_TYPE_SUCCESS_HEAD);
        }
        // A missing or unparsable reply gives -1, which checkPrinterConnect treats as a failed
        // connection and closes the socket.
        if (printerTypeData == null) {
            return -1;
        }
        return DataCheck.checkPrinterType(printerTypeData);

    }

    /**
     * 获取打印机类型
     *
     * @return 打印机类型
     */
    public int getPrinterType() {
        // On the DetongFactory path the stored code is just 99, so the model code is derived from
        // the Bluetooth name. All other connections return realType, the code the device reported
        // before getPrinterFactory folded it, which can differ from sPrinterType.
        if (sPrinterType == 99 && !TextUtils.isEmpty(sDeviceName)) {
            return getDeTonggerDeviceType(sDeviceName);
        }
        return realType;
    }

    /**
     * 配网
     *
     * @param context    当前运行的上下文环境
     * @param scan_name  路由器名
     * @param scan_psd   密码
     * @param scan_macad 设备蓝牙名称
     * @return 0:配网成功 -1:配网失败 -3:不支持配网 5:设备蓝牙名称为空，其余为配网工具返回的错误码
     */
    public synchronized int configurationWifi(Application context, final String scan_name, final String scan_psd, final String scan_macad) {
        // Only codes 768 to 1023 (isB21Printer) can be configured, and six listed codes are
        // refused with -3 as well. Disconnected is -1, so it is also refused with -3 here.
        if (!isB21Printer()) {
            return -3;
        }

        if (sPrinterType == 771 || sPrinterType == 776 || sPrinterType == 2816 || sPrinterType == 775
                || sPrinterType == 4096 || sPrinterType == 769) {
            return -3;
        }

        // The device name is what verifyingDistributionNetwork later looks for in UDP replies, so
        // a null or empty one returns 5 before any network work starts.
        if (scan_macad == null || TextUtils.isEmpty(scan_macad)) {
            return 5;
        }

        // The flag is raised before configDevice so a stopConfigurationWifi call during the
        // blocking call or the later search can cancel. ConfigureWiFiUtil.isConfigurationSuccess
        // is reset for this attempt.
        isConfigurationInProgress = true;
        ConfigureWiFiUtil.isConfigurationSuccess = false;
        int ret = ConfigureWiFiUtil.getInstance().configDevice(context, scan_psd, scan_name, scan_macad);
        // Codes 0, 2, 3 and 4 from ConfigureWiFiUtil pass straight through. Code 1 starts a LAN
        // search for the device name and turns a match into 0. A search with no match, or a
        // cancelled one, gives -1, and so does any unknown code.
        switch (ret) {
            case 0: {
                return 0;
            }
            case 2:
                return 2;
            case 3: {
                return 3;
            }
            case 4:
                return 4;
            case 1: {
                // If stopConfigurationWifi ran while configDevice blocked, the search is skipped
                // and -1 is returned.
                if (isConfigurationInProgress) {
                    boolean isConfigurationSuccess = verifyingDistributionNetwork(scan_macad);
                    if (isConfigurationSuccess) {
                        return 0;
                    }
                }
                return -1;
            }
            default: {
                return -1;
            }
        }
    }

    public int setBluetoothDistributionNetwork(String scan_name, String scan_psd) {

        //未连接打印机时通知断开
        if (sPrinterType == -1 && mCallback != null) {
            mCallback.onDisConnect();
            return -1;
        }

        if (!isB21Printer())
            return -3;

        // The software version is fetched first, which fills sPrinterInfo for the factory. Its
        // returned string is not used here.
        getPrinterSoftWareVersion();
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }
        // The heartbeat is paused while this request and its reply use the shared streams, then
        // resumed; the heartbeat thread polls over the same connection object. The setter's result
        // is returned unchanged.
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterSetter().setBluetoothDistributionNetwork(scan_name,
                scan_psd,
                sAbsDeviceAttributesConnect.getOutputStream(),
                sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * Same guards and heartbeat pause as setBluetoothDistributionNetwork. The result is the
     * getter's network-state code, -1 when not connected, or -3 outside the 768 family.
     */
    public int getPrinterNetworkState() {

        //未连接打印机时通知断开
        if (sPrinterType == -1 && mCallback != null) {
            mCallback.onDisConnect();
            return -1;
        }

        if (!isB21Printer())
            return -3;

        getPrinterSoftWareVersion();
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterGetter().getPrinterNetworkState(sAbsDeviceAttributesConnect.getOutputStream(),
                sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 验证配网结果
     *
     * @param deviceName 蓝牙设备名称
     * @return true:配网成功 false:配网失败
     */
    private boolean verifyingDistributionNetwork(String deviceName) {
        // The UDP runnable fills this list from the pool thread for up to 15000 ms. This loop
        // checks it once a second for 15 rounds, so the whole check takes about 15 s when no reply
        // matches.
        ArrayList<PrinterDevice> sPrintDevices = new ArrayList<>();
        SendUdpRunnable sendUdpRunnable = new SendUdpRunnable(15000, sPrintDevices);
        //使用默认线程池启动发送数据
        ThreadUtil.getSingleThreadPool().execute(sendUdpRunnable);
        for (int i = 0; i < 15; i++) {
            // Once stopConfigurationWifi clears the flag, the sender is stopped and the loop exits
            // early, returning false.
            if (!isConfigurationInProgress) {
                sendUdpRunnable.setStop();
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int size = sPrintDevices.size();
            for (int i2 = 0; i2 < size; i2++) {
                // Both names are trimmed before comparing, so a reply with surrounding spaces
                // still matches. The first match stops the sender and returns true.
                if (sPrintDevices.get(i2).getDeviceName().trim().equals(deviceName.trim())) {
                    sendUdpRunnable.setStop();
                    return true;
                }
            }

        }
        // No reply in 15 rounds carried the device name, so the sender is stopped and false
        // returned.
        sendUdpRunnable.setStop();
        return false;
    }

    /**
     * STA配网设备停止
     */
    public void stopConfigurationWifi() {
        isConfigurationInProgress = false;
        if (ConfigureWiFiUtil.getInstance().getSclib() != null) {
            ConfigureWiFiUtil.getInstance().destroyLibScanNet();
        }
    }


    /**
     * 查找局域网内的设备
     *
     * @return 搜索到的设备列表
     */
    public ArrayList<PrinterDevice> searchDeviceInLan() {
        // Blocks the calling thread for 3 s while the UDP sender collects replies, then returns
        // whatever arrived. The list may be empty, and it is the same list the sender writes into.
        ArrayList<PrinterDevice> sPrintDevices = new ArrayList<>();
        SendUdpRunnable sendUdpRunnable = new SendUdpRunnable(3000, sPrintDevices);
        //使用默认线程池启动发送数据
        ThreadUtil.getSingleThreadPool().execute(sendUdpRunnable);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return sPrintDevices;
    }

    /**
     * 根据地址打开打印机
     *
     * @param deviceAddress 要打开的打印机的设备地址
     * @param connectType   连接类型 0：蓝牙,1:wifi
     * @return 0 连接成功，-1:连接失败，-3:打印机忙碌
     */
    public synchronized int openPrinterByAddress(Application context, final String deviceAddress, final int connectType) {
        // Logs, then routes connectType 0 to the Bluetooth open and 1 to the Wi-Fi open. Any other
        // value returns -1 without touching the current connection. The Application argument is
        // used only by the Wi-Fi path.
        PrintLog.info(TAG, "openPrinterByAddress", "外部调用连接");
        switch (connectType) {
            case 0:
                return openPrinterByAddress(deviceAddress);
            case 1:
                return openPrinterByAddress(deviceAddress, context);
            default:
                return -1;
        }
    }

    /**
     * 保持app蓝牙连接不会在后台断开
     *
     * @return
     */
    private boolean keepConnectionInBackground() {
        // After a 1 s delay on the main looper, reflection fetches the current Application and its
        // mActivityLifecycleCallbacks list. Any callback whose canonical class name equals the
        // fixed string is then unregistered. Any failure is only logged. The method returns true
        // at once, before the removal has run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Application app = (Application) Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null);
                    Field field = Class.forName("android.app.Application")
                            .getDeclaredField("mActivityLifecycleCallbacks");
                    field.setAccessible(true);
                    ArrayList<Application.ActivityLifecycleCallbacks> activityLifecycleCallbacks = (ArrayList<Application.ActivityLifecycleCallbacks>) field.get(app);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleCallbacks) {
                        if (callback.getClass().getCanonicalName() != null && callback.getClass().getCanonicalName().equals("com.dothantech.common.c")) {
                            PrintLog.info(TAG, "keepConnectionInBackground", "remove DETONG sdk activity lifecycle success");
                            app.unregisterActivityLifecycleCallbacks(callback);
                        }
                    }
                } catch (Exception ex) {
                    LogFileUtils.e(TAG, "remove DETONG sdk activity lifecycle failed " + ex.getMessage());
                }
            }
        }, 1000);

        return true;
    }

    /**
     * 根据蓝牙地址连接设备
     *
     * @param address 蓝牙地址
     * @return 0:连接成功，-1：连接失败
     */
    private int openPrinterByAddress(final String address) {
        //通过mac地址获取蓝牙设备
        String name = "";
        // getRemoteDevice builds a device object from the MAC address without contacting it. An
        // active discovery is cancelled next so it does not run alongside the connection attempt.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice mBluetoothdevices = mBluetoothAdapter.getRemoteDevice(address);

        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        //获取设备的配对状态
        mBluetoothdevices.getBondState();

        // Routing below depends only on the device name. getName returns null or empty for a
        // device whose name is unknown, and then the caller hears onDisConnect and gets -1.
        name = mBluetoothdevices.getName();

        if (TextUtils.isEmpty(name)) {
            mCallback.onDisConnect();
            return -1;
        }

        // Names that route to DetongFactory are a prefix, a dash, then 8 to 12 digits, matched
        // case-insensitively. For example, B11-12345678 matches detongNamePattern1 and JC-M90-123456789
        // matches detongNamePattern5.
        Pattern detongNamePattern1 = Pattern.compile("^B[1]{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        Pattern detongNamePattern2 = Pattern.compile("^B[5][0][a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        Pattern detongNamePattern3 = Pattern.compile("^U\\d{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        // Pattern 4 accepts S or T, one digit, a dash and 8 to 12 digits, for example S1-12345678
        // or T6-123456789012.
        Pattern detongNamePattern4 = Pattern.compile("^[ST]\\d-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        Pattern detongNamePattern5 = Pattern.compile("^JC-M[9][0]-\\d{8,12}$", Pattern.CASE_INSENSITIVE);
        boolean isDetongName1 = detongNamePattern1.matcher(name).matches();
        boolean isDetongName2 = detongNamePattern2.matcher(name).matches();
        boolean isDetongName3 = detongNamePattern3.matcher(name).matches();
        boolean isDetongName4 = detongNamePattern4.matcher(name).matches();
        boolean isDetongName5 = detongNamePattern5.matcher(name).matches();
        boolean isDetongThirdPrinterDevice = isDetongName1 || isDetongName2 ||
                isDetongName3 || isDetongName4 || isDetongName5;

        //Zicox 打印机的识别
        Pattern zicoxNamePattern = Pattern.compile("^B[3]_\\d{4,6}$", Pattern.CASE_INSENSITIVE);
        // Names routed to ZicoxFactory are B3, an underscore and 4 to 6 digits, for example
        // B3_12345; the match is case-insensitive.
        boolean isZicoxName = zicoxNamePattern.matcher(name).matches();
        //不支持连接的设备
        Pattern unsupportedNamePattern = Pattern.compile("^RF-BHS", Pattern.CASE_INSENSITIVE);
        boolean isUnsupportedName = unsupportedNamePattern.matcher(name).matches();

        //SNBC 设备蓝牙名称以 T2 或 BTP 开头
        boolean isSnbcDevice = name.startsWith("T2") || name.startsWith("BTP");

        // The isSnbcDevice branch is tested first. A name such as T2-12345678, which also fits
        // detongNamePattern4, therefore goes to SNBCFactory.
        if (isSnbcDevice) {
            mDeviceAddress = address;
            // The previous type is saved before switchClose clears it. When the old link was also
            // of type 53249, a 1 s pause separates the close from the new open.
            int connectedType = sPrinterType;
            switchClose();
            if (connectedType == 53249) {
                SystemClock.sleep(1000);
            }
            // application is set only by init, so SNBCFactory and ZicoxFactory receive null unless
            // init ran before opening.
            printerFactory = new SNBCFactory(application, mCallback);
            sConnectType = 0;
            mDeviceAddress = address;
            // A failed SPP open returns -1. On success the type becomes 53249 and the name is
            // stored. This path sets no realType and calls no onConnectSuccess.
            if (!((SNBCFactory) printerFactory).openPrinterBySPP(mDeviceAddress)) {
                switchClose();
                return -1;
            }
            sPrinterType = 53249;
            mDeviceAddress = address;
            sDeviceName = name;
            return 0;
        } else if (isDetongThirdPrinterDevice) {
            //断开原先的设备
            switchClose();
            //创建新的设备
            printerFactory = new DetongFactory(mCallback);
            sConnectType = 0;
            mDeviceAddress = address;
            //连接打印机
            boolean isOpened = ((DetongFactory) printerFactory).getLpapi().openPrinterByAddress(
                    new IDzPrinter.PrinterAddress(mDeviceAddress, IDzPrinter.AddressType.SPP));
            // The lifecycle-callback removal is scheduled whether the open succeeded or not.
            keepConnectionInBackground();
            // Type 99 and realType are set before the result is checked. A failed open then goes
            // through switchClose, which sees 99, runs closeDetong and clears both. This path
            // calls no onConnectSuccess on success.
            sPrinterType = 99;
            //真实的设备类型
            realType = sPrinterType;
            if (!isOpened) {
                printerFactory = null;
                switchClose();
                return -1;
            } else {
                sPrinterType = 99;
                mDeviceAddress = address;
                sDeviceName = name;
                return 0;
            }
        } else if (isZicoxName) {
            //如果还没连接，则先进行连接
            if (isConnection() == 0) {
                sConnectType = 0;
                switchClose();
                printerFactory = new ZicoxFactory(this.application);
                //SPP连接
                boolean isOpened = ((ZicoxFactory) printerFactory).openPrinterBySPP(address);
                if (!isOpened) {
                    printerFactory = null;
                    switchClose();
                    return -1;
                } else {
                    mDeviceAddress = address;
                    //已打开连接
                    mZpConnectionStatus = true;
                    sPrinterType = 52993;
                    realType = sPrinterType;
                    sDeviceName = name;
                    sMultiple = 8f;
                    mCallback.onConnectSuccess(mDeviceAddress, sConnectType);
                    return 0;
                }
            }

            printerFactory = new ZicoxFactory(this.application);
            sConnectType = 0;
            //SPP连接
            boolean isOpened = ((ZicoxFactory) printerFactory).openPrinterBySPP(address);
            // Because 52993 is set before the open result is checked, a failed open is cleaned up
            // through closeZicox in switchClose.
            sPrinterType = 52993;

            if (!isOpened) {
                printerFactory = null;
                switchClose();
                return -1;
            } else {
                mDeviceAddress = address;
                //已打开连接
                mZpConnectionStatus = true;
                sPrinterType = 52993;
                realType = sPrinterType;
                sDeviceName = name;
                sMultiple = 8f;
                mCallback.onConnectSuccess(mDeviceAddress, sConnectType);
                return 0;
            }
        } else if (isUnsupportedName) {
            return -1;
        }

        // Every other name takes the socket path, with the divisor reset to 8 until getMultiple
        // refines it.
        sMultiple = 8f;
        // 判断距上次连接是否不足3秒
        boolean isLastTimeConnection = (System.currentTimeMillis() - lastConnTime) < 3000;
        //已连接当前设备并且服务端没有关闭 不重复创建socket连接
        if (mDeviceAddress != null && mDeviceAddress.equals(address)) {
            if (sAbsDeviceAttributesConnect != null && sAbsDeviceAttributesConnect.hasSocket() && isLastTimeConnection) {
                if (mHeartBeatThread != null) {
                    try {
                        Thread.sleep(2000);
                        if (mHeartBeatThread.isConnection() && HeartBeatConstant.getInstance().isBeat()) {
                            PrintLog.info(TAG, "openPrinterByAddress", "return 0");
                            return 0;
                        }
                    } catch (Exception ex) {

                    }

                }
            }
        }

        //断开原先的设备
        switchClose();
        sConnectType = 0;
        mDeviceAddress = address;
        // A new Bluetooth wrapper replaces the old one. Type 256 is set for now, and
        // checkPrinterConnect overwrites it with the code the device reports.
        sAbsDeviceAttributesConnect = new BluetoothDeviceAttributes(mDeviceAddress);
        sPrinterType = 256;
        sDeviceName = name;
        //创建socket,如果创建成功则延时一秒
        if (sAbsDeviceAttributesConnect.createSocket()) {
            // Once the socket opens, the code waits 1 s before the handshake. checkPrinterConnect
            // returns 0, -1 or -3, and only 0 stamps lastConnTime.
            SystemClock.sleep(1000);
            int ret = checkPrinterConnect(0);
            if (ret == 0) {
                lastConnTime = System.currentTimeMillis();
            }

            // The Bluetooth-off receiver is registered after any socket open, even a failed
            // handshake, but only when init supplied an application.
            if (application != null) {
                registerBroadcast(application);
            }

            return ret;
        }

        // Socket creation failed: local state is cleared and onDisConnect fires. The new wrapper
        // stays in sAbsDeviceAttributesConnect.
        cleanLocalData();
        mCallback.onDisConnect();
        return -1;

    }

    /**
     * 根据设备蓝牙名称获取德通设备的类型
     *
     * @param name 设备蓝牙名称
     * @return
     */
    private int getDeTonggerDeviceType(String name) {
        // Patterns are tried in order and the first match wins. An unmatched name keeps the
        // current type, 99 on this path. Example: B50-12345678 gives 51713, B50W-12345678 skips
        // the first B50 pattern and gives 51714, and B11A-12345678 gives 51457. String.matches is
        // case-sensitive here, unlike the routing patterns, so a lower-case name connects but
        // stays 99.
        int printerType = sPrinterType;
        if (name.matches("^S[1][a-zA-Z]?-\\d{8,12}$")) {
            printerType = 51458;
        } else if (name.matches("^S[2][a-zA-Z]?-\\d{8,12}$")) {
            printerType = 51459;
        } else if (name.matches("^S[3][a-zA-Z]?-\\d{8,12}$")) {
            printerType = 51460;
        } else if (name.matches("^B[5][0]-\\d{8,12}$")) {
            printerType = 51713;
        } else if (name.matches("^B[5][0][W]?-\\d{8,12}$")) {
            printerType = 51714;
        } else if (name.matches("^B[1]{2}[a-zA-Z]?-\\d{8,12}$")) {
            printerType = 51457;
        } else if (name.matches("^[T][6]-\\d{8,12}$")) {
            printerType = 51715;
        } else if (name.matches("^[T][7]-\\d{8,12}$")) {
            printerType = 51717;
        } else if (name.matches("^[T][8]-\\d{8,12}$")) {
            printerType = 51718;
        } else if (name.matches("^JC-M[9][0]-\\d{8,12}$")) {
            printerType = 51461;
        }
        return printerType;
    }

    /**
     * 根据IP地址打开打印机（wifi打印机）
     *
     * @param address wifi打印机IP地址
     * @param context
     * @return 连接状态 0:打开成功，-1:打开失败
     */
    private int openPrinterByAddress(final String address, Application context) {
        // Any current link is closed before the address is checked, so an empty address or null
        // context still drops the old printer before returning -1.
        switchClose();
        sConnectType = 1;
        mDeviceAddress = address;
        if (TextUtils.isEmpty(address) || context == null) {
            mCallback.onDisConnect();
            return -1;
        }
        WiFiDeviceAttributes wifiDeviceAttributes = new WiFiDeviceAttributes(address);
        // mContext is kept so that isInitForConnectSuccess can ask the Wi-Fi wrapper whether its
        // link is enabled, rather than relying on the heartbeat or the Bluetooth adapter.
        sAbsDeviceAttributesConnect = wifiDeviceAttributes;
        mContext = context;

        // With Wi-Fi off, or if the socket cannot be created, the caller hears onDisConnect and
        // gets -1. A new wrapper that already reports a connected socket is closed before
        // createSocket.
        if (WifiSupport.isOpenWifi(context)) {
            if (wifiDeviceAttributes.getSocket() != null && wifiDeviceAttributes.getSocket().isConnected()) {
                wifiDeviceAttributes.closeSocket();
            }
            boolean isCreationSocketSuccess = wifiDeviceAttributes.createSocket();
            if (isCreationSocketSuccess) {
                //初始化WIFI模块最后一个字节
                InstructionSetWiFi.getInstance().setIpEnd();
                return checkPrinterConnect(1);
            }
        }
        mCallback.onDisConnect();
        return -1;
    }

    /**
     * 关闭连接通信
     */
    private void closeDetong(boolean isResetCallBack) {
        // The cast assumes a DetongFactory. Any exception, including one from a null or different
        // factory, is swallowed so cleanLocalData still runs. With isResetCallBack the factory's
        // callback is cleared before closePrinter.
        try {
            if (((DetongFactory) printerFactory).getLpapi().isPrinterOpened()) {
                if (isResetCallBack) {
                    ((DetongFactory) printerFactory).setJcapiCallback(null);
                }
                ((DetongFactory) printerFactory).getLpapi().closePrinter();
            }
        } catch (Exception ex) {

        }
        cleanLocalData();
    }

    private void closeZicox() {
        // Close errors from the ZicoxFactory are ignored and local state is cleared regardless.
        try {
            ((ZicoxFactory) printerFactory).close();
        } catch (Exception ex) {

        }
        cleanLocalData();
    }

    private void closeSnbc() {
        // Same pattern as closeZicox, for SNBCFactory.
        try {
            ((SNBCFactory) printerFactory).close();
        } catch (Exception ex) {

        }
        cleanLocalData();
    }

    private void closeJc() {
        // Unregisters the Bluetooth receiver, stops the heartbeat, closes the socket, drops the
        // factory and clears local state. The wrapper is nulled only when it had a socket, so a
        // wrapper whose socket was never created stays in the field.
        unregisterBroadcast();
        if (mHeartBeatThread != null) {
            mHeartBeatThread.setConnectionStatus(false);
            mHeartBeatThread = null;
        }

        if (sAbsDeviceAttributesConnect != null) {
            if (sAbsDeviceAttributesConnect.hasSocket()) {
                sAbsDeviceAttributesConnect.closeSocket();
                sAbsDeviceAttributesConnect = null;
            }
        }

        if (printerFactory != null) {
            printerFactory = null;
        }

        cleanLocalData();
    }

    private void switchClose() {
        // Picks the close routine by the current type. 99, 52993 and 53249 use their
        // factory-specific close, and anything else, including -1, uses the socket close. None of
        // these calls onDisConnect, unlike the public close().
        mDeviceAddress = "";
        if (sPrinterType == 99) {
            closeDetong(true);
        } else if (sPrinterType == 52993) {
            closeZicox();
        } else if (sPrinterType == 53249) {
            closeSnbc();
        } else {
            closeJc();
        }
    }

    /**
     * 关闭设备连接通信
     */
    public void close() {
        // 关闭需要停掉心跳
        PrintLog.info(TAG, "close", "外部调用");
        // Public close. It reports onDisConnect on the ZicoxFactory and socket paths but not on
        // the DetongFactory or SNBCFactory paths. It stops the heartbeat before branching, for
        // every type.
        mDeviceAddress = "";
        if (mHeartBeatThread != null) {
            mHeartBeatThread.setConnectionStatus(false);
            mHeartBeatThread = null;
        }

        if (sPrinterType == 99) {
            if (printerFactory == null) {
                cleanLocalData();
                return;
            }
            PrintLog.info(TAG, "close", "关闭德通打印机");
            if (((DetongFactory) printerFactory).getLpapi().isPrinterOpened()) {
                ((DetongFactory) printerFactory).getLpapi().closePrinter();
            }
            cleanLocalData();
            return;
        } else if (sPrinterType == 52993) {
            //判断连接状态
            if (mZpConnectionStatus) {
                try {
                    ((ZicoxFactory) printerFactory).close();
                } catch (Exception e) {
                }
                mZpConnectionStatus = false;
            }
            cleanLocalData();
            mCallback.onDisConnect();
            return;
        } else if (sPrinterType == 53249) {
            if (printerFactory == null) {
                cleanLocalData();
                return;
            }
            PrintLog.info(TAG, "close", "关闭德通打印机");
            // Disconnects the SNBCFactory Bluetooth link directly. An IOException is printed and
            // cleanup continues.
            if (((SNBCFactory) printerFactory).bluetoothConnect != null) {
                try {
                    ((SNBCFactory) printerFactory).bluetoothConnect.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cleanLocalData();
            return;
        }

        unregisterBroadcast();
        // With no transport at all, state is cleared and onDisConnect still fires. The broadcast
        // receiver was already unregistered above.
        if (sAbsDeviceAttributesConnect == null) {
            cleanLocalData();
            mCallback.onDisConnect();
            return;
        }
        //判断当前socket是否需要回收
        if (sAbsDeviceAttributesConnect.hasSocket()) {
            sAbsDeviceAttributesConnect.closeSocket();
        }

        if (printerFactory != null) {
            printerFactory = null;
        }

        cleanLocalData();
        mCallback.onDisConnect();
    }

    /**
     * 清理本地封装的连接或设备数据
     */
    private void cleanLocalData() {
        // Resets name, address, cached info, both type fields, and the cached address and serial
        // to their sentinels. It leaves sockets, the heartbeat and printerFactory alone, so the
        // close paths handle those themselves.
        sDeviceName = "";
        mDeviceAddress = "";
        //清除本地打印机信息
        sPrinterInfo.refreshData();
        sPrinterType = -1;
        //真实的设备类型
        realType = -1;
        sBluetoothAddress = sPrinterDefaultHardwareAndSoftwareVersion;
        sPrinterSn = sPrinterDefaultHardwareAndSoftwareVersion;
    }

    /**
     * 验证设备是否连接成功
     *
     * @param connectType 连接的类型 0蓝牙连接 1WIFI
     * @return 0:连接成功,-1:连接失败,-3:打印机忙碌
     */
    private int checkPrinterConnect(int connectType) {
        // checkStatus holds the handshake verdict. 0 means connected, -4 connected with a
        // firmware-error reply, -2 (Wi-Fi) or -3 (Bluetooth) busy, and -1 anything else.
        int checkStatus = 0;

        try {
            //由连接应答判断的协议版本，2 表示 V3 协议
            int rfidVersion = 0;
            // A dead or half-open socket fails here, before any bytes are sent, and sPrinterType
            // is cleared to -1.
            if (!isInitForConnectSuccess()) {
                mCallback.onDisConnect();
                sPrinterType = -1;
                return -1;
            }

            // 解析返回的字节流
            if (1 == connectType) {
                // A Wi-Fi reply without the connected marker counts as busy (-2) when it carries
                // the free-result success header, and as failed (-1) otherwise. Wi-Fi always
                // leaves rfidVersion at 0.
                byte[] connectData = DataSendWiFi.getConnectData(
                        sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream());
                if (!DataCheckWiFi.isContainData(connectData, InstructionSetWiFi.getInstance().connected())) {
                    // 判断打印机空闲结果进一步确认是否忙碌
                    if (DataCheckWiFi.isContainDataHead(connectData,
                            InstructionSetWiFi.getInstance().getPrinterFreeResultSuccess(),
                            8)) {
                        checkStatus = -2;
                    } else {
                        checkStatus = -1;
                    }
                }
            } else {
                byte[] connectData = DataSend.getConnectData(
                        sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream());

                // The Bluetooth reply selects the protocol version: CONNECTED keeps rfidVersion 0,
                // CONNECTED_NEW sets 1 and CONNECTED_V3 sets 2. A reply matching none of these
                // counts as -4 if it holds the firmware-error marker, -3 (busy) if it holds the
                // free-result header, and -1 otherwise.
                if (!DataCheck.isContainData(connectData, Constant.CONNECTED)) {
                    if (DataCheck.isContainData(connectData, Constant.CONNECTED_NEW)) {
                        rfidVersion = 1;
                    } else if (DataCheck.isContainData(connectData, Constant.CONNECTED_V3)) {
                        rfidVersion = 2;
                    } else {
                        if (DataCheck.isContainData(connectData, Constant.FIRM_ERRORS)) {
                            checkStatus = -4;
                        } else {
                            // 判断打印机空闲结果进一步确认是否忙碌
                            if (DataCheck.isContainDataHead(connectData,
                                    Constant.PRINTER_FREE_RESULT_SUCCESS,
                                    8)) {
                                checkStatus = -3;
                            } else {
                                checkStatus = -1;
                            }
                        }
                    }

                }
            }

            // A firmware-error reply still completes the connection, and onFirmErrors is sent
            // right after onConnectSuccess.
            if (checkStatus == -4 || checkStatus == 0) {
                //获取蓝牙设备类型
                sPrinterType = getPrinterType(connectType);
                if (sPrinterType == -1) {
                    connectFailClose();
                    return -1;
                }
                // getPrinterFactory records realType and may rewrite sPrinterType and
                // sConnectType. A null factory comes from an unknown family or a Bluetooth-only
                // model on Wi-Fi. It tears everything down through switchClose and reports
                // onDisConnect.
                printerFactory = getPrinterFactory(connectType, rfidVersion, mCallback);
                //获取工厂类
                if (printerFactory == null) {
                    //工厂为空关闭当前连接
                    switchClose();
                    mCallback.onDisConnect();
                    return -1;
                }

                // For protocol version 2 the factory's print task is cast to ProtocolV3PrinterTask
                // and given packet limits read from a status reply. Any exception here is only
                // logged, and the connection still succeeds with the task's default sizing.
                if (rfidVersion == 2) {
                    try {
                        // Type 775 with B21C2BZXFactory receives the software version before the
                        // packet setup.
                        if (sPrinterType == 775 && printerFactory instanceof B21C2BZXFactory) {
                            String printerSoftWareVersion = getPrinterSoftWareVersion();
                            ((B21C2BZXFactory) printerFactory).setSoftwareVersion(printerSoftWareVersion);
                        }
                        ProtocolV3PrinterTask protocolV3PrinterTask = (ProtocolV3PrinterTask) printerFactory.getPrintTask();

                        byte[] printerStatusData = DataSend.getPrinterStatusData(getOutputStream(), getInputStream());
                        // Fields sit at fixed offsets from the three-byte header and form
                        // big-endian 16-bit values. Offsets 6-7 give the maximum packet size and
                        // 8-9 the payload length. When the byte at offset 3 is 10, offsets 10-11
                        // also give the packet interval and offset 12 the time per packet.
                        // Example: bytes 0x02 0x00 at offsets 6-7 give 512. If the header is
                        // absent nothing is set.
                        int index = DataResloveUtil.getByteIndexOf(printerStatusData, new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0xB5});
                        if (index != -1) {
                            int payloadLength = (printerStatusData[index + 8] << 8) + ByteUtil.byte2int(printerStatusData[index + 9]);
                            int maxPacketSize = (printerStatusData[index + 6] << 8) + ByteUtil.byte2int(printerStatusData[index + 7]);
                            protocolV3PrinterTask.setPacketSize(maxPacketSize, payloadLength);
                            boolean supportSetPacketInterval = printerStatusData[index + 3] == (byte) 10;
                            if (supportSetPacketInterval) {
                                int packetInterval = (printerStatusData[index + 10] << 8) + ByteUtil.byte2int(printerStatusData[index + 11]);
                                int timePerPacket = ByteUtil.byte2int(printerStatusData[index + 12]);
                                protocolV3PrinterTask.setPacketInterval(packetInterval, timePerPacket);
                            }
                        }
                    } catch (Exception ex) {
                        PrintLog.info(TAG, "checkPrinterConnect", "set packet param error");
                    }
                }
                // Cached info is refreshed for the new device before onConnectSuccess, and the
                // heartbeat starts only after the app has been told.
                sPrinterInfo.refreshData();
                mCallback.onConnectSuccess(mDeviceAddress, sConnectType);

                //判断连接类型
                startHeartbeat(connectType, mCallback);
                if (checkStatus == -4) {
                    mCallback.onFirmErrors();
                }
                //正常连接
                return 0;
            } else if (checkStatus == -2 || checkStatus == -3) {
                // Busy printer: the socket is closed, onDisConnect fires and -3 is returned so the
                // caller can tell busy from failed.
                PrintLog.info(JCPrinter.class.getSimpleName(), "checkPrinterConnect", "打印机忙碌-退出连接");
                connectFailClose();
                return -3;
            } else {
                connectFailClose();
                return -1;
            }
        } catch (PrinterException ex) {
            mCallback.onDisConnect();
            return -1;
        }
    }

    private void connectFailClose() {
        // Returns silently when there is no socket, so onDisConnect fires here only when a socket
        // was actually closed. It clears mContext and cached info but leaves the type and address
        // in place.
        if (!sAbsDeviceAttributesConnect.hasSocket()) {
            return;
        }
        //关闭Socket
        sAbsDeviceAttributesConnect.closeSocket();
        sPrinterInfo.refreshData();
        mContext = null;
        mCallback.onDisConnect();
    }

    /**
     * 是否连接上打印机
     */
    public int isConnection() {
        // Types 99 and 52993 ask their factory for state. Every other type needs a live socket and
        // then sends a probe over the shared streams, so this call does I/O. 0 means connected and
        // -1 not; the socket probes return their own code directly.
        if (sPrinterType == 99) {
            return dtPrinterIsConnection() ? 0 : -1;
        }

        if (sPrinterType == 52993) {
            boolean isconnect = zpPrinterIsConnection();
            if (isconnect) {
                return 0;
            }
            return -1;
        }

        if (!isInitForConnectSuccess()) {
            return -1;
        }
        // Type 255, the TSCFactory model, uses a command-style state query with a yes/no answer.
        if (sPrinterType == 255) {
            boolean isSuccess = DataSendWithCommand.getPrinterState(sAbsDeviceAttributesConnect.getOutputStream(),
                    sAbsDeviceAttributesConnect.getInputStream());
            return isSuccess ? 0 : -1;
        } else {
            if (sConnectType == 1) {
                return DataSendWiFi.printerConnectInstructionSend(sAbsDeviceAttributesConnect.getOutputStream(),
                        sAbsDeviceAttributesConnect.getInputStream(), mCallback, false);
            } else if (sConnectType == 0) {
                return DataSend.printerConnectInstructionSend(sAbsDeviceAttributesConnect.getOutputStream(),
                        sAbsDeviceAttributesConnect.getInputStream(), mCallback, false);
            }
        }

        return -1;
    }

    /**
     * 德通打印机连接状态
     */
    private boolean dtPrinterIsConnection() {
        // Any state other than Disconnected or Connecting counts as connected, and a null factory
        // or state counts as not connected.
        if (printerFactory == null) return false;
        IDzPrinter.PrinterState printerState = ((DetongFactory) printerFactory).getLpapi().getPrinterState();
        if (printerState == null) return false;
        return !printerState.equals(IDzPrinter.PrinterState.Disconnected) && !printerState.equals(IDzPrinter.PrinterState.Connecting);
    }

    /**
     * Zicox 打印机连接状态
     */
    private boolean zpPrinterIsConnection() {
        try {
            // A state value of 3 from the ZicoxFactory counts as connected. Any other value, or an
            // exception such as a failed cast, counts as not connected.
            return ((ZicoxFactory) printerFactory).getPrintersState() == 3;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断当前连接是否初始化成功
     *
     * @return true/false
     */
    private boolean isInitForConnectSuccess() {
        // Needs a wrapper holding a socket and both streams. After that the answer depends on what
        // is available. With mContext set (the Wi-Fi open), the wrapper's isEnabled decides.
        // Otherwise a running heartbeat's view decides, and failing that, whether the default
        // Bluetooth adapter is on.
        if (sAbsDeviceAttributesConnect == null) {
            return false;
        }
        if (!sAbsDeviceAttributesConnect.hasSocket() ||
                sAbsDeviceAttributesConnect.getOutputStream() == null ||
                sAbsDeviceAttributesConnect.getInputStream() == null) {
            PrintLog.info(JCPrinter.class.getSimpleName(), "isInitForConnectSuccess", "socket连接状态为未连接");
            return false;
        }
        if (mContext != null) {
            return sAbsDeviceAttributesConnect.isEnabled(mContext);
        } else if (mHeartBeatThread != null) {
            return mHeartBeatThread.isConnection();
        } else {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }

    }

    /**
     * 根据连接方式和打印机类型来实例化打印机工厂
     *
     * @param connectType 连接类型
     * @param callback    回调接口
     * @return 返回当前的工厂类
     */
    private AbstractFactory getPrinterFactory(int connectType, int rfidVersion, Callback callback) {
        //记录下当前类型
        realType = sPrinterType;
        //根据类型实例化工厂类
        switch (sPrinterType) {
            // realType is saved before this switch. Listed codes map straight to a factory, and
            // most factories receive rfidVersion. The Bluetooth-only models 768, 769, 771, 776,
            // 775 and 4096 return null on Wi-Fi. The dual-mode models 770, 772 and 774 set
            // sConnectType to match the connection they came in on.
            case 255:
                return new TSCFactory();
            case 256:
            case 257:
            case 258:
                return new B3SFactory(rfidVersion);
            case 260:
            case 262:
                return new B3SZXFactory(rfidVersion);
            case 512:
            case 514:
            case 1536:
                return new D11Factory(rfidVersion);
            case 513:
                return new FustFactory(rfidVersion);
            case 768:
            case 769:
                if (connectType == 1) {
                    return null;
                }

                sConnectType = 0;
                return new B21L2BFactory();
            // The Wi-Fi-capable models get connectType in their constructor instead of
            // rfidVersion.
            case 770:
                if (connectType == 1) {
                    sConnectType = 1;
                } else {
                    sConnectType = 0;
                }
                return new B21L2WFactory(connectType);
            case 771:
            case 776:
                if (connectType == 1) {
                    return null;
                }

                sConnectType = 0;
                return new B21C2BFactory(rfidVersion);
            case 772:
                if (connectType == 1) {
                    sConnectType = 1;
                } else {
                    sConnectType = 0;
                }
                return new B21C2WFactory(connectType);
            case 774:
                if (connectType == 1) {
                    sConnectType = 1;
                } else {
                    sConnectType = 0;
                }
                return new B21C3WFactory(connectType);
            case 775:
            case 4096:
                if (connectType == 1) {
                    return null;
                }
                sConnectType = 0;
                return new B21C2BZXFactory(rfidVersion);
            case 1025:
                return new P1Factory(rfidVersion);
            case 1792:
                return new B16Factory(rfidVersion);
            case 2049:
            case 2050:
            case 2051:
            case 2052:
                return new B32Factory(rfidVersion);
            case 2304:
                return new D110Factory(rfidVersion);
            case 2560:
                return new D101Factory(rfidVersion);
            case 2816:
                return new B203Factory(rfidVersion);
            case 3584:
                return new B18Factory(rfidVersion);
            case 3840:
                return new H10Factory(rfidVersion);
            case 4352:
                return new H1Factory(rfidVersion);
            case 4608:
                return new B20Factory(rfidVersion);
            default:
                // Unlisted codes are folded by family. Shifting right then left by 8 clears the
                // low byte, so 779 becomes 768. Each family gets a canonical sPrinterType and
                // factory. Only the 768 and 256 families look at rfidVersion, becoming 775 or 260
                // when it is 2. A code with no matching family returns null.
                PrintLog.debug(PrintQueue.class.getSimpleName(), "conn", "走默认配置");
                if (sPrinterType >> 8 << 8 == 768) {
                    if (rfidVersion == 2) {
                        sPrinterType = 775;
                        return new B21C2BZXFactory(rfidVersion);
                    }
                    sPrinterType = 771;
                    return new B21C2BFactory(rfidVersion);
                }

                if (sPrinterType >> 8 << 8 == 256) {
                    if (rfidVersion == 2) {
                        sPrinterType = 260;
                        return new B3SZXFactory(rfidVersion);
                    }
                    sPrinterType = 256;
                    return new B3SFactory(rfidVersion);
                }

                // The 1536 family is mapped to 512 and D11Factory as well.
                if (sPrinterType >> 8 << 8 == 512 || sPrinterType >> 8 << 8 == 1536) {
                    sPrinterType = 512;
                    return new D11Factory(rfidVersion);
                }

                // The 1024 family keeps the code 1024. startHeartbeat does not list 1024, so this
                // family runs without a heartbeat.
                if (sPrinterType >> 8 << 8 == 1024) {
                    sPrinterType = 1024;
                    return new P1Factory(rfidVersion);
                }

                if (sPrinterType >> 8 << 8 == 1792) {
                    sPrinterType = 1792;
                    return new B16Factory(rfidVersion);
                }

                if (sPrinterType >> 8 << 8 == 2048) {
                    sPrinterType = 2049;
                    return new B32Factory(rfidVersion);
                }

                if (sPrinterType >> 8 << 8 == 2304) {
                    sPrinterType = 2304;
                    return new D110Factory(rfidVersion);
                }

                if (sPrinterType >> 8 << 8 == 2560) {
                    sPrinterType = 2560;
                    return new D101Factory(rfidVersion);
                }

                if (sPrinterType >> 8 << 8 == 4096) {
                    sPrinterType = 4096;
                    return new B21C2BZXFactory(rfidVersion);
                }
                if (sPrinterType >> 8 << 8 == 2816) {
                    sPrinterType = 2816;
                    return new B203Factory(rfidVersion);
                }

                if (sPrinterType >> 8 << 8 == 4608) {
                    sPrinterType = 4608;
                    return new B20Factory(rfidVersion);
                }
                if (sPrinterType >> 8 << 8 == 3584) {
                    sPrinterType = 3584;
                    return new B18Factory(rfidVersion);
                }
                if (sPrinterType >> 8 << 8 == 3840) {
                    sPrinterType = 3840;
                    return new H10Factory(rfidVersion);
                }
                if (sPrinterType >> 8 << 8 == 4352) {
                    sPrinterType = 4352;
                    return new H1Factory(rfidVersion);
                }
                return null;
        }
    }

    /**
     * 启动心跳监听打印机状态
     *
     * @param connectType 连接类型 0表示蓝牙连接方式，1表示wifi连接方式
     * @param callback    回调接口
     */
    private void startHeartbeat(int connectType, Callback callback) {
        // The heartbeat starts only for the listed codes, all using the Bluetooth status command
        // except 770, 772 and 774 on Wi-Fi. Those use the Wi-Fi command, and these three also set
        // sConnectType. Codes outside both groups, such as 255 and 1024, get no heartbeat, and
        // isInitForConnectSuccess then relies on mContext or the adapter state.
        switch (sPrinterType) {
            case 256:
            case 257:
            case 258:
            case 260:
            case 262:
            case 512:
            case 513:
            case 514:
            case 768:
            case 769:
            case 771:
            case 775:
            case 776:
            case 1025:
            case 1536:
            case 1792:
            case 2049:
            case 2050:
            case 2051:
            case 2052:
            case 2304:
            case 2560:
            case 2816:
            case 3584:
            case 3840:
            case 4096:
            case 4352:
            case 4608:
                createBeatThread(sAbsDeviceAttributesConnect, callback
                        , Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, connectType);
                break;
            case 770:
            case 772:
            case 774:
                if (connectType == 1) {
                    sConnectType = 1;
                    createBeatThread(sAbsDeviceAttributesConnect, callback
                            , InstructionSetWiFi.getInstance().getPrinterAdvancedParameters()
                            , sPrinterType, connectType);
                } else {
                    sConnectType = 0;
                    createBeatThread(sAbsDeviceAttributesConnect, callback
                            , Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, connectType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开启心跳线程
     *
     * @param absDeviceAttributesConnect 当前连接属性类（WiFi,蓝牙）
     * @param callback                   回调接口
     * @param instructionGetterBeat      指令
     */
    private void createBeatThread(AbstractDeviceAttributes absDeviceAttributesConnect, Callback callback,
                                  byte[] instructionGetterBeat, int printerType, int connectType) {
        if (mHeartBeatThread != null) {
            mHeartBeatThread = null;
        }

        // The five Constant last-state fields go back to -1 for each new heartbeat, so values left
        // from an earlier device do not carry over.
        Constant.lastPowerLevel = -1;
        Constant.lastClosingState = -1;
        Constant.lastFreeOrBusy = -1;
        Constant.lastRfidReadState = -1;
        Constant.lastPaperState = -1;
        //启动心跳
        mHeartBeatThread = new HeartbeatThread(absDeviceAttributesConnect, callback,
                instructionGetterBeat, printerType, connectType);
        //设置状态监听
        mHeartBeatThread.setConnectionStatus(true);
        //启动心跳开始下发数据
        HeartBeatConstant.getInstance().setBeat(true);
        // Connection status and the beat flag are set before the thread is queued on
        // ThreadUtil.getSingleThreadPool(), the same pool call the UDP search runnables use.
        ThreadUtil.getSingleThreadPool().execute(mHeartBeatThread);
    }

    /**
     * 获取当前打印机的打印倍率
     *
     * @return 返回当前打印机的打印倍率
     */
    public float getMultiple() {
        // Returns the divisor for the connected family and stores it in sMultiple. It is 8 for the
        // listed codes and the whole 768 family, and 11.81 for 1024, 1025 and 2049-2052. Type 99
        // uses the print task's own value, and any other type keeps whatever sMultiple held.
        // Example: type 2050 gives 11.81, so pix2Mm(118) is about 9.99 mm.
        if (sPrinterType == 256 || sPrinterType == 260
                || sPrinterType == 262
                || sPrinterType == 257
                || sPrinterType == 258
                || sPrinterType == 512
                || sPrinterType == 514
                || sPrinterType == 513
                || sPrinterType == 2560
                || sPrinterType == 2304
                || sPrinterType == 1536
                || sPrinterType >> 8 << 8 == 768) {
            sMultiple = 8;
        } else if (sPrinterType == 1024 || sPrinterType == 1025
                || sPrinterType == 2049
                || sPrinterType == 2050
                || sPrinterType == 2051
                || sPrinterType == 2052) {
            sMultiple = 11.81f;
        } else if (sPrinterType == 99 && printerFactory instanceof DetongFactory) {
            //德通逻辑单独处理，用不同的倍率算
            DetongPrintTask detongPrintTask = (DetongPrintTask) printerFactory.getPrintTask();
            sMultiple = detongPrintTask.getMultiple();
        }
        return sMultiple;
    }

    /**
     * 设置打印机的浓度
     *
     * @param level 当前浓度等级
     * @return 状态码
     */
    public int setPrinterDensity(final int level) {
        return setPrinterDensityInternal(level);
    }

    /**
     * 设置打印机的浓度
     *
     * @param level 当前浓度等级
     * @return 状态码
     */
    private int setPrinterDensityInternal(final int level) {
        // -100 is refused with -3 before any device check.
        if (level == -100) {
            return -3;
        }
        // Type 99 sets the density on its print task and always reports 0. Type 52993 first clamps
        // the level to 1..5, so 8 becomes 5 and 0 becomes 1.
        if (sPrinterType == 99) {
            DetongPrintTask detongPrintTask = (DetongPrintTask) printerFactory.getPrintTask();
            detongPrintTask.setPrinterDensity(level);
            return 0;

        } else if (sPrinterType == 52993) {
            //浓度限制在1~5
            int levelTemp = level > 5 ? 5 : level;
            if (levelTemp < 1) levelTemp = 1;
            ((ZicoxFactory) printerFactory).getPrinter().settingblackness(levelTemp);
            return 0;

        } else if (printerFactory == null || !isInitForConnectSuccess()) {
            // The heartbeat is switched back on even on this early failure.
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }
        // The hardware version is fetched first because the setter takes it as an argument. A
        // device-level -4 reaches the caller as -1.
        getPrinterHardWareVersion();
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterSetter().setPrinterDensity(sPrinterInfo.getPrinterHardwareVersion(), level,
                sAbsDeviceAttributesConnect.getOutputStream(),
                sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        if (-4 == result) {
            return -1;
        }
        return result;
    }

    /**
     * 获取打印机浓度
     *
     * @return 返回查到的浓度信息
     */
    public int getPrinterDensity() {
        PrintLog.info(JCPrinter.class.getSimpleName(), "getPrinterDensity", "getPrinterDensity-打印机类型: " + sPrinterType);
        // Types 99, 52993 and 53249 get -3 from this and the other settings methods that check
        // isThirdPrinter. A missing factory or dead socket gives -1, and otherwise the device
        // value is returned with the heartbeat paused around the query.
        if (isThirdPrinter()) {
            return -3;
        }
        PrintLog.info(JCPrinter.class.getSimpleName(), "getPrinterDensity", "开始判断工厂类是否实例化以及蓝牙socket是否连接");
        if (printerFactory == null || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }
        PrintLog.info(JCPrinter.class.getSimpleName(), "getPrinterDensity", "工厂类已实例化以及蓝牙socket已连接-开始暂停心跳");
        HeartBeatConstant.getInstance().setBeat(false);
        int density = printerFactory.getPrinterGetter().getPrinterDensity(sAbsDeviceAttributesConnect.getOutputStream(),
                sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        PrintLog.info(JCPrinter.class.getSimpleName(), "getPrinterDensity", "向接口调用方返回浓度" +
                "-浓度为:" + density);
        return density;
    }

    /**
     * 设置当前打印机的打印速度
     *
     * @param printerSpeed 当前要设置的打印速度
     * @return 状态码
     */
    public int setPrinterSpeed(final int printerSpeed) {
        // Same pattern as getPrinterDensity: -3 for the name-routed types, -1 when not connected,
        // otherwise the setter's result with the heartbeat paused around the exchange.
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterSetter().setPrinterSpeed(printerSpeed,
                sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 获取当前设备的打印速度
     *
     * @return 当前设备的打印速度
     */
    public int getPrinterSpeed() {
        // Returns the device speed, or -3 for the name-routed types and -1 when not connected.
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }

        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterGetter().getPrinterSpeed(
                sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 设置纸张类型
     *
     * @param labelType
     * @return
     */
    public int setLabelType(final int labelType) {
        if (isThirdPrinter()) {
            return -3;
        }
        int result = setLabelTypeInternal(labelType);
        if (-4 == result) {
            return -1;
        }
        return result;
    }

    private int setLabelTypeInternal(final int labelType) {
        // paperType is stored before any check, so a failed call still changes the label type that
        // PrintQueue passes to generatePageData.
        this.paperType = labelType;
        // Types 99 and 52993 set the label type on their own print task. Socket printers fetch
        // both versions, because the setter takes the software version, and send under
        // sendDataLock.
        if (sPrinterType == 99) {
            DetongPrintTask detongPrintTask = (DetongPrintTask) printerFactory.getPrintTask();
            return detongPrintTask.setLabelType(labelType);
        } else if (sPrinterType == 52993) {
            ZicoxPrintTask zicoxPrintTask = (ZicoxPrintTask) printerFactory.getPrintTask();
            return zicoxPrintTask.setLabelType(labelType);
        } else if (printerFactory == null || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }
        //暂停心跳
        HeartBeatConstant.getInstance().setBeat(false);
        getPrinterHardWareVersion();
        getPrinterSoftWareVersion();
        int result;
        // sendDataLock serialises this exchange with the other senders in this class that take the
        // same lock, such as the RFID and area queries.
        synchronized (DataSend.sendDataLock) {
            result = printerFactory.getPrinterSetter().setLabelType(labelType, sPrinterInfo.getPrinterSoftwareVersion(),
                    sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        }
        //启动心跳
        HeartBeatConstant.getInstance().setBeat(true);
        return result;

    }

    /**
     * 设置定位校准
     *
     * @param mode
     * @return
     */
    public int setPositioningCalibration(final int mode) {
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        getPrinterSoftWareVersion();
        int result = printerFactory.getPrinterSetter().setPositioningCalibration(mode, sAbsDeviceAttributesConnect.getOutputStream(),
                sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        //启动心跳
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * A key is added only for a non-negative value, so -1 leaves that key out of the Bundle.
     */
    private Bundle getPrintQuantityParam(int gapType, int printQuantity) {
        Bundle bundle = new Bundle();
        if (gapType >= 0) {
            bundle.putInt("GAP_TYPE", gapType);
        }
        if (printQuantity >= 0) {
            bundle.putInt("PRINT_DENSITY", printQuantity);
        }
        return bundle;
    }

    /**
     * 获取当前设备的纸张类型
     *
     * @return 返回当前设备的纸张类型
     */
    public int getLabelType() {
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        }

        getPrinterHardWareVersion();
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterGetter()
                .getLabelType(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 是否有RFID盲区
     *
     * @return boolean；true有盲区，false没有盲区
     */
    public boolean isHasRFIDBlindZone() {
        return isB21Printer();
    }

    private boolean isB21Printer() {
        // Integer division puts codes 768 to 1023 in this family, and -1 gives 0, so a
        // disconnected printer is outside it. isHasRFIDBlindZone and both Wi-Fi configuration
        // methods rely on this test.
        return sPrinterType / 256 == 3;
    }

    /**
     * 当前设备是否支持获取历史耗材
     *
     * @return true 支持，false 不支持
     */
    public boolean isSupportGetPrinterHistory() {
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return false;
        }
        return printerFactory.getPrinterGetter().isSupportGetPrinterHistory();
    }

    /**
     * 当前设备是否支持获取RFID读取成功次数
     *
     * @return
     */
    protected boolean isSupportGetPrinterSuccessRfid() {
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return false;
        }
        return printerFactory.getPrinterGetter().isSupportGetPrinterSuccessRfid();
    }

    /**
     * 获取打印历史
     *
     * @return
     */
    public HashMap<String, Object> getPrintingHistory() {
        ArrayList<Object> rfidHistoryMetres = new ArrayList<>();
        HashMap<String, Object> rfidHistory = new HashMap<>(2);
        // Returns a map with status code -3 when the device does not support the query, or -1 when
        // not connected, each with an empty list. Otherwise the getter's own map is returned. The
        // software version is fetched first, which also fills sPrinterInfo.
        getPrinterSoftWareVersion();
        if (!isSupportGetPrinterHistory()) {
            rfidHistory.put("rfidHistoryMetresStatusCode", -3);
            rfidHistory.put("rfidHistoryMetres", rfidHistoryMetres);
            return rfidHistory;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            rfidHistory.put("rfidHistoryMetresStatusCode", -1);
            rfidHistory.put("rfidHistoryMetres", rfidHistoryMetres);
            return rfidHistory;
        }
        //暂停心跳
        HeartBeatConstant.getInstance().setBeat(false);

        rfidHistory = printerFactory.getPrinterGetter().getPrintingHistory(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        //启动心跳
        HeartBeatConstant.getInstance().setBeat(true);
        return rfidHistory;
    }

    /**
     * 获取RFID参数
     *
     * @return HashMap
     */
    public HashMap getPrinterRfidParameter() {
        // The heartbeat is paused before the type check, and each early return switches it back
        // on. The name-routed types fill all seven keys with empty strings or -3, and a missing
        // connection uses -1. The device query runs under sendDataLock with the cached hardware
        // version.
        HeartBeatConstant.getInstance().setBeat(false);
        HashMap rfidParameter = new HashMap(7);
        if (isThirdPrinter()) {
            rfidParameter.put("RfidUuid", "");
            rfidParameter.put("RfidBarCode", "");
            rfidParameter.put("RfidBatchSerialNumber", "");
            rfidParameter.put("RfidAllPaperMetres", -3);
            rfidParameter.put("RfidUsedPaperMetres", -3);
            rfidParameter.put("RfidConsumablesType", -3);
            rfidParameter.put("RfidDefaultState", -3);
            HeartBeatConstant.getInstance().setBeat(true);
            return rfidParameter;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        if (printerFactory == null || !isInitForConnectSuccess()) {
            rfidParameter.put("RfidUuid", "");
            rfidParameter.put("RfidBarCode", "");
            rfidParameter.put("RfidBatchSerialNumber", "");
            rfidParameter.put("RfidAllPaperMetres", -1);
            rfidParameter.put("RfidUsedPaperMetres", -1);
            rfidParameter.put("RfidConsumablesType", -1);
            rfidParameter.put("RfidDefaultState", -1);
            HeartBeatConstant.getInstance().setBeat(true);
            return rfidParameter;
        }
        getPrinterHardWareVersion();
        synchronized (DataSend.sendDataLock) {
            rfidParameter = printerFactory.getPrinterGetter().getPrinterRfidParameter(
                    sAbsDeviceAttributesConnect.getOutputStream(),
                    sAbsDeviceAttributesConnect.getInputStream(), mCallback, sPrinterInfo.getPrinterHardwareVersion());
        }
        //启动心跳
        HeartBeatConstant.getInstance().setBeat(true);
        return rfidParameter;
    }

    /**
     * Same as getPrinterRfidParameter, but the getter returns a list. The early returns wrap the
     * single placeholder map in a one-element list.
     */
    public List<HashMap> getPrinterRfidParameters() {
        HeartBeatConstant.getInstance().setBeat(false);
        List<HashMap> paramLists = new ArrayList<>();
        HashMap rfidParameter = new HashMap(7);
        if (isThirdPrinter()) {
            rfidParameter.put("RfidUuid", "");
            rfidParameter.put("RfidBarCode", "");
            rfidParameter.put("RfidBatchSerialNumber", "");
            rfidParameter.put("RfidAllPaperMetres", -3);
            rfidParameter.put("RfidUsedPaperMetres", -3);
            rfidParameter.put("RfidConsumablesType", -3);
            rfidParameter.put("RfidDefaultState", -3);
            paramLists.add(rfidParameter);
            HeartBeatConstant.getInstance().setBeat(true);
            return paramLists;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        if (printerFactory == null || !isInitForConnectSuccess()) {
            rfidParameter.put("RfidUuid", "");
            rfidParameter.put("RfidBarCode", "");
            rfidParameter.put("RfidBatchSerialNumber", "");
            rfidParameter.put("RfidAllPaperMetres", -1);
            rfidParameter.put("RfidUsedPaperMetres", -1);
            rfidParameter.put("RfidConsumablesType", -1);
            rfidParameter.put("RfidDefaultState", -1);
            paramLists.add(rfidParameter);
            HeartBeatConstant.getInstance().setBeat(true);
            return paramLists;
        }
        getPrinterHardWareVersion();
        List result;
        synchronized (DataSend.sendDataLock) {
            result = printerFactory.getPrinterGetter().getPrinterRfidParameters(
                    sAbsDeviceAttributesConnect.getOutputStream(),
                    sAbsDeviceAttributesConnect.getInputStream(), mCallback, sPrinterInfo.getPrinterHardwareVersion());
        }
        //启动心跳
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 获取成功读取Rfid成功次数
     *
     * @return Hashmap
     */
    public HashMap getPrinterRfidSuccessTimes() {
        // Both early checks return before the heartbeat is paused. The getter runs under
        // sendDataLock, and the heartbeat is resumed inside the lock before returning.
        HashMap rfidParameter = new HashMap(3);
        getPrinterSoftWareVersion();
        if (!isSupportGetPrinterSuccessRfid()) {
            rfidParameter.put("RfidDefaultState", -3);
            rfidParameter.put("RfidReadTotalNumber", -3);
            rfidParameter.put("RfidReadSuccessNumber", -3);
            return rfidParameter;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            rfidParameter.put("RfidDefaultState", -1);
            rfidParameter.put("RfidReadTotalNumber", -1);
            rfidParameter.put("RfidReadSuccessNumber", -1);
            return rfidParameter;
        }
        //暂停心跳
        HeartBeatConstant.getInstance().setBeat(false);
        synchronized (DataSend.sendDataLock) {
            rfidParameter = printerFactory.getPrinterGetter().getPrinterRfidSuccessTimes(
                    sAbsDeviceAttributesConnect.getOutputStream(),
                    sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            //启动心跳
            HeartBeatConstant.getInstance().setBeat(true);
            return rfidParameter;
        }
    }

    /**
     * 是否支持RFID
     *
     * @return boolean；true支持，false不支持
     */
    public boolean isSupportRFID() {
        //按硬件版本判断是否支持RFID
        if (sPrinterType == 512
                || sPrinterType == 514
                || sPrinterType == 513) {
            // Codes 512, 513 and 514 support RFID from hardware version 3 onward. Example:
            // hardware 2.9 gives false and 3.1 gives true.
            getPrinterHardWareVersion();
            return sPrinterInfo.getPrinterHardwareVersionNumber() >= 3d;
        }

        if (isB21Printer() || sPrinterType == 2816
                || sPrinterType == 4608
                || sPrinterType == 4096) {
            // When getIsSupportGetPrinterInfo() returns 0, the cached isSupportRfid decides. Any
            // other value returns true without a query.
            if (sPrinterInfo.getIsSupportGetPrinterInfo() == 0) {
                return sPrinterInfo.isSupportRfid();
            } else {
                return true;
            }
        }

        //其他型号的打印机需要先获取打印机信息
        if (sPrinterType == 1024
                || sPrinterType == 1792
                || sPrinterType == 3840
                || sPrinterType == 4352
                || sPrinterType == 3584
                || sPrinterType == 1025
                || sPrinterType == 2049
                || sPrinterType == 2050
                || sPrinterType == 2051
                || sPrinterType == 2052
                || sPrinterType == 2304
                || sPrinterType == 2560) {
            // A non-zero support flag first triggers a fresh info query, whose result is copied
            // into the cache. The same rule then applies, and true is stored in the cache when the
            // flag is still non-zero.
            if (sPrinterInfo.getIsSupportGetPrinterInfo() != 0) {
                PrinterInfo printerInfo = getPrinterInformation();
                sPrinterInfo.setData(printerInfo);
            }
            if (sPrinterInfo.getIsSupportGetPrinterInfo() == 0) {
                return sPrinterInfo.isSupportRfid();
            } else {
                sPrinterInfo.setSupportRfid(true);
                return sPrinterInfo.isSupportRfid();
            }
        }


        // Codes outside these lists, including -1 and the name-routed types, report no RFID.
        return false;
    }

    /**
     * 设置打印机模式
     *
     * @param printerMode 打印模式
     * @return error code
     */
    public int setPrinterMode(final int printerMode) {
        // startJob calls this for socket printers and maps its -3, -2 and -1 to job errors 7936,
        // 2304 and 4608.
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterSetter().setPrintMode(printerMode,
                sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }


    /**
     * 打印机是否支持写入RFID数据
     */
    public boolean isPrinterSupportrWriteRfid() {
        // Any exception counts as unsupported. PrintQueue asks this once per committed page before
        // attaching RFID bytes.
        try {
            if (printerFactory == null || !isInitForConnectSuccess()) {
                return false;
            }
            return printerFactory.getPrinterGetter().isPrinterSupportrWriteRfid();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return 打印模式
     */
    public int getPrinterMode() {
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterGetter()
                .getPrintMode(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 设置打印机的打印语言
     *
     * @param language
     * @return
     */
    public int setPrintLanguage(int language) {
        if (isThirdPrinter()) {
            return -3;
        }
        // A missing connection returns -3 here, the same code as an unsupported type.
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -3;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterSetter().setPrinterLanguage(language,
                sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 设置耗材类型
     *
     * @param labelMaterial
     * @return
     */
    public int setLabelMaterial(final int labelMaterial) {
        // Unsupported covers the name-routed types and a null factory. The heartbeat pause wraps
        // the whole set, and a device -4 reaches the caller as -1.
        if (!isSupportSetMaterial()) {
            return -3;
        }

        HeartBeatConstant.getInstance().setBeat(false);
        int result = setLabelMaterialInternal(labelMaterial);
        HeartBeatConstant.getInstance().setBeat(true);
        if (-4 == result) {
            return -1;
        }
        return result;
    }


    /**
     * 设置耗材类型
     *
     * @param labelMaterial
     * @return
     */
    private int setLabelMaterialInternal(final int labelMaterial) {
        if (isThirdPrinter()) {
            return -3;
        }
        return printerFactory.getPrinterSetter().setLabelMaterial(labelMaterial
                , sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
    }


    /**
     * 是否支持设置耗材
     *
     * @return
     */
    public boolean isSupportSetMaterial() {
        if (isThirdPrinter()) {
            return false;
        }
        if (printerFactory == null) {
            return false;
        }
        // The answer comes from the factory's getter alone, without touching the connection.
        return printerFactory.getPrinterGetter().isSupportSetMaterial();
    }

    /**
     * 获取打印机设置的打印语言
     *
     * @return 当前的打印语言
     */
    public int getPrinterLanguage() {
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterGetter()
                .getPrinterLanguage(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 设置打印机自动关机时间
     *
     * @param time
     * @return
     */
    public int setPrinterAutoShutdownTime(final int time) {
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterSetter().setPrinterAutoShutDownTime(time,
                sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 获取打印机自动关机的时间
     */
    public int getAutoShutDownTime() {
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterGetter().getAutoShutDownTime(sAbsDeviceAttributesConnect.getOutputStream()
                , sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 恢复打印机出厂设置
     *
     * @return
     */
    public int setPrinterReset() {
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterSetter().setPrinterReset(
                sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 设置音量
     *
     * @param volumeLevel 音量等级
     * @return
     */
    public int setVolumeLevel(int volumeLevel) {
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }
        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterSetter().setVolumeLevel(volumeLevel, sAbsDeviceAttributesConnect.getOutputStream(),
                sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 获取打印机电量
     */
    public int getPrinterElectricity() {
        if (isThirdPrinter()) {
            return -3;
        }
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return -1;
        }

        HeartBeatConstant.getInstance().setBeat(false);
        int result = printerFactory.getPrinterGetter().getPrinterElectricity(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 是否为第三方打印机设备(德通、Zicox、SNBC)
     */
    private boolean isThirdPrinter() {
        // The three codes assigned by the name-routed open paths.
        return sPrinterType == 99 ||
                sPrinterType == 52993 ||
                sPrinterType == 53249;
    }

    public int getPrinterArea() {
        if (isThirdPrinter()) {
            return -3;
        }
        // Not connected returns 0 here rather than -1. The query runs under sendDataLock. The
        // finally block resumes the heartbeat even if the getter throws, and then 0 is returned.
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return 0;
        }
        HeartBeatConstant.getInstance().setBeat(false);

        synchronized (DataSend.sendDataLock) {
            int result = 0;
            try {
                result = printerFactory.getPrinterGetter().getAreaCode(sAbsDeviceAttributesConnect.getOutputStream()
                        , sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            } catch (Exception ex) {

            } finally {
                HeartBeatConstant.getInstance().setBeat(true);
            }
            return result;
        }
    }

    /**
     * 获取软件版本
     *
     * @return 软件版本号
     */
    public String getPrinterSoftWareVersion() {
        // 52993 has no version and answers -3. Otherwise the cached value is returned unless it is
        // "-1" or "-2", so the device is queried only when the cache is empty or reset.
        if (sPrinterType == 52993) {
            return "-3";
        }

        if (!sPrinterInfo.getPrinterSoftwareVersion().equals(sPrinterDefaultHardwareAndSoftwareVersion)
                && !sPrinterInfo.getPrinterSoftwareVersion().equals("-2")) {
            return sPrinterInfo.getPrinterSoftwareVersion();
        }

        // Type 99 reads the version from the DetongFactory printer info. It caches "-1" when
        // disconnected or when the field is empty.
        if (sPrinterType == 99) {
            if (isConnection() != 0) {
                sPrinterInfo.setPrinterSoftwareVersion(sPrinterDefaultHardwareAndSoftwareVersion);
                return sPrinterInfo.getPrinterSoftwareVersion();
            }
            String softwareVersion = ((DetongFactory) printerFactory).getLpapi().getPrinterInfo().softwareVersion;
            if (TextUtils.isEmpty(softwareVersion)) {
                sPrinterInfo.setPrinterSoftwareVersion(sPrinterDefaultHardwareAndSoftwareVersion);
                return sPrinterInfo.getPrinterSoftwareVersion();
            }
            sPrinterInfo.setPrinterSoftwareVersion(softwareVersion);
            return sPrinterInfo.getPrinterSoftwareVersion();
        }

        if (printerFactory == null || !isInitForConnectSuccess()) {
            sPrinterInfo.setPrinterSoftwareVersion(sPrinterDefaultHardwareAndSoftwareVersion);
            return sPrinterInfo.getPrinterSoftwareVersion();
        }


        HeartBeatConstant.getInstance().setBeat(false);
        // A full info query runs first. If the device answers -3 for info support, a dedicated
        // query fills only the software version. Otherwise the whole info record, hardware version
        // included, is copied into the cache.
        PrinterInfo printerInfo = getPrinterInformation();
        if (printerInfo.getIsSupportGetPrinterInfo() == -3) {   // 不支持获取打印机信息时，再获取打印机版本号
            sPrinterInfo.setPrinterSoftwareVersion(printerFactory.getPrinterGetter().getPrinterSoftWareVersion(
                    sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback));
        } else {
            sPrinterInfo.setData(printerInfo);
        }

        HeartBeatConstant.getInstance().setBeat(true);
        return sPrinterInfo.getPrinterSoftwareVersion();
    }

    /**
     * 获取打印机序列号
     *
     * @return
     */
    public String getPrinterSn() {
        if (sPrinterType == 52993) {
            return "-3";
        }

        // The serial is cached unless it is null, "-2", "-1" or "-3".
        if (sPrinterSn != null
                && !"-2".equals(sPrinterSn)
                && !sPrinterDefaultHardwareAndSoftwareVersion.equals(sPrinterSn)
                && !"-3".equals(sPrinterSn)) {
            return sPrinterSn;
        }

        if (sPrinterType == 99) {
            if (printerFactory == null) {
                return sPrinterDefaultHardwareAndSoftwareVersion;
            }
            // Type 99 uses the deviceName field from the DetongFactory printer info as its serial,
            // and a null factory gives "-1".
            sPrinterSn = ((DetongFactory) printerFactory).getLpapi().getPrinterInfo().deviceName;
            return sPrinterSn;
        }


        if (printerFactory == null || !isInitForConnectSuccess()) {
            return sPrinterDefaultHardwareAndSoftwareVersion;
        }


        // The serial is queried only when the software version parses as a number. Example: 3.12
        // passes, while an empty or non-numeric version returns "-1" without asking the device.
        getPrinterSoftWareVersion();
        if (TextUtils.isEmpty(sPrinterInfo.getPrinterSoftwareVersion())) {
            return sPrinterDefaultHardwareAndSoftwareVersion;
        }
        try {
            Double.parseDouble(sPrinterInfo.getPrinterSoftwareVersion().trim());
        } catch (NumberFormatException e) {
            return sPrinterDefaultHardwareAndSoftwareVersion;
        }

        //暂停心跳
        HeartBeatConstant.getInstance().setBeat(false);
        sPrinterSn = printerFactory.getPrinterGetter().getPrinterSn(
                sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        //启动心跳
        HeartBeatConstant.getInstance().setBeat(true);
        return sPrinterSn;
    }

    /**
     * 获取硬件版本号
     *
     * @return 硬件版本号
     */
    public String getPrinterHardWareVersion() {
        if (sPrinterType == 52993) {
            return "-3";
        }

        // Same caching as the software version. Type 99 also checks for a null factory after the
        // connection check, and reads deviceVersion from the DetongFactory printer info.
        if (!sPrinterInfo.getPrinterHardwareVersion().equals(sPrinterDefaultHardwareAndSoftwareVersion)
                && !sPrinterInfo.getPrinterHardwareVersion().equals("-2")) {
            return sPrinterInfo.getPrinterHardwareVersion();
        }

        if (sPrinterType == 99) {
            if (isConnection() != 0) {
                sPrinterInfo.setPrinterHardwareVersion(sPrinterDefaultHardwareAndSoftwareVersion);
                return sPrinterInfo.getPrinterHardwareVersion();
            }
            if (printerFactory == null) {
                return sPrinterDefaultHardwareAndSoftwareVersion;
            }
            String deviceVersion = ((DetongFactory) printerFactory).getLpapi().getPrinterInfo().deviceVersion;
            if (TextUtils.isEmpty(deviceVersion)) {
                sPrinterInfo.setPrinterHardwareVersion(sPrinterDefaultHardwareAndSoftwareVersion);
                return sPrinterInfo.getPrinterHardwareVersion();
            }
            sPrinterInfo.setPrinterHardwareVersion(deviceVersion);
            return sPrinterInfo.getPrinterHardwareVersion();
        }

        if (printerFactory == null || !isInitForConnectSuccess()) {
            sPrinterInfo.setPrinterHardwareVersion(sPrinterDefaultHardwareAndSoftwareVersion);
            return sPrinterInfo.getPrinterHardwareVersion();
        }
        HeartBeatConstant.getInstance().setBeat(false);

        // The info query and its -3 fallback mirror getPrinterSoftWareVersion, so whichever
        // version getter runs first fills both fields.
        PrinterInfo printerInfo = getPrinterInformation();
        if (printerInfo.getIsSupportGetPrinterInfo() == -3) {   // 不支持获取打印机信息时，再获取打印机版本号
            sPrinterInfo.setPrinterHardwareVersion(
                    printerFactory.getPrinterGetter().getPrinterHardWareVersion(
                            sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback));
        } else {
            sPrinterInfo.setData(printerInfo);
        }
        HeartBeatConstant.getInstance().setBeat(true);
        return sPrinterInfo.getPrinterHardwareVersion();
    }


    /**
     * 获取打印机蓝牙地址
     *
     * @return 蓝牙地址
     */
    public String getPrinterBluetoothAddress() {
        if (sPrinterType == 52993) {
            return "-3";
        }

        // The address is cached unless it is null, "-3" or "-1". Unlike the serial, a "-2" answer
        // stays cached.
        if (sBluetoothAddress != null
                && !sBluetoothAddress.equals("-3")
                && !sBluetoothAddress.equals(sPrinterDefaultHardwareAndSoftwareVersion)) {
            return sBluetoothAddress;
        }

        if (sPrinterType == 99) {
            if (printerFactory == null) {
                return sPrinterDefaultHardwareAndSoftwareVersion;
            }
            sBluetoothAddress = ((DetongFactory) printerFactory).getLpapi().getPrinterInfo().deviceAddress;
            return sBluetoothAddress;
        }

        if (printerFactory == null || !isInitForConnectSuccess()) {
            return sPrinterDefaultHardwareAndSoftwareVersion;
        }
        // The hardware version is fetched first, filling sPrinterInfo, and then the address query
        // runs.
        HeartBeatConstant.getInstance().setBeat(false);
        getPrinterHardWareVersion();
        sBluetoothAddress = printerFactory.getPrinterGetter().getPrinterBluetoothAddress(
                sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
        HeartBeatConstant.getInstance().setBeat(true);
        return sBluetoothAddress;
    }

    private PrinterInfo getPrinterInformation() {
        // No null checks here, so callers need a factory and a connection wrapper in place first.
        return printerFactory.getPrinterGetter().getPrinterInformation(sAbsDeviceAttributesConnect.getOutputStream(),
                sAbsDeviceAttributesConnect.getInputStream(), mCallback);
    }


    /**
     * Canvas the draw methods render onto. Every draw call, startPage and endPage do nothing while
     * it is null.
     */
    private Canvas mCanvas;
    int mMarginTop;
    int mMarginBottom;
    int mMarginLeft;
    int mMarginRight;

    /**
     * Page bitmap and margins that getPreviewBitmap trims when there is no factory.
     */
    Bitmap mPageBitmap;
    private int printCopies;
    /**
     * Label type from the latest setLabelTypeInternal call, or from startJob on types 99 and
     * 52993. PrintQueue passes it to generatePageData.
     */
    private int paperType;
    private int mTotalPrintCopies;
    private boolean isCancelJob;
    private boolean isPrintFirstPage;
    private boolean mAllowCancel;
    /**
     * App callback for the running job. startJob sets it, and inPrintCallback forwards to it.
     */
    private PrintCallback outPrintCallback;
    /**
     * Executor of the current print worker. waitDataCommit and waitDataCommitNew replace it for
     * each job. End, cancel or a worker failure set it to null, and resumePrint treats null as
     * "start a new worker".
     */
    private ExecutorService printExecutor = null;


    /**
     * 准备并初始化本次打印任务
     */
    public void startPage() {
        // Begins a page on mCanvas through the print task. With no factory, only types 99 and
        // 52993 fall back to CommonDraw, using mWidth, mHeight and mOrientation.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.startPage(mCanvas, mOrientation);
            } else {
                if (sPrinterType == 99 ||
                        sPrinterType == 52993) {
                    CommonDraw.startPage(mCanvas, mWidth, mHeight, mOrientation);
                }
            }
        }
    }

    /**
     * 结束
     */
    public void endPage() {
        // Ends the page with the same routing as startPage.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.endPage(mOrientation);
            } else {
                if (sPrinterType == 99 ||
                        sPrinterType == 52993) {
                    CommonDraw.endPage(mWidth, mHeight, mOrientation);
                }
            }
        }
    }

    /**
     * 设置打印一个任务总份数
     *
     * @param printCopies 打印份数
     */
    public void setTotalQuantityOfPrints(int printCopies) {
        // Ignored when there is no factory.
        if (printerFactory != null) {
            PrintTask printTask = printerFactory.getPrintTask();
            printTask.setTotalQuantityOfPrints(printCopies);
        }
    }

    /**
     * 打印页面队列
     */
    private class PrintQueue {
        /**
         * PrintQueue turns committed data into PagePrintTask items on this deque and drains it on
         * a per-job worker. A deque is used so that a partly sent or failed page can go back to
         * the front.
         */
        private final LinkedBlockingDeque<PagePrintTask> pageTaskQueue = new LinkedBlockingDeque<>();

        /**
         * Monitor the worker waits on while printState is PAUSE. resumePrint, cancelPrint and a
         * worker restart notify it.
         */
        private final Object pauseLock = new Object();

        private int protocol;

        /**
         * Running page index given to each new PagePrintTask. Both worker start methods reset it
         * to 1, and onBufferFree reports its current value.
         */
        private final AtomicInteger pageIndex = new AtomicInteger();

        /**
         * Builds one task per entry, in order. extraArray[i] is JSON whose
         * printerImageProcessingInfo object supplies width, height and printQuantity, for example
         * {"printerImageProcessingInfo":{"width":50,"height":30,"printQuantity":2}}. Mismatched
         * array lengths return silently. The loop stops early on ERROR or CANCEL state or a
         * missing factory. A missing or malformed object reports 1540 and stops, and pages queued
         * before it stay queued.
         */
        public void commitData(String[] printDataArray, String[] extraArray, String[] rfidArray) {
            PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "进入commitData " + printDataArray);
            if (printDataArray.length != extraArray.length) {
                return;
            }

            for (int i = 0; i < printDataArray.length; i++) {
                if (printState == JCPrinter.PRINT_STATE_ERROR || printState == JCPrinter.PRINT_STATE_CANCEL) {
                    return;
                }
                if (printerFactory == null) {
                    return;
                }
                Object data = printerFactory.getPrintTask().generatePageData(printDataArray[i], extraArray[i], paperType);
                // A missing printQuantity gives 0 copies. A missing object or unparsable JSON
                // fails the stricter parse below with 1540.
                int copies = getPrintQuantity(extraArray[i]);
                PagePrintTask pagePrintTask = new PagePrintTask(pageIndex.getAndAdd(1), data, copies);
                try {
                    JSONObject paramsJson = new JSONObject(extraArray[i]);
                    JSONObject pageImageProcessingInfoJson = paramsJson.getJSONObject("printerImageProcessingInfo");
                    pagePrintTask.templateWidth = pageImageProcessingInfoJson.getInt("width");
                    pagePrintTask.templateHeight = pageImageProcessingInfoJson.getInt("height");
                } catch (JSONException | NullPointerException e) {
                    inPrintCallback.onError(1540);
                    return;
                }
                // RFID bytes are attached only when the printer supports writing them and
                // rfidArray is not empty. rfidArray[i] must then exist for every page, which the
                // outer commitData checks. A conversion error reports 1543 and stops the batch.
                if (isPrinterSupportrWriteRfid() && rfidArray.length != 0) {
                    try {
                        PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "epc: " + rfidArray[i]);
                        pagePrintTask.rfid = ByteUtil.convertRFIDStringToBytes(rfidArray[i]);
                    } catch (NumberFormatException e) {
                        // 解析Rfid数据失败
                        inPrintCallback.onError(1543);
                        return;
                    }
                }
                try {
                    PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "printTask is " + pagePrintTask);
                    // add on this unbounded deque does not block, and any exception is only
                    // logged.
                    pageTaskQueue.add(pagePrintTask);
                } catch (Exception e) {
                    PrintLog.logException(PrintQueue.class.getSimpleName(), "commitData", e);
                }

            }
        }

        /**
         * Bitmap variant. The paper type comes from the argument rather than the field, and the
         * template size is taken from generalWidth and generalHeight as given.
         */
        public void commitData(int paperType, Bitmap bitmap, int generalWidth, int generalHeight, int generalMarginTop,
                               int generalMarginLeft, int generalMarginBottom, int generalMarginRight, int copiesCount, String rfidJsonString) {
            if (bitmap == null) {
                return;
            }
            Object data = printerFactory.getPrintTask().generatePageData(paperType, bitmap, generalWidth, generalHeight,
                    generalMarginTop, generalMarginLeft, generalMarginBottom, generalMarginRight, copiesCount);
            PagePrintTask pagePrintTask = new PagePrintTask(pageIndex.getAndAdd(1), data, generalMarginTop);
            pagePrintTask.templateWidth = generalWidth;
            pagePrintTask.templateHeight = generalHeight;
            if (isPrinterSupportrWriteRfid() && rfidJsonString != null && rfidJsonString.length() != 0) {
                try {
                    PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "epc: " + rfidJsonString);
                    pagePrintTask.rfid = ByteUtil.convertRFIDStringToBytes(rfidJsonString);
                } catch (NumberFormatException e) {
                    // 解析Rfid数据失败
                    inPrintCallback.onError(1543);
                    return;

                }
            }
            try {
                PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "printTask is " + pagePrintTask);
                pageTaskQueue.add(pagePrintTask);
            } catch (Exception e) {
                PrintLog.logException(PrintQueue.class.getSimpleName(), "commitData", e);
            }
        }

        /**
         * Raw image variant. Null data or a zero width or height is dropped. The template size is
         * the bitmap size divided by 8 with integer division, so 400 x 240 gives 50 x 30 and 407
         * gives 50 as well.
         */
        public void commitData(byte[] imageData, int bitmapWidth, int bitmapHeight,
                               int marginTop, int marginLeft, int marginBottom, int marginRight, int printQuantity, String rfidData) {
            if (imageData == null || bitmapWidth == 0 || bitmapHeight == 0) {
                return;
            }
            Object pageData = printerFactory.getPrintTask().generatePageData(paperType, imageData, bitmapWidth, bitmapHeight
                    , marginTop, marginLeft, marginBottom, marginRight, printQuantity);
            PagePrintTask pagePrintTask = new PagePrintTask(pageIndex.getAndAdd(1), pageData, printQuantity);
            pagePrintTask.templateWidth = bitmapWidth / 8;
            pagePrintTask.templateHeight = bitmapHeight / 8;

            if (isPrinterSupportrWriteRfid() && rfidData != null && rfidData.length() != 0) {
                try {
                    PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "epc: " + rfidData);
                    pagePrintTask.rfid = ByteUtil.convertRFIDStringToBytes(rfidData);
                } catch (NumberFormatException e) {
                    // 解析Rfid数据失败
                    inPrintCallback.onError(1543);
                    return;

                }
            }
            try {
                PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "printTask is " + pagePrintTask);
                pageTaskQueue.add(pagePrintTask);
            } catch (Exception e) {
                PrintLog.logException(PrintQueue.class.getSimpleName(), "commitData", e);
            }
        }

        /**
         * Same as the raw image variant, but the fields come from PrintData, and isDivide is
         * copied onto the page when the task returned a PageData.
         */
        public void commitData(PrintData data) {
            if (data.imageData == null || data.bitmapWidth == 0 || data.bitmapHeight == 0) {
                return;
            }
            Object pageData = printerFactory.getPrintTask().generatePageData(paperType, data.imageData, data.bitmapWidth, data.bitmapHeight
                    , data.marginTop, data.marginLeft, data.marginBottom, data.marginRight, data.printQuantity);
            PagePrintTask pagePrintTask = new PagePrintTask(pageIndex.getAndAdd(1), pageData, data.printQuantity);
            pagePrintTask.templateWidth = data.bitmapWidth / 8;
            pagePrintTask.templateHeight = data.bitmapHeight / 8;
            if (pageData instanceof PageData) {
                PageData pageData1 = (PageData) pageData;
                pageData1.isDivide = data.isDivide;
            }
            if (isPrinterSupportrWriteRfid() && data.rfid != null && data.rfid.length() != 0) {
                try {
                    PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "epc: " + data.rfid);
                    pagePrintTask.rfid = ByteUtil.convertRFIDStringToBytes(data.rfid);
                } catch (NumberFormatException e) {
                    // 解析Rfid数据失败
                    inPrintCallback.onError(1543);
                    return;

                }
            }
            try {
                PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "printTask is " + pagePrintTask);
                pageTaskQueue.add(pagePrintTask);
            } catch (Exception e) {
                PrintLog.logException(PrintQueue.class.getSimpleName(), "commitData", e);
            }
        }

        /**
         * Reads printQuantity from the printerImageProcessingInfo object, and any JSON error
         * yields 0.
         */
        private int getPrintQuantity(String extra) {
            try {
                JSONObject paramsJson = new JSONObject(extra);
                JSONObject pageImageProcessingInfoJson = paramsJson.getJSONObject("printerImageProcessingInfo");
                return pageImageProcessingInfoJson.getInt("printQuantity");
            } catch (JSONException e) {
                return 0;
            }
        }

        /**
         * Starts the polling worker used for protocol versions other than 2. The page index
         * restarts at 1 and leftover pages are dropped. An old worker is woken from its pause wait
         * and interrupted, and this thread sleeps in 10 ms steps until that executor reports
         * shutdown. A new executor with a unique name then runs the loop.
         */
        public void waitDataCommit() {
            PrintLog.debug(PrintQueue.class.getSimpleName(), "waitDataCommit", "start waitDataCommit");
            pageIndex.set(1);
            pageTaskQueue.clear();
            if (printExecutor != null) {
                synchronized (pauseLock) {
                    pauseLock.notifyAll();
                }
                printExecutor.shutdownNow();

                while (!printExecutor.isShutdown()) {
                    SystemClock.sleep(10);
                }
            }
            final ExecutorService currentExecutor = ThreadUtil.getSingleThreadPool("PrintQueue-" + UUID.randomUUID());
            printExecutor = currentExecutor;
            currentExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each pass waits while paused, exits on IDLE or CANCEL, and reports free
                        // buffer space when 4 or fewer pages wait. It then takes the next page
                        // with a 2 s timeout and sends it, pushing it back to the front if the
                        // print task did not finish it.
                        while (!Thread.currentThread().isInterrupted()) {
                            // The pause wait has no timeout, so resumePrint, cancelPrint or a
                            // worker restart must notify pauseLock for the loop to go on.
                            if (printState == PRINT_STATE_PAUSE) {
                                synchronized (pauseLock) {
                                    pauseLock.wait();
                                }
                            }
                            PrintLog.info(TAG, "startJob", "判断printState：" + printState);
                            if (printState == PRINT_STATE_IDLE || printState == PRINT_STATE_CANCEL) {
                                break;
                            }
                            synchronized (pauseLock) {
                                // The free-buffer report repeats on every pass while 4 or fewer
                                // pages wait, including after each 2 s poll timeout. It carries
                                // the current page index and a fixed window of 4.
                                if (pageTaskQueue.size() <= 4 && printState != PRINT_STATE_CANCEL) {
                                    outPrintCallback.onBufferFree(pageIndex.get(), 4);
                                }
                            }
                            PagePrintTask pagePrintTask = pageTaskQueue.poll(2, TimeUnit.SECONDS);
                            if (pagePrintTask == null) {
                                continue;
                            }
                            // Pages already marked finished are skipped by polling again.
                            while (pagePrintTask.isFinish()) {
                                pagePrintTask = pageTaskQueue.poll(2, TimeUnit.SECONDS);
                            }

                            // The print task receives the software and hardware versions with each
                            // page, normally from the cache.
                            printerFactory.getPrintTask().commitData(pagePrintTask, getPrinterSoftWareVersion(), getPrinterHardWareVersion());
                            PrintLog.debug(PrintQueue.class.getSimpleName(), "execute", "commitData finish " +
                                    "   pagePrintTask.isFinish():" + pagePrintTask.isFinish() + "taskSize:" + pageTaskQueue.size());
                            //未发送完成的页面重新放回队首
                            if (!pagePrintTask.isFinish()) {
                                pageTaskQueue.addFirst(pagePrintTask);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any exception the loop ends and printExecutor is cleared if it still
                        // refers to this worker's executor. resumePrint takes a null printExecutor
                        // as the sign to start a new worker.
                        if (printExecutor == currentExecutor) {
                            printExecutor = null;
                        }
                    }
                    PrintLog.debug(PrintQueue.class.getSimpleName(), "waitDataCommit#run", "exit print loop");
                }
            });
        }

        /**
         * Protocol version 2 path. Instead of a polling loop, the ProtocolV3PrinterTask asks for
         * data through NeedDataCallBack, and each request is answered on the same executor. Setup
         * before the cast matches waitDataCommit.
         */
        public void waitDataCommitNew() {
            PrintLog.debug(PrintQueue.class.getSimpleName(), "waitDataCommitNew", "start waitDataCommitNew");
            pageIndex.set(1);
            pageTaskQueue.clear();
            if (printExecutor != null) {
                synchronized (pauseLock) {
                    pauseLock.notifyAll();
                }
                printExecutor.shutdownNow();

                while (!printExecutor.isShutdown()) {
                    SystemClock.sleep(10);
                }
            }
            final ExecutorService currentExecutor = ThreadUtil.getSingleThreadPool("PrintQueue-" + UUID.randomUUID());
            printExecutor = currentExecutor;
            final ProtocolV3PrinterTask protocolV3PrinterTask;
            try {
                protocolV3PrinterTask = (ProtocolV3PrinterTask) printerFactory.getPrintTask();
            } catch (Exception e) {
                return;
            }
            protocolV3PrinterTask.setNeedDataCallBack(new NeedDataCallBack() {
                @Override
                public void need() {
                    // Each need() queues one task. It reports free buffer space, waits up to 2 s
                    // for a page and passes it to sendPageData; after a timeout that page is null.
                    // Errors are only logged.
                    printExecutor.execute(new Runnable() {
                        @Override
                        public void run() {

                            if (pageTaskQueue.size() <= 4 && printState != PRINT_STATE_CANCEL) {
                                outPrintCallback.onBufferFree(pageIndex.get(), 4);
                            }
                            PagePrintTask pagePrintTask;
                            try {
                                PrintLog.debug(PrintQueue.class.getSimpleName(), "need()", "pageTaskQueue.size:" + pageTaskQueue.size());
                                pagePrintTask = pageTaskQueue.poll(2, TimeUnit.SECONDS);
                                protocolV3PrinterTask.sendPageData(pagePrintTask);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PrintLog.debug(PrintQueue.class.getSimpleName(), "need()", "error:" + e.getMessage());
                            }
                        }
                    });

                }

                @Override
                public synchronized void onError(ArrayList<PagePrintTask> pages) {
                    //将发送失败的页面重新放回队列
                    if (pages != null && pages.size() > 0) {
                        // Walking the list from the end while adding to the front leaves the first
                        // failed page at the head, in the original order. A page already in the
                        // queue is not added twice.
                        for (int i = pages.size() - 1; i >= 0; i--) {
                            PagePrintTask pagePrintTask = pages.get(i);
                            PrintLog.debug(PrintQueue.class.getSimpleName(), "onError", "PagePrintTask " +
                                    "   pagePrintTask.isFinish():" + pagePrintTask == null ? "" : pagePrintTask.toString() + "    taskSize:" + pageTaskQueue.size());
                            if (!pageTaskQueue.contains(pagePrintTask))
                                pageTaskQueue.addFirst(pagePrintTask);
                        }

                    }
                }
            });

            // startPrint sends the job start on this thread, so the job is open before printPage
            // is queued on the executor.
            startPrint();
            PrintLog.info(TAG, "waitDataCommitNew", "outputStrem:" + protocolV3PrinterTask.inputStream + "    outputStrem2:" + ((IxlebexPrinterTask) printerFactory.getPrintTask()).inputStream);
            currentExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // printPage runs on the worker and drives the need() requests. On an
                        // exception printExecutor is cleared if it still refers to this job's
                        // executor.
                        protocolV3PrinterTask.printPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (printExecutor == currentExecutor) {
                            printExecutor = null;
                        }
                        PrintLog.debug(PrintQueue.class.getSimpleName(), "waitDataCommitNew#run",
                                "Exception:" + e.getMessage());
                    }

                    PrintLog.debug(PrintQueue.class.getSimpleName(), "waitDataCommitNew#run", "exit print loop");
                }
            });
        }

        public void startPrint() {
            // Without a factory the app gets error 23 with type 2. Otherwise the task's startJob
            // receives inPrintCallback and the current streams, which are null when disconnected.
            if (printerFactory == null) {
                if (outPrintCallback != null) {
                    outPrintCallback.onError(23, 2);
                }
                return;
            }
            printerFactory.getPrintTask().startJob(inPrintCallback, getInputStream(), getOutputStream());
        }

        /**
         * Sends the task's end command and then marks CANCEL so the worker loop exits. It stops
         * the worker and reports onConcelJob(true) whatever the end command returned, and that
         * result is what the method returns.
         */
        public boolean endPrint() {
            PrintLog.debug(PrintQueue.class.getSimpleName(), "endPrint", "begin");
            if (printerFactory == null) {
                if (outPrintCallback != null) {
                    outPrintCallback.onError(23, 2);
                }
                inPrintCallback.onConcelJob(false);
                return false;
            }

            boolean isEndOk = printerFactory.getPrintTask().endJob(getOutputStream(), getInputStream(), inPrintCallback);
            printState = PRINT_STATE_CANCEL;
            //不需要打印队列了，关闭线程
            ExecutorService tempExecutorService = printExecutor;
            if (tempExecutorService != null) {
                tempExecutorService.shutdownNow();
                while (!tempExecutorService.isShutdown()) {
                    SystemClock.sleep(10);
                }
            }
            printExecutor = null;
            PrintLog.debug(PrintQueue.class.getSimpleName(), "endPrint", "end");
            inPrintCallback.onConcelJob(true);
            return isEndOk;
        }

        public boolean pausePrint() {
            PrintLog.debug(PrintQueue.class.getSimpleName(), "pausePrint", "begin");
            // Pausing is allowed from START or ERROR. ERROR must be allowed because
            // inPrintCallback.onError sets ERROR just before calling pausePrint for pausable
            // codes. From any other state the app receives onPause(false).
            if (printState != PRINT_STATE_START && printState != PRINT_STATE_ERROR) {
                if (outPrintCallback != null) {
                    outPrintCallback.onPause(false);
                }
                PrintLog.debug(PrintQueue.class.getSimpleName(), "pausePrint", "end1");
                return false;
            }
            if (printerFactory == null) {
                if (outPrintCallback != null) {
                    outPrintCallback.onError(23, 2);
                }
                return false;
            }
            // State changes to PAUSE before the device command, so the worker blocks at its next
            // check even if the command throws. A PrinterException is only logged, and true is
            // returned.
            printState = PRINT_STATE_PAUSE;
            try {
                printerFactory.getPrintTask().pause(getInputStream(), getOutputStream());
            } catch (PrinterException ex) {
                PrintLog.logException(JCPrinter.class.getSimpleName(), "pausePrint", ex);
            }
            PrintLog.debug(PrintQueue.class.getSimpleName(), "pausePrint", "end2");
            return true;
        }

        public void resumePrint() {
            PrintLog.debug(PrintQueue.class.getSimpleName(), "resumePrint", "begin");
            if (printState != PRINT_STATE_PAUSE) {
                if (outPrintCallback != null) {
                    outPrintCallback.onResume(false);
                }
                PrintLog.debug(PrintQueue.class.getSimpleName(), "resumePrint", "end");
                return;
            }

            if (printerFactory == null) {
                if (outPrintCallback != null) {
                    outPrintCallback.onError(23, 2);
                }
                return;
            }
            // State goes back to START first. A worker that died (printExecutor null) is restarted
            // through waitDataCommit, which also drops pending pages. After the device resume, the
            // notify wakes a paused loop.
            printState = PRINT_STATE_START;
            if (printExecutor == null) {
                waitDataCommit();
            }
            printerFactory.getPrintTask().resume(getInputStream(), getOutputStream());
            synchronized (pauseLock) {
                pauseLock.notify();
            }
            PrintLog.debug(PrintQueue.class.getSimpleName(), "resumePrint", "end");
        }

        public boolean cancelPrint() {
            PrintLog.debug(PrintQueue.class.getSimpleName(), "cancelPrint", "begin");
            // A second cancel returns true at once. Otherwise CANCEL is set before the device call
            // so the loop exits, then state ends at IDLE and onConcelJob carries the device
            // result. The worker is woken and shut down. A Throwable other than PrinterException
            // still resets state and reports false before it is rethrown.
            if (printState == PRINT_STATE_CANCEL) {
                PrintLog.debug(PrintQueue.class.getSimpleName(), "cancelPrint", "end");
                return true;
            }
            if (printerFactory == null) {
                if (outPrintCallback != null) {
                    outPrintCallback.onError(23, 2);
                }
                inPrintCallback.onConcelJob(false);
                return false;
            }
            boolean isOk = false;
            printState = PRINT_STATE_CANCEL;
            try {
                isOk = printerFactory.getPrintTask().cancelJob(getOutputStream(), getInputStream(), inPrintCallback);
            } catch (PrinterException e) {
                PrintLog.logException(JCPrinter.class.getSimpleName(), "cancelPrint", e);
            } catch (Throwable e) {
                printState = PRINT_STATE_IDLE;
                inPrintCallback.onConcelJob(false);
                throw e;
            }
            printState = PRINT_STATE_IDLE;
            inPrintCallback.onConcelJob(isOk);
            synchronized (pauseLock) {
                pauseLock.notify();
            }
            if (printExecutor != null) {
                printExecutor.shutdownNow();
                while (!printExecutor.isShutdown()) {
                    SystemClock.sleep(10);
                }
            }
            printExecutor = null;
            PrintLog.debug(PrintQueue.class.getSimpleName(), "cancelPrint", "end");
            return isOk;
        }

        public void setProtocol(int protocol) {
            this.protocol = protocol;
        }

        /**
         * Relays task events to outPrintCallback, which startJob must have set. onError also
         * drives pause and cancel.
         */
        private final PrintCallback inPrintCallback = new PrintCallback() {
            @Override
            public void onPrintProgress(int progress) {
                outPrintCallback.onPrintProgress(progress);
            }

            @Override
            public void onPrintPageCompleted(int index) {
                outPrintCallback.onPrintPageCompleted(index);
            }

            @Override
            public void onRibbonUsed(double ribbonUse) {
                outPrintCallback.onRibbonUsed(ribbonUse);
            }

            @Override
            public void onPageNumberReceivingTimeout() {
                outPrintCallback.onPageNumberReceivingTimeout();
            }

            @Override
            public void onError(int errorCode) {
                PrintLog.error(PrintQueue.class.getSimpleName(), "onError", "error code " + Integer.toHexString(errorCode));
                // Every error first sets ERROR. Pausable codes call pausePrint, which accepts
                // ERROR and leaves PAUSE, and report type 2. Other codes cancel the job unless
                // they are communication failures, force IDLE, interrupt the worker and report
                // type 3. Codes reach the app shifted right by 8, so 0x1700 becomes 23.
                printState = PRINT_STATE_ERROR;
                if (Constant.ErrorCode.isPause(errorCode)) {
                    pausePrint();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            outPrintCallback.onError(errorCode >> 8, 2);
                        }
                    });
                } else {
                    if (!Constant.ErrorCode.isCommunicationException(errorCode)) {
                        cancelPrint();
                    }
                    printState = PRINT_STATE_IDLE;
                    ExecutorService tmpExecutor = printExecutor;
                    if (tmpExecutor != null) {
                        tmpExecutor.shutdownNow();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            outPrintCallback.onError(errorCode >> 8, 3);
                        }
                    });
                }
            }

            @Override
            public void onBufferFree(int index, int length) {
                outPrintCallback.onBufferFree(index, length);
            }

            @Override
            public void onError(int errCode, int type) {

            }

            @Override
            public void onPrintProgress(int index, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onProgress(int index, int progress, HashMap<String, Object> hashmap) {
                outPrintCallback.onProgress(index, progress, hashmap);

            }

            @Override
            public void onPause(boolean isSuccess) {
                outPrintCallback.onPause(isSuccess);
            }

            @Override
            public void onResume(boolean isSuccess) {
                outPrintCallback.onResume(isSuccess);
            }

            @Override
            public void onConcelJob(boolean isSuccess) {
                outPrintCallback.onConcelJob(isSuccess);
            }
        };

    }

    /**
     * Created with the instance and reused by every job.
     */
    protected final PrintQueue printQueue = new PrintQueue();

    /**
     * Reports a startJob failure: state back to IDLE, heartbeat back on, and the code shifted
     * right by 8 and posted to the main thread. For example 5888 gives 23 and 2304 gives 9. A null
     * callback is skipped.
     */
    private void handleErrorCode(final int errorCode, final PrintCallback printCallback) {
        PrintLog.logErrorCode(JCPrinter.class.getSimpleName(), "handleErrorCode", errorCode);
        printState = PRINT_STATE_IDLE;
        HeartBeatConstant.getInstance().setBeat(true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (printCallback != null) {
                    printCallback.onError(errorCode >> 8, 3);
                }
            }
        });
    }

    /**
     * 已废弃，不执行任何操作
     */
    @Deprecated
    public void startJob(double labelWidth, final double labelHeight, final int speed, final double concentration,
                         final double labelGapHeight, final double gapHh, final double printCopies) {

    }

    /**
     * 开始打印任务
     *
     * @param printerDensity      打印浓度
     * @param printType           纸张类型
     * @param printMode           打印模式
     * @param isSetPrinterDensity 是否设置打印浓度
     * @param printCallback       打印回调
     */
    public void startJob(int printerDensity, int printType, int printMode, boolean isSetPrinterDensity, PrintCallback printCallback) {
        // Setup runs in order, and each failure aborts through handleErrorCode: label type, print
        // mode, optional density, then the queue for the factory's protocol version.
        // isStartJobSuccess turns true only at the end, and commitJob ignores data until then.
        // Without a factory the job fails with 5888, which the app sees as 23.
        if (printerFactory == null) {
            handleErrorCode(5888, printCallback);
            return;
        }

        PrintLog.info(JCPrinter.class.getSimpleName(), "startJob", "SDK测试-进入方法");
        HeartBeatConstant heartBeatConstant = HeartBeatConstant.getInstance();
        heartBeatConstant.setBeat(false);

        PrintLog.info(JCPrinter.class.getSimpleName(), "startJob", "SDK测试-判断打印状态:" + printState);
        // A job already in progress fails with 2304, reported as 9, and handleErrorCode also sets
        // the state to IDLE.
        if (printState != PRINT_STATE_IDLE) {
            PrintLog.info(JCPrinter.class.getSimpleName(), "startJob", "failed to start job cause of wrong state:" + printState);
            handleErrorCode(2304, printCallback);
            return;
        }
        // State moves to START before setup so commitData accepts data from this point.
        // outPrintCallback is replaced for this job.
        printState = PRINT_STATE_START;
        isStartJobSuccess = false;
        outPrintCallback = printCallback;

        int setMaterialState = 0;
        // The name-routed types set the label type on their own print task, and 99 and 52993 also
        // record paperType. Socket printers go through setLabelTypeInternal, and any exception
        // there fails with 5888.
        if (sPrinterType == 99) {
            DetongPrintTask detongPrintTask = (DetongPrintTask) printerFactory.getPrintTask();
            paperType = printType;
            setMaterialState = detongPrintTask.setLabelType(printType);

        } else if (sPrinterType == 52993) {
            ZicoxPrintTask zicoxPrintTask = (ZicoxPrintTask) printerFactory.getPrintTask();
            paperType = printType;
            setMaterialState = zicoxPrintTask.setLabelType(printType);
        } else if (sPrinterType == 53249) {
            SNBCPrintTask snbcPrintTask = (SNBCPrintTask) printerFactory.getPrintTask();
            setMaterialState = snbcPrintTask.setLabelType(printType);
        } else {
            try {
                setMaterialState = setLabelTypeInternal(printType);
            } catch (Exception ex) {
                PrintLog.info(JCPrinter.class.getSimpleName(), "startJob", "SDK测试-判断打印状态:" + ex.getMessage());
                handleErrorCode(5888, printCallback);
                return;
            }
            // A -1 from the socket path triggers a raw CONNECT write and a connection recheck. If
            // the stream or socket is gone the job fails with 5888. If both are fine, -1 still
            // fails below with 2304.
            if (setMaterialState == -1) {
                try {
                    getOutputStream().write(Constant.CONNECT);
                } catch (Exception ex) {
                    handleErrorCode(5888, printCallback);
                    return;
                }

                if (!isInitForConnectSuccess()) {
                    handleErrorCode(5888, printCallback);
                    return;
                }
            }
        }
        // Label-type results map to job errors: -4 gives 4352 (17), -3 gives 4096 (16), and -2 or
        // -1 give 2304 (9).
        if (setMaterialState == -4) {
            handleErrorCode(4352, printCallback);
            return;
        }
        if (setMaterialState == -3) {
            handleErrorCode(4096, printCallback);
            return;
        }
        if (setMaterialState == -2 || setMaterialState == -1) {
            handleErrorCode(2304, printCallback);
            return;
        }

        // Print mode is skipped for 99 and 52993. It is set through SNBCFactory for 53249, where
        // false becomes -1, and through setPrinterMode otherwise. -3, -2 and -1 map to 7936 (31),
        // 2304 (9) and 4608 (18).
        int printerModeResult = 0;
        if (sPrinterType == 99
                || sPrinterType == 52993) {
            printerModeResult = 0;
        } else if (sPrinterType == 53249) {
            if (!((SNBCFactory) printerFactory).setPrintModel(printMode)) {
                printerModeResult = -1;
            }
        } else {
            printerModeResult = setPrinterMode(printMode);
        }

        if (printerModeResult == -3) {
            handleErrorCode(7936, printCallback);
            return;
        }
        if (printerModeResult == -2) {
            handleErrorCode(2304, printCallback);
            return;
        }
        if (printerModeResult == -1) {
            handleErrorCode(4608, printCallback);
            return;
        }

        int setDensityReturn = 0;
        HeartBeatConstant.getInstance().setBeat(false);
        // Density is sent only when asked. 52993 clamps it to 1..5, and 53249 accepts 0..30 and
        // reports -3 outside that range. Socket printers reuse the hardware version that
        // setLabelTypeInternal fetched.
        if (isSetPrinterDensity) {
            if (sPrinterType == 99) {
                DetongPrintTask detongPrintTask = (DetongPrintTask) printerFactory.getPrintTask();
                detongPrintTask.setPrinterDensity(printerDensity);
            } else if (sPrinterType == 52993) {
                //浓度限制在1~5
                int newPrinterDensity = printerDensity > 5 ? 5 : printerDensity;
                if (newPrinterDensity < 1) newPrinterDensity = 1;
                ((ZicoxFactory) printerFactory).getPrinter().settingblackness(newPrinterDensity);
            } else if (sPrinterType == 53249) {
                if (printerDensity < 0 || printerDensity > 30) {
                    setDensityReturn = -3;
                } else {
                    SNBCPrintTask snbcPrintTask = (SNBCPrintTask) printerFactory.getPrintTask();
                    if (!snbcPrintTask.setSNBCDensity(printerDensity)) {
                        setDensityReturn = -1;
                    }
                }
            } else {
                setDensityReturn = printerFactory.getPrinterSetter().setPrinterDensity(
                        sPrinterInfo.getPrinterHardwareVersion(), printerDensity,
                        sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            }
        }
        //判断设置浓度的结果
        if (setDensityReturn == -4) {
            // -4 and -3 from the density step go to onError with the current state (START) as the
            // type, and the job continues. -2 and -1 abort with 2304.
            printCallback.onError(19, printState);
        } else if (setDensityReturn == -3) {
            printCallback.onError(30, printState);
        } else if (setDensityReturn == -2 || setDensityReturn == -1) {
            handleErrorCode(2304, printCallback);
            return;
        }

        // Protocol 2 uses the callback-driven queue, which sends the job start itself. 0, 1 and
        // any other value use the polling worker followed by startPrint.
        int protocolVersion = printerFactory.getProProtocolVersion(); // 打印机通信协议版本
        switch (protocolVersion) {
            case 0:
            case 1:

            default:
                printQueue.waitDataCommit();
                printQueue.startPrint();
                break;
            case 2:
                printQueue.waitDataCommitNew();
                break;
        }
        isStartJobSuccess = true;
    }

    /**
     * 暂停打印
     */
    public boolean pausePrint() {
        // Delegates to the queue, which checks the state and reports onPause(false) when pausing
        // is not allowed.
        if (printQueue == null) return false;
        return printQueue.pausePrint();
    }

    /*
     * 恢复打印
     */
    public void resumePrint() {
        if (printQueue == null) return;
        // canResume is read before the call because the queue's resumePrint changes printState
        // itself.
        boolean canResume = printState == PRINT_STATE_PAUSE && printerFactory != null;
        printQueue.resumePrint();
        // The outer state is set to START only when the queue was able to resume.
        if (canResume) {
            printState = PRINT_STATE_START;
        }
    }

    /**
     * Set false when startJob begins and true once all setup succeeded. commitJob drops data while
     * it is false.
     */
    private boolean isStartJobSuccess = false;

    /**
     * 提交打印数据
     */
    public void commitJob(String printData, String printerInfo) {
        // Ignored until startJob has completed. The printData string is trimmed, and an empty one
        // reports 1540. Without a connection the print task receives null streams.
        if (!isStartJobSuccess) {
            return;
        }
        printData = printData.trim();
        if (TextUtils.isEmpty(printData)) {
            outPrintCallback.onError(1540);
            return;
        }
        if (sAbsDeviceAttributesConnect != null) {
            InputStream inputStream = sAbsDeviceAttributesConnect.getInputStream();
            OutputStream outputStream = sAbsDeviceAttributesConnect.getOutputStream();
            // The hardware version is fetched for each commit and passed to the task with the job
            // data.
            printerFactory.getPrintTask().commitJob(printData, printerInfo, getPrinterHardWareVersion(), outputStream, inputStream);
        } else {
            printerFactory.getPrintTask().commitJob(printData, printerInfo, getPrinterHardWareVersion(), null, null);
        }
    }

    /**
     * Job states kept in printState. startJob requires IDLE, and the commitData methods accept
     * only START and PAUSE.
     */
    public static final int PRINT_STATE_IDLE = 0;
    public static final int PRINT_STATE_START = 1;
    public static final int PRINT_STATE_PAUSE = 2;
    public static final int PRINT_STATE_CANCEL = 3;
    public static final int PRINT_STATE_ERROR = 4;
    public static final int PRINT_STATE_FINISH = 5;
    public static final int PRINT_STATE_PAUSE_END = 6;
    /**
     * Volatile because print workers, main-thread callbacks and API callers all read and write it.
     */
    protected volatile int printState = PRINT_STATE_IDLE;

    /**
     * Data is accepted while START or PAUSE, so pausing keeps the queue filling. A size mismatch
     * between the data and extra lists, or a non-empty RFID list of another size, reports error 6
     * with type 0 and drops the whole batch. An empty data or extra list is ignored.
     */
    public void commitData(List<String> printDataList, List<String> extraList, List<String> rfidList) {
        PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "print size " + printDataList.size());
        if (printState == PRINT_STATE_PAUSE) {
            PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "点击了pause正在提交数据");
        } else if (printState != PRINT_STATE_START) {
            return;
        }
        if (!printDataList.isEmpty() && !extraList.isEmpty()) {
            int errorCode = 0;
            if (printDataList.size() != extraList.size()) {
                if (outPrintCallback != null) {
                    outPrintCallback.onError(6, 0);
                }
                errorCode = 1541;
            }
            if (!rfidList.isEmpty() && printDataList.size() != rfidList.size()) {
                if (outPrintCallback != null) {
                    outPrintCallback.onError(6, 0);
                }
                errorCode = 1541;
            }
            if (errorCode != 0) {
                return;
            }
            printQueue.commitData(printDataList.toArray(new String[0]), extraList.toArray(new String[0]),
                    rfidList.toArray(new String[0]));
        }
    }

    /**
     * Accepted only in START or PAUSE, and a null bitmap is dropped.
     */
    public void commitData(int paperType, Bitmap bitmap, int generalWidth, int generalHeight, int generalMarginTop,
                           int generalMarginLeft, int generalMarginBottom, int generalMarginRight, int copiesCount, String rfidJsonString) {
        PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "");
        if (printState == PRINT_STATE_PAUSE || printState == PRINT_STATE_START) {
            if (bitmap == null) {
                return;
            }
            printQueue.commitData(paperType, bitmap, generalWidth, generalHeight, generalMarginTop,
                    generalMarginLeft, generalMarginBottom, generalMarginRight, copiesCount, rfidJsonString);
        }
    }

    /**
     * Forces IDLE without touching the worker or the device, so a later startJob can pass its
     * state check.
     */
    public void reset() {
        printState = PRINT_STATE_IDLE;
    }

    /**
     * Accepted only in START or PAUSE. Null image data is dropped here, and a zero width or height
     * is dropped by the queue.
     */
    public void commitData(PrintData printData) {
        if (printState == JCPrinter.PRINT_STATE_PAUSE || printState == JCPrinter.PRINT_STATE_START) {
            if (printData.imageData == null) {
                return;
            }
            printQueue.commitData(printData);
        }
    }

    /**
     * 结束打印任务
     *
     * @return true 结束成功 false 结束失败
     */
    public boolean endPrintJob() {
        // With no factory or a dead socket, types 99 and 52993 count as ended and all others fail.
        // The heartbeat is resumed only when the end command succeeded, and the queue worker is
        // left as it is.
        LogFileUtils.d(TAG, "SDK-功能测试-调用endJob方法");
        if (printerFactory == null || !isInitForConnectSuccess()) {
            return sPrinterType == 99 || sPrinterType == 52993;
        }

        if (printerFactory == null) {
            return false;
        }
        LogFileUtils.d(TAG, "SDK-调用endJob方法指令发送前：心跳状态：" + HeartBeatConstant.getInstance().isBeat());
        HeartBeatConstant.getInstance().setBeat(false);
        boolean isOk = printerFactory.getPrintTask().endJob(sAbsDeviceAttributesConnect.getOutputStream(),
                sAbsDeviceAttributesConnect.getInputStream(), outPrintCallback);
        LogFileUtils.d(TAG, "SDK-调用endJob方法指令发送完成：心跳状态：" + HeartBeatConstant.getInstance().isBeat());
        if (isOk) {
            HeartBeatConstant.getInstance().setBeat(true);
        }
        return isOk;
    }

    /**
     * 取消打印
     */
    public boolean cancelJob() {
        // State is forced to IDLE in finally, even if the queue throws.
        try {
            if (printQueue == null) return false;
            return printQueue.cancelPrint();
        } finally {
            printState = PRINT_STATE_IDLE;
        }
    }

    /**
     * 结束
     */
    public boolean endJob() {
        // Same as cancelJob: state ends IDLE whatever endPrint does.
        try {
            if (printQueue == null) return false;
            return printQueue.endPrint();
        } finally {
            printState = PRINT_STATE_IDLE;
        }
    }

    /**
     * 绘制文本
     */
    public void drawText(String text, double widthNew, double heightNew, double lineWidth,
                         double fontHeight, double letterSpacingNew, double lineSpacingNew, float fontSize,
                         byte alignment, int rotate, int textBarLineLeftAlignOffset, boolean textBarIsVisible, String fontName) {
        // Forwards to the print task with lengths in the caller's units. With no factory, types 99
        // and 52993 draw through CommonDraw after converting each length with mm2pix at factor 8,
        // and other types draw nothing.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawText(mCanvas, text, widthNew, heightNew, lineWidth, fontHeight,
                        letterSpacingNew, lineSpacingNew, fontSize, alignment, rotate, checkRotate(textBarLineLeftAlignOffset), textBarIsVisible, fontName);
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    double widthPx = UnitConversionUtil.mm2pix(widthNew, 8);
                    double heightPx = UnitConversionUtil.mm2pix(heightNew, 8);
                    double lineWidthPx = UnitConversionUtil.mm2pix(lineWidth, 8);
                    double fontHeightPx = UnitConversionUtil.mm2pix(fontHeight, 8);
                    double letterSpacingPx = UnitConversionUtil.mm2pix(letterSpacingNew, 8);
                    double lineSpacingPx = UnitConversionUtil.mm2pix(lineSpacingNew, 8);

                    CommonDraw.drawText(mCanvas, text, widthPx, heightPx, lineWidthPx, fontHeightPx,
                            letterSpacingPx, lineSpacingPx, fontSize, alignment, rotate, checkRotate(textBarLineLeftAlignOffset), textBarIsVisible, fontName);
                }
            }
        }
    }

    /**
     * Typeface overload with the same routing and conversions as the font-name version.
     */
    public void drawText(String text, double widthNew, double heightNew, double lineWidth,
                         double fontHeight, double letterSpacingNew, double lineSpacingNew, float fontSize,
                         byte alignment, int rotate, int textBarLineLeftAlignOffset, boolean textBarIsVisible, Typeface fontName) {
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawText(mCanvas, text, widthNew, heightNew, lineWidth, fontHeight,
                        letterSpacingNew, lineSpacingNew, fontSize, alignment, rotate, checkRotate(textBarLineLeftAlignOffset), textBarIsVisible, fontName);
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    double widthPx = UnitConversionUtil.mm2pix(widthNew, 8);
                    double heightPx = UnitConversionUtil.mm2pix(heightNew, 8);
                    double lineWidthPx = UnitConversionUtil.mm2pix(lineWidth, 8);
                    double fontHeightPx = UnitConversionUtil.mm2pix(fontHeight, 8);
                    double letterSpacingPx = UnitConversionUtil.mm2pix(letterSpacingNew, 8);
                    double lineSpacingPx = UnitConversionUtil.mm2pix(lineSpacingNew, 8);

                    CommonDraw.drawText(mCanvas, text, widthPx, heightPx, lineWidthPx, fontHeightPx,
                            letterSpacingPx, lineSpacingPx, fontSize, alignment, rotate, checkRotate(textBarLineLeftAlignOffset), textBarIsVisible, fontName);
                }
            }
        }
    }

    /**
     * 绘制一维码
     *
     * @param text 条形码的内容
     * @param type 条形码的类型
     */
    public void drawBarCode(String text, int type, double widthNew, double heightNew, double widthLimit,
                            double heightLimit, double barLineWidth, double barLineLeftAlignOffset,
                            int showContentInBarcode, int barLineSpacingNew) {
        if (mCanvas != null) {
            // Minimums apply before either path: height limit 8.5, left offset 3.5 and line width
            // 2, so a height limit of 6 becomes 8.5. The CommonDraw path converts the other way,
            // through pix2mm at factor 8, and the int casts truncate.
            if (heightLimit < 8.5D) {
                heightLimit = 8.5D;
            }
            if (barLineLeftAlignOffset < 3.5D) {
                barLineLeftAlignOffset = 3.5D;
            }
            if (barLineWidth < 2D) {
                barLineWidth = 2D;
            }
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawBarCode(mCanvas, text, type, widthNew, heightNew, widthLimit, heightLimit, barLineWidth, barLineLeftAlignOffset,
                        showContentInBarcode, checkRotate(barLineSpacingNew));
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    double widthMm = UnitConversionUtil.pix2mm((int) widthNew, 8);
                    double heightMm = UnitConversionUtil.pix2mm((int) heightNew, 8);
                    int widthLimitMm = (int) UnitConversionUtil.pix2mm((int) widthLimit, 8);
                    int heightLimitMm = (int) UnitConversionUtil.pix2mm((int) heightLimit, 8);
                    int barLineWidthMm = (int) UnitConversionUtil.pix2mm((int) barLineWidth, 8);
                    int barLineLeftAlignOffsetMm = (int) UnitConversionUtil.pix2mm((int) barLineLeftAlignOffset, 8);

                    CommonDraw.drawBarCode(mCanvas, text, type, widthMm, heightMm, widthLimitMm, heightLimitMm, barLineWidthMm, barLineLeftAlignOffsetMm,
                            showContentInBarcode, barLineSpacingNew, mWidth, mHeight);

                }
            }
        }
    }



    /**
     * 获取打印图片
     *
     * @return
     */
    public Bitmap getPreviewBitmap() {
        // With a factory, the print task renders the preview. Otherwise the stored page bitmap is
        // trimmed with the current margins and getMultiple's divisor. The maximum width depends on
        // type: MAX_LABEL_WIDTH_B3 for 52993, MAX_LABEL_WIDTH_B11_B50 for 99 and
        // MAX_LABEL_WIDTH_B3S for everything else.
        if (printerFactory != null) {
            return printerFactory.getPrintTask().getPreview();
        }
        if (sPrinterType == 52993) {
            return BitmapFileUtils.getTrimmingData(mOrientation, mWidth, mHeight, mPageBitmap, mMarginTop, mMarginLeft,
                    mMarginBottom, mMarginRight, getMultiple(), BitmapFileUtils.MAX_LABEL_WIDTH_B3, BitmapFileUtils.CUTTING_POSITION_RIGHT);
        }

        if (sPrinterType == 99) {
            return BitmapFileUtils.getTrimmingData(mOrientation, mWidth, mHeight, mPageBitmap, mMarginTop, mMarginLeft,
                    mMarginBottom, mMarginRight, getMultiple(), BitmapFileUtils.MAX_LABEL_WIDTH_B11_B50, BitmapFileUtils.CUTTING_POSITION_RIGHT);
        }
        return BitmapFileUtils.getTrimmingData(mOrientation, mWidth, mHeight, mPageBitmap, mMarginTop, mMarginLeft,
                mMarginBottom, mMarginRight, getMultiple(), BitmapFileUtils.MAX_LABEL_WIDTH_B3S, BitmapFileUtils.CUTTING_POSITION_RIGHT);
    }

    /**
     * 一维码内容检测
     *
     * @param codeType
     * @param codeValue
     * @return
     */
    public int checkBarcodeContent(String codeValue, int codeType) {
        // Both format checks delegate to JcImageSdkApi, which takes the type first, while the
        // public signatures take the value first.
        return JcImageSdkApi.barcodeFormatCheck(codeType, codeValue);
    }

    /**
     * 二维码内容检测
     *
     * @param codeType
     * @param codeValue
     * @return
     */
    public int qrcodeFormatCheck(String codeValue, int codeType) {
        return JcImageSdkApi.qrcodeFormatCheck(codeType, codeValue);
    }

    /**
     * 生成无数据的条形码图片
     *
     * @param name
     * @param code
     * @param type
     * @param width
     * @param height
     * @param segment
     * @param widthLimit
     * @param heightLimit
     * @return
     */
    public Bitmap createEmptyDataBarCode(String name, String code, int type, int width, int height, int segment, int widthLimit, int heightLimit) {
        // Types 20, 25, 26, 27 and 28 get a generated placeholder barcode. Any other type gets a
        // blank ARGB_8888 bitmap of the requested size, and Bitmap.createBitmap throws for a zero
        // or negative size.
        if (type == 20 || type == 26 || type == 25 || type == 27 || type == 28) {
            return CommonDraw.generateEmptyBarCode(name, code, type, width, height, segment, widthLimit, heightLimit);
        }

        //其余类型返回空白位图
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }


    /**
     * 绘制二维码
     *
     * @param text       二维码的内容
     * @param widthNew   当前的位置宽
     * @param heightNew  当前的位置高
     * @param qrcodeSide 当前二维码的边长
     * @param rotate     旋转角度
     */
    public void drawQrCode(String text, double widthNew, double heightNew, double qrcodeSide, int rotate) {
        // Routes like drawText. The rotation passes through checkRotate, so 45 draws at 0.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawQrCode(mCanvas, text, widthNew, heightNew, qrcodeSide, checkRotate(rotate));
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    qrcodeSide = UnitConversionUtil.mm2pix(qrcodeSide, 8);
                    CommonDraw.drawQrCode(mCanvas, text, widthNew, heightNew, qrcodeSide, checkRotate(rotate));
                }
            }
        }
    }


    /**
     * 绘制图片
     *
     * @param bitmap
     * @param widthNew     当前的位置宽
     * @param heightNew    当前的位置高
     * @param widthLimit   当前的位置宽
     * @param heightLimit  当前的位置高
     * @param rotateLength 旋转角度
     */
    public void drawBitmap(Bitmap bitmap, double widthNew, double heightNew, double widthLimit, double heightLimit, int rotateLength) {
        // Same routing. In the CommonDraw path both the position and the size limits are
        // converted, and the rotation is checked.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawBitmap(mCanvas, bitmap, widthNew, heightNew, widthLimit, heightLimit, checkRotate(rotateLength));

            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {

                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    widthLimit = UnitConversionUtil.mm2pix(widthLimit, 8);
                    heightLimit = UnitConversionUtil.mm2pix(heightLimit, 8);
                    CommonDraw.drawBitmap(mCanvas, bitmap, widthNew, heightNew, widthLimit, heightLimit, checkRotate(rotateLength));
                }
            }
        }
    }

    /**
     * 绘制直线
     *
     * @param widthNew          当前的位置宽
     * @param heightNew         当前的位置高
     * @param widthLimit        当前的位置宽
     * @param heightLimit       当前的位置高
     * @param lineWidth
     * @param lineWidthPosition
     */
    public void drawLine(double widthNew, double heightNew, double widthLimit, double heightLimit, double lineWidth, int lineWidthPosition) {
        // This overload takes no rotation, and lineWidthPosition is passed through unchanged.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawLine(mCanvas, widthNew, heightNew, widthLimit, heightLimit, lineWidth, lineWidthPosition);
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    widthLimit = UnitConversionUtil.mm2pix(widthLimit, 8);
                    heightLimit = UnitConversionUtil.mm2pix(heightLimit, 8);
                    lineWidth = UnitConversionUtil.mm2pix(lineWidth, 8);
                    CommonDraw.drawLine(mCanvas, widthNew, heightNew, widthLimit, heightLimit, lineWidth, lineWidthPosition);
                }
            }
        }
    }

    /**
     * 绘制线条
     *
     * @param widthNew
     * @param heightNew
     * @param widthLimit
     * @param heightLimit
     * @param widthLimit1
     * @param heightLimit2
     * @param lineWidth
     * @param lineWidth1
     * @param isFill
     */
    public void drawLine(double widthNew, double heightNew, double widthLimit, double heightLimit, double widthLimit1
            , double heightLimit2, double lineWidth, int lineWidth1, boolean isFill) {
        // lineWidth1 is an int and is not converted in the CommonDraw path, unlike the other
        // lengths.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawLine(mCanvas, widthNew, heightNew, widthLimit, heightLimit, widthLimit1,
                        heightLimit2, lineWidth, lineWidth1);
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    widthLimit = UnitConversionUtil.mm2pix(widthLimit, 8);
                    heightLimit = UnitConversionUtil.mm2pix(heightLimit, 8);
                    widthLimit1 = UnitConversionUtil.mm2pix(widthLimit1, 8);
                    heightLimit2 = UnitConversionUtil.mm2pix(heightLimit2, 8);
                    lineWidth = UnitConversionUtil.mm2pix(lineWidth, 8);

                    CommonDraw.drawLine(mCanvas, widthNew, heightNew, widthLimit, heightLimit,
                            widthLimit1, heightLimit2, lineWidth, lineWidth1);
                }

            }
        }
    }

    /**
     * 绘制矩形
     *
     * @param widthNew    当前的位置宽
     * @param heightNew   当前的位置高
     * @param widthLimit  当前的位置宽
     * @param heightLimit 当前的位置高
     * @param lineWidth
     * @param angle
     * @param fillState
     */
    public void drawRectangle(double widthNew, double heightNew, double widthLimit, double heightLimit, double lineWidth, int angle, int fillState) {
        // angle passes through checkRotate, and fillState is passed as given in both paths.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawRectangle(mCanvas, widthNew, heightNew, widthLimit, heightLimit, lineWidth, checkRotate(angle), fillState);
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    widthLimit = UnitConversionUtil.mm2pix(widthLimit, 8);
                    heightLimit = UnitConversionUtil.mm2pix(heightLimit, 8);
                    lineWidth = UnitConversionUtil.mm2pix(lineWidth, 8);

                    CommonDraw.drawRectangle(mCanvas, widthNew, heightNew, widthLimit, heightLimit, lineWidth,
                            checkRotate(angle), fillState);
                }
            }
        }
    }

    /**
     * 绘制矩形
     *
     * @param widthNew    当前的位置宽
     * @param heightNew   当前的位置高
     * @param widthLimit  当前的位置宽
     * @param heightLimit 当前的位置高
     * @param angle       旋转角度
     * @param fillState
     */
    public void drawRectangle(double widthNew, double heightNew, double widthLimit, double heightLimit, double widthLimitOffsetNew
            , double heightLimitOffsetNew, double lineWidth, int angle, int fillState) {
        // The offset variant also converts both offsets with mm2pix in the CommonDraw path.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawRectangle(mCanvas, widthNew, heightNew, widthLimit, heightLimit, widthLimitOffsetNew,
                        heightLimitOffsetNew, lineWidth, checkRotate(angle), fillState);
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    widthLimit = UnitConversionUtil.mm2pix(widthLimit, 8);
                    heightLimit = UnitConversionUtil.mm2pix(heightLimit, 8);
                    widthLimitOffsetNew = UnitConversionUtil.mm2pix(widthLimitOffsetNew, 8);
                    heightLimitOffsetNew = UnitConversionUtil.mm2pix(heightLimitOffsetNew, 8);
                    lineWidth = UnitConversionUtil.mm2pix(lineWidth, 8);
                    CommonDraw.drawRectangle(mCanvas, widthNew, heightNew, widthLimit, heightLimit, widthLimitOffsetNew,
                            heightLimitOffsetNew, lineWidth, checkRotate(angle), fillState);
                }
            }
        }
    }

    /**
     * 绘制圆角矩形
     *
     * @param widthNew    当前的位置宽
     * @param heightNew   当前的位置高
     * @param widthLimit  当前的位置宽
     * @param heightLimit 当前的位置高
     * @param angle       旋转角度
     * @param fillState
     */
    public void drawRoundRect(double widthNew, double heightNew, double widthLimit, double heightLimit, double radius,
                              double lineWidth, int angle, int fillState) {
        // The radius is converted with the other lengths in the CommonDraw path, and angle is
        // checked.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawRoundRect(mCanvas, widthNew, heightNew, widthLimit, heightLimit, radius, lineWidth,
                        checkRotate(angle), fillState);
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    widthLimit = UnitConversionUtil.mm2pix(widthLimit, 8);
                    heightLimit = UnitConversionUtil.mm2pix(heightLimit, 8);
                    radius = UnitConversionUtil.mm2pix(radius, 8);
                    lineWidth = UnitConversionUtil.mm2pix(lineWidth, 8);
                    CommonDraw.drawRoundRect(mCanvas, widthNew, heightNew, widthLimit, heightLimit, radius, lineWidth,
                            checkRotate(angle), fillState);
                }
            }
        }
    }

    /**
     * 绘制圆形
     *
     * @param widthNew              当前的位置宽
     * @param heightNew             当前的位置高
     * @param radiusNew             圆的半径
     * @param lineWidth
     * @param rectangleFillStateNew
     */
    public void drawCircle(double widthNew, double heightNew, double radiusNew, double lineWidth, int rectangleFillStateNew) {
        // This overload takes no rotation. The radius and line width are converted along with the
        // position.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawCircle(mCanvas, widthNew, heightNew, radiusNew, lineWidth, rectangleFillStateNew);
            } else {
                if (sPrinterType == 99 ||
                        sPrinterType == 52993) {
                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    radiusNew = UnitConversionUtil.mm2pix(radiusNew, 8);
                    lineWidth = UnitConversionUtil.mm2pix(lineWidth, 8);

                    CommonDraw.drawCircle(mCanvas, widthNew, heightNew, radiusNew, lineWidth, rectangleFillStateNew);
                }
            }
        }
    }

    /**
     * 绘制圆
     *
     * @param widthNew
     * @param heightNew
     * @param widthLimit
     * @param heightLimit
     * @param widthLimit1
     * @param heightLimit2
     * @param rectangleFillStateNew
     */
    public void drawCircle(double widthNew, double heightNew, double widthLimit, double heightLimit, double widthLimit1
            , double heightLimit2, int rectangleFillStateNew) {
        // The bounding-box variant converts all six lengths and passes the fill state unchanged.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawCircle(mCanvas, widthNew, heightNew, widthLimit, heightLimit, widthLimit1, heightLimit2, rectangleFillStateNew);
            } else {
                if (sPrinterType == 99 ||
                        sPrinterType == 52993) {

                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    widthLimit = UnitConversionUtil.mm2pix(widthLimit, 8);
                    heightLimit = UnitConversionUtil.mm2pix(heightLimit, 8);
                    widthLimit1 = UnitConversionUtil.mm2pix(widthLimit1, 8);
                    heightLimit2 = UnitConversionUtil.mm2pix(heightLimit2, 8);
                    CommonDraw.drawCircle(mCanvas, widthNew, heightNew, widthLimit, heightLimit, widthLimit1, heightLimit2, rectangleFillStateNew);
                }
            }
        }
    }

    /**
     * 绘制椭圆
     *
     * @param widthNew    当前的位置宽
     * @param heightNew   当前的位置高
     * @param widthLimit  影响到横向的半径
     * @param heightLimit 影响到纵向的半径
     * @param lineWidth
     * @param angle       旋转角度
     * @param fillState
     */
    public void drawOval(double widthNew, double heightNew, double widthLimit, double heightLimit, double lineWidth,
                         int angle, int fillState) {
        // Routes like drawRectangle, with angle checked and lengths converted in the CommonDraw
        // path.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawOval(mCanvas, widthNew, heightNew, widthLimit, heightLimit, lineWidth,
                        checkRotate(angle), fillState);
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    widthLimit = UnitConversionUtil.mm2pix(widthLimit, 8);
                    heightLimit = UnitConversionUtil.mm2pix(heightLimit, 8);
                    lineWidth = UnitConversionUtil.mm2pix(lineWidth, 8);
                    CommonDraw.drawOval(mCanvas, widthNew, heightNew, widthLimit, heightLimit, lineWidth,
                            checkRotate(angle), fillState);
                }
            }
        }
    }


    /**
     * 绘制椭圆
     *
     * @param widthNew    当前的位置宽
     * @param heightNew   当前的位置高
     * @param widthLimit  影响到横向的半径
     * @param heightLimit 影响到纵向的半径
     * @param angle       旋转角度
     * @param fillState
     */
    public void drawOval(double widthNew, double heightNew, double widthLimit, double heightLimit, double widthLimitOffsetNew
            , double heightLimitOffsetNew, double lineWidth, int angle, int fillState) {
        // Offset variant of drawOval. Seven lengths are converted in the CommonDraw path.
        if (mCanvas != null) {
            if (printerFactory != null) {
                PrintTask printTask = printerFactory.getPrintTask();
                printTask.drawOval(mCanvas, widthNew, heightNew, widthLimit, heightLimit, widthLimitOffsetNew,
                        heightLimitOffsetNew, lineWidth, checkRotate(angle), fillState);
            } else {
                if (sPrinterType == 99
                        || sPrinterType == 52993) {
                    widthNew = UnitConversionUtil.mm2pix(widthNew, 8);
                    heightNew = UnitConversionUtil.mm2pix(heightNew, 8);
                    widthLimit = UnitConversionUtil.mm2pix(widthLimit, 8);
                    heightLimit = UnitConversionUtil.mm2pix(heightLimit, 8);
                    widthLimitOffsetNew = UnitConversionUtil.mm2pix(widthLimitOffsetNew, 8);
                    heightLimitOffsetNew = UnitConversionUtil.mm2pix(heightLimitOffsetNew, 8);
                    lineWidth = UnitConversionUtil.mm2pix(lineWidth, 8);
                    CommonDraw.drawOval(mCanvas, widthNew, heightNew, widthLimit, heightLimit, widthLimitOffsetNew,
                            heightLimitOffsetNew, lineWidth, checkRotate(angle), fillState);
                }
            }
        }
    }

    /**
     * 固件升级
     *
     * @param version  目标版本
     * @param file     固件文件路径
     * @param extra    附加参数
     * @param callback 升级回调
     */
    public void setUpdateFirmwareRequest(String version, String file, final String extra,
                                         final UpDateDeviceSoftWareCallback callback) {
        // Checks run in order, each ending in onUpdateAbnormal. A dead socket gives 1, a version
        // of "-2" gives 5, an unknown "-1" version 2, an empty target version 2, and a path
        // without .bin or an unparsable file 4. Only then are the battery check and the heartbeat
        // pause done and the upgrade handed to the setter.
        if (printerFactory != null) {
            if (!isInitForConnectSuccess()) {
                callback.onUpdateAbnormal(1);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            //先获取版本信息，避免首次连接后版本未知
            getPrinterHardWareVersion();
            getPrinterSoftWareVersion();
            if (sPrinterInfo.getPrinterHardwareVersion().equals("-2")
                    || sPrinterInfo.getPrinterSoftwareVersion().equals("-2")) {
                callback.onUpdateAbnormal(5);
                return;
            }
            if (sPrinterInfo.getPrinterHardwareVersion().equals(sPrinterDefaultHardwareAndSoftwareVersion)
                    || sPrinterInfo.getPrinterSoftwareVersion().equals(sPrinterDefaultHardwareAndSoftwareVersion)) {
                callback.onUpdateAbnormal(2);
                return;
            }
            if (version == null || "".equals(version.trim())) {
                callback.onUpdateAbnormal(2);
                return;
            }

            if (file == null || "".equals(file.trim()) || !file.contains(".bin")) {
                callback.onUpdateAbnormal(4);
                return;
            }

            byte[] fileArray = FirmwareFileParsingUtil.FileParsing(file);
            if (fileArray == null) {
                callback.onUpdateAbnormal(4);
                return;
            }
            // Type 1025 skips the battery check. Otherwise a -1 query result reports 6, and a
            // level below 2 reports 3.
            if (sPrinterType != 1025) {
                int result = getPrinterElectricity();
                if (result == -1) {
                    callback.onUpdateAbnormal(6);
                    return;
                }
                if (result < 2) {
                    callback.onUpdateAbnormal(3);
                    return;
                }
            }
            //暂停心跳
            HeartBeatConstant.getInstance().setBeat(false);
            // The wrapper forwards progress and errors. On success it resets both cached versions
            // to "-1", so the next getter queries the upgraded device.
            printerFactory.getPrinterSetter().setUpdateFirmwareRequest(version, sPrinterInfo.getPrinterHardwareVersion(), sPrinterInfo.getPrinterSoftwareVersion(), fileArray, extra,
                    sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), new UpDateDeviceSoftWareCallback() {
                        @Override
                        public void onUpgradeProgress(String progress) {
                            if (callback != null) {
                                callback.onUpgradeProgress(progress);
                            }
                        }

                        @Override
                        public void onUpdateAbnormal(int code) {
                            if (callback != null) {
                                callback.onUpdateAbnormal(code);
                            }

                        }

                        @Override
                        public void onUpgradeSuccess() {
                            //升级成功后重置版本号缓存，以便重新获取
                            cleanPrintData();
                            if (callback != null) {
                                callback.onUpgradeSuccess();
                            }

                        }
                    });
        } else {
            // Without a factory, type 99 upgrades through IDzPrinter, 52993 reports 2 and anything
            // else reports 1.
            if (sPrinterType == 99) {
                dzPrinterUpgrade(file, callback);
            } else if (sPrinterType == 52993) {
                callback.onUpdateAbnormal(2);
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                callback.onUpdateAbnormal(1);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
    }

    /**
     * 固件升级
     *
     * @param deviceType 目标打印机类型，0 表示不校验
     * @param modelName  固件对应的硬件版本
     * @param version    固件对应的软件版本
     * @param filePath   固件文件路径
     * @param extra      附加参数
     * @param callback   回调进度
     */
    public void setUpdateFirmwareRequest(int deviceType, String modelName, String version,
                                         String filePath, String extra, UpDateDeviceSoftWareCallback callback) {
        // Gate before the file upgrade. The printer must answer isConnection with 0, or 1 is
        // reported. A non-zero deviceType must equal getPrinterType(), and -1 is always refused.
        // The integer parts of modelName and version must match the device's hardware and software
        // versions. Example: modelName "3.2" against hardware "3.0" passes, and against "4.0"
        // reports 2. A version such as "0.5" truncates to 0 and skips the software check.
        int connectStatus = isConnection();
        if (connectStatus != 0) {
            callback.onUpdateAbnormal(1);
            return;
        }
        if (deviceType != 0) {
            if (deviceType == -1) {
                callback.onUpdateAbnormal(1);
                return;
            }
            if (deviceType != getPrinterType()) {
                callback.onUpdateAbnormal(2);
                return;
            }
        }
        if (printerFactory != null) {
            if (modelName != null) {
                String hardwareVersionString = getPrinterHardWareVersion();
                int appModelVersion = 0;
                int deviceModelVersion = 0;
                try {
                    double version1 = Double.parseDouble(hardwareVersionString);
                    appModelVersion = (int) version1;
                } catch (Exception ex) {
                    callback.onUpdateAbnormal(2);
                    return;
                }
                try {
                    double version1 = Double.parseDouble(modelName);
                    deviceModelVersion = (int) version1;
                } catch (Exception ex) {
                    callback.onUpdateAbnormal(2);
                    return;
                }
                if (appModelVersion != deviceModelVersion) {
                    callback.onUpdateAbnormal(2);
                    return;
                }
            }

            int deviceVersion = 0;
            try {
                double version1 = Double.parseDouble(version);
                deviceVersion = (int) version1;
            } catch (Exception ex) {
                callback.onUpdateAbnormal(2);
                return;
            }

            if (deviceVersion != 0) {
                double appVersion = 0;
                String softwareVersionString = getPrinterSoftWareVersion();
                try {
                    appVersion = Double.parseDouble(softwareVersionString);
                } catch (Exception ex) {
                    callback.onUpdateAbnormal(2);
                    return;
                }
                if ((int) appVersion != deviceVersion) {
                    callback.onUpdateAbnormal(2);
                    return;
                }
            }
            setUpdateFirmwareRequest(version, filePath, extra, callback);
        } else {
            // Without a factory the version checks are skipped, and the file overload decides by
            // type.
            setUpdateFirmwareRequest(version, filePath, extra, callback);
        }
    }

    private void dzPrinterUpgrade(String filePath, final UpDateDeviceSoftWareCallback callback) {
        // Success and Success2 report success and Timeout reports 6. Other progress values fire no
        // callback.
        IDzPrinter.Factory.getInstance().upgrade(filePath, new IDzPrinter.IActionCallback() {
            @Override
            public void onProgress(IDzPrinter.GeneralProgress progress, Object data) {
                switch (progress) {
                    case Success:
                    case Success2:
                        callback.onUpgradeSuccess();
                        break;
                    case Timeout:
                        callback.onUpdateAbnormal(6);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 取消
     */
    public void cancelFirmwareRequest() {
        // Cancel reaches only a connected factory, and otherwise does nothing.
        if (printerFactory != null && isInitForConnectSuccess()) {
            printerFactory.getPrinterSetter().cancelUpdateFirmwareRequest();
        }
    }

    /**
     * 主控板升级
     *
     * @param version  目标版本
     * @param file     固件文件路径
     * @param extra    附加参数
     * @param callback 升级回调
     */
    public void setMainControlPanelUpgrade(String version, String file, final String extra,
                                           final UpDateDeviceSoftWareCallback callback) {
        // Same checks as setUpdateFirmwareRequest, with three differences. Unknown versions report
        // 4. A battery query failure counts as low and reports 3. The app callback goes to the
        // setter directly, so cached versions are not reset on success. Without a factory, a
        // printer that still answers isConnection reports 2, and otherwise 1.
        if (printerFactory != null) {
            if (!isInitForConnectSuccess()) {
                callback.onUpdateAbnormal(1);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            //先获取版本信息，避免首次连接后版本未知
            getPrinterHardWareVersion();
            getPrinterSoftWareVersion();
            if (sPrinterInfo.getPrinterHardwareVersion().equals("-2")
                    || sPrinterInfo.getPrinterSoftwareVersion().equals("-2")) {
                callback.onUpdateAbnormal(5);
                return;
            }
            if (sPrinterInfo.getPrinterHardwareVersion().equals(sPrinterDefaultHardwareAndSoftwareVersion)
                    || sPrinterInfo.getPrinterSoftwareVersion().equals(sPrinterDefaultHardwareAndSoftwareVersion)) {
                callback.onUpdateAbnormal(4);
                return;
            }
            if (version == null || "".equals(version.trim())) {
                callback.onUpdateAbnormal(2);
                return;
            }
            if (file == null || "".equals(file.trim()) || !file.contains(".bin")) {
                callback.onUpdateAbnormal(4);
                return;
            }

            byte[] fileArray = FirmwareFileParsingUtil.FileParsing(file);
            if (fileArray == null) {
                callback.onUpdateAbnormal(4);
                return;
            }
            if (sPrinterType != 1025 && getPrinterElectricity() < 2) {
                callback.onUpdateAbnormal(3);
                return;
            }
            //暂停心跳
            HeartBeatConstant.getInstance().setBeat(false);

            printerFactory.getPrinterSetter().setMainControlPanelUpgrade(version, sPrinterInfo.getPrinterHardwareVersion(), sPrinterInfo.getPrinterSoftwareVersion(), fileArray, extra,
                    sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), callback);
        } else {
            if (isConnection() == 0) {
                callback.onUpdateAbnormal(2);
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                callback.onUpdateAbnormal(1);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }

    }


    /**
     * 取消
     */
    public void cancelMainControlPanelUpgrade() {
        if (printerFactory != null && isInitForConnectSuccess()) {
            printerFactory.getPrinterSetter().cancelMainControlPanelUpgrade();
        }
    }


    /**
     * 重置缓存的版本号
     */
    private void cleanPrintData() {
        // Resets both cached versions to "-1", so the getters query the device again.
        sPrinterInfo.setPrinterSoftwareVersion(sPrinterDefaultHardwareAndSoftwareVersion);
        sPrinterInfo.setPrinterHardwareVersion(sPrinterDefaultHardwareAndSoftwareVersion);
    }


    /**
     * 获取输入流
     *
     * @return 返回当前的输入流，未连接时返回null
     */
    private InputStream getInputStream() {
        // Null when nothing is connected, and callers pass it on to print tasks as is.
        return sAbsDeviceAttributesConnect == null ? null : sAbsDeviceAttributesConnect.getInputStream();
    }


    /**
     * 获取输出流
     *
     * @return 返回当前的指令输出流，未连接时返回null
     */
    private OutputStream getOutputStream() {
        return sAbsDeviceAttributesConnect == null ? null : sAbsDeviceAttributesConnect.getOutputStream();
    }



    /**
     * 初始化，拷贝字体资源到应用目录
     *
     * @return boolean
     */
    public boolean init(Application application) {
        // Stores the Application, which the SNBCFactory and ZicoxFactory opens and the Bluetooth
        // receiver need. Then language.json and ZT001.ttf are copied from the font asset folder
        // into the app's external files "font" directory. Returns false if the folder cannot be
        // created or a copy fails. A null getExternalFilesDir result ends in the catch and also
        // gives false.
        if (application == null) {
            return false;
        }
        try {
            this.application = application;
            sdkFontPath = application.getExternalFilesDir(null).getPath() + File.separator + "font";
            File file = new File(sdkFontPath);
            if (!file.exists()) {
                boolean isMk = file.mkdir();
                if (!isMk) {
                    return false;
                }
            }
            boolean isCopySuccess = FileUtil.copyAssetFile(application.getApplicationContext(), "font", "language.json", sdkFontPath);
            if (!isCopySuccess) {
                return false;
            }

            return FileUtil.copyAssetFile(application.getApplicationContext(), "font", "ZT001.ttf", sdkFontPath);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Set by init. initImageProcessingDefault uses it when no path is given.
     */
    private String sdkFontPath = "";
    /**
     * Registered after each Bluetooth socket open. Only a state change to 10, the value of
     * BluetoothAdapter.STATE_OFF, acts: it unregisters the receiver and closes the socket without
     * notifying the callback. ACL disconnects are ignored. Any exception, such as a null wrapper,
     * is swallowed.
     */
    private BroadcastReceiver btDiscoveryReceiver
            = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    //断开广播不做处理
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (state == 10) {
                        context.unregisterReceiver(btDiscoveryReceiver);
                        sAbsDeviceAttributesConnect.closeSocket();
                        PrintLog.error(JCPrinter.class.getSimpleName(), "onReceive", "收到关闭蓝牙广播");
                    }

                }
            } catch (Exception ex) {

            }
        }
    };

    private void registerBroadcast(Application application) {
        // The filter also includes discovery start, which onReceive ignores.
        final IntentFilter filterblue = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filterblue.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filterblue.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        application.registerReceiver(btDiscoveryReceiver, filterblue);
    }

    private void unregisterBroadcast() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored, so closeJc and close() can call this on every close.
        if (application != null) {
            try {
                application.unregisterReceiver(btDiscoveryReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * 初始化图像处理库
     *
     * @param fontName
     * @param urlPath
     * @return
     */
    public int initImageProcessingDefault(String fontName, String urlPath) {
        // An empty path uses init's font folder under the fixed key, and otherwise the caller's
        // name and path go through.
        if (TextUtils.isEmpty(urlPath)) {
            LogFileUtils.d(TAG, "initImageProcessingDefault default path " + sdkFontPath);
            return JcImageSdkApi.initImageProcessingDefault("fontFamilyPath", sdkFontPath);
        }
        LogFileUtils.d(TAG, "initImageProcessingDefault default path " + urlPath);
        return JcImageSdkApi.initImageProcessingDefault(fontName, urlPath);
    }

    /**
     * Only IxlebexPrinterTask instances take the flag; other tasks are left alone.
     */
    public void setIsBackground(boolean isBackground){
        // A null factory or task does nothing.
        if(printerFactory != null){
            PrintTask task = printerFactory.getPrintTask();
            if(task != null && task instanceof IxlebexPrinterTask){
                ((IxlebexPrinterTask)task).setIsBackground(isBackground);
            }
        }
    }


    /**
     * 像素转毫米
     *
     * @param value
     * @return
     */
    private double pix2Mm(int value) {
        // Uses sMultiple as it stands, without calling getMultiple. Example: 80 px at 8 gives 10.0
        // mm.
        return (double) value / sMultiple;
    }

    /**
     * 校验旋转角度，仅允许0、90、180、270，其余返回0
     *
     * @param orientation 旋转
     */
    private int checkRotate(int orientation) {
        if (orientation != ROTATION_ANGLE_0 && orientation != ROTATION_ANGLE_90 && orientation != ROTATION_ANGLE_180 && orientation != ROTATION_ANGLE_270) {
            return 0;
        }
        return orientation;
    }

    /**
     * 打印机通信异常
     */
    public static class PrinterException extends RuntimeException {
        /**
         * Code carried out of the print and handshake exchanges. checkPrinterConnect, pausePrint
         * and cancelPrint catch it.
         */
        public int errorCode;

        public PrinterException(int errorCode) {
            this.errorCode = errorCode;
        }
    }

}
