package com.melbebex.www.jcprintersdk.bean;

/**
 * 打印历史数据实体类
 * <p>
 * One record of the printer's printing history: the RFID consumable that was printed on and how
 * many metres of it were used. getPrintingHistory puts a list of these under "rfidHistoryMetres".
 */
public class PrintingHistoryData {

    /**
     * RFID耗材的UUID
     * 默认值为空字符串
     */
    private String rfidUuid = "";

    /**
     * 使用的纸张长度(米)
     * 默认值为-1
     */
    private int usedPaperMetres = -1;

    public PrintingHistoryData() {
    }

    public PrintingHistoryData(String rfidUuid, int usedPaperMetres) {
        this.rfidUuid = rfidUuid;
        this.usedPaperMetres = usedPaperMetres;
    }

    public String getRfidUuid() {
        return rfidUuid;
    }

    public void setRfidUuid(String rfidUuid) {
        this.rfidUuid = rfidUuid;
    }

    public int getUsedPaperMetres() {
        return usedPaperMetres;
    }

    public void setUsedPaperMetres(int usedPaperMetres) {
        this.usedPaperMetres = usedPaperMetres;
    }

    @Override
    public String toString() {
        return "PrintingHistoryData{" +
                "rfidUuid='" + rfidUuid + '\'' +
                ", usedPaperMetres=" + usedPaperMetres +
                '}';
    }
}
