package com.melbebex.www.jcprintersdk.printerInterface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Drawing methods take the Canvas as an argument, so they draw on whatever canvas the caller
 * passes, not necessarily the one given to startPage. mm2Pix takes no DPI, so its conversion rate
 * comes from state held by the implementing task. In the draw overloads the long form puts
 * rotateAngle and the reflect angles right after y, while the short form puts the sizes there. For
 * example, the short drawLine takes x, y, lineWidth, lineHeight, rotateAngle; the long one takes
 * x, y, rotateAngle, reflectV, reflectH, lineWidth, lineHeight. All of these are doubles, so
 * moving a call between overloads without reordering still compiles. The three leading Strings of
 * the stream-based commitJob are in the order printData, printerInfo, hardwareVersion, and
 * a misordered call compiles too.
 */
public interface PrintTask {

    /**
     * 初始化，传入参数
     * @param printWidth 打印纸宽度
     * @param printHeight 打印纸高度
     * @param printDPI 打印纸dpi
     * @param printDirection 打印方向
     */
    public void startJob(double printWidth, double printHeight, int printDPI, double rotateAngle, double reflectAlongVAxisAngle, double reflectAlongHAxisAngle, double printDirection);

    /**
     * 开启打印任务
     */
    public void startJob(PrintCallback callback);
    /**
     * The streams here are InputStream then OutputStream, as in pause and resume, while cancelJob,
     * endJob and commitJob take the OutputStream first. The types differ, so a swapped pair fails
     * to compile rather than mixing up the streams.
     */
    public void startJob(PrintCallback callback, InputStream is, OutputStream os);

