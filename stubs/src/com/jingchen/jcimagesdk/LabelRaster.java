/*
 * Part of the stand-in for the Jingchen label image SDK (com.jingchen.jcimagesdk), a vendor
 * renderer that can't be had: a black-and-white raster in plain Java, and the drawing of a label
 * template's elements into it.
 */
package com.jingchen.jcimagesdk;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * A raster of black (true) and white (false) dots, row by row.
 * <p>
 * Templates are the app's label JSON: width and height in mm, and "elements", each with type,
 * x, y, width, height (mm, top-left of the unrotated box) and rotate (degrees, about the box
 * centre, rounded to a quarter turn). Each element is marked inside its box: barcodes and QR
 * codes are real codes (zxing); text is marked as one solid block per character, laid out with
 * the font size, alignment and line wrapping of the element; lines are solid bars; shapes and
 * tables are outlines. Unknown types and images are left blank.
 */
final class LabelRaster {
    final int width;
    final int height;
    final boolean[] black;

    LabelRaster(int width, int height) {
        this.width = Math.max(width, 0);
        this.height = Math.max(height, 0);
        this.black = new boolean[this.width * this.height];
    }

    void set(int x, int y) {
        if (x >= 0 && y >= 0 && x < width && y < height) {
            black[y * width + x] = true;
        }
    }

    boolean get(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height && black[y * width + x];
    }

    /**
     * Fills [x0, x1) x [y0, y1), clipped to the raster.
     */
    void fill(int x0, int y0, int x1, int y1) {
        paint(x0, y0, x1, y1, true);
    }

    /**
     * Clears [x0, x1) x [y0, y1), clipped to the raster.
     */
    void clear(int x0, int y0, int x1, int y1) {
        paint(x0, y0, x1, y1, false);
    }

