/*
 * Stand-in for the Jingchen label image SDK (com.jingchen.jcimagesdk), a vendor renderer that
 * can't be had. ImageParam is its image holder: width and height in pixels, the pixel bytes, and
 * the bytes per pixel (1 for the grey print raster, 4 for B,G,R,A preview images).
 */
package com.jingchen.jcimagesdk;

public class ImageParam {
    public int width;
    public int height;
    public int channels;
    public byte[] data;

    public ImageParam() {
    }
}
