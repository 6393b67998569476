/*
 * Stand-in for the zxing capture screen (com.zxing.activity.CaptureActivity), which is not served:
 * the camera is a device. Instead of camera frames, this screen decodes one picture file with the
 * zxing core (MultiFormatReader over RGBLuminanceSource and HybridBinarizer) and hands the Result,
 * with the picture, to handleDecode on the main thread.
 *
 * The setting: the system property "scan.image", the path of the picture (any format
 * BitmapFactory reads, e.g. PNG), for example -Dscan.image=/tmp/barcode.png or
 * System.setProperty("scan.image", path) in a run. It is read each time scanning starts: when the
 * screen resumes after init(...), and on every reStartScan(). The decode is posted to the main
 * looper and dropped if the screen has paused meanwhile. With no property, no readable file, or no
 * code found in the picture, nothing is handed on. A run that wants no further scans clears or
 * changes the property before scanning restarts.
 *
 * The light is a flag only (there is no torch), playBeepSoundAndVibrate vibrates briefly when the
 * device has a vibrator and the app may use it (no sound is played), and the inactivity timer
 * only notes activity.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public abstract class CaptureActivity extends AppCompatActivity {

    private static final String PICTURE_PROPERTY = "scan.image";
    private static final long VIBRATE_MILLIS = 200L;

    protected InactivityTimer inactivityTimer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewfinderView viewfinderView;
    private boolean initialized;
    private boolean resumed;
    private boolean lightOn;
    /** Changes with every start and pause, so that only the latest posted decode runs. */
    private int scanGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inactivityTimer = new InactivityTimer();
    }

    /**
     * Binds the scanner to this screen's views (the camera surface and the viewfinder over it).
     * Scanning starts once the screen is resumed.
     */
    public void init(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
        initialized = true;
        if (resumed) {
            startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (initialized) {
            startScan();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        scanGeneration++;
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Receives a decoded code and the picture it was found in. */
    public abstract void handleDecode(Result result, Bitmap barcode);

    /** Scans again after a code was handled. */
    public void reStartScan() {
        startScan();
    }

    /** Signals a scanned code: a short vibration where there is a vibrator. */
    public void playBeepSoundAndVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(VIBRATE_MILLIS);
            }
        } catch (SecurityException noVibratePermission) {
            // The app may not vibrate: the signal is skipped.
        }
    }

    /** Turns the light on or off (remembered only: there is no torch). */
    public void switchLight(boolean on) {
        lightOn = on;
    }

    /** Whether the light is on. */
    public boolean isOn() {
        return lightOn;
    }

    private void startScan() {
        if (!initialized || !resumed || isFinishing()) {
            return;
        }
        final int generation = ++scanGeneration;
        if (viewfinderView != null) {
            viewfinderView.drawViewfinder();
        }
        handler.post(() -> {
            if (generation != scanGeneration || !resumed || isFinishing()) {
                return;
            }
            Bitmap picture = loadPicture();
            if (picture == null) {
                return;
            }
            Result result = decode(picture);
            if (result != null) {
                handleDecode(result, picture);
            }
        });
    }

    /** The picture named by the setting, or null. */
    private static Bitmap loadPicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || path.trim().isEmpty() || !new File(path.trim()).isFile()) {
            return null;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(path.trim()))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException unreadable) {
            return null;
        }
    }

    /** The code in the picture, or null when none is found. */
    private static Result decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(image, hints);
        } catch (NotFoundException noCode) {
            return null;
        }
    }
}
