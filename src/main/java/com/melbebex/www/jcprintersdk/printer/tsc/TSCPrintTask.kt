package com.melbebex.www.jcprintersdk.printer.tsc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import com.melbebex.www.jcprintersdk.callback.PrintCallback
import com.melbebex.www.jcprintersdk.printer.PagePrintTask
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask
import com.melbebex.www.jcprintersdk.util.CommonDraw
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.floor

/**
 * This is a single shared task. Page size comes from startJob and is then used by startPage,
 * endPage and drawBarCode, so all drawing for a job must go through the instance returned by
 * get().
 */
class TSCPrintTask private constructor() : PrintTask {
    //打印真实-像素
    private var mWidth: Int = 0
    /**
     * Page height in printer pixels. Like mWidth, it stays 0 until startJob runs, and it keeps the
     * previous job's value between jobs.
     */
    private var mHeight: Int = 0

    // 方向与边距(像素)，由startJob设置
    private var mOrientation: Int = 0
    private var mMarginTop: Int = 0
    private var mMarginBottom: Int = 0
    private var mMarginLeft: Int = 0
    private var mMarginRight: Int = 0

    /*预览数组*/
    private val mPrintBitmaps = ArrayList<Bitmap>()


    /**
     * These fields are static and shared by every caller. The cancel flag and copy counters
     * therefore describe the one current job, not a particular caller.
     */
    companion object {
        // 是否停止打印
        private var isCancelJob = false

        //是否允许发送打断命令
        private var mAllowSendCancelCommand = true

        //已经打印份数
        private var mPrintCopies: Int = 0

        //打印的总份数
        private var mTotalQuantityOfPrints: Int = 0

        private var sInstance: TSCPrintTask? = null

        // Synchronized so that two threads calling get() at once cannot each create an instance.
        @Synchronized
        fun get(): TSCPrintTask {
            if (sInstance == null) {
                sInstance = TSCPrintTask()
            }
            return sInstance!!
        }
    }


    /**
     * 开始打印
     * @param width                 纸张宽度,单位毫米
     * @param height                纸张高度,单位毫米
     * @param orientation           纸张方向
     * @param marginTop             上边距,单位毫米
     * @param marginBottom          下边距,单位毫米
     * @param marginLeft            左边距,单位毫米
     * @param marginRight           右边距,单位毫米
     */
    override fun startJob(
        width: Double,
        height: Double,
        orientation: Int,
        marginTop: Double,
        marginBottom: Double,
        marginLeft: Double,
        marginRight: Double
    ) {
        // The cancel flag is cleared here, so a cancelJob call made before this point does not
        // carry into the new job.
        isCancelJob = false
        mAllowSendCancelCommand = false
        // Copy counters reset on every job. The total falls back to 1, so setTotalQuantityOfPrints
        // must be called after startJob or its value is overwritten.
        mPrintCopies = 0
        // 默认总份数为1
        mTotalQuantityOfPrints = 1
        // 方向
        mOrientation = orientation
        // Margins arrive in millimetres and are stored as pixels, using the same 8 px/mm rounding
        // as every drawing call.
        mMarginTop = mm2Pix(marginTop)
        mMarginBottom = mm2Pix(marginBottom)
        mMarginLeft = mm2Pix(marginLeft)
        mMarginRight = mm2Pix(marginRight)
        // Orientation is in degrees. Only 0, 90, 180 and 270 have branches, and any other value
        // takes the else branch, sized the same as 0.
        when (orientation) {
            0, 180 -> {
                mWidth = when {
                    // The printable width is capped at 100 mm, which is 800 px. A 120 mm label is
                    // drawn on an 800 px wide page, and anything past that is outside the bitmap.
                    width <= 100 -> mm2Pix(width)
                    else -> mm2Pix(100.0)
                }
                mHeight = mm2Pix(height)
            }
            90, 270 -> {
                // In the 90 and 270 branches the width is converted in full, with no 100 mm cap on
                // this value.
                mWidth = mm2Pix(width)
                mHeight = when {
                    height <= 100 -> mm2Pix(height)
                    else -> mm2Pix(100.0)
                }
            }
            else -> {
                // This repeats the 0/180 sizing so that an unexpected orientation still yields a
                // page no wider than 800 px.
                mWidth = when {
                    width <= 100 -> mm2Pix(width)
                    else -> mm2Pix(100.0)
                }
                mHeight = mm2Pix(height)
            }
        }

    }

