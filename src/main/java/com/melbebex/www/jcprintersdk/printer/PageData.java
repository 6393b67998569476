/*
 * Container for an encoded page: blocks of LineData frames built by BitmapUtil.getPageData, plus
 * the page size and other per-page fields.
 */
package com.melbebex.www.jcprintersdk.printer;

/**
 * <p>原始打包的数据，后续直接按顺序发送</p>
 */
public class PageData
{
    public int pageWidth;
    public int pageHeight;
    public int rotation;
    public double canvasWidth, canvasHeight;
    public boolean isDivide;
    public byte[] imgData;
    public BlockData[] blocks;

    public static class BlockData
    {
        public  LineData[] lines;
    }

    public static class LineData
    {
        public int lineNumber = 0;
        public byte[] data;
    }
}
