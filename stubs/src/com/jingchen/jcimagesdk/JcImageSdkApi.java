/*
 * Stand-in for the Jingchen label image SDK (com.jingchen.jcimagesdk), a vendor renderer that
 * can't be had. Only the members the app and the printer SDK call exist. It computes its answers
 * from its input: a label template (the app's JSON) is drawn into a black-and-white raster in
 * plain Java (LabelRaster), barcodes and QR codes with zxing, text and lines as solid marks.
 */
package com.jingchen.jcimagesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Images go in and out of the raster functions as Base64 text of a PNG file (the bytes of that
 * text are returned), the way the printer SDK passes them along.
 */
public class JcImageSdkApi {
    /**
     * 打印机默认精度：8 点/毫米 (203 dpi)
     */
    private static final double DEFAULT_DOTS_PER_MM = 8;
    private static final float MM_PER_INCH = 25.4f;

    /**
     * Font settings given by initImageProcessingDefault. Text is drawn as solid marks, so they are
     * only kept.
     */
    private static volatile String sFontName;
    private static volatile String sFontPath;

    // ------------------------------------------------------------------ label rendering

    /**
     * 生成打印数据
     * <p>
     * The template is drawn at printerImageProcessingInfo.printMultiple dots per mm (8 when
     * absent) on a canvas of that object's width and height in mm (the template's when absent),
     * moved by horizontalOffset / verticalOffset mm. Then, in this order: the margin dots
     * ([top, left, bottom, right]) are cleared, the page is turned clockwise by orientation, and
     * imageCrop ([top, left, bottom, right] dots) is cut off.
     *
     * @param templateJson 模板JSON
     * @param configJson   {"printerImageProcessingInfo": {...}}
     * @return one byte per dot, row by row, 0 black and 255 white; null when the template cannot
     * be read or has no area
     */
    public static ImageParam generatePrintData(String templateJson, String configJson) {
        try {
            JSONObject template = new JSONObject(templateJson);
            JSONObject info = new JSONObject();
            if (configJson != null && !configJson.isEmpty()) {
                JSONObject config = new JSONObject(configJson);
                JSONObject inner = config.optJSONObject("printerImageProcessingInfo");
                info = inner != null ? inner : config;
            }
            double dotsPerMm = info.optDouble("printMultiple", DEFAULT_DOTS_PER_MM);
            if (!(dotsPerMm > 0)) {
                dotsPerMm = DEFAULT_DOTS_PER_MM;
            }
            if (info.has("width") && info.has("height")) {
                JSONObject content = template.has("element") ? template.getJSONObject("element") : template;
                content.put("width", info.getDouble("width"));
                content.put("height", info.getDouble("height"));
            }
            LabelRaster page = LabelRaster.renderTemplate(template, dotsPerMm,
                    info.optDouble("horizontalOffset", 0), info.optDouble("verticalOffset", 0));

            JSONArray margin = info.optJSONArray("margin");
            if (margin != null && margin.length() == 4) {
                int top = (int) Math.round(margin.optDouble(0, 0));
                int left = (int) Math.round(margin.optDouble(1, 0));
                int bottom = (int) Math.round(margin.optDouble(2, 0));
                int right = (int) Math.round(margin.optDouble(3, 0));
                page.clear(0, 0, page.width, top);
                page.clear(0, page.height - bottom, page.width, page.height);
                page.clear(0, 0, left, page.height);
                page.clear(page.width - right, 0, page.width, page.height);
            }
            int orientation = info.has("orientation") ? info.optInt("orientation", 0) : template.optInt("rotate", 0);
            page = page.rotate(LabelRaster.quarterTurns(orientation));
            JSONArray crop = info.optJSONArray("imageCrop");
            if (crop != null && crop.length() == 4) {
                page = page.crop(crop.optInt(0), crop.optInt(1), crop.optInt(2), crop.optInt(3));
            }
            if (page.width <= 0 || page.height <= 0) {
                return null;
            }
            ImageParam param = new ImageParam();
            param.width = page.width;
            param.height = page.height;
            param.channels = 1;
            param.data = new byte[page.width * page.height];
            for (int i = 0; i < param.data.length; i++) {
                param.data[i] = page.black[i] ? 0 : (byte) 255;
            }
            return param;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 生成打印预览图
     * <p>
     * The template drawn at scale pixels per mm (8 when not positive), turned by its rotate.
     *
     * @param templateJson 模板JSON
     * @param scale        显示倍率(像素/毫米)
     * @param accuracy     打印机精度(dpi)，预览不受其影响
     * @param mode         预览模式，不影响绘制
     * @return B,G,R,A bytes per pixel (channels 4); null when the template cannot be read or has
     * no area
     */
    public static ImageParam generatePrintPreviewImage(String templateJson, float scale, float accuracy, int mode) {
        try {
            JSONObject template = new JSONObject(templateJson);
            double dotsPerMm = scale > 0 ? scale : DEFAULT_DOTS_PER_MM;
            LabelRaster page = LabelRaster.renderTemplate(template, dotsPerMm, 0, 0);
            page = page.rotate(LabelRaster.quarterTurns(template.optInt("rotate", 0)));
            return toBgra(page);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return 显示倍率：每毫米的像素数
     */
    public static float getDisplayMultiple(float physicalWidthMm, int displayWidthPx) {
        if (physicalWidthMm <= 0) {
            return 0f;
        }
        return displayWidthPx / physicalWidthMm;
    }

    public static float mmToInch(float mm) {
        return mm / MM_PER_INCH;
    }

    public static float inchToMm(float inch) {
        return inch * MM_PER_INCH;
    }

    /**
     * @return 毫米换算为像素，四舍五入
     */
    public static int mmToPixel(float mm, float pixelsPerMm) {
        return Math.round(mm * pixelsPerMm);
    }

    public static float pixelToMm(int pixel, float pixelsPerMm) {
        if (pixelsPerMm == 0) {
            return 0f;
        }
        return pixel / pixelsPerMm;
    }

    /**
     * 初始化图像处理(字体)
     *
     * @return 0 成功，-1 参数为空
     */
    public static int initImageProcessingDefault(String fontName, String fontPath) {
        if (fontName == null || fontPath == null) {
            return -1;
        }
        sFontName = fontName;
        sFontPath = fontPath;
        return 0;
    }

    /**
     * @return 0 when zxing can encode the content as that barcode type (20-28), -1 otherwise
     */
    public static int barcodeFormatCheck(int codeType, String content) {
        BarcodeFormat format = LabelRaster.barcodeFormat(codeType);
        return format != null && canEncode(content, format) ? 0 : -1;
    }

    /**
     * @return 0 when the content fits a QR code, -1 otherwise
     */
    public static int qrcodeFormatCheck(int codeType, String content) {
        return canEncode(content, BarcodeFormat.QR_CODE) ? 0 : -1;
    }

    private static boolean canEncode(String content, BarcodeFormat format) {
        if (content == null || content.isEmpty()) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            new MultiFormatWriter().encode(content, format, 0, 0, hints);
            return true;
        } catch (WriterException | IllegalArgumentException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ element previews

    public static ImageParam generateTextPreviewImage(String elementJson, float scaleX, float scaleY) {
        return elementPreview(elementJson, scaleX, scaleY);
    }

    public static ImageParam generateTimePreviewImage(String elementJson, float scaleX, float scaleY) {
        return elementPreview(elementJson, scaleX, scaleY);
    }

    public static ImageParam generateSerialNumberPreviewImage(String elementJson, float scaleX, float scaleY) {
        return elementPreview(elementJson, scaleX, scaleY);
    }

    public static ImageParam generateTablePreviewImage(String elementJson, float scaleX, float scaleY) {
        return elementPreview(elementJson, scaleX, scaleY);
    }

    public static ImageParam generateBarcodePreviewImage(String elementJson, float scale) {
        return elementPreview(elementJson, scale, scale);
    }

    public static ImageParam generateQrCodePreviewImage(String elementJson, float scale) {
        return elementPreview(elementJson, scale, scale);
    }

    public static ImageParam generateLinePreviewImage(String elementJson, float scale) {
        return elementPreview(elementJson, scale, scale);
    }

    public static ImageParam generateGraphPreviewImage(String elementJson, float scale) {
        return elementPreview(elementJson, scale, scale);
    }

    /**
     * 图片元素预览：imageData (a PNG, JPEG or other image file) scaled by scale
     *
     * @return B,G,R,A bytes; null when the data is not an image
     */
    public static ImageParam generateImagePreviewImage(String elementJson, byte[] imageData, long imageId, float scale) {
        if (imageData == null || scale <= 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap == null) {
            return null;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        ImageParam param = new ImageParam();
        param.width = w;
        param.height = h;
        param.channels = 4;
        param.data = new byte[w * h * 4];
        for (int y = 0; y < h; y++) {
            int sy = Math.min(bitmap.getHeight() - 1, (int) (y / scale));
            for (int x = 0; x < w; x++) {
                int sx = Math.min(bitmap.getWidth() - 1, (int) (x / scale));
                int color = pixels[sy * bitmap.getWidth() + sx];
                int i = (y * w + x) * 4;
                param.data[i] = (byte) color;
                param.data[i + 1] = (byte) (color >> 8);
                param.data[i + 2] = (byte) (color >> 16);
                param.data[i + 3] = (byte) (color >>> 24);
            }
        }
        return param;
    }

    /**
     * 保存图片：B,G,R,A pixel data (channels bytes per pixel, 3 or 4) written to path as a PNG
     */
    public static void createImg(byte[] data, long width, long height, int channels, String path) {
        if (data == null || path == null || width <= 0 || height <= 0 || (channels != 3 && channels != 4)
                || data.length < width * height * channels) {
            return;
        }
        int[] pixels = new int[(int) (width * height)];
        for (int i = 0; i < pixels.length; i++) {
            int j = i * channels;
            int alpha = channels == 4 ? data[j + 3] & 0xFF : 0xFF;
            pixels[i] = (alpha << 24) | ((data[j + 2] & 0xFF) << 16) | ((data[j + 1] & 0xFF) << 8) | (data[j] & 0xFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, (int) width, (int) height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static ImageParam elementPreview(String elementJson, float scaleX, float scaleY) {
        if (scaleX <= 0 || scaleY <= 0) {
            return null;
        }
        try {
            JSONObject element = new JSONObject(elementJson);
            LabelRaster box = LabelRaster.renderElement(element, scaleX);
            if (box == null) {
                return null;
            }
            box = box.rotate(LabelRaster.quarterTurns(element.optDouble("rotate", 0)));
            if (scaleY != scaleX) {
                // Drawn at the horizontal scale, then stretched to the vertical one.
                int h = Math.max(1, Math.round(box.height * scaleY / scaleX));
                LabelRaster stretched = new LabelRaster(box.width, h);
                for (int y = 0; y < h; y++) {
                    int sy = Math.min(box.height - 1, (int) ((long) y * box.height / h));
                    System.arraycopy(box.black, sy * box.width, stretched.black, y * box.width, box.width);
                }
                box = stretched;
            }
            return toBgra(box);
        } catch (JSONException e) {
            return null;
        }
    }

    private static ImageParam toBgra(LabelRaster raster) {
        if (raster.width <= 0 || raster.height <= 0) {
            return null;
        }
        ImageParam param = new ImageParam();
        param.width = raster.width;
        param.height = raster.height;
        param.channels = 4;
        param.data = new byte[raster.width * raster.height * 4];
        for (int i = 0; i < raster.black.length; i++) {
            byte value = raster.black[i] ? 0 : (byte) 255;
            int j = i * 4;
            param.data[j] = value;
            param.data[j + 1] = value;
            param.data[j + 2] = value;
            param.data[j + 3] = (byte) 255;
        }
        return param;
    }

    // ------------------------------------------------------------------ raster processing

    /**
     * 边距处理：the margins ([top, left, bottom, right] pixels) painted white
     *
     * @return Base64 text (as bytes) of the PNG; null when the input is not an image
     */
    public static byte[] imageMarginPro(String base64Image, int top, int left, int bottom, int right) {
        int[][] image = decode(base64Image);
        if (image == null) {
            return null;
        }
        int w = image[0][0];
        int h = image[0][1];
        int[] pixels = image[1];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (y < top || y >= h - bottom || x < left || x >= w - right) {
                    pixels[y * w + x] = 0xFFFFFFFF;
                }
            }
        }
        return encode(pixels, w, h);
    }

    /**
     * 图片裁剪：[top, left, bottom, right] pixels cut off
     *
     * @return Base64 text (as bytes) of the PNG; null when the input is not an image or nothing
     * is left
     */
    public static byte[] imageCrop(String base64Image, int top, int left, int bottom, int right) {
        int[][] image = decode(base64Image);
        if (image == null) {
            return null;
        }
        int w = image[0][0];
        int h = image[0][1];
        int nw = w - Math.max(0, left) - Math.max(0, right);
        int nh = h - Math.max(0, top) - Math.max(0, bottom);
        if (nw <= 0 || nh <= 0) {
            return null;
        }
        int[] out = new int[nw * nh];
        for (int y = 0; y < nh; y++) {
            System.arraycopy(image[1], (y + Math.max(0, top)) * w + Math.max(0, left), out, y * nw, nw);
        }
        return encode(out, nw, nh);
    }

    /**
     * 二值化：a pixel is black when its luminance, times factor, is below luminance (transparent
     * pixels count as white). With ditherTiling the error is diffused (Floyd-Steinberg).
     *
     * @param preview true: Base64 text (as bytes) of the black-and-white PNG; false: the page
     *                packed one bit per pixel, row after row without padding, most significant
     *                bit first, a set bit for black
     */
    public static byte[] thresholdImageProcess(String base64Image, boolean ditherTiling, double factor,
                                               int luminance, boolean preview) {
        int[][] image = decode(base64Image);
        if (image == null) {
            return null;
        }
        int w = image[0][0];
        int h = image[0][1];
        boolean[] black = threshold(image[1], w, h, factor, luminance, ditherTiling);
        if (preview) {
            int[] out = new int[w * h];
            for (int i = 0; i < out.length; i++) {
                out[i] = black[i] ? 0xFF000000 : 0xFFFFFFFF;
            }
            return encode(out, w, h);
        }
        byte[] packed = new byte[(w * h + 7) / 8];
        for (int i = 0; i < black.length; i++) {
            if (black[i]) {
                packed[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return packed;
    }

    /**
     * 灰度图处理：black and white by a threshold of gradient x 255 (127 when gradient is not in
     * (0, 1]), dithered when hasGradate
     *
     * @return Base64 text (as bytes) of the PNG; null when the input is not an image
     */
    public static byte[] gradientImageProcess(String base64Image, double gradient, boolean hasGradate) {
        int[][] image = decode(base64Image);
        if (image == null) {
            return null;
        }
        int w = image[0][0];
        int h = image[0][1];
        int level = gradient > 0 && gradient <= 1 ? (int) Math.round(gradient * 255) : 127;
        boolean[] black = threshold(image[1], w, h, 1.0, level, hasGradate);
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) {
            out[i] = black[i] ? 0xFF000000 : 0xFFFFFFFF;
        }
        return encode(out, w, h);
    }

    private static boolean[] threshold(int[] pixels, int w, int h, double factor, int level, boolean dither) {
        double[] luma = new double[w * h];
        for (int i = 0; i < luma.length; i++) {
            int c = pixels[i];
            if ((c >>> 24) < 0x80) {
                luma[i] = 255;
            } else {
                luma[i] = (0.299 * ((c >> 16) & 0xFF) + 0.587 * ((c >> 8) & 0xFF) + 0.114 * (c & 0xFF)) * factor;
            }
        }
        boolean[] black = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                black[i] = luma[i] < level;
                if (dither) {
                    double error = luma[i] - (black[i] ? 0 : 255);
                    if (x + 1 < w) luma[i + 1] += error * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) luma[i + w - 1] += error * 3 / 16;
                        luma[i + w] += error * 5 / 16;
                        if (x + 1 < w) luma[i + w + 1] += error / 16;
                    }
                }
            }
        }
        return black;
    }

    /**
     * @return {{width, height}, ARGB pixels}, or null when the text is not an image
     */
    private static int[][] decode(String base64Image) {
        if (base64Image == null || base64Image.isEmpty()) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(base64Image, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new int[][]{{w, h}, pixels};
    }

    private static byte[] encode(int[] pixels, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP).getBytes();
    }
}