    /**
     * 开始打印
     * @param printCallback   打印回调
     */
    override fun startJob(printCallback: PrintCallback) {
        TODO("Not yet implemented")
    }

    /**
     * 开始打印
     * @param printCallback   打印回调
     * @param inputStream     输入流
     * @param outputStream    输出流
     */
    override fun startJob(
        printCallback: PrintCallback,
        inputStream: InputStream?,
        outputStream: OutputStream?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * 获取所有页面打印指令
     * @return 页面打印指令汇总
     */
    override fun getPagePrintTask(): PagePrintTask {
        TODO("Not yet implemented")
    }

    /**
     * 开始打印页面
     * @param canvas    画布
     * @param orientation 方向
     */
    override fun startPage(canvas: Canvas?, orientation: Int) {
        // The canvas is set up with the pixel size computed in startJob. Calling this before
        // startJob gives a 0 × 0 page.
        CommonDraw.startPage(canvas, mWidth, mHeight, orientation)
    }

    /**
     * 结束打印页面
     * @param orientation 方向
     */
    override fun endPage(orientation: Int) {
        // The page is rendered at the same pixel size that startPage used, so both must be called
        // with the same job settings in place.
        val pageBitmap = CommonDraw.endPage(mWidth, mHeight, orientation)
        // Only the most recent page bitmap is kept. Each endPage call drops the bitmaps held from
        // earlier pages.
        mPrintBitmaps.clear()
        mPrintBitmaps.add(pageBitmap)

    }

    /**
     * 真实打印数据
     * @param printData        打印数据
     * @param printerInfo      连接设备的基本信息
     * @param hardwareVersion  打印机硬件版本
     * @param outputStream     输出流
     * @param inputStream      输入流
     */
    override fun commitJob(
        printData: String,
        printerInfo: String,
        hardwareVersion: String,
        outputStream: OutputStream,
        inputStream: InputStream
    ) {
        TODO("Not yet implemented")
    }

    /**
     * 重新打印
     */
    override fun resume(inputStream: InputStream?, outputStream: OutputStream?) {
        TODO("Not yet implemented")
    }

    /**
     * 标记停止打印
     */
    override fun cancelJob(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        mPrintCallBack: PrintCallback?
    ): Boolean {
        // This only raises the cancel flag and reports false. The streams and callback passed in
        // are not used here.
        isCancelJob = true
        return false
    }

    /**
     * 绘制文字
     * @param canvas       画布
     * @param content      文字内容
     * @param x            绘制的起始位置x
     * @param y            绘制的起始位置y
     * @param width        宽度
     * @param height       高度
     * @param fontSize     字体大小
     * @param letterSpacing     字间距
     * @param lineSpacing  行间距
     * @param fontStyle    字体样式
     * @param align        文字对齐方式
     * @param rotate       旋转
     * @param isWrap       是否换行
     * @param fontFamilyPath  字体路径
     */
    override fun drawText(
        canvas: Canvas?,
        content: String?,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        fontSize: Double,
        letterSpacing: Double,
        lineSpacing: Float,
        fontStyle: Byte,
        align: Int,
        rotate: Int,
        isWrap: Boolean,
        fontFamilyPath: String?
    ) {
        // Position, box size, font size and letter spacing are converted from millimetres to
        // pixels. Line spacing is passed through as given, since it is not a length in
        // millimetres.
        CommonDraw.drawText(
            canvas,
            content,
            mm2Pix(x),
            mm2Pix(y),
            mm2Pix(width),
            mm2Pix(height),
            mm2Pix(fontSize),
            mm2Pix(letterSpacing),
            lineSpacing,
            fontStyle,
            align,
            rotate,
            isWrap,
            fontFamilyPath
        )
    }

    /**
     * 绘制文字
     * @param canvas       画布
     * @param content      文字内容
     * @param x            绘制的起始位置x
     * @param y            绘制的起始位置y
     * @param width        宽度
     * @param height       高度
     * @param fontSize     字体大小
     * @param letterSpacing字间距
     * @param lineSpacing  行间距
     * @param fontStyle    字体样式
     * @param align        文字对齐方式
     * @param rotate       旋转
     * @param isWrap       是否换行
     * @param typeface     字体
     */
    override fun drawText(
        canvas: Canvas?,
        content: String?,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        fontSize: Double,
        letterSpacing: Double,
        lineSpacing: Float,
        fontStyle: Byte,
        align: Int,
        rotate: Int,
        isWrap: Boolean,
        typeface: Typeface?
    ) {
        // Same conversion as the path-based overload. The only difference is that a Typeface is
        // supplied directly instead of a font file path.
        CommonDraw.drawText(
            canvas, content, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height),
            mm2Pix(fontSize), mm2Pix(letterSpacing), lineSpacing, fontStyle, align, rotate, isWrap, typeface
        )
    }