    /**
     * 设置打印总份数
     *
     * @param totalQuantityOfPrints 打印总份数
     */
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints);

    /**
     * 开始一页，传入画布和当前页数
     * @param canvas 画布
     * @param pageIndex 当前正在打印的页数
     */
    public void startPage(Canvas canvas, int pageIndex);

    /**
     * 结束一页，传入当前页数
     * @param pageIndex 结束的页面index
     */
    public void endPage(int pageIndex);

    /**
     * 根据当前打印任务生成对应的数据
     * @param panelData  控制面板
     * @param previewBackground 预览背景图片，例如模板
     * @param totalQuantityofcopies 数量
     * @return
     */
    public Object generatePageData(String panelData, String previewBackground, int totalQuantityofcopies);
    /**
     * Like the other generatePageData overloads this returns Object, so callers cast to whatever
     * the implementation produces. Eight int parameters surround the Bitmap, and any two of them
     * can be swapped without a compile error.
     */
    public Object generatePageData(int bytesAlignment, Bitmap bitmap, int bytesPerKeyRow, int lengthPerColumn, int pageWidth, int pageHeight, int previewBackgroundWidth, int previewBackgroundHeight, int panelsPerPage);
    /**
     * Takes already built page bytes instead of a Bitmap. It shares bytesAlignment,
     * bytesPerKeyRow, lengthPerColumn, pageWidth and pageHeight with the Bitmap overload, but they
     * sit at different positions, so arguments cannot be copied across in order.
     */
    public Object generatePageData(int amount, byte[] pageData, int bytesAlignment, int bytesPerKeyRow, int lengthPerColumn, int pageWidth, int pageHeight, int dpi, int BlackOrWhiteChannels);


    /**
     * 当前正在打印的pageIndex
     * @return
     */
    public int getPageIndex();

    /**
     * 获取当前打印页的图像面板
     * @return
     */
    public PagePrintTask getPagePrintTask();

    /**
     * 获取当前页的预览图
     * @return
     */
    @Deprecated
    public Bitmap getPreview();

    /**
     * 将毫米转换为像素点
     * @param width
     */
    public int mm2Pix(double width);

    /**
     * 向画布添加条形码
     *
     * @param canvas
     * @param content
     * @param barcodeFormat
     * @param x
     * @param y
     * @param width
     * @param height
     * @param rotateAngle
     * @param textHeight
     * @param colorType
     * @param drawAngle
     */
    public void drawBarCode(Canvas canvas, String content, int barcodeFormat, double x, double y, double width, double height, double rotateAngle, double textHeight, int colorType, int drawAngle);

    /**
     * 向画布添加图片
     *
     * @param canvas
     * @param src    位图
     * @param x
     * @param y
     * @param width
     * @param height
     * @param drawAngle 渲染图片的角度
     */

    public void drawBitmap(Canvas canvas, Bitmap src, double x, double y, double width, double height, int drawAngle);


    /**
     * 向画布添加椭圆
     *
     * @param canvas
     * @param x
     * @param y
     * @param rotateAngle
     * @param reflectAlongVAxisAngle
     * @param reflectAlongHAxisAngle
     * @param diameterWidth
     * @param diameterHeight
     * @param drawType
     * @param drawAngle
     */
    public void drawOval(Canvas canvas, double x, double y, double rotateAngle, double reflectAlongVAxisAngle, double reflectAlongHAxisAngle, double diameterWidth, double diameterHeight, int drawType, int drawAngle);


    /**
     * 向画布添加椭圆
     *
     * @param canvas
     * @param x
     * @param y
     * @param diameterWidth
     * @param diameterHeight
     * @param borderWidth
     * @param drawType
     * @param drawAngle
     */
    public void drawOval(Canvas canvas, double x, double y, double diameterWidth, double diameterHeight, double borderWidth, int drawType, int drawAngle);


    /**
     * 向画布添加QR码
     *
     * @param canvas
     * @param content     QR码的内容
     * @param x
     * @param y
     * @param width       QR码宽度
     * @param drawAngle
     */
    public void drawQrCode(Canvas canvas, String content, double x, double y, double width, int drawAngle);


    /**
     * 向画布添加矩形圆角
     *
     * @param canvas
     * @param x
     * @param y
     * @param rotateAngle
     * @param rectWidth
     * @param rectHeight
     * @param borderWidth
     * @param cornerWidth
     * @param cornerHeight
     * @param drawType
     * @param drawAngle
     */
    public void drawRoundRect(Canvas canvas, double x, double y, double rotateAngle, double rectWidth, double rectHeight, double borderWidth, double cornerWidth, double cornerHeight, int drawType, int drawAngle);


    /**
     * 向画布添加矩形圆角
     *
     * @param canvas
     * @param x
     * @param y
     * @param rectWidth
     * @param rectHeight
     * @param borderWidth
     * @param cornerWidth
     * @param drawType
     * @param drawAngle
     */
    public void drawRoundRect(Canvas canvas, double x, double y, double rectWidth, double rectHeight, double borderWidth, double cornerWidth, int drawType, int drawAngle);

    /**
     * 向画布添加矩形
     *
     * @param canvas
     * @param x
     * @param y
     * @param rotateAngle
     * @param reflectAlongVAxisAngle
     * @param reflectAlongHAxisAngle
     * @param rectWidth
     * @param rectHeight
     * @param drawType
     * @param drawAngle
     */
    public void drawRectangle(Canvas canvas, double x, double y, double rotateAngle, double reflectAlongVAxisAngle, double reflectAlongHAxisAngle, double rectWidth, double rectHeight, int drawType, int drawAngle);


    /**
     * 向画布添加矩形
     *
     * @param canvas
     * @param x
     * @param y
     * @param rectWidth
     * @param rectHeight
     * @param borderWidth
     * @param drawType
     * @param drawAngle
     */
    public void drawRectangle(Canvas canvas, double x, double y, double rectWidth, double rectHeight, double borderWidth, int drawType, int drawAngle);


    /**
     * 向画布添加线条
     *
     * @param canvas
     * @param x
     * @param y
     * @param lineWidth
     * @param lineHeight
     * @param rotateAngle
     * @param drawAngle
     */
    public void drawLine(Canvas canvas, double x, double y, double lineWidth, double lineHeight, double rotateAngle, int drawAngle);

    /**
     * 向画布添加线条
     *
     * @param canvas
     * @param x
     * @param y
     * @param rotateAngle
     * @param reflectAlongVAxisAngle
     * @param reflectAlongHAxisAngle
     * @param lineWidth
     * @param lineHeight
     * @param drawAngle
     */
    public void drawLine(Canvas canvas,
                         double x,
                         double y,
                         double rotateAngle,
                         double reflectAlongVAxisAngle,
                         double reflectAlongHAxisAngle,
                         double lineWidth, double lineHeight,
                         int drawAngle);


    /**
     * 向画布添加文字
     *
     * @param canvas
     * @param content            文字内容
     * @param x
     * @param y
     * @param canvasWidth        文字所在画布宽度
     * @param canvasHeight       文字所在画布高度
     * @param fontSize           文字大小
     * @param rotateAngle        文字旋转角度
     * @param lineSpacing        行间距
     * @param textAlignment      文字对齐方式
     * @param fontColor          文字颜色
     * @param effect             文字效果
     * @param bold               是否加粗
     * @param typeFace           文字类型(字体)
     */
    public void drawText(Canvas canvas, String content, double x, double y, double canvasWidth, double canvasHeight, double fontSize, double rotateAngle, float lineSpacing, byte textAlignment, int fontColor, int effect, boolean bold, String typeFace);
    /**
     * This overload takes a Typeface where the previous one takes a font name String. A literal
     * null as the last argument matches both, so it does not compile without a cast. textAlignment
     * is a byte, so int constants need a cast, and lineSpacing is a float unlike the surrounding
     * doubles.
     */
    public void drawText(Canvas canvas, String content, double x, double y, double canvasWidth, double canvasHeight, double fontSize, double rotateAngle, float lineSpacing, byte textAlignment, int fontColor, int effect, boolean bold, Typeface typeFace);


    /**
     * 向画布添加圆形
     *
     * @param canvas
     * @param x
     * @param y
     * @param rotateAngle         旋转角度
     * @param reflectAlongVAxisAngle
     * @param reflectAlongHAxisAngle
     * @param radius
     * @param drawAngle
     */
    public void drawCircle(Canvas canvas, double x, double y, double rotateAngle, double reflectAlongVAxisAngle, double reflectAlongHAxisAngle, double radius, int drawAngle);


    /**
     * 向画布添加圆形
     *
     * @param canvas
     * @param x
     * @param y
     * @param radius
     * @param borderWidth
     * @param drawAngle
     */
    public void drawCircle(Canvas canvas, double x, double y, double radius, double borderWidth, int drawAngle);

    /**
     * cancelJob and endJob report both through the returned boolean and through the callback.
     */
    public boolean cancelJob(OutputStream os, InputStream is, PrintCallback printCallback);
    public boolean endJob(OutputStream os, InputStream is, PrintCallback printCallback);
    /**
     * pause and resume return nothing and take no callback, so the caller gets no result from
     * them.
     */
    public void pause(InputStream is, OutputStream os);
    public void resume(InputStream is, OutputStream os);

    /**
     * 提交打印任务
     * @param printerInfo 连接设备的基本信息
     * @param hardwareVersion  打印机硬件版本
     * @param printData   打印数据
     * @param os  OutputStream
     * @param is  InputStream
     */
    public void commitJob(String printData, String printerInfo, String hardwareVersion, OutputStream os, InputStream is);

    /**
     * Unlike the other commitJob, this one takes the page data as a String along with a page count
     * and a preview flag, and it reports through a callback.
     */
    public void commitJob(boolean isPreview, int printType, int totalPages, String data, OutputStream os, InputStream is, PrintCallback printCallback);


    /**
     * 提交打印内容
     * @param printTask 打印任务
     * @param tspl
     * @param macAddress
     */
    public void commitData(PagePrintTask printTask, String tspl, String macAddress);
}
