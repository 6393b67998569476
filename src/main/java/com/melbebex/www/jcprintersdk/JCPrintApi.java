package com.melbebex.www.jcprintersdk;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.jingchen.jcimagesdk.JcImageSdkApi;

import java.util.HashMap;

/**
 * 本类主要包含打印机业务流程接口.
 */
public class JCPrintApi extends JCAPI {

    /**
     * Holds the one instance. getInstance creates it on first use and never replaces it.
     */
    private static volatile JCPrintApi jcPrint;

    /**
     * 私有构造函数
     */
    private JCPrintApi(Callback printCallback) {
        super(printCallback);
    }

    /**
     * DCL方式获取单例模式.
     */
    public static JCPrintApi getInstance(Callback printCallback) {
        // Only the first call's callback is used. Later calls return the existing instance and
        // ignore their argument.
        if (jcPrint == null) {
            synchronized (JCPrintApi.class) {
                if (jcPrint == null) {
                    jcPrint = new JCPrintApi(printCallback);
                }
            }
        }
        return jcPrint;
    }

    /**
     * 打印任务
     *
     * @param copies   份数
     * @param topMm    上边距mm
     * @param bottomMm 下边距mm
     * @param printNum 打印进度回调
     */
    public void startPrintJob(int copies, int topMm, int bottomMm, PrintCallback printNum) {
        //RFID业务判断
        copies = antiCounterfeit(copies);
        // copies is -2 here when the RFID check rejects the consumable. It is the caller's count
        // when RFID is unsupported or the check throws.
        startJob(copies, topMm, bottomMm, printNum);
    }

    /**
     * 取消打印任务
     *
     * @return true 调用成功
     */
    @Override
    public boolean cancelJob() {
        return super.cancelJob();
    }

    /**
     * RFID业务判断
     *
     * @param copies 用户传入的打印份数
     * @return 打印份数，不可打印时为-2
     */
    private int antiCounterfeit(int copies) {
        //查询是否支持RFID的业务逻辑
        if (isSupportRFID()) {
            // Any exception in this block leaves copies as passed in. A missing map key unboxes
            // null and throws NullPointerException, and a non-Integer value throws
            // ClassCastException.
            try {
                //获取RFID参数
                HashMap rfidCache = getPrinterRfidParameter();
                int rfidState = (Integer) rfidCache.get("RfidDefaultState");

                //如果获取RFID过程中返回的不是终结数据，则需再次等待重新获取数据
                int repetTime = 0;
                // States -1, -2 and -3 count as non-final reads. They are re-read up to three
                // times, 500 ms apart, which blocks the calling thread for up to about 1.5 s.
                while ((rfidState == -1 || rfidState == -3 || rfidState == -2) && repetTime < 3) {
                    SystemClock.sleep(500);
                    rfidCache = getPrinterRfidParameter();
                    rfidState = (Integer) rfidCache.get("RfidDefaultState");
                    repetTime++;
                }

                // Once all three retries are used, the job is refused with -2.
                if (repetTime >= 3) {
                    //3次等待结束后不再继续
                    copies = -2;
                } else {
                    if (rfidState == -1 || rfidState == -3 || rfidState == -2) {
                        copies = -2;
                    } else {
                        // Lengths are read only after a final state. For example, 50 used of 50
                        // total gives -2, while 49 used of 50 keeps copies.
                        int userUsed = (Integer) rfidCache.get("RfidUsedPaperMetres");
                        int tapeAll = (Integer) rfidCache.get("RfidAllPaperMetres");
                        //已用长度大于等于总长度时不可打印
                        if (userUsed >= tapeAll) {
                            copies = -2;
                        }
                    }
                }
            } catch (Exception e) {
                //参数解析错误等，不做任何处理
                e.getMessage();
            }
        }
        // The caller's count comes back unchanged unless one of the checks above set it to -2.
        return copies;
    }

    /**
     * 配置空白画板
     *
     * @param width     画板宽度
     * @param height    画板高度
     * @param direction 方向
     * @param bgRgb     背景颜色
     */
    public void drawEmptyLabel(float width, float height, int direction, String bgRgb) {
        // Every drawing method here passes its arguments unchanged to JcImageSdkApi. Nothing is
        // checked or converted in this class.
        JcImageSdkApi.InitDrawingBoard(width, height, direction, bgRgb);
    }

    /**
     * 配置文字控件信息
     *
     * @param x            画板x坐标
     * @param y            画板y坐标
     * @param width        控件宽度
     * @param height       控件高度
     * @param data         文字内容
     * @param fontRgb      字体颜色
     * @param fontSize     字体大小
     * @param fontColor    字体色
     * @param isCenter     对齐方式
     * @param isAutoWrap   是否自动换行
     * @param rotationAngle 旋转角度
     * @param cursorWidth  字符间距
     * @param rowSpacing   行间距
     * @param fontPattern  字体展示模式
     */
    public void drawLabelText(float x, float y, float width, float height, String data, String fontRgb, float fontSize,
                              int fontColor, int isCenter, int isAutoWrap, int rotationAngle, float cursorWidth,
                              float rowSpacing, boolean[] fontPattern) {
        JcImageSdkApi.DrawLableText(x, y, width, height, data, fontRgb, fontSize, fontColor, isCenter, isAutoWrap,
                rotationAngle, cursorWidth, rowSpacing, fontPattern);
    }

