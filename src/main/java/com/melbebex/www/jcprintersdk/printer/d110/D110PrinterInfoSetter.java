package com.melbebex.www.jcprintersdk.printer.d110;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

public class D110PrinterInfoSetter extends D11PrinterInfoSetter {
    // D110 support positioning  start version 3.0
    public static final double D110_SUPPORT_POSITIONING_CALIBRATION_VERSION = 3.0;

    @Override
    protected void setUpdateFirmwareRequestSync(String printModel, String softVersion, String hardVersion, byte[] fileBytes, String fileName, OutputStream os, InputStream is, UpDateDeviceSoftWareCallback l) {
        // A missing file or a missing instruction for this model reports error 4. Heartbeat is
        // turned back on before returning.
        if (fileBytes == null) {
            l.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        byte[] dataSize = DataGenerator.generateUpdateFirmwareInstruction(false, printModel);
        if (dataSize == null) {
            l.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        //------------计算文件循环冗余校验码并发送升级请求
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(fileName, os, is, l ,fileBytes,dataSize);
    }

    @Override
    public int setPositioningCalibration(int type, OutputStream os, InputStream is, Callback l) {

        // Firmware below 3.0 returns -3 without sending anything. Version 2.9 is refused and 3.0
        // is accepted.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < D110_SUPPORT_POSITIONING_CALIBRATION_VERSION) return -3;
        // Only types 1 and 5 are sent. Any other value returns -3.
        if (type != 1 && type != 5) return -3;
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(type, os, is,  l, false);
    }


    /**
     * @param density               Printer Density
     * @param printerModel          printerModel
     * @return result               -3 if the density is out of range, otherwise the result of the setting
     */
    @Override
    public int setPrinterDensity(String printerModel, int density, OutputStream os, InputStream is, Callback l) {
        // Accepts -2 to 3 inclusive. For example, 4 or -3 returns -3 without sending anything.
        if (density < -2 || density > 3) return -3;
            return DataSend.printerDensitySetterInstructionSend(density, os, is, l, true);
    }

    /**
     * set label type
     *
     * @param labelType     label type
     * @param printerModel  printerModel
     * @param os            printer output to App input
     * @param is            App output to printer input
     * @param l             get label type callback
     * @return result
     */
    @Override
    public int setLabelType(int labelType, String printerModel, OutputStream os, InputStream is, Callback l) {
        // Only label types 1 and 5 are accepted. Any other value returns -3.
        if (labelType != 1 && labelType != 5) return -3;
        return DataSend.printerLabelSetterInstructionSend(labelType,os, is,l, true);
    }
}
