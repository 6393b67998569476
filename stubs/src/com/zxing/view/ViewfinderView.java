/*
 * Part of the stand-in for the zxing capture screen (com.zxing.activity.CaptureActivity), which
 * is not served: the view laid over the camera surface. It darkens the screen around a centred
 * square frame (the area where a code is looked for) and marks the frame's corners.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        cornerPaint.setColor(Color.GREEN);
    }

    /** Draws the viewfinder again (called when scanning starts). */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);

        float density = getResources().getDisplayMetrics().density;
        int length = (int) (16 * density);
        int thick = Math.max(1, (int) (3 * density));
        drawCorner(canvas, frame.left, frame.top, length, thick, 1, 1);
        drawCorner(canvas, frame.right, frame.top, length, thick, -1, 1);
        drawCorner(canvas, frame.left, frame.bottom, length, thick, 1, -1);
        drawCorner(canvas, frame.right, frame.bottom, length, thick, -1, -1);
    }

    private void drawCorner(Canvas canvas, int x, int y, int length, int thick, int dx, int dy) {
        canvas.drawRect(Math.min(x, x + dx * length), Math.min(y, y + dy * thick),
                Math.max(x, x + dx * length), Math.max(y, y + dy * thick), cornerPaint);
        canvas.drawRect(Math.min(x, x + dx * thick), Math.min(y, y + dy * length),
                Math.max(x, x + dx * thick), Math.max(y, y + dy * length), cornerPaint);
    }
}
