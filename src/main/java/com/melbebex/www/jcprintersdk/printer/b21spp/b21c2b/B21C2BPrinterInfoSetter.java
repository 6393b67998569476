/*
 * Writes settings to a B21C2B printer. Each setter forwards its value to a DataSend instruction
 * over the given streams and returns that call's result. Parameters the instructions do not use
 * are ignored. The print-mode and network setters answer locally without sending anything.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

public class B21C2BPrinterInfoSetter extends B21PrinterInfoSetter {

    /**
     * 设置打印机密度
     *
     * @param devicePrintCode 打印机的设备编码
     * @param density         打印机的打印浓度
     * @return callback 结果
     */
    @Override
    public int setPrinterDensity(String devicePrintCode, int density, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The device code is ignored; only the density is sent.
        return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream, callback, false);
    }

    /**
     * 设置打印机速度
     *
     * @param speed 打印机速度
     * @return callback 结果
     */
    @Override
    public int setPrinterSpeed(int speed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The speed is passed through unchanged, so any range check is left to DataSend or the
        // printer.
        return DataSend.printerSpeedSetterInstructionSend(speed, outputStream, inputStream, callback, false);
    }

    /**
     * 设置标签类型
     *
     * @param labelType    标签类型
     * @param printerModel 打印机类型
     * @return callback 结果
     */
    @Override
    public int setLabelType(int labelType, String printerModel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The printer model argument is not used by this model's instruction.
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream, callback, false);
    }

    /**
     * 设置标签纸的定位校准值和标签类型
     *
     * @return callback 结果
     */
    @Override
    public int setPositioningCalibration(int labelType, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Only the label type is sent; DataSend owns the calibration exchange.
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(labelType, outputStream, inputStream, callback, false);
    }

    /**
     * 打印机恢复出厂设置
     * callback 结果
     */
    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // This sends the factory-reset instruction, with no confirmation step here before it goes
        // out.
        return DataSend.printerResetSetterInstructionSend(outputStream,
                inputStream, callback, false);
    }

    /**
     * 设置打印机自动关机时间
     */
    @Override
    public int setPrinterAutoShutDownTime(int minute, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The minute value is forwarded as given.
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(minute, outputStream, inputStream, callback, false);
    }

    /**
     * 设置打印模式
     *
     * @return 1 时返回 0，其余返回 -3 不支持
     */
    @Override
    public int setPrintMode(int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Only mode 1 is accepted, and it returns 0 without contacting the printer; any other mode
        // returns -3.
        if (printMode == 1) {
            return 0;
        } else {
            //-3不支持
            return -3;
        }

    }

    /**
     * 蓝牙分发网络
     *
     * @return -3不支持
     */
    @Override
    public int setBluetoothDistributionNetwork(String ssid, String pwd, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Network setup over Bluetooth always returns -3, and the SSID and password are never
        // used.
        return -3;
    }
}
