/*
 * Renders the elements of a label page onto an Android canvas. startPage puts a fresh white bitmap
 * under the caller's canvas, the draw methods paint text, barcodes, QR codes, images, lines and
 * shapes onto it, and endPage hands the bitmap back and clears it. The page bitmap is a single
 * static field, so the draws for a page must run between one startPage and its endPage, and two
 * pages cannot be built at the same time. Each draw that takes a rotation saves the canvas,
 * rotates, draws and restores, so no rotation carries over to the next element. Barcodes and QR
 * codes are encoded with ZXing and turned into bitmaps by toBitmap.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 通用绘制工具类
 * <p>
 * Draws the elements of one label page on the page canvas. All lengths are in printer dots (the
 * print tasks convert millimetres before calling), the font size too. Rotations are in degrees
 * and turn an element about the top-left corner of its box. "fillType" is 1 for a filled shape
 * and anything else for an outline; a dotted length and an offset (gap) length above 0 make the
 * line or outline dashed. Every drawing call has a double and an int form (Kotlin callers pass
 * ints and do not widen them).
 * Barcode types are the SDK's codes 20 to 28 (Code128, UPC-A, UPC-E, EAN-8, EAN-13, Code93,
 * Code39, Codabar, ITF25).
 */
public class CommonDraw {

    /**
     * The page being drawn, set on the canvas by startPage and returned by endPage.
     */
    private static Bitmap sPageBitmap;

    /**
     * 开始一页：新建一张白色的页面位图并设置到画布上
     *
     * @param page 页码或份数，不影响绘制
     */
    public static void startPage(Canvas canvas, int width, int height, int page) {
        // Each side is raised to at least 1 because Bitmap.createBitmap rejects a zero or negative
        // size; any page bitmap still held from before is replaced.
        sPageBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        sPageBitmap.eraseColor(Color.WHITE);
        // From here on, every draw call on this canvas lands in sPageBitmap.
        canvas.setBitmap(sPageBitmap);
    }

    /**
     * 结束一页
     *
     * @return 本页绘制的位图；没有开始页时为该尺寸的空白位图
     */
    public static Bitmap endPage(int width, int height, int page) {
        Bitmap page1 = sPageBitmap;
        // The field is cleared before returning, so a second endPage without a new startPage gets
        // a blank page rather than the same bitmap again.
        sPageBitmap = null;
        if (page1 == null) {
            // The fallback uses the same minimum of 1 dot per side as startPage.
            page1 = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            page1.eraseColor(Color.WHITE);
        }
        return page1;
    }

    /**
     * 边距是否错误：任一边距为负，或相对两边的边距之和不小于页面在该方向的尺寸。90和270度时页面的
     * 宽高互换。
     *
     * @return true 边距错误
     */
    public static boolean marginError(int rotate, double top, double left, double bottom, double right, int width, int height) {
        if (top < 0 || left < 0 || bottom < 0 || right < 0) {
            return true;
        }
        if (rotate == 90 || rotate == 270) {
            // When the page is rotated, the top and bottom margins are measured against the page
            // width. For example, rotate 90 with width 300, top 100 and bottom 200 gives 300 >=
            // 300, which is an error.
            return top + bottom >= width || left + right >= height;
        }
        return top + bottom >= height || left + right >= width;
    }

    /**
     * 绘制文字：文字在 (x, y, width, height) 的框内，按框宽换行，超出框高的行不绘制。
     *
     * @param fontSize      文字大小(点)
     * @param letterSpacing 字间距(点)
     * @param lineSpacing   行间距(点)
     * @param fontStyle     位组合 1粗体 2斜体 4下划线
     * @param align         水平对齐 0左 1居中 2右
     * @param isWrap        false 时只在换行符处换行
     */
    public static void drawText(Canvas canvas, String text, double x, double y, double width, double height,
                                double fontSize, double letterSpacing, float lineSpacing, byte fontStyle,
                                int align, int rotate, boolean isWrap, String fontFamilyPath) {
        // A null or empty path falls back to the default typeface; otherwise the string is passed
        // to Typeface.create with the NORMAL style.
        drawText(canvas, text, x, y, width, height, fontSize, letterSpacing, lineSpacing, fontStyle, align, rotate, isWrap,
                fontFamilyPath == null || fontFamilyPath.isEmpty() ? Typeface.DEFAULT : Typeface.create(fontFamilyPath, Typeface.NORMAL));
    }

