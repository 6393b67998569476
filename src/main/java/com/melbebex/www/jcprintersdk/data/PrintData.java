/*
 * Holds one page of monochrome image bytes together with its print settings for the alternate
 * print interface, as public mutable fields with no validation.
 */
package com.melbebex.www.jcprintersdk.data;

/**
 * 备用打印接口提交的一页数据
 */
public class PrintData {

    /**
     * 图片数据，黑白图片
     */
    public byte[] imageData;
    public int bitmapWidth;
    public int bitmapHeight;
    public int marginTop;
    public int marginLeft;
    public int marginBottom;
    public int marginRight;
    public int printDensity;
    public int printSpeed;
    /**
     * 0=RFID写入并打印，1=RFID写入，2=打印，3=获取位置
     */
    public int responseMode;
    public int paperType;
    public int printQuantity;
    public String imgName;
    /**
     * 要写入的RFID内容，没有为null
     */
    public String rfid;
    public boolean isDivide;

    /**
     * The four margins stay 0 and rfid stays null unless they are assigned after construction.
     */
    public PrintData(byte[] imageData, int bitmapWidth, int bitmapHeight, int printDensity, int printSpeed,
                     int responseMode, int paperType, int printQuantity, String imgName, boolean isDivide) {
        this.imageData = imageData;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.printDensity = printDensity;
        this.printSpeed = printSpeed;
        this.responseMode = responseMode;
        this.paperType = paperType;
        this.printQuantity = printQuantity;
        this.imgName = imgName;
        this.isDivide = isDivide;
    }
}
