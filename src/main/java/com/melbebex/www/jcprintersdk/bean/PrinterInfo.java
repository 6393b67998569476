/*
 * Holds one printer's capability values (version strings, print head width, accuracy, head offset
 * and three support flags), with negative numbers and false standing for "not known" or "not
 * supported". A new instance starts with -1 in the versions and three numeric fields, -3 in
 * isSupportGetPrinterInfo and false in both RFID flags. refreshData puts an instance back to those
 * starting values, and setData overwrites every field from another instance.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * 打印机信息实体类
 */
public class PrinterInfo {

    /**
     * Shared instance that the static block fills with -3 in every version and numeric field and
     * false in both RFID flags. That differs from a new instance, which uses -1, so the two can be
     * told apart. Its setters stay public, so any holder of this reference can change it for every
     * user.
     */
    public static final PrinterInfo NO_SUPPORT_PRINTERI_NFO = new PrinterInfo();

    static {
        NO_SUPPORT_PRINTERI_NFO.setPrinterSoftwareVersion("-3");
        NO_SUPPORT_PRINTERI_NFO.setPrinterHardwareVersion("-3");
        NO_SUPPORT_PRINTERI_NFO.setPrintHeadAlignment(-3);
        NO_SUPPORT_PRINTERI_NFO.setPrintingAccuracy(-3);
        NO_SUPPORT_PRINTERI_NFO.setPrinterHeadWidth(-3);
        NO_SUPPORT_PRINTERI_NFO.setPrinterSupportrWriteRfid(false);
        NO_SUPPORT_PRINTERI_NFO.setSupportRfid(false);
        NO_SUPPORT_PRINTERI_NFO.setIsSupportGetPrinterInfo(-3);
    }

    /**
     * 打印机软件版本号
     * 默认值为-1
     */
    private String printerSoftwareVersion = "-1";

    /**
     * 打印机硬件版本号
     * 默认值为-1
     */
    private String printerHardwareVersion = "-1";

    /**
     * 打印头可打印宽度
     * 默认值为-1
     */
    private int printerHeadWidth = -1;

    /**
     * 打印机精度
     * 默认值为-1
     */
    private int printingAccuracy = -1;

    /**
     * 打印头定位偏移量
     * 默认值为-1
     */
    private int printHeadAlignment = -1;


    /**
     * 是否支持RFID功能
     * 默认值为false
     */
    private boolean isSupportRfid = false;

    /**
     * 是否支持获取打印机数据信息
     * 默认值为-3
     */
    private int isSupportGetPrinterInfo = -3;

    /**
     * 芯片是否支持RFID写入功能
     * 默认值为false
     */
    private boolean isPrinterSupportrWriteRfid = false;

    public String getPrinterSoftwareVersion() {
        return printerSoftwareVersion;
    }

    /**
     * Double.parseDouble turns "1.5" into 1.5, the default "-1" into -1.0 and the shared
     * constant's "-3" into -3.0. A non-numeric string throws NumberFormatException, and a null set
     * through the setter throws NullPointerException.
     */
    public double getPrinterSoftwareVersionNumber() {
        return Double.parseDouble(printerSoftwareVersion);
    }

    /**
     * Stores the string as given, with no check, so whether getPrinterSoftwareVersionNumber
     * succeeds depends on this value.
     */
    public void setPrinterSoftwareVersion(String printerSoftwareVersion) {
        this.printerSoftwareVersion = printerSoftwareVersion;
    }

    public String getPrinterHardwareVersion() {
        return printerHardwareVersion;
    }

    /**
     * Parses the same way as the software version, with the same exceptions on non-numeric or null
     * text.
     */
    public double getPrinterHardwareVersionNumber() {
        return Double.parseDouble(printerHardwareVersion);
    }

    public void setPrinterHardwareVersion(String printerHardwareVersion) {
        this.printerHardwareVersion = printerHardwareVersion;
    }

    public int getPrinterHeadWidth() {
        return printerHeadWidth;
    }

    public void setPrinterHeadWidth(int printerHeadWidth) {
        this.printerHeadWidth = printerHeadWidth;
    }

    public int getPrintingAccuracy() {
        return printingAccuracy;
    }

    public void setPrintingAccuracy(int printingAccuracy) {
        this.printingAccuracy = printingAccuracy;
    }

    public int getPrintHeadAlignment() {
        return printHeadAlignment;
    }

    public void setPrintHeadAlignment(int printHeadAlignment) {
        this.printHeadAlignment = printHeadAlignment;
    }

    public boolean isSupportRfid() {
        return isSupportRfid;
    }

    public void setSupportRfid(boolean supportRfid) {
        isSupportRfid = supportRfid;
    }

    public boolean isPrinterSupportrWriteRfid() {
        return isPrinterSupportrWriteRfid;
    }

    public void setPrinterSupportrWriteRfid(boolean printerSupportrWriteRfid) {
        isPrinterSupportrWriteRfid = printerSupportrWriteRfid;
    }

    public int getIsSupportGetPrinterInfo() {
        return isSupportGetPrinterInfo;
    }

    public void setIsSupportGetPrinterInfo(int supportGetPrinterInfo) {
        isSupportGetPrinterInfo = supportGetPrinterInfo;
    }

    @Override
    public String toString() {
        // Lists all eight fields in declaration order.
        return "PrinterInfo{" +
                "printerSoftwareVersion='" + printerSoftwareVersion + '\'' +
                ", printerHardwareVersion='" + printerHardwareVersion + '\'' +
                ", printerHeadWidth=" + printerHeadWidth +
                ", printingAccuracy=" + printingAccuracy +
                ", printHeadAlignment=" + printHeadAlignment +
                ", isSupportRfid=" + isSupportRfid +
                ", isSupportGetPrinterInfo=" + isSupportGetPrinterInfo +
                ", isPrinterSupportrWriteRfid=" + isPrinterSupportrWriteRfid +
                '}';
    }


    /**
     * 初始化数据
     */

    public void refreshData() {
        // These values must match the field initializers. isSupportGetPrinterInfo goes back to -3,
        // not -1, because its initializer is -3. Changing a field default without changing this
        // line makes a reset instance differ from a new one.
        this.printerSoftwareVersion = "-1";
        this.printerHardwareVersion = "-1";
        this.printerHeadWidth = -1;
        this.printingAccuracy = -1;
        this.printHeadAlignment = -1;
        this.isSupportRfid = false;
        this.isSupportGetPrinterInfo = -3;
        this.isPrinterSupportrWriteRfid = false;
    }

    /**
     * 设置新数据
     *
     * @param newPrinterInfo {@link PrinterInfo}
     */
    public void setData(PrinterInfo newPrinterInfo) {
        // Copies all eight fields. Strings are shared by reference and the rest are primitives, so
        // later setter calls on either object don't affect the other. A null argument throws
        // NullPointerException before any field changes.
        this.printerSoftwareVersion = newPrinterInfo.getPrinterSoftwareVersion();
        this.printerHardwareVersion = newPrinterInfo.getPrinterHardwareVersion();
        this.printerHeadWidth = newPrinterInfo.getPrinterHeadWidth();
        this.printingAccuracy = newPrinterInfo.getPrintingAccuracy();
        this.printHeadAlignment = newPrinterInfo.getPrintHeadAlignment();
        this.isSupportRfid = newPrinterInfo.isSupportRfid;
        this.isSupportGetPrinterInfo = newPrinterInfo.isSupportGetPrinterInfo;
        this.isPrinterSupportrWriteRfid = newPrinterInfo.isPrinterSupportrWriteRfid;
    }
}