    /**
     * 配置条形码控件信息
     *
     * @param x            画板x坐标
     * @param y            画板y坐标
     * @param width        控件宽度
     * @param height       控件高度
     * @param type         类型
     * @param data         条形码内容
     * @param lineWidth    单位条形码的宽度（mm）
     * @param backgroundColor   底纹色值
     * @param showContent  是否显示条形码详细数据
     * @param rotationAngle 旋转角度
     */
    public void drawLabelBarCode(float x, float y, float width, float height, int type, String data, float lineWidth,
                                 int backgroundColor, int showContent, int rotationAngle) {
        JcImageSdkApi.DrawLableBarCode(x, y, width, height, type, data, lineWidth, backgroundColor, showContent,
                rotationAngle);
    }

    /**
     * 配置二维码控件信息
     *
     * @param x            画板x坐标
     * @param y            画板y坐标
     * @param width        控件宽度
     * @param height       控件高度
     * @param data         文字内容
     * @param errorLevel   容错级别
     * @param rotationAngle 旋转角度
     */
    public void drawLabelQrCode(float x, float y, float width, float height, String data, int errorLevel,
                                int rotationAngle) {
        JcImageSdkApi.DrawLableQrCode(x, y, width, height, data, errorLevel, rotationAngle);
    }

    /**
     * 配置图表控件信息
     *
     * @param x         画板x坐标
     * @param y         画板y坐标
     * @param width     控件宽度
     * @param height    控件高度
     * @param type      图形类型
     * @param lineType  线条类型
     * @param rLine     圆角半径
     * @param lineWidth 线条粗细
     * @param lineSpace 虚线间隔
     * @param point     点位数组
     */
    public void drawLabelGraph(float x, float y, float width, float height,
                               int type, int lineType, float rLine, float lineWidth, int lineSpace, float[] point) {
        JcImageSdkApi.DrawLableGraph(x, y, width, height, type, lineType, rLine, lineWidth, lineSpace, point);
    }

    /**
     * 配置图片控件信息
     *
     * @param base64       图片base64编码
     * @param x            画板x坐标
     * @param y            画板y坐标
     * @param widthSize    控件宽度
     * @param heightSize   控件高度
     * @param widthBRate   画布宽度缩放比率
     * @param heightBRate  画布高度缩放比率
     * @param rotationAngle 旋转角度
     */
    public void drawLabelImage(String base64, float x, float y, float widthSize,
                               float heightSize, int widthBRate, int heightBRate, float rotationAngle) {
        JcImageSdkApi.DrawLableImage(base64, x, y, widthSize, heightSize, widthBRate, heightBRate, rotationAngle);
    }

    /**
     * 配置线条控件信息
     *
     * @param startX    起始x坐标
     * @param startY    起始y坐标
     * @param endX      结束x坐标
     * @param endY      结束y坐标
     * @param style     线条类型
     * @param fillColor 填充色值
     * @param point     点位数组
     */
    public void drawLabelLine(float startX, float startY, float endX, float endY,
                              int style, int fillColor, float[] point) {
        JcImageSdkApi.DrawLableLine(startX, startY, endX, endY, style, fillColor, point);
    }

    /**
     * 生成json
     *
     * @return json数据
     */
    public byte[] generateLabelJson() {
        return JcImageSdkApi.GenerateLableJson();
    }

    /**
     * 在线程池中提交打印数据bitmap
     *
     * @param orientation   方向
     * @param printBitmap   打印图片
     * @param pageWidth     页宽
     * @param pageHeight    页高
     * @param printQuantity 打印份数
     * @param marginTop     上边距
     * @param marginLeft    左边距
     * @param marginBottom  下边距
     * @param marginRight   右边距
     * @param rfid          rfid
     */
    public void commitImageData(final int orientation, final Bitmap printBitmap, final int pageWidth, final int pageHeight,
                                final int printQuantity, final int marginTop, final int marginLeft, final int marginBottom,
                                final int marginRight, final String rfid) {
        // This runs on executorService, so the method returns before commitData starts and gives
        // no result to the caller.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The log tag is the JCAPI class name, not JCPrintApi.
                PrintLog.info(JCAPI.class.getSimpleName(), "commitData", "SDK测试-线程池调用");
                // printBitmap is used by reference when the task runs, so it should stay unchanged
                // and unrecycled until then.
                jcPrinter.commitData(orientation, printBitmap, pageWidth, pageHeight, printQuantity, marginTop,
                        marginLeft, marginBottom, marginRight, rfid);
            }
        });
    }
}