    /**
     * 绘制条形码
     * @param canvas       画布
     * @param content      条形码内容
     * @param type         条形码类型
     * @param x            绘制的起始位置x
     * @param y            绘制的起始位置y
     * @param width        宽度
     * @param height       高度
     * @param fontSize     字体大小
     * @param fontHeight   字体高度
     * @param position     码制字符位置
     * @param rotate       旋转
     */
    override fun drawBarCode(
        canvas: Canvas,
        content: String,
        type: Int,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        fontSize: Double,
        fontHeight: Double,
        position: Int,
        rotate: Int
    ) {
        // Unlike the other drawing calls, the barcode also receives the page size in pixels, so it
        // can be placed relative to the page bounds.
        CommonDraw.drawBarCode(
            canvas,
            content,
            type,
            mm2Pix(x),
            mm2Pix(y),
            mm2Pix(width),
            mm2Pix(height),
            mm2Pix(fontSize),
            mm2Pix(fontHeight),
            position,
            rotate,
            this.mWidth,
            this.mHeight
        )
    }

    /**
     * 设置打印总份数
     * @param totalQuantityOfPrints    打印总份数
     */
    override fun setTotalQuantityOfPrints(totalQuantityOfPrints: Int) {
        // No range check is done here; whatever value is given replaces the default of 1 set by
        // startJob.
        mTotalQuantityOfPrints = totalQuantityOfPrints
    }

    /**
     *  绘制二维码
     *  @param canvas         画布
     *  @param content        二维码内容
     *  @param x              绘制的起始位置x
     *  @param y              绘制的起始位置y
     *  @param width          尺寸
     *  @param rotate         旋转
     */
    override fun drawQrCode(
        canvas: Canvas?,
        content: String?,
        x: Double,
        y: Double,
        width: Double,
        rotate: Int
    ) {
        // A QR code is square, so the single width value sets both sides. The rotation is passed
        // through unchanged in degrees.
        CommonDraw.drawQrCode(canvas, content, mm2Pix(x), mm2Pix(y), mm2Pix(width), rotate)
    }

    /**
     * 绘制图片
     * @param canvas        画布
     * @param bitmap        bitmap对象
     * @param x             绘制的起始位置x
     * @param y             绘制的起始位置y
     * @param width         宽度
     * @param height        高度
     * @param rotate        旋转
     */
    override fun drawBitmap(
        canvas: Canvas?,
        bitmap: Bitmap?,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        rotate: Int
    ) {
        // Both the bitmap's target position and its size are converted to pixels. The bitmap's own
        // pixel size does not decide how large it prints.
        CommonDraw.drawBitmap(
            canvas,
            bitmap,
            mm2Pix(x),
            mm2Pix(y),
            mm2Pix(width),
            mm2Pix(height),
            rotate
        )
    }

