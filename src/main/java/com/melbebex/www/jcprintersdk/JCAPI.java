package com.melbebex.www.jcprintersdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.PrinterDevice;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.PrintData;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;
import com.jingchen.jcimagesdk.ImageParam;
import com.jingchen.jcimagesdk.JcImageSdkApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP调用的接口类
 */
public class JCAPI {
    /**
     * javadoc 唯一静态实例对象
     */
    private static volatile JCAPI api;
    /**
     * javadoc jcPrinter
     */
    protected final JCPrinter jcPrinter;
    /**
     * javadoc 只有一个线程的线程池，保证顺序执行jcprinter中的方法
     */
    protected static ExecutorService executorService = null;
    /**
     * Set to 1 on the job thread at the start of every startJob, before the printer job begins.
     */
    private int pageIndex;

    /**
     * 懒汉法+双重检查锁
     * getInstance
     *
     * @param callback callback
     * @return JCAPI
     */
    public static JCAPI getInstance(Callback callback) {
        // Only the first call builds the instance, so the callback given on later calls is
        // ignored; use setCallBack to replace it. The constructor is public too, so callers can
        // still make extra instances, and all of them share the static executorService.
        if (api == null) {
            synchronized (JCAPI.class) {
                if (api == null) {
                    api = new JCAPI(callback);
                }
            }
        }
        return api;
    }

    /**
     * @param callback callback
     */
    public JCAPI(Callback callback) {
        // Each instance owns one JCPrinter, and every method in this class forwards to it.
        jcPrinter = new JCPrinter(callback);
    }

    /**
     * 初始化设置打印机绑定监听
     * API层主要用于SDK的调用，不作实际的逻辑调用
     *
     * @param mCallback mCallback
     */
    public void setCallBack(Callback mCallback) {
        jcPrinter.setCallBack(mCallback);
    }

    /**
     * wifi配网
     * configurationWifi
     * <p>
     * 配置wifi信息之后，断开wifi，然后连接上打印机热点，然后调用查询打印机配网状态的方法，获取打印机配网成功后返回的ip地址,
     * 前后两个接口，中间需要用户手动断开、连接wifi，耗时可能较长，前端逻辑需要处理等待提示用户操作
     *
     * @param application application
     * @param ssid        ssid
     * @param pwd         pwd
     * @param ip          ip地址
     * @return 0:初始化成功，1:打印机未启用，2:无权限
     */
    public int configurationWifi(Application application, String ssid, String pwd, String ip) {
        return jcPrinter.configurationWifi(application, ssid, pwd, ip);
    }

    /**
     * 蓝牙配网
     * setBluetoothDistributionNetwork
     * <p>
     * 配网成功后需要自行去查询打印机连接状态
     *
     * @param ssid ssid
     * @param pwd  pwd
     */
    public int setBluetoothDistributionNetwork(String ssid, String pwd) {
        return jcPrinter.setBluetoothDistributionNetwork(ssid, pwd);
    }

    /**
     * 查询打印机网络连接状态
     * getPrinterNetworkState
     *
     * @return 0：正在尝试连接，IP地址未定,1：配置失败,2：未设置（打印机未设置）,500:网络地址异常
     */
    public int getPrinterNetworkState() {
        return jcPrinter.getPrinterNetworkState();
    }

    /**
     * 停止配网
     * stopConfigurationWifi
     */
    public void stopConfigurationWifi() {
        jcPrinter.stopConfigurationWifi();
    }

    /**
     * 搜索局域网打印机信息
     * searchDeviceInLan
     *
     * @return ArrayList
     */
    public ArrayList<PrinterDevice> searchDeviceInLan() {
        return jcPrinter.searchDeviceInLan();
    }

    /**
     * 连接打印机
     * 此方法的调用也会阻塞线程
     * openPrinterByAddress
     *
     * @param application        application
     * @param address            连接地址
     * @param connectNetworkType 连接类型 1:AP,2:TCP,3:BLE,4:UDP
     * @return 0    成功-连接成功
     * 5    成功-已经连接
     * 6    成功-连接中
     * 500-失败-未提供连接地址
     * 501-失败-匹配设备地址失败
     * 502-失败-借适配器失败
     * 503-失败-创建连接管理失败
     * 504-失败-创建链路管理失败
     * 505-失败-连接设备失败
     */
    public int openPrinterByAddress(Application application, String address, int connectNetworkType) {
        return jcPrinter.openPrinterByAddress(application, address, connectNetworkType);
    }

    /**
     * 关闭连接和相关服务，此方法会阻塞线程 ，调用处需要异步线程处理
     * close
     */
    public void close() {
        // The log is flushed before the connection is closed, so entries buffered up to this point
        // are written out even if closing blocks or fails.
        LogFileUtils.flush();
        jcPrinter.close();
    }

    /**
     * 获取打印机连接状态
     * isConnection
     *
     * @return 0、未连接;1、连接中;2、已连接;3、已连接;
     */
    public int isConnection() {
        return jcPrinter.isConnection();
    }

