/*
 * Declares printer configuration commands. Each one takes the connection's output stream and then
 * its input stream, in that order, plus a callback. Every setting method returns an int. The two
 * upgrade requests return nothing and report through an UpDateDeviceSoftWareCallback. Each upgrade
 * request has a cancel method that takes no arguments, so the upgrade to cancel has to be tracked
 * by the implementing object.
 */
package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;

import java.io.InputStream;
import java.io.OutputStream;

public interface PrinterInfoSetter {
    /**
     * The checksum is passed as raw bytes and the other identifiers as Strings. This parameter
     * list is identical to setMainControlPanelUpgrade's, so calling the wrong one of the two still
     * compiles.
     */
    public void setUpdateFirmwareRequest(String versionEnum,
                                         String softwareName,
                                         String URL,
                                         byte[] MD5Req,
                                         String printerName,
                                         OutputStream os,
                                         InputStream is,
                                         UpDateDeviceSoftWareCallback updateCallback);

    /**
     * With no streams or callback, this can only act on state the implementation kept from
     * setUpdateFirmwareRequest.
     */
    public void cancelUpdateFirmwareRequest();
    public int setPrinterSpeed(int speed,
                               OutputStream os,
                               InputStream is, Callback callback);

    public int setPrintMode(int mode,
                               OutputStream os,
                               InputStream is, Callback callback);

    public int setLabelMaterial(int materialEnum,
                              OutputStream os,
                              InputStream is,
                              Callback callback);

    public int setPositioningCalibration(int setOrCancel,
                                   OutputStream os,
                                   InputStream is,
                                   Callback callback);

    /**
     * The gap size is a String, while the type is an int code.
     */
    public int setLabelType(int type,
                                   String gapSize,
                                   OutputStream os,
                                   InputStream is,
                                   Callback callback);

    /**
     * Density is passed as a String, while the width is an int in millimetres.
     */
    public int setPrinterDensity(String density,
                            int widthMM,
                            OutputStream os,
                            InputStream is,
                            Callback callback);

    public int setVolumeLevel(int volume,
                            OutputStream os,
                            InputStream is,
                            Callback callback);

    public int setPrinterLanguage(int language,
                                 OutputStream os,
                                 InputStream is,
                                 Callback callback);

    public int setPrinterAutoShutDownTime(int time,
                                  OutputStream os,
                                  InputStream is,
                                  Callback callback);


    /**
     * ssid comes before password, and both are Strings, so a call with the two swapped still
     * compiles.
     */
    public int setBluetoothDistributionNetwork(String ssid,
                                          String password,
                                               OutputStream os,
                                               InputStream is,
                                          Callback callback);

    /**
     * Takes no setting value, only the connection streams and the callback.
     */
    public int setPrinterReset(OutputStream os,
                                          InputStream is,
                                               Callback callback);

    /**
     * Same parameter order and types as setUpdateFirmwareRequest, so the two calls are easy to
     * swap by mistake.
     */
    public void setMainControlPanelUpgrade(String versionEnum,
                                         String softwareName,
                                         String URL,
                                         byte[] MD5Req,
                                         String printerName,
                                         OutputStream os,
                                         InputStream is,
                                         UpDateDeviceSoftWareCallback updateCallback);

    /**
     * Like cancelUpdateFirmwareRequest, this takes nothing and relies on state held by the
     * implementation.
     */
    public void cancelMainControlPanelUpgrade();
}
