/*
 * Sets printer options for this model on top of the B3s setter, sending each command through
 * DataSend over the given streams. Label type is range-checked before sending, while calibration
 * is forwarded as given. A firmware update first builds an update instruction from the file path,
 * then hands it with the file bytes to the inherited CRC-checked update routine.
 */
package com.melbebex.www.jcprintersdk.printer.b3s_zx;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 臻下打印机信息设置器
 */
public class B3sZXPrinterInfoSetter extends B3sPrinterInfoSetter {
    /**
     * 日志标签
     */
    private static final String TAG = B3sZXPrinterInfoSetter.class.getSimpleName();

    /**
     * 设置打印机标签纸类型
     *
     * @param printerLabelType:标签纸类型
     * @param callback:             状态回调
     */
    @Override
    public int setLabelType(int printerLabelType, String componentId, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int err;
        // Only types 1, 2, 3 and 5 are sent. Type 4, anything above 5 and anything below 1 return
        // -3 without writing to the stream.
        if (printerLabelType == 4) {
            return -3;
        }
        if (printerLabelType > 5) {
            return -3;
        }
        if (printerLabelType < 1) {
            return -3;
        }
        err = DataSend.printerLabelSetterInstructionSend(printerLabelType, outputStream, inputStream, callback, false);
        return err;
    }


    /**
     * 标签定位校准设置
     *
     * @param type      校准方式
     * @param callback: 状态回调
     */
    @Override
    public int setPositioningCalibration(int type, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int err;
        // The type is not range-checked here, and the DataSend result is returned as is.
        err = DataSend.printerLabelPositioningCalibrationSetterInstructionSend(type, outputStream, inputStream, callback, false);
        return err;
    }

    @Override
    public void setUpdateFirmwareRequestSync(String updateFilePath, String firmwareVersion, String hardwareVersion, byte[] updateFirmwareFileBytes, String bluetoothName, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // A null file and a failed instruction build both report code 4 to the callback and return
        // without sending anything.
        if (updateFirmwareFileBytes == null) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            return;
        }
        byte[] updateDataInstruction = DataGenerator.generateUpdateFirmwareInstruction(false, updateFilePath);
        if (updateDataInstruction == null) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            return;
        }
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(bluetoothName, outputStream, inputStream, upDateDeviceSoftWareCallback, updateFirmwareFileBytes, updateDataInstruction);
    }
}