    /**
     * 设置打印浓度
     * setPrinterDensity
     *
     * @param density 浓度
     * @return 状态码
     */
    public int setPrinterDensity(int density) {
        return jcPrinter.setPrinterDensity(density);
    }

    /**
     * 获取打印倍率
     *
     * @return multiple 倍率
     */
    public float getMultiple() {
        return jcPrinter.getMultiple();
    }

    /**
     * 获取打印机类型
     * getPrinterType
     *
     * @return type: 0 表示A4打印机
     * 1 Q系列/T系列/pt系列
     * 2 B 系列
     * 3 D 系列
     * 4 LP系列
     * 5 古法打印机
     */
    public int getPrinterType() {
        return jcPrinter.getPrinterType();
    }

    /**
     * 获取打印机浓度
     * getPrinterDensity
     *
     * @return 浓度
     */
    public int getPrinterDensity() {
        return jcPrinter.getPrinterDensity();
    }

    /**
     * 设置打印机的打印速度
     * setPrinterSpeed
     *
     * @param speed = 1表示 一倍速；
     *              = 2表示二倍速
     *              = 3 表示三倍速；以此类推。
     */
    public int setPrinterSpeed(int speed) {
        return jcPrinter.setPrinterSpeed(speed);
    }

    /**
     * 查询打印机速度设置
     * getPrinterSpeed
     *
     * @return = 1 > 一倍速
     * = 2 > 二倍速
     * = 3 > 三倍速。
     */
    public int getPrinterSpeed() {
        return jcPrinter.getPrinterSpeed();
    }

    /**
     * 设置标签类型
     * setLabelType
     *
     * @param type 1-连续纸
     *             2-间隙纸
     *             3-定位纸
     *             4-定孔纸
     *             5-透明
     *             6-黑标
     */
    public int setLabelType(int type) {
        return jcPrinter.setLabelType(type);
    }

    /**
     * 设置定位校准
     * setPositioningCalibration
     *
     * @param value 校准值
     * @return 1 成功 , 0 失败
     */
    public int setPositioningCalibration(int value) {
        return jcPrinter.setPositioningCalibration(value);
    }

    /**
     * 获取标签类型
     * getLabelType
     *
     * @return 纸张类型 1-连续纸，2-间隙纸，3-定位纸，4-定孔纸，5-透明纸，6-黑标，0：无纸
     */
    public int getLabelType() {
        return jcPrinter.getLabelType();
    }

    /**
     * 获取rfid盲区
     * isHasRFIDBlindZone
     *
     * @return 返回rfid是否有盲区
     */
    public boolean isHasRFIDBlindZone() {
        return jcPrinter.isHasRFIDBlindZone();
    }

    /**
     * 设置打印机的打印模式
     * setPrinterMode
     *
     * @param printerMode = 0 > 热敏打印模式，此为默认值；
     *                    = 1 > 热转印打印模式。
     * @return 状态码
     */
    public int setPrinterMode(int printerMode) {
        return jcPrinter.setPrinterMode(printerMode);
    }

    /**
     * 查询打印机打印模式
     * getPrinterMode
     *
     * @return printerMode = 0 > 热敏打印模式，此为默认值；
     * = 1 > 热转印打印模式。
     */
    public int getPrinterMode() {
        return jcPrinter.getPrinterMode();
    }

    /**
     * 设置打印指令语言
     * setPrintLanguage
     *
     * @param printLanguage printLanguage
     * @return 状态码
     */
    public int setPrintLanguage(int printLanguage) {
        return jcPrinter.setPrintLanguage(printLanguage);
    }


    /**
     * 查询支不支持耗材设置
     * isSupportSetMaterial
     *
     * @return true 支持 false 不支持
     */
    public boolean isSupportSetMaterial() {
        return jcPrinter.isSupportSetMaterial();
    }

    /**
     * 设置耗材
     * setLabelMaterial
     *
     * @param material 耗材参数：1 热敏纸，2 热转印碳带，3 手持打印机碳带
     * @return 状态码
     */
    public int setLabelMaterial(int material) {
        return jcPrinter.setLabelMaterial(material);
    }

    /**
     * 获取打印机打印语言
     * getPrinterLanguage
     */
    public int getPrinterLanguage() {
        return jcPrinter.getPrinterLanguage();
    }

    /**
     * 设置自动关机
     * setPrinterAutoShutdownTime
     *
     * @param time 时间单位：分钟
     * @return 0 成功 -1 打印中无法完成设置  , 1 该方案不支持 ，2 无权限 请先连接指定的打印机
     */
    public int setPrinterAutoShutdownTime(int time) {
        return jcPrinter.setPrinterAutoShutdownTime(time);
    }

    /**
     * 查询自动关机时间
     * getAutoShutDownTime
     */
    public int getAutoShutDownTime() {
        return jcPrinter.getAutoShutDownTime();
    }

    /**
     * 设置打印机复位
     * setPrinterReset
     */
    public int setPrinterReset() {
        return jcPrinter.setPrinterReset();
    }