    private void paint(int x0, int y0, int x1, int y1, boolean value) {
        int left = Math.max(0, x0);
        int top = Math.max(0, y0);
        int right = Math.min(width, x1);
        int bottom = Math.min(height, y1);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                black[y * width + x] = value;
            }
        }
    }

    void outline(int x0, int y0, int x1, int y1, int thickness) {
        int t = Math.max(1, thickness);
        fill(x0, y0, x1, y0 + t);
        fill(x0, y1 - t, x1, y1);
        fill(x0, y0, x0 + t, y1);
        fill(x1 - t, y0, x1, y1);
    }

    /**
     * Copies src with its top-left at (left, top), turned clockwise by quarterTurns.
     */
    void blit(LabelRaster src, int left, int top, int quarterTurns) {
        int turns = ((quarterTurns % 4) + 4) % 4;
        for (int sy = 0; sy < src.height; sy++) {
            for (int sx = 0; sx < src.width; sx++) {
                if (!src.black[sy * src.width + sx]) {
                    continue;
                }
                int dx;
                int dy;
                switch (turns) {
                    case 1:
                        dx = src.height - 1 - sy;
                        dy = sx;
                        break;
                    case 2:
                        dx = src.width - 1 - sx;
                        dy = src.height - 1 - sy;
                        break;
                    case 3:
                        dx = sy;
                        dy = src.width - 1 - sx;
                        break;
                    default:
                        dx = sx;
                        dy = sy;
                        break;
                }
                set(left + dx, top + dy);
            }
        }
    }

    /**
     * @return this raster turned clockwise by quarterTurns
     */
    LabelRaster rotate(int quarterTurns) {
        int turns = ((quarterTurns % 4) + 4) % 4;
        LabelRaster out = turns % 2 == 1 ? new LabelRaster(height, width) : new LabelRaster(width, height);
        out.blit(this, 0, 0, turns);
        return out;
    }

    /**
     * @return the part [left, width - right) x [top, height - bottom)
     */
    LabelRaster crop(int top, int left, int bottom, int right) {
        int x0 = Math.max(0, left);
        int y0 = Math.max(0, top);
        int w = Math.max(0, width - x0 - Math.max(0, right));
        int h = Math.max(0, height - y0 - Math.max(0, bottom));
        LabelRaster out = new LabelRaster(w, h);
        for (int y = 0; y < h; y++) {
            System.arraycopy(black, (y + y0) * width + x0, out.black, y * w, w);
        }
        return out;
    }

    static int quarterTurns(double degrees) {
        return (int) Math.round(degrees / 90.0);
    }

    // ---------------------------------------------------------------- template drawing

    /**
     * Draws a template's elements, in zIndex order, at dotsPerMm, shifted by (offsetX, offsetY) mm.
     */
    static LabelRaster renderTemplate(JSONObject template, double dotsPerMm, double offsetX, double offsetY) {
        JSONObject content = template.has("element") && template.optJSONObject("element") != null
                ? template.optJSONObject("element") : template;
        int w = (int) Math.round(content.optDouble("width", 0) * dotsPerMm);
        int h = (int) Math.round(content.optDouble("height", 0) * dotsPerMm);
        LabelRaster page = new LabelRaster(w, h);
        JSONArray elements = content.optJSONArray("elements");
        if (elements == null) {
            return page;
        }
        JSONObject[] sorted = new JSONObject[elements.length()];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = elements.optJSONObject(i);
        }
        java.util.Arrays.sort(sorted, (a, b) -> Integer.compare(a == null ? 0 : a.optInt("zIndex"), b == null ? 0 : b.optInt("zIndex")));
        for (JSONObject element : sorted) {
            if (element != null) {
                drawElement(page, element, dotsPerMm, offsetX, offsetY);
            }
        }
        return page;
    }

    /**
     * Draws one element into its box on the page.
     */
    static void drawElement(LabelRaster page, JSONObject element, double dotsPerMm, double offsetX, double offsetY) {
        LabelRaster box = renderElement(element, dotsPerMm);
        if (box == null) {
            return;
        }
        int turns = quarterTurns(element.optDouble("rotate", 0));
        double centerX = (element.optDouble("x", 0) + offsetX + element.optDouble("width", 0) / 2) * dotsPerMm;
        double centerY = (element.optDouble("y", 0) + offsetY + element.optDouble("height", 0) / 2) * dotsPerMm;
        int rw = turns % 2 != 0 ? box.height : box.width;
        int rh = turns % 2 != 0 ? box.width : box.height;
        page.blit(box, (int) Math.round(centerX - rw / 2.0), (int) Math.round(centerY - rh / 2.0), turns);
    }

    /**
     * @return the element drawn in its own unrotated box, or null for a box without area
     */
    static LabelRaster renderElement(JSONObject element, double dotsPerMm) {
        int w = (int) Math.round(element.optDouble("width", 0) * dotsPerMm);
        int h = (int) Math.round(element.optDouble("height", 0) * dotsPerMm);
        if (w <= 0 || h <= 0) {
            return null;
        }
        LabelRaster box = new LabelRaster(w, h);
        String type = element.optString("type", "");
        switch (type) {
            case "text":
            case "date":
            case "serial":
            case "multitext":
                drawText(box, element.optString("value", ""), element, dotsPerMm, 0, 0, w, h);
                break;
            case "barcode":
                drawBarcode(box, element, dotsPerMm);
                break;
            case "qrcode":
                drawQrCode(box, element);
                break;
            case "line":
                drawLine(box, element, dotsPerMm);
                break;
            case "graph":
            case "table":
                box.outline(0, 0, w, h, (int) Math.round(Math.max(element.optDouble("lineWidth", 0.3), 0.1) * dotsPerMm));
                break;
            default:
                break;
        }
        return box;
    }

    /**
     * One solid block per character: a cell is fontSize tall, fontSize wide for CJK and other
     * wide characters and 0.55 fontSize for narrow ones; the block leaves a tenth of the cell
     * free on each side. Lines wrap at the box width (lineMode 1 keeps one line) and are aligned
     * by textAlignHorizonral (0 left, 1 centre, 2 right) and, as a block, by textAlignVertical
     * (0 top, 1 middle, 2 bottom). Bold text has wider blocks.
     */
    static void drawText(LabelRaster box, String text, JSONObject element, double dotsPerMm,
                         int left, int top, int width, int height) {
        if (text == null || text.isEmpty()) {
            return;
        }
        double fontSize = element.optDouble("fontSize", 3) * dotsPerMm;
        if (fontSize < 1) {
            return;
        }
        double letterSpacing = element.optDouble("letterSpacing", 0) * dotsPerMm;
        double lineSpacing = element.optDouble("lineSpacing", 0) * dotsPerMm;
        boolean bold = false;
        JSONArray styles = element.optJSONArray("fontStyle");
        if (styles != null) {
            for (int i = 0; i < styles.length(); i++) {
                bold |= "bold".equals(styles.optString(i));
            }
        }
        boolean singleLine = element.optInt("lineMode", 2) == 1;
        java.util.List<StringBuilder> lines = new java.util.ArrayList<>();
        java.util.List<Double> lineWidths = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        double lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.add(line);
                lineWidths.add(lineWidth);
                line = new StringBuilder();
                lineWidth = 0;
                continue;
            }
            double cell = cellWidth(c, fontSize) + letterSpacing;
            if (!singleLine && lineWidth > 0 && lineWidth + cell > width) {
                lines.add(line);
                lineWidths.add(lineWidth);
                line = new StringBuilder();
                lineWidth = 0;
            }
            line.append(c);
            lineWidth += cell;
        }
        lines.add(line);
        lineWidths.add(lineWidth);

        double blockHeight = lines.size() * fontSize + (lines.size() - 1) * lineSpacing;
        int vertical = element.optInt("textAlignVertical", 0);
        double y = top + (vertical == 1 ? (height - blockHeight) / 2 : vertical == 2 ? height - blockHeight : 0);
        int horizontal = element.optInt("textAlignHorizonral", 0);
        for (int l = 0; l < lines.size(); l++) {
            double lw = lineWidths.get(l);
            double x = left + (horizontal == 1 ? (width - lw) / 2 : horizontal == 2 ? width - lw : 0);
            StringBuilder chars = lines.get(l);
            for (int i = 0; i < chars.length(); i++) {
                char c = chars.charAt(i);
                double cell = cellWidth(c, fontSize);
                if (!Character.isWhitespace(c)) {
                    double inset = cell * (bold ? 0.05 : 0.1);
                    box.fill((int) Math.round(x + inset), (int) Math.round(y + fontSize * 0.1),
                            (int) Math.round(x + cell - inset), (int) Math.round(y + fontSize * 0.9));
                }
                x += cell + letterSpacing;
            }
            y += fontSize + lineSpacing;
        }
    }

    private static double cellWidth(char c, double fontSize) {
        return c >= 0x2E80 ? fontSize : fontSize * 0.55;
    }

    /**
     * The bars fill the box width; textPosition 0 puts the content text under them, 1 above,
     * anything else shows no text. The text band is textHeight (or fontSize) mm tall.
     */
    static void drawBarcode(LabelRaster box, JSONObject element, double dotsPerMm) {
        String value = element.optString("value", "");
        BarcodeFormat format = barcodeFormat(element.optInt("codeType", 20));
        int textPosition = element.optInt("textPosition", 0);
        boolean showText = textPosition == 0 || textPosition == 1;
        double textHeightMm = element.has("textHeight") && element.optDouble("textHeight", 0) > 0
                ? element.optDouble("textHeight") : element.optDouble("fontSize", 2.5);
        int textBand = showText ? (int) Math.round(textHeightMm * dotsPerMm) : 0;
        int barsHeight = box.height - textBand;
        if (value.isEmpty() || format == null || barsHeight <= 0) {
            return;
        }
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 0);
            matrix = new MultiFormatWriter().encode(value, format, box.width, barsHeight, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return;
        }
        int barsTop = textPosition == 1 ? textBand : 0;
        copyScaled(box, matrix, 0, barsTop, box.width, barsHeight);
        if (showText) {
            JSONObject textStyle = new JSONObject();
            try {
                textStyle.put("fontSize", textHeightMm * 0.9);
                textStyle.put("textAlignHorizonral", 1);
                textStyle.put("textAlignVertical", 1);
                textStyle.put("lineMode", 1);
            } catch (org.json.JSONException e) {
                return;
            }
            int textTop = textPosition == 1 ? 0 : barsHeight;
            drawText(box, value, textStyle, dotsPerMm, 0, textTop, box.width, textBand);
        }
    }

    /**
     * A square QR code of the smaller box side, centred in the box; correctLevel 0-3 is L, M, Q, H.
     */
    static void drawQrCode(LabelRaster box, JSONObject element) {
        String value = element.optString("value", "");
        if (value.isEmpty()) {
            return;
        }
        int side = Math.min(box.width, box.height);
        ErrorCorrectionLevel[] levels = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};
        int level = Math.max(0, Math.min(3, element.optInt("correctLevel", 1)));
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, levels[level]);
            matrix = new MultiFormatWriter().encode(value, BarcodeFormat.QR_CODE, side, side, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return;
        }
        copyScaled(box, matrix, (box.width - side) / 2, (box.height - side) / 2, side, side);
    }

    /**
     * A bar along the longer side of the box, lineWidth mm thick (at least one dot), centred
     * across it; lineType 2 is dashed with dashwidth [on, off] mm (1 mm each by default).
     */
    static void drawLine(LabelRaster box, JSONObject element, double dotsPerMm) {
        boolean horizontal = box.width >= box.height;
        int length = horizontal ? box.width : box.height;
        int across = horizontal ? box.height : box.width;
        int thickness = (int) Math.round(element.optDouble("lineWidth", 0) * dotsPerMm);
        if (thickness <= 0 || thickness > across) {
            thickness = Math.max(1, across);
        }
        int start = (across - thickness) / 2;
        int on = length;
        int off = 0;
        if (element.optInt("lineType", 1) == 2) {
            JSONArray dash = element.optJSONArray("dashwidth");
            on = (int) Math.max(1, Math.round((dash != null && dash.length() > 0 ? dash.optDouble(0, 1) : 1) * dotsPerMm));
            off = (int) Math.max(1, Math.round((dash != null && dash.length() > 1 ? dash.optDouble(1, 1) : 1) * dotsPerMm));
        }
        for (int pos = 0; pos < length; pos += on + off) {
            int end = Math.min(length, pos + on);
            if (horizontal) {
                box.fill(pos, start, end, start + thickness);
            } else {
                box.fill(start, pos, start + thickness, end);
            }
        }
    }

    /**
     * Copies a code's modules into [left, left + w) x [top, top + h), scaling the matrix to fit.
     */
    private static void copyScaled(LabelRaster box, BitMatrix matrix, int left, int top, int w, int h) {
        int mw = matrix.getWidth();
        int mh = matrix.getHeight();
        for (int y = 0; y < h; y++) {
            int my = (int) ((long) y * mh / h);
            for (int x = 0; x < w; x++) {
                int mx = (int) ((long) x * mw / w);
                if (matrix.get(mx, my)) {
                    box.set(left + x, top + y);
                }
            }
        }
    }

    /**
     * The SDK's barcode type codes 20 to 28.
     */
    static BarcodeFormat barcodeFormat(int type) {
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
}
