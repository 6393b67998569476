/*
 * Changes settings on a B21C2B-ZX printer, overriding the B21 setter. Density, speed, label
 * positioning calibration, reset and auto shutdown time are each forwarded with the streams and
 * callback to one DataSend setter, and its integer result is returned unchanged. Bluetooth network
 * distribution and print mode are answered locally without any printer I/O.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b_zx;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * B21C2B-ZX打印机属性设置器
 * @see B21PrinterInfoSetter
 */
public class B21C2BZXPrinterInfoSetter extends B21PrinterInfoSetter {
    @Override
    public int setPrinterDensity(String printerAddress, int printerDensity, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerDensitySetterInstructionSend(printerDensity, outputStream, inputStream, callback, false);
    }

    @Override
    public int setPrinterSpeed(int printerSpeed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerSpeedSetterInstructionSend(printerSpeed, outputStream, inputStream, callback, false);
    }

    @Override
    public int setPositioningCalibration(int labelPositioningCalibrationType, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(labelPositioningCalibrationType, outputStream, inputStream, callback, false);
    }

    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream, callback, false);
    }

    @Override
    public int setPrinterAutoShutDownTime(int printerAutoShutDownTimeDuration, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(printerAutoShutDownTimeDuration, outputStream, inputStream, callback, false);
    }

    @Override
    public int setBluetoothDistributionNetwork(String bluetoothName, String bluetoothPassword, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Bluetooth network distribution always reports -3, not supported, without sending
        // anything.
        return -3;
    }

    @Override
    public int setPrintMode(int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Only mode 1 succeeds, and it returns 0 without sending a command; any other value, such
        // as 2, gets -3.
        if (printMode == 1) {
            return 0;
        }
        return -3;
    }
}