    /**
     * 查询打印机电量
     * getPrinterElectricity
     */
    public int getPrinterElectricity() {
        return jcPrinter.getPrinterElectricity();
    }

    /**
     * 设置音量
     * setVolumeLevel
     *
     * @param level 音量等级
     */
    public int setVolumeLevel(int level) {
        return jcPrinter.setVolumeLevel(level);
    }

    /**
     * 获取打印机区域
     * getPrinterArea
     *
     * @return 0 中国 1 海外
     */
    public int getPrinterArea() {
        return jcPrinter.getPrinterArea();
    }

    /**
     * 获取打印机软件版本
     * getPrinterSoftWareVersion
     */
    public String getPrinterSoftWareVersion() {
        return jcPrinter.getPrinterSoftWareVersion();
    }

    /**
     * 获取打印机SN码
     * getPrinterSn
     */
    public String getPrinterSn() {
        return jcPrinter.getPrinterSn();
    }

    /**
     * 获取蓝牙地址
     * getPrinterBluetoothAddress
     */
    public String getPrinterBluetoothAddress() {
        return jcPrinter.getPrinterBluetoothAddress();
    }

    /**
     * 查询支持写入
     * isPrinterSupportrWriteRfid
     *
     * @return true 支持 false 不支持
     */
    public boolean isPrinterSupportrWriteRfid() {
        return jcPrinter.isPrinterSupportrWriteRfid();
    }

    /**
     * 获取打印机硬件版本
     * getPrinterHardWareVersion
     *
     * @return 版本号
     */
    public String getPrinterHardWareVersion() {
        return jcPrinter.getPrinterHardWareVersion();
    }

    /**
     * 查询打印机是否支持RFID
     * isSupportRFID
     *
     * @return true 支持 false 不支持
     */
    public boolean isSupportRFID() {
        return jcPrinter.isSupportRFID();
    }

    /**
     * 查询耗材信息
     * getPrinterRfidParameter
     */
    public HashMap getPrinterRfidParameter() {
        return jcPrinter.getPrinterRfidParameter();
    }

    /**
     * 查询仓库耗材信息
     * getPrinterRfidParameters
     */
    public List<HashMap> getPrinterRfidParameters() {
        return jcPrinter.getPrinterRfidParameters();
    }

    /**
     * 查询打印机耗材成功次数
     * getPrinterRfidSuccessTimes
     */
    public HashMap getPrinterRfidSuccessTimes() {
        return jcPrinter.getPrinterRfidSuccessTimes();
    }

    /**
     * 查询支持获取打印任务
     * isSupportGetPrinterHistory
     *
     * @return bo
     */
    public boolean isSupportGetPrinterHistory() {
        return jcPrinter.isSupportGetPrinterHistory();
    }

    /**
     * get printing history
     *
     * @return hashMap
     */
    public HashMap<String, Object> getPrintingHistory() {
        return jcPrinter.getPrintingHistory();
    }