    public static void drawText(Canvas canvas, String text, double x, double y, double width, double height,
                                double fontSize, double letterSpacing, float lineSpacing, byte fontStyle,
                                int align, int rotate, boolean isWrap, Typeface typeface) {
        // A null text or a font size of zero or less draws nothing; the size check also keeps the
        // letter-spacing division below from dividing by zero.
        if (text == null || fontSize <= 0) {
            return;
        }
        Paint paint = blackPaint(Paint.Style.FILL);
        paint.setTextSize((float) fontSize);
        paint.setTypeface(typeface == null ? Typeface.DEFAULT : typeface);
        paint.setFakeBoldText((fontStyle & 1) != 0);
        // Italic is imitated with a horizontal skew of -0.25 rather than by choosing an italic
        // typeface.
        paint.setTextSkewX((fontStyle & 2) != 0 ? -0.25f : 0f);
        paint.setUnderlineText((fontStyle & 4) != 0);
        if (letterSpacing > 0) {
            // Paint letter spacing is measured in ems, so the spacing in dots is divided by the
            // font size; for example, 4 dots at size 24 gives about 0.167 em.
            paint.setLetterSpacing((float) (letterSpacing / fontSize));
        }
        List<String> lines = breakLines(text, paint, (float) width, isWrap);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full glyph height; the extra line
        // spacing is added to it to give the distance between baselines.
        float lineHeight = metrics.descent - metrics.ascent + lineSpacing;
        canvas.save();
        // The rotation pivots on the box's top-left corner, so the lines below are laid out in
        // unrotated coordinates.
        canvas.rotate(rotate, (float) x, (float) y);
        // Placing the baseline -ascent below the box top makes the tallest glyphs start exactly at
        // y.
        float firstBaseline = (float) y - metrics.ascent;
        float baseline = firstBaseline;
        for (String line : lines) {
            // The first line is always drawn; later ones only while they fit in the box.
            if (baseline != firstBaseline && baseline + metrics.descent > y + height + 0.5f) {
                break;
            }
            float lineWidth = paint.measureText(line);
            float left = (float) x;
            if (align == 1) {
                // Centring splits the spare width: a 120-dot line in a 200-dot box starts 40 dots
                // in. A line wider than the box gets a negative offset and overhangs both sides.
                left += ((float) width - lineWidth) / 2;
            } else if (align == 2) {
                left += (float) width - lineWidth;
            }
            canvas.drawText(line, left, baseline, paint);
            baseline += lineHeight;
        }
        canvas.restore();
    }

    public static void drawText(Canvas canvas, String text, int x, int y, int width, int height,
                                int fontSize, int letterSpacing, float lineSpacing, byte fontStyle,
                                int align, int rotate, boolean isWrap, String fontFamilyPath) {
        // Casting x to double selects the double overload; the other ints widen on their own.
        drawText(canvas, text, (double) x, y, width, height, fontSize, letterSpacing, lineSpacing, fontStyle, align, rotate, isWrap, fontFamilyPath);
    }

    public static void drawText(Canvas canvas, String text, int x, int y, int width, int height,
                                int fontSize, int letterSpacing, float lineSpacing, byte fontStyle,
                                int align, int rotate, boolean isWrap, Typeface typeface) {
        drawText(canvas, text, (double) x, y, width, height, fontSize, letterSpacing, lineSpacing, fontStyle, align, rotate, isWrap, typeface);
    }