    /**
     * 绘制直线
     * @param canvas        画布
     * @param startX        起始位置xStart
     * @param startY        起始位置yStart
     * @param endX          终点位置xEnd
     * @param endY          终点位置yEnd
     * @param lineWidth     线条宽度
     * @param rotate        旋转
     */
    override fun drawLine(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        endX: Double,
        endY: Double,
        lineWidth: Double,
        rotate: Int
    ) {
        CommonDraw.drawLine(
            canvas,
            mm2Pix(startX),
            mm2Pix(startY),
            mm2Pix(endX),
            mm2Pix(endY),
            mm2Pix(lineWidth),
            rotate
        )
    }

    /**
     * 绘制线虚线虚线
     * @param canvas         画布
     * @param startX         起始位置xStart
     * @param startY         起始位置yStart
     * @param endX           终点位置xEnd
     * @param endY           终点位置yEnd
     * @param dottedWidth    虚线宽度
     * @param offsetWidth    虚线偏移量
     * @param lineWidth      线条宽度
     * @param rotate         旋转
     */
    override fun drawLine(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        endX: Double,
        endY: Double,
        dottedWidth: Double,
        offsetWidth: Double,
        lineWidth: Double,
        rotate: Int
    ) {
        // The dash width and gap offset are lengths in millimetres, so they are converted to
        // pixels like the line ends.
        CommonDraw.drawLine(
            canvas,
            mm2Pix(startX),
            mm2Pix(startY),
            mm2Pix(endX),
            mm2Pix(endY),
            mm2Pix(dottedWidth),
            mm2Pix(offsetWidth),
            mm2Pix(lineWidth),
            rotate
        )
    }

    /**
     * 真实打印数据
     * @param task          打印数据
     * @param softwareVersion  APP软件版本号
     * @param hardwareVersion  打印机硬件型号
     */
    override fun commitData(task: PagePrintTask, softwareVersion: String, hardwareVersion: String) {
        TODO("Not yet implemented")
    }

    /**
     * 绘制矩形
     * @param canvas        画布
     * @param startX        起始位置xStart
     * @param startY        起始位置yStart
     * @param width         矩形宽度
     * @param height        矩形高度
     * @param lineWidth     线条宽度
     * @param rotate        旋转
     * @param fillType      填充类型
     */
    override fun drawRectangle(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        lineWidth: Double,
        rotate: Int,
        fillType: Int
    ) {
        CommonDraw.drawRectangle(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(width), mm2Pix(height), mm2Pix(lineWidth), rotate, fillType
        )
    }

    /**
     * 绘制虚线矩形
     * @param canvas         画布
     * @param startX         起始位置xStart
     * @param startY         起始位置yStart
     * @param width          矩形宽度
     * @param height         矩形高度
     * @param dottedWidth    虚线宽度
     * @param offsetWidth    虚线偏移量
     * @param lineWidth      线条宽度
     * @param rotate         旋转
     * @param fillType       填充类型
     */
    override fun drawRectangle(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        dottedWidth: Double,
        offsetWidth: Double,
        lineWidth: Double,
        rotate: Int,
        fillType: Int
    ) {
        CommonDraw.drawRectangle(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(width), mm2Pix(height), mm2Pix(dottedWidth),
            mm2Pix(offsetWidth), mm2Pix(lineWidth), rotate, fillType
        )
    }

    /**
     * 绘制圆角矩形
     * @param canvas        画布
     * @param startX        起始位置xStart
     * @param startY        起始位置yStart
     * @param width         矩形宽度
     * @param height        矩形高度
     * @param radius        圆角半径
     * @param lineWidth     线条宽度
     * @param rotate        旋转
     * @param fillType      填充类型
     */
    override fun drawRoundRect(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        radius: Double,
        lineWidth: Double,
        rotate: Int,
        fillType: Int
    ) {
        CommonDraw.drawRoundRect(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(width), mm2Pix(height), mm2Pix(radius), mm2Pix(lineWidth), rotate, fillType
        )
    }