    /**
     * start job，异步在单线程池中执行
     *
     * @param finalDensity  finalDensity
     * @param paperType     paperType
     * @param printMode     printMode
     * @param printCallback printCallback
     */
    public void startJob(int finalDensity, int paperType, int printMode, PrintCallback printCallback) {
        // Each call replaces the static executorService with a new single-thread pool named "API-"
        // plus a random UUID. commitJob, commitData, pausePrint, resumePrint, endJob and cancelJob
        // all use whichever pool was assigned most recently. Because that pool has one thread,
        // their queued tasks run strictly after this startJob task.
        PrintLog.info(JCAPI.class.getSimpleName(), "startJob", "SDK测试-进入方法");
        (executorService = ThreadUtil.getSingleThreadPool("API-" + UUID.randomUUID().toString()))
                .execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the pool thread, so the reset is ordered with the job and cannot
                // race with work queued after it.
                pageIndex = 1;
                try {
                    // This overload always asks the printer to apply the density, so it matches
                    // calling the other overload with isSetDensity set to true.
                    jcPrinter.startJob(finalDensity, paperType, printMode, true, printCallback);
                } catch (NullPointerException e) {
                    PrintLog.error(JCAPI.class.getSimpleName(), "startJob",
                            "something is null, maybe it is disconnected");
                    // A NullPointerException from the printer is reported through printCallback
                    // rather than escaping on the pool thread, where the caller would never see
                    // it. printCallback must therefore be non-null.
                    printCallback.onError(23, 3);
                }
            }
        });
    }

    /**
     * start job，异步在单线程池中执行
     *
     * @param finalDensity  finalDensity
     * @param paperType     paperType
     * @param printMode     printMode
     * @param isSetDensity  isSetDensity
     * @param printCallback printCallback
     */
    public void startJob(int finalDensity, int paperType, int printMode, boolean isSetDensity,
            PrintCallback printCallback) {
        // Same as the other overload, but it passes isSetDensity through unchanged. It also
        // replaces executorService with a new pool.
        PrintLog.info(JCAPI.class.getSimpleName(), "startJob", "SDK测试-进入方法");
        (executorService = ThreadUtil.getSingleThreadPool("API-" + UUID.randomUUID().toString()))
                .execute(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                try {
                    jcPrinter.startJob(finalDensity, paperType, printMode, isSetDensity, printCallback);
                } catch (NullPointerException e) {
                    PrintLog.error(JCAPI.class.getSimpleName(), "startJob",
                            "something is null, maybe it is disconnected");
                    printCallback.onError(23, 3);
                }
            }
        });
    }

    /**
     * start job
     *
     * @param printDensity printDensity
     * @param printSpeed   printSpeed
     * @param paperType    paperType
     * @param pageWidth    pageWidth
     * @param pageHeight   pageHeight
     * @param hGap         hGap
     * @param vGap         vGap
     */
    public void startJob(double printDensity, double printSpeed, int paperType, double pageWidth, double pageHeight, double hGap, double vGap) {
    }

    /**
     * start a Page
     */
    public void startPage() {
    }

    /**
     * end Page
     */
    public void endPage() {
    }

    /**
     * commit job
     *
     * @param printData   printData
     * @param printerInfo printerInfo
     */
    public void commitJob(String printData, String printerInfo) {
        // executorService is only assigned in startJob, so this must follow a startJob call. The
        // commit then runs after startJob on the same thread.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                jcPrinter.commitJob(printData, printerInfo);
            }
        });
    }

    /**
     * commit job
     *
     * @param printCount   printCount
     * @param printDensity printDensity
     * @param printSpeed   printSpeed
     * @param messInfomap  messInfomap
     */
    public void commitJob(int printCount, int printDensity, int printSpeed, PrintCallback messInfomap) {
    }

    /**
     * commit job
     *
     * @param printCount printCount
     * @param callback   callback
     */
    public void commitJob(int printCount, PrintCallback callback) {
    }

    //版本（SDK 版本与 APP 上当前版本无关系）
    public String getSdkVersion() {
        return "3.1.6-beta7";
    }

    /**
     * draw a barCode
     *
     * @param message      message
     * @param codeType     codeType
     * @param printDensity printDensity
     * @param printSpeed   printSpeed
     * @param offsetX      offsetX
     * @param offsetY      offsetY
     * @param rotate       rotate
     */
    public void drawBarCode(String message, int codeType, double printDensity, double printSpeed, double offsetX, double offsetY, double rotate, double scaleBarHeightParam, int fit, int tof) {
    }

    /**
     * create a barCode
     *
     * @param message  message
     * @param codeType codeType
     * @param fit      fit
     * @param tof      tof
     * @param offsetX  offsetX
     * @param offsetY  offsetY
     * @param rotate   rotate
     * @return bi
     */
    public static Bitmap createBarCode(String message, int codeType, int fit, int tof, int offsetX, int offsetY, int rotate) {
        return null;
    }

    /**
     * 创建不带数据的条形码
     *
     * @param message  message
     * @param extInfos extInfos
     * @param codeType codeType
     * @param fit      fit
     * @param tof      tof
     * @param offsetX  offsetX
     * @param offsetY  offsetY
     * @param rotate   rotate
     */
    public Bitmap createEmptyDataBarCode(String message, String extInfos, int codeType, int fit, int tof, int offsetX, int offsetY, int rotate) {
        return null;
    }

    /**
     * draw a QRCode
     *
     * @param message  message
     * @param offsetX  offsetX
     * @param offsetY  offsetY
     * @param rotate   rotate
     * @param ecc_head ecc_head
     */
    public void drawQrCode(String message, double offsetX, double offsetY, double rotate, int ecc_head) {
    }


    /**
     * draw a Bitmap
     *
     * @param picToken    picToken
     * @param stringParam stringParam
     * @param offsetX     offsetX
     * @param offsetY     offsetY
     * @param fit         fit
     * @param tof         tof
     */
    public void drawBitmap(Bitmap picToken, int stringParam, int offsetX, int offsetY, int fit, int tof) {
    }

    /**
     * draw a Text
     *
     * @param data        data
     * @param offsetX     offsetX
     * @param offsetY     offsetY
     * @param blackWidth  blackWidth
     * @param blackHeight blackHeight
     * @param scaleWidth  scaleWidth
     * @param scaleHeight scaleHeight
     * @param angleParam  angleParam
     * @param SpaceItem   SpaceItem
     * @param SpaceLine   SpaceLine
     * @param angleBold   angleBold
     * @param lineheight  lineheight
     * @param fontName    fontName
     */
    public void drawText(String data, double offsetX, double offsetY, double blackWidth, double blackHeight, double angleParam, double scaleWidth, float SpaceItem, byte SpaceLine, int scaleHeight, int angleBold, boolean lineheight, String fontName) {
    }

    /**
     * get the preview Bitmap
     *
     * @return bi
     */
    public Bitmap getPreviewBitmap() {
        return null;
    }

    /**
     * cancel the printJob
     */
    public boolean cancelJob() {
        PrintLog.debug(JCAPI.class.getSimpleName(), "cancelJob", "begin");
        try {
            // The cancel runs on the job's single thread, so it waits behind any task still
            // running or queued there, such as the startJob task.
            List<Callable<Boolean>> tasks = Collections.singletonList(() -> jcPrinter.cancelJob());
            // invokeAny with one task returns that task's result. If the task throws, it raises
            // ExecutionException. If 30 s pass first, it raises TimeoutException and cancels the
            // task. If no job was ever started, executorService is null and the call throws. All
            // of these land in the catch below.
            return executorService.invokeAny(tasks, 30000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            PrintLog.logException(JCAPI.class.getSimpleName(), "cancelJob", e);
            // On any failure the printer state is reset, so the next job does not start from a
            // half-cancelled state.
            jcPrinter.reset();
        } finally {
            if (executorService != null) {
                // The pool is shut down whether the cancel succeeded or not. This interrupts the
                // running task and drops queued ones. From then on, commitData, pausePrint and
                // resumePrint refuse to act until startJob creates a new pool.
                executorService.shutdownNow();
            }
        }
        PrintLog.debug(JCAPI.class.getSimpleName(), "cancelJob", "end");
        // Reached only after an exception, so false means the cancel failed or timed out. A true
        // result from the printer returns inside the try block.
        return false;
    }

    /**
     * 结束打印，同步方法，此方法会阻塞线程，调用处需要异步线程处理
     * endJob
     */
    public boolean endJob() {
        PrintLog.info(JCAPI.class.getSimpleName(), "endJob", "call method");
        if (executorService == null) {
            return false;
        }
        try {
            // Like cancelJob, the end-of-job task is queued on the job thread and runs only after
            // the work already queued there. This call blocks the caller until it finishes.
            List<Callable<Boolean>> tasks = Collections.singletonList(() -> jcPrinter.endJob());
            // There is a 14 s limit. On timeout, invokeAny cancels the task and this method
            // returns false.
            return executorService.invokeAny(tasks, 14000, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException | RejectedExecutionException e) {
            PrintLog.logException(JCAPI.class.getSimpleName(), "endJob", e);
            return false;
        } finally {
            // The job's pool is shut down on every path, so a new startJob is needed before any
            // further commit, pause or resume.
            if (!executorService.isShutdown()) {
                executorService.shutdownNow();
            }
        }
    }

    /**
     * 固件升级接口，异步方式
     * setUpdateFirmwareRequest
     *
     * @param newWareName      固件版本
     * @param newWareUrl       文件下载地址
     * @param newWareMD5       文件MD5 值
     * @param callback         用于更新升级配置状态
     */
    public void setUpdateFirmwareRequest(String newWareName, String newWareUrl, String newWareMD5, UpDateDeviceSoftWareCallback callback) {
        // Name, URL and MD5 are checked first for null or empty. The first failing check reports 2
        // to the callback and returns without contacting the printer, so callback must be
        // non-null.
        if (TextUtils.isEmpty(newWareName)) {
            callback.onUpdateAbnormal(2);
            return;
        }
        if (TextUtils.isEmpty(newWareUrl)) {
            callback.onUpdateAbnormal(2);
            return;
        }
        if (TextUtils.isEmpty(newWareMD5)) {
            callback.onUpdateAbnormal(2);
            return;
        }
        newWareName = newWareName.trim();
        // The name must be one or more digits, a dot, then exactly two digits. For example, "1.05"
        // and "12.30" pass, while "1.5", "1.050" and "v1.05" fail. Surrounding spaces are trimmed
        // first, so " 1.05 " passes.
        String reg = "^[0-9]\\d*\\.\\d{2}$";
        boolean isMatch = Pattern.matches(reg, newWareName);
        if (!isMatch) {
            callback.onUpdateAbnormal(2);
            return;
        }
        // The trimmed name is the value passed on, not the caller's original string.
        jcPrinter.setUpdateFirmwareRequest(newWareName, newWareUrl, newWareMD5, callback);

    }

    /**
     * 固件升级接口
     * setUpdateFirmwareRequest
     *
     * @param deviceType    deviceType
     * @param hardwareVersion 版本号，可为空
     * @param newWareName   固件版本
     * @param newWareUrl    文件下载地址
     * @param newWareMD5    MD5 值
     * @param callback      用于更新升级配置状态
     */
    public void setUpdateFirmwareRequest(int deviceType, String hardwareVersion, String newWareName, String newWareUrl, String newWareMD5, UpDateDeviceSoftWareCallback callback) {
        // Unlike the other overload, this one checks URL and MD5 before the name. A bad name
        // therefore reports the same code 2 only after those two checks pass.
        if (TextUtils.isEmpty(newWareUrl)) {
            callback.onUpdateAbnormal(2);
            return;
        }
        if (TextUtils.isEmpty(newWareMD5)) {
            callback.onUpdateAbnormal(2);
            return;
        }
        // hardwareVersion is optional. A null value skips the check and is passed on as null. A non-null
        // value is trimmed and must match the same digits-dot-two-digits pattern as the name, so
        // "2.01" passes and "2.1" fails. The trimmed value is what is forwarded.
        if (hardwareVersion != null) {
            hardwareVersion = hardwareVersion.trim();
            String reg = "^[0-9]\\d*\\.\\d{2}$";
            boolean isMatch = Pattern.matches(reg, hardwareVersion);
            if (!isMatch) {
                callback.onUpdateAbnormal(2);
                return;
            }
        }

        if (TextUtils.isEmpty(newWareName)) {
            callback.onUpdateAbnormal(2);
            return;
        }
        // The name is trimmed only after the emptiness check, so a name made only of spaces passes
        // that check and then fails the pattern.
        newWareName = newWareName.trim();
        String reg = "^[0-9]\\d*\\.\\d{2}$";
        boolean isMatch = Pattern.matches(reg, newWareName);
        if (!isMatch) {
            callback.onUpdateAbnormal(2);
            return;
        }
        // deviceType is forwarded as is, with no check here.
        jcPrinter.setUpdateFirmwareRequest(deviceType, hardwareVersion, newWareName, newWareUrl, newWareMD5, callback);
    }

    /**
     * 取消固件升级
     * cancelFirmwareRequest
     */
    public void cancelFirmwareRequest() {
        jcPrinter.cancelFirmwareRequest();
    }

    /**
     * set the log's switch
     *
     * @param b b
     */
    public static void setLog(boolean b) {
        LogFileUtils.logSwitch(b);
    }

    /**
     * set printCount
     *
     * @param printCount printCount
     */
    public void setTotalQuantityOfPrints(int printCount) {
        jcPrinter.setTotalQuantityOfPrints(printCount);
    }

    ///////////////////////图片处理/////////////

    /**
     * gradient image process
     *
     * @param image      image
     * @param gradient   gradient
     * @param hasGradate hasGradate
     * @return bytes
     */
    public static byte[] gradientImageProcess(String image, double gradient, boolean hasGradate) {
        return JcImageSdkApi.gradientImageProcess(image, gradient, hasGradate);
    }

    /**
     * initImageProcessing
     *
     * @param configJSON configJSON
     * @return initImageProcessingDefault
     */
    @Deprecated
    public static int initImageProcessing(String configJSON) {
        return JcImageSdkApi.initImageProcessingDefault(configJSON, "");
    }

    /**
     * generatePrintPreviewImage
     *
     * @param url    url
     * @param scale  scale
     * @param width  width
     * @param height height
     * @return imageParam
     */
    public static ImageParam generatePrintPreviewImage(String url, float scale, float width, int height) {
        return JcImageSdkApi.generatePrintPreviewImage(url, scale, width, height);
    }

    /**
     * mm to inch
     *
     * @param mm mm
     * @return f
     */
    public static float mmToInch(float mm) {
        return JcImageSdkApi.mmToInch(mm);
    }

    /**
     * inch to mm
     *
     * @param inch inch
     * @return f
     */
    public static float inchToMm(float inch) {
        return JcImageSdkApi.inchToMm(inch);
    }

    /**
     * getDisplayMultiple
     *
     * @param screenWidth  screenWidth
     * @param screenHeight screenHeight
     * @return f
     */
    public static float getDisplayMultiple(float screenWidth, int screenHeight) {
        return JcImageSdkApi.getDisplayMultiple(screenWidth, screenHeight);
    }

    /**
     * mmToPixel
     *
     * @param screenWidth  screenWidth
     * @param screenHeight screenHeight
     * @return pixel
     */
    public static int mmToPixel(float screenWidth, float screenHeight) {
        return JcImageSdkApi.mmToPixel(screenWidth, screenHeight);
    }

    /**
     * pixelToMm
     *
     * @param inch   inch
     * @param height height
     * @return f
     */
    public static float pixelToMm(int inch, float height) {
        return JcImageSdkApi.pixelToMm(inch, height);
    }

    /**
     * generateTextPreviewImage
     *
     * @param param  param
     * @param width  width
     * @param height height
     * @return imageParam
     */
    public static ImageParam generateTextPreviewImage(String param, float width, float height) {
        return JcImageSdkApi.generateTextPreviewImage(param, width, height);
    }

    /**
     * generateTimePreviewImage
     *
     * @param time        time
     * @param scaleWidth  scaleWidth
     * @param scaleHeight scaleHeight
     * @return imageParam
     */
    public static ImageParam generateTimePreviewImage(String time, float scaleWidth, float scaleHeight) {
        return JcImageSdkApi.generateTimePreviewImage(time, scaleWidth, scaleHeight);
    }

    /**
     * generateTextPreviewImage
     *
     * @param param  param
     * @param width  width
     * @param height height
     * @return imageParam
     */
    public static ImageParam generateTextPreviewImage(String param, float width, int height) {
        return JcImageSdkApi.generateTextPreviewImage(param, width, height);
    }

    /**
     * generateTimePreviewImage
     *
     * @param time        time
     * @param scaleWidth  scaleWidth
     * @param scaleHeight scaleHeight
     * @return imageParam
     */
    public static ImageParam generateTimePreviewImage(String time, float scaleWidth, int scaleHeight) {
        return JcImageSdkApi.generateTimePreviewImage(time, scaleWidth, scaleHeight);
    }

    /**
     * generateSerialNumberPreviewImage
     *
     * @param time        time
     * @param scaleWidth  scaleWidth
     * @param scaleHeight scaleHeight
     * @return imageParam
     */
    public static ImageParam generateSerialNumberPreviewImage(String time, float scaleWidth, float scaleHeight) {
        return JcImageSdkApi.generateSerialNumberPreviewImage(time, scaleWidth, scaleHeight);
    }

    /**
     * generateBarcodePreviewImage
     *
     * @param time  time
     * @param scale scale
     * @return imageParam
     */
    public static ImageParam generateBarcodePreviewImage(String time, float scale) {
        return JcImageSdkApi.generateBarcodePreviewImage(time, scale);
    }

    /**
     * generateQrCodePreviewImage
     *
     * @param time  time
     * @param scale scale
     * @return imageParam
     */
    public static ImageParam generateQrCodePreviewImage(String time, float scale) {
        return JcImageSdkApi.generateQrCodePreviewImage(time, scale);
    }

    /**
     * generateLinePreviewImage
     *
     * @param data  data
     * @param scale scale
     * @return imageParam
     */
    public static ImageParam generateLinePreviewImage(String data, float scale) {
        return JcImageSdkApi.generateLinePreviewImage(data, scale);
    }

    /**
     * graph
     *
     * @param data  data
     * @param scale scale
     * @return imageParam
     */
    public static ImageParam generateGraphPreviewImage(String data, float scale) {
        return JcImageSdkApi.generateGraphPreviewImage(data, scale);
    }

    /**
     * image
     *
     * @param url   url
     * @param token token
     * @param md5   md5
     * @param scale scale
     * @return imageParam
     */
    public static ImageParam generateImagePreviewImage(String url, byte[] token, long md5, float scale) {
        return JcImageSdkApi.generateImagePreviewImage(url, token, md5, scale);
    }

    /**
     * table
     *
     * @param time   time
     * @param scaleX scaleX
     * @param scaleY scaleY
     * @return imageParam
     */
    public static ImageParam generateTablePreviewImage(String time, float scaleX, float scaleY) {
        return JcImageSdkApi.generateTablePreviewImage(time, scaleX, scaleY);
    }

    /**
     * createImg
     *
     * @param data   data
     * @param scale  scale
     * @param length length
     * @param random random
     * @param path   path
     */
    public static void createImg(byte[] data, long scale, long length, int random, String path) {
        JcImageSdkApi.createImg(data, scale, length, random, path);
    }

    /**
     * cancel  update config
     */
    public void cancelMainControlPanelUpgrade() {
        jcPrinter.cancelMainControlPanelUpgrade();
    }

    /**
     * set update config
     *
     * @param uuid       uuid
     * @param newWareUrl newWareUrl
     * @param newWareMD5 newWareMD5
     * @param callback   callback
     */
    public void setMainControlPanelUpgrade(String uuid, String newWareUrl, String newWareMD5, UpDateDeviceSoftWareCallback callback) {
        jcPrinter.setMainControlPanelUpgrade(uuid, newWareUrl, newWareMD5, callback);
    }

    /**
     * commitData
     *
     * @param printDataList printDataList
     * @param printInfoList printInfoList
     */
    public void commitData(List<String> printDataList, List<String> printInfoList) {
        PrintLog.info(JCAPI.class.getSimpleName(), "commitData", "SDK-进入提交数据方法");
        // This guard only confirms that startJob created a pool and that no endJob or cancelJob
        // has shut it down since. The data itself is handed to the printer on the caller's thread,
        // not queued on the pool.
        if (executorService == null || executorService.isShutdown()) {
            PrintLog.error(JCAPI.class.getSimpleName(), "pausePrint", "failed to pause cause of not startjob");
            return;
        }
        List<String> impPrintData = new ArrayList<>();
        // One epc string is collected per entry of printInfoList, read from its
        // "printerImageProcessingInfo" object. An entry whose JSON fails to parse, or that lacks
        // that object, adds an empty string, so the list stays as long as printInfoList.
        for (String s : printInfoList) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(s).getJSONObject("printerImageProcessingInfo");
                if (jsonObject == null) {
                    continue;
                }
                if (jsonObject.has("epc")) {
                    impPrintData.add(jsonObject.getString("epc"));
                } else {
                    // An entry without "epc" still adds an empty string. This keeps later
                    // positions lined up with their entries in printInfoList.
                    impPrintData.add("");
                }
            } catch (JSONException ignored) {
                impPrintData.add("");
            }
        }
        PrintLog.info(JCAPI.class.getSimpleName(), "commitData", "SDK测试-线程池调用");
        // printDataList is passed through unchanged. Only printInfoList is read here.
        jcPrinter.commitData(printDataList, printInfoList, impPrintData);
    }

    /**
     * 备用接口
     *
     * @param data         图片数据，黑白图片
     * @param imgWidth     图片宽度，mm
     * @param imgHeight    图片高度，mm
     * @param printDensity 打印浓度
     * @param printSpeed   打印速度
     * @param responseMode 0=RFID写入并打印，1=RFID写入，2=打印，3=获取位置
     * @param paperType    纸张类型
     * @param printCount   打印数量
     * @param imgName      图片名称
     */
    public void commitData(byte[] data, int imgWidth, int imgHeight, int printDensity, int printSpeed, int responseMode, int paperType, int printCount, String imgName) {
        // Same guard as the list-based commitData. Data is accepted only between startJob and
        // endJob or cancelJob.
        if (executorService == null || executorService.isShutdown()) {
            PrintLog.error(JCAPI.class.getSimpleName(), "pausePrint", "failed to pause cause of not startjob");
            return;
        }
        PrintLog.info(JCAPI.class.getSimpleName(), "commitData", "SDK测试-线程池调用");
        // Width and height are in millimetres, as the parameter docs state. responseMode selects
        // RFID write and print, RFID write only, print only, or position query, using the values 0
        // to 3 listed above.
        PrintData printData = new PrintData(data, imgWidth, imgHeight,
                printDensity, printSpeed,
                responseMode,
                paperType, printCount, imgName, false);
        jcPrinter.commitData(printData);
    }


    /**
     * commitData
     *
     * @param printData printData
     */
    public void commitData(PrintData printData) {
        // Same guard as the other commitData overloads. The PrintData is handed to the printer on
        // the caller's thread.
        if (executorService == null || executorService.isShutdown()) {
            PrintLog.error(JCAPI.class.getSimpleName(), "pausePrint", "failed to pause cause of not startjob");
            return;
        }
        PrintLog.info(JCAPI.class.getSimpleName(), "commitData", "SDK测试-线程池调用");
        jcPrinter.commitData(printData);
    }


    /**
     * commitData
     *
     * @param printDatas  printDatas
     * @param printInfo   printInfo
     * @param impPrintData impPrintData
     */
    public void commitData(List<String> printDatas, List<String> printInfo, List<String> impPrintData) {
        // The caller supplies impPrintData directly, so no epc values are extracted from printInfo
        // here.
        if (executorService == null || executorService.isShutdown()) {
            PrintLog.error(JCAPI.class.getSimpleName(), "pausePrint", "failed to pause cause of not startjob");
            return;
        }
        jcPrinter.commitData(printDatas, printInfo, impPrintData);
    }

    /**
     * pausePrint
     * 未调用startJob时只记录错误
     */
    public void pausePrint() {
        PrintLog.info(JCAPI.class.getSimpleName(), "pausePrint", "call method");
        if (executorService == null || executorService.isShutdown()) {
            PrintLog.error(JCAPI.class.getSimpleName(), "pausePrint", "failed to pause cause of not startjob");
            return;
        }
        // Pause is queued on the job thread, so it takes effect only after the tasks already
        // queued there, such as startJob or commitJob, have run.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                jcPrinter.pausePrint();
            }
        });

    }

    /**
     * resumePrint
     */
    public void resumePrint() {
        if (executorService == null || executorService.isShutdown()) {
            PrintLog.error(JCAPI.class.getSimpleName(), "resumePrint", "failed to resume cause of not startjob");
            return;
        }
        // Resume goes through the same queue as pause, so a pause and then a resume issued in that
        // order run in that order.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                jcPrinter.resumePrint();
            }
        });
    }

    /**
     * checkBarcodeFormat
     *
     * @param message      message
     * @param checkBarcode checkBarcode
     * @return i
     */
    public int checkBarcodeContent(String message, int checkBarcode) {
        return jcPrinter.checkBarcodeContent(message, checkBarcode);
    }


    /**
     * function would init the imageProcess with a default printerInfo
     *
     * @param printInfo printInfo
     * @param url       url
     * @return i
     */
    public int initImageProcessingDefault(String printInfo, String url) {
        return jcPrinter.initImageProcessingDefault(printInfo, url);
    }


    /**
     * checkQrcodeFormat
     *
     * @param message  message
     * @param codeType codeType
     * @return i
     */
    public int checkQrcodeContent(String message, int codeType) {
        return jcPrinter.qrcodeFormatCheck(message, codeType);
    }

    /**
     * init
     *
     * @param application application
     * @return b
     */
    public boolean init(Application application) {
        return jcPrinter.init(application);
    }

    /**
     * setIsBackground
     *
     * @param isBackground isBackground
     */
    public void setIsBackground(boolean isBackground) {
        jcPrinter.setIsBackground(isBackground);
    }

}