    private static List<String> breakLines(String text, Paint paint, float width, boolean isWrap) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so a text ending in a newline keeps its blank
        // last line and blank lines in the middle stay as empty lines.
        for (String paragraph : text.split("\n", -1)) {
            // With wrapping off, or with no usable width, each paragraph becomes one line however
            // long it is.
            if (!isWrap || width <= 0) {
                lines.add(paragraph);
                continue;
            }
            int start = 0;
            do {
                // breakText returns how many characters from start fit within the width. An empty
                // paragraph skips the call, and the do-while still adds one empty line for it.
                int count = paragraph.isEmpty() ? 0 : paint.breakText(paragraph, start, paragraph.length(), true, width, null);
                if (count <= 0 && start < paragraph.length()) {
                    // Forcing at least one character per line keeps the loop moving forward when a
                    // single glyph is wider than the box.
                    count = 1;
                }
                lines.add(paragraph.substring(start, start + count));
                start += count;
            } while (start < paragraph.length());
        }
        return lines;
    }

    /**
     * 绘制一维码：条码画满 (x, y, width, height)；position 为0时内容文字画在框内底部，1时在顶部，
     * 其他值不画文字。内容不能用该类型编码时不绘制。
     *
     * @param fontSize   内容文字大小
     * @param fontHeight 文字区高度
     * @param pageWidth  页面宽度，条码不超出页面
     * @param pageHeight 页面高度
     */
    public static void drawBarCode(Canvas canvas, String content, int type, double x, double y, double width, double height,
                                   double fontSize, double fontHeight, int position, int rotate,
                                   int pageWidth, int pageHeight) {
        // The bar width is cut so the bars do not run past the right page edge: x 300, width 200
        // and page width 400 leave 100 dots. A page width of 0 or less means no limit.
        int barWidth = (int) Math.min(width, pageWidth > 0 ? pageWidth - x : width);
        boolean showText = (position == 0 || position == 1) && fontSize > 0;
        // The text band is the larger of the band height and the font size, and it is subtracted
        // from the bar height so the bars and the text share the box.
        float textBand = showText ? (float) Math.max(fontHeight, fontSize) : 0f;
        // In the same way, the bars stop at the bottom page edge minus the text band when a page
        // height is given.
        int barHeight = (int) Math.min(height - textBand, pageHeight > 0 ? pageHeight - y - textBand : height);
        Bitmap bars = encodeBarcode(content, type, barWidth, barHeight);
        if (bars == null) {
            return;
        }
        canvas.save();
        canvas.rotate(rotate, (float) x, (float) y);
        // With the text on top, the bars start below the band; otherwise they start at y and the
        // band sits under them.
        float barTop = (float) y + (position == 1 ? textBand : 0f);
        canvas.drawBitmap(bars, (float) x, barTop, null);
        if (showText) {
            Paint paint = blackPaint(Paint.Style.FILL);
            paint.setTextSize((float) fontSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float bandTop = position == 1 ? (float) y : barTop + barHeight;
            // The text is centred on the full box width, and its baseline sits one descent above
            // the band bottom so descenders stay inside the band.
            canvas.drawText(content, (float) (x + width / 2), bandTop + textBand - paint.descent(), paint);
        }
        canvas.restore();
    }

    public static void drawBarCode(Canvas canvas, String content, int type, int x, int y, int width, int height,
                                   int fontSize, int fontHeight, int position, int rotate,
                                   int pageWidth, int pageHeight) {
        drawBarCode(canvas, content, type, (double) x, y, width, height, fontSize, fontHeight, position, rotate, pageWidth, pageHeight);
    }

    /**
     * 生成无数据的条形码示意图：用示例内容code画出条码，名称name画在下方segment高的区域内
     */
    public static Bitmap generateEmptyBarCode(String name, String code, int type, int width, int height,
                                              int segment, int widthLimit, int heightLimit) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        int barWidth = Math.min(widthLimit, width);
        // The bars leave segment dots at the bottom for the name and are centred horizontally when
        // they are narrower than the bitmap.
        int barHeight = Math.min(heightLimit, height - segment);
        Bitmap bars = encodeBarcode(code, type, barWidth, barHeight);
        if (bars != null) {
            canvas.drawBitmap(bars, (width - barWidth) / 2f, 0, null);
        }
        if (name != null && segment > 0) {
            Paint paint = blackPaint(Paint.Style.FILL);
            // The name is sized to 80% of its band; for example, a segment of 30 gives a text size
            // of 24.
            paint.setTextSize(segment * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(name, width / 2f, height - paint.descent(), paint);
        }
        return bitmap;
    }

    /**
     * 绘制二维码：边长为width的正方形
     */
    public static void drawQrCode(Canvas canvas, String content, double x, double y, double width, int rotate) {
        // A width below 1 is skipped because the encoder needs a positive size.
        if (content == null || content.isEmpty() || width < 1) {
            return;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Margin 0 stops ZXing from adding its extra quiet-zone border around the modules.
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, (int) width, (int) width, hints);
            canvas.save();
            canvas.rotate(rotate, (float) x, (float) y);
            canvas.drawBitmap(toBitmap(matrix), (float) x, (float) y, null);
            canvas.restore();
        } catch (WriterException | IllegalArgumentException e) {
            LogFileUtils.w("CommonDraw", "drawQrCode " + e.getMessage());
        }
    }

    public static void drawQrCode(Canvas canvas, String content, int x, int y, int width, int rotate) {
        drawQrCode(canvas, content, (double) x, y, width, rotate);
    }

    /**
     * 绘制图片：缩放到 (x, y, width, height)
     */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, double x, double y, double width, double height, int rotate) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.rotate(rotate, (float) x, (float) y);
        // The whole source bitmap is stretched into the box, so its aspect ratio is not kept when
        // the box has a different shape.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF((float) x, (float) y, (float) (x + width), (float) (y + height)), null);
        canvas.restore();
    }

    public static void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height, int rotate) {
        drawBitmap(canvas, bitmap, (double) x, y, width, height, rotate);
    }

    /**
     * 绘制直线：从 (startX, startY) 到 (endX, endY)
     */
    public static void drawLine(Canvas canvas, double startX, double startY, double endX, double endY,
                                double lineWidth, int rotate) {
        drawLine(canvas, startX, startY, endX, endY, 0, 0, lineWidth, rotate);
    }

    /**
     * 绘制虚线：实线段长dottedWidth，间隔offsetWidth；两者为0时为实线
     */
    public static void drawLine(Canvas canvas, double startX, double startY, double endX, double endY,
                                double dottedWidth, double offsetWidth, double lineWidth, int rotate) {
        Paint paint = blackPaint(Paint.Style.STROKE);
        // Widths below 1 dot are raised to 1 so that a line always shows.
        paint.setStrokeWidth((float) Math.max(lineWidth, 1));
        dash(paint, dottedWidth > 0 && offsetWidth > 0, dottedWidth, offsetWidth);
        canvas.save();
        canvas.rotate(rotate, (float) startX, (float) startY);
        canvas.drawLine((float) startX, (float) startY, (float) endX, (float) endY, paint);
        canvas.restore();
    }

    public static void drawLine(Canvas canvas, int startX, int startY, int endX, int endY, int lineWidth, int rotate) {
        drawLine(canvas, (double) startX, startY, endX, endY, lineWidth, rotate);
    }

    public static void drawLine(Canvas canvas, int startX, int startY, int endX, int endY,
                                int dottedWidth, int offsetWidth, int lineWidth, int rotate) {
        drawLine(canvas, (double) startX, startY, endX, endY, dottedWidth, offsetWidth, lineWidth, rotate);
    }

    /**
     * 绘制矩形：(x, y, width, height)，线宽lineWidth
     */
    public static void drawRectangle(Canvas canvas, double x, double y, double width, double height,
                                     double lineWidth, int rotate, int fillType) {
        drawRoundRect(canvas, x, y, width, height, 0, 0, 0, lineWidth, rotate, fillType);
    }

    public static void drawRectangle(Canvas canvas, double x, double y, double width, double height,
                                     double dottedWidth, double offsetWidth, double lineWidth, int rotate, int fillType) {
        drawRoundRect(canvas, x, y, width, height, 0, dottedWidth, offsetWidth, lineWidth, rotate, fillType);
    }

    public static void drawRectangle(Canvas canvas, int x, int y, int width, int height,
                                     int lineWidth, int rotate, int fillType) {
        drawRectangle(canvas, (double) x, y, width, height, lineWidth, rotate, fillType);
    }

    public static void drawRectangle(Canvas canvas, int x, int y, int width, int height,
                                     int dottedWidth, int offsetWidth, int lineWidth, int rotate, int fillType) {
        drawRectangle(canvas, (double) x, y, width, height, dottedWidth, offsetWidth, lineWidth, rotate, fillType);
    }

    /**
     * 绘制圆角矩形：圆角半径radius
     */
    public static void drawRoundRect(Canvas canvas, double x, double y, double width, double height,
                                     double radius, double lineWidth, int rotate, int fillType) {
        drawRoundRect(canvas, x, y, width, height, radius, 0, 0, lineWidth, rotate, fillType);
    }

    public static void drawRoundRect(Canvas canvas, double x, double y, double width, double height,
                                     double radius, double dottedWidth, double offsetWidth, double lineWidth,
                                     int rotate, int fillType) {
        Paint paint = shapePaint(fillType, lineWidth, dottedWidth, offsetWidth);
        // Fills use the full box, while outlines are inset by half a border so the stroke stays
        // inside the box.
        RectF rect = inset(x, y, width, height, fillType == 1 ? 0 : lineWidth);
        canvas.save();
        canvas.rotate(rotate, (float) x, (float) y);
        canvas.drawRoundRect(rect, (float) radius, (float) radius, paint);
        canvas.restore();
    }

    public static void drawRoundRect(Canvas canvas, int x, int y, int width, int height,
                                     int radius, int lineWidth, int rotate, int fillType) {
        drawRoundRect(canvas, (double) x, y, width, height, radius, lineWidth, rotate, fillType);
    }

    public static void drawRoundRect(Canvas canvas, int x, int y, int width, int height,
                                     int radius, int dottedWidth, int offsetWidth, int lineWidth,
                                     int rotate, int fillType) {
        drawRoundRect(canvas, (double) x, y, width, height, radius, dottedWidth, offsetWidth, lineWidth, rotate, fillType);
    }

    /**
     * 绘制圆：外接正方形左上角 (x, y)，半径radius
     */
    public static void drawCircle(Canvas canvas, double x, double y, double radius, double lineWidth, int fillType) {
        drawCircle(canvas, x, y, radius, 0, 0, lineWidth, fillType);
    }

    public static void drawCircle(Canvas canvas, double x, double y, double radius, double dottedWidth,
                                  double offsetWidth, double lineWidth, int fillType) {
        Paint paint = shapePaint(fillType, lineWidth, dottedWidth, offsetWidth);
        // The circle is centred at (x + radius, y + radius). For an outline, the radius is reduced
        // by half the line width so the stroke's outer edge touches the square, and a negative
        // result is clamped to 0. Circles take no rotation.
        float r = (float) (fillType == 1 ? radius : radius - lineWidth / 2);
        canvas.drawCircle((float) (x + radius), (float) (y + radius), Math.max(r, 0f), paint);
    }

    public static void drawCircle(Canvas canvas, int x, int y, int radius, int lineWidth, int fillType) {
        drawCircle(canvas, (double) x, y, radius, lineWidth, fillType);
    }

    public static void drawCircle(Canvas canvas, int x, int y, int radius, int dottedWidth,
                                  int offsetWidth, int lineWidth, int fillType) {
        drawCircle(canvas, (double) x, y, radius, dottedWidth, offsetWidth, lineWidth, fillType);
    }

    /**
     * 绘制椭圆：外接矩形为 (x, y, width, height)
     */
    public static void drawOval(Canvas canvas, double x, double y, double width, double height,
                                double lineWidth, int rotate, int fillType) {
        drawOval(canvas, x, y, width, height, 0, 0, lineWidth, rotate, fillType);
    }

    public static void drawOval(Canvas canvas, double x, double y, double width, double height,
                                double dottedWidth, double offsetWidth, double lineWidth, int rotate, int fillType) {
        Paint paint = shapePaint(fillType, lineWidth, dottedWidth, offsetWidth);
        canvas.save();
        canvas.rotate(rotate, (float) x, (float) y);
        canvas.drawOval(inset(x, y, width, height, fillType == 1 ? 0 : lineWidth), paint);
        canvas.restore();
    }

    public static void drawOval(Canvas canvas, int x, int y, int width, int height,
                                int lineWidth, int rotate, int fillType) {
        drawOval(canvas, (double) x, y, width, height, lineWidth, rotate, fillType);
    }

    public static void drawOval(Canvas canvas, int x, int y, int width, int height,
                                int dottedWidth, int offsetWidth, int lineWidth, int rotate, int fillType) {
        drawOval(canvas, (double) x, y, width, height, dottedWidth, offsetWidth, lineWidth, rotate, fillType);
    }

    private static Paint blackPaint(Paint.Style style) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(style);
        paint.setAntiAlias(false);
        return paint;
    }

    private static Paint shapePaint(int fillType, double lineWidth, double dottedWidth, double offsetWidth) {
        Paint paint = blackPaint(fillType == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth((float) Math.max(lineWidth, 1));
        // Fills are never dashed, and dashing needs both a dash length and a gap length above 0.
        dash(paint, fillType != 1 && dottedWidth > 0 && offsetWidth > 0, dottedWidth, offsetWidth);
        return paint;
    }

    private static void dash(Paint paint, boolean dashed, double dashLength, double gapLength) {
        if (dashed) {
            // Both lengths are raised to at least 1 dot, and phase 0 starts the pattern with a
            // dash at the start of the path.
            paint.setPathEffect(new DashPathEffect(new float[]{(float) Math.max(dashLength, 1), (float) Math.max(gapLength, 1)}, 0));
        }
    }

    /**
     * The stroke is centred on the path, so an outline is drawn half a border inside its box.
     */
    private static RectF inset(double x, double y, double width, double height, double borderWidth) {
        float half = (float) (borderWidth / 2);
        // For a 100x50 box at (10, 10) with a 4-dot border, the stroke path runs from (12, 12) to
        // (108, 58).
        return new RectF((float) x + half, (float) y + half, (float) (x + width) - half, (float) (y + height) - half);
    }

    /**
     * @return 条码位图(黑白)；内容不能编码或尺寸无效时为null
     */
    private static Bitmap encodeBarcode(String content, int type, int width, int height) {
        BarcodeFormat format = barcodeFormat(type);
        // An unknown type code, empty content or a size under 1 dot returns null, which every
        // caller treats as nothing to draw.
        if (content == null || content.isEmpty() || format == null || width < 1 || height < 1) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Margin 0 drops the quiet zone so the bars can reach the edges of the requested size.
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            return toBitmap(new MultiFormatWriter().encode(content, format, width, height, hints));
        } catch (WriterException | IllegalArgumentException e) {
            LogFileUtils.w("CommonDraw", "barcode " + e.getMessage());
            return null;
        }
    }

    private static BarcodeFormat barcodeFormat(int type) {
        // Codes outside 20 to 28 have no format, which makes encodeBarcode return null.
        switch (type) {
            case 20:
                return BarcodeFormat.CODE_128;
            case 21:
                return BarcodeFormat.UPC_A;
            case 22:
                return BarcodeFormat.UPC_E;
            case 23:
                return BarcodeFormat.EAN_8;
            case 24:
                return BarcodeFormat.EAN_13;
            case 25:
                return BarcodeFormat.CODE_93;
            case 26:
                return BarcodeFormat.CODE_39;
            case 27:
                return BarcodeFormat.CODABAR;
            case 28:
                return BarcodeFormat.ITF;
            default:
                return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // BitMatrix.get takes (x, y), so the column comes first; the pixels are filled row
                // by row in the order createBitmap expects.
                pixels[row * width + col] = matrix.get(col, row) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