    /**
     * 绘制虚线圆角矩形
     * @param canvas          画布
     * @param startX          起始位置xStart
     * @param startY          起始位置yStart
     * @param width           矩形宽度
     * @param height          矩形高度
     * @param radius          圆角半径
     * @param dottedWidth     虚线宽度
     * @param offsetWidth     虚线偏移量
     * @param lineWidth       线条宽度
     * @param rotate          旋转
     * @param fillType        填充类型
     */
    override fun drawRoundRect(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        radius: Double,
        dottedWidth: Double,
        offsetWidth: Double,
        lineWidth: Double,
        rotate: Int,
        fillType: Int
    ) {
        CommonDraw.drawRoundRect(
            canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height),
            mm2Pix(radius), mm2Pix(dottedWidth), mm2Pix(offsetWidth), mm2Pix(lineWidth), rotate, fillType
        )
    }

    /**
     * 绘制圆
     * @param canvas        画布
     * @param startX        圆心
     * @param startY        圆心
     * @param radius        半径
     * @param lineWidth     线条宽度
     * @param fillType      填充类型
     */
    override fun drawCircle(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        radius: Double,
        lineWidth: Double,
        fillType: Int
    ) {
        // Both arguments are the centre of the circle, not a corner, and the radius is converted
        // to pixels as well.
        CommonDraw.drawCircle(
            canvas,
            mm2Pix(startX),
            mm2Pix(startY),
            mm2Pix(radius),
            mm2Pix(lineWidth),
            fillType
        )
    }

    /**
     * 绘制虚线圆
     * @param canvas         画布
     * @param startX         圆心
     * @param startY         圆心
     * @param radius         半径
     * @param dottedWidth    虚线宽度
     * @param offsetWidth    虚线偏移量
     * @param lineWidth      线条宽度
     * @param fillType       填充类型
     */
    override fun drawCircle(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        radius: Double,
        dottedWidth: Double,
        offsetWidth: Double,
        lineWidth: Double,
        fillType: Int
    ) {
        CommonDraw.drawCircle(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(radius), mm2Pix(dottedWidth), mm2Pix(offsetWidth), mm2Pix(lineWidth), fillType
        )
    }

    /**
     * 绘制椭圆
     * @param canvas        画布
     * @param startX        圆心
     * @param startY        圆心
     * @param width         椭圆径宽
     * @param height        椭圆径高
     * @param lineWidth     线条宽度
     * @param rotate        旋转
     * @param fillType      填充类型
     */
    override fun drawOval(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        lineWidth: Double,
        rotate: Int,
        fillType: Int
    ) {
        // The two position values are the centre of the oval, with width and height as its axes.
        CommonDraw.drawOval(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(width), mm2Pix(height), mm2Pix(lineWidth), rotate, fillType
        )
    }

    /**
     * 绘制虚线椭圆
     * @param canvas         画布
     * @param startX         圆心
     * @param startY         圆心
     * @param width          椭圆径宽
     * @param height         椭圆径高
     * @param dottedWidth    虚线宽度
     * @param offsetWidth    虚线偏移量
     * @param lineWidth      线条宽度
     * @param rotate         旋转
     * @param fillType       填充类型
     */
    override fun drawOval(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        dottedWidth: Double,
        offsetWidth: Double,
        lineWidth: Double,
        rotate: Int,
        fillType: Int
    ) {
        CommonDraw.drawOval(
            canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height),
            mm2Pix(dottedWidth), mm2Pix(offsetWidth), mm2Pix(lineWidth), rotate, fillType
        )
    }

    /**
     * 真实打印数据
     * @param isPrintFirstPage     是否打印首页
     * @param quantity             打印份数
     * @param orientation          打印方向
     * @param printerHardwareVersion 设备硬件信息
     * @param outputStream         输出流
     * @param inputStream          输入流
     * @param printCallBack          打印回调
     */
    override fun commitJob(
        isPrintFirstPage: Boolean,
        quantity: Int,
        orientation: Int,
        printerHardwareVersion: String?,
        outputStream: OutputStream?,
        inputStream: InputStream?,
        printCallBack: PrintCallback?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * 将毫米转换成像素
     */
    override fun mm2Pix(millimeter: Double): Int {
        // The printer works at 8 dots per millimetre. For example, 50 mm gives 400 px, and 2.51 mm
        // gives 20.08, which becomes 21 px.
        val d: Double = millimeter * 8.0
        // Any fractional part of at least 1e-10 rounds up, so a shape never comes out smaller than
        // asked. A product within 1e-10 above a whole number keeps that whole number, so 2.5 mm
        // gives exactly 20 px.
        return ((if (d - floor(d) >= 1e-10) d.toInt() + 1.0 else d)).toInt()
    }

    /**
     * 生成页面数据
     * @param printJson 打印数据json
     * @param printInfo 打印机信息
     * @param paperType  纸张类型
     */
    override fun generatePageData(
        printJson: String?,
        printInfo: String?,
        paperType: Int
    ): Any? {
        TODO("Not yet implemented")
    }

    /**
     * 生成页面数据
     * @param orientation 打印方向
     * @param printBitmap 打印图片
     * @param pageWidth    页面宽度
     * @param pageHeight   页面高度
     * @param printQuantity 打印份数
     * @param marginTop   上边距
     * @param marginLeft  左边距
     * @param marginBottom  下边距
     * @param marginRight  右边距
     */
    override fun generatePageData(
        orientation: Int,
        printBitmap: Bitmap?,
        pageWidth: Int,
        pageHeight: Int,
        printQuantity: Int,
        marginTop: Int,
        marginLeft: Int,
        marginBottom: Int,
        marginRight: Int
    ): Any? {
        TODO("Not yet implemented")
    }

    /**
     * 生成页面数据
     * @param paperType 纸张类型
     * @param data    数据
     * @param width 纸张宽度
     * @param height 纸张高度
     * @param marginTop 上边距
     * @param marginLeft 左边距
     * @param marginBottom 下边距
     * @param marginRight 右边距
     * @param printQuantity 份数
     */
    override fun generatePageData(
        paperType: Int,
        data: ByteArray?,
        width: Int,
        height: Int,
        marginTop: Int,
        marginLeft: Int,
        marginBottom: Int,
        marginRight: Int,
        printQuantity: Int
    ): Any? {
        TODO("Not yet implemented")
    }

    /**
     * 获取预览
     * @return  预览Bitmap
     */
    override fun getPreview(): Bitmap? {
        // This always returns null, so callers must handle the case where no preview bitmap is
        // available.
        return null
    }

    /**
     * 获取打印时页面下标
     * @return  下标
     */
    override fun getPageIndex(): Int {
        TODO("Not yet implemented")
    }

    /**
     * 打印暂停
     * @param inputStream           打印流
     * @param outputStream           打印流
     */
    override fun pause(inputStream: InputStream?, outputStream: OutputStream?) {
        TODO("Not yet implemented")
    }

    /**
     * 打印结束
     * @param outputStream           打印流
     * @param inputStream           打印流
     * @param printCallBack           打印回调
     * @return 是否打印结束
     */
    override fun endJob(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        printCallBack: PrintCallback?
    ): Boolean {
        // This always reports the job as finished. The streams and callback passed in are not
        // touched.
        return true
    }

    /**
     * 将像素转换成毫米
     */
    private fun pix2mm(pixel: Int): Double {
        // This is the inverse of mm2Pix without its rounding. 400 px gives 50.0 mm, but 21 px
        // gives 2.625 mm, not the 2.51 mm that produced it.
        return pixel / 8.0
    }
}
