/*
 * Holds a vertical and a horizontal print offset for one record, identified by an id and a
 * bluetoothNumber string, with a full constructor, an empty constructor and plain accessors.
 */
package com.obvavo.watermelon.module;

/**
 * 描述：标签偏移配置类
 */
public class PrintOffsetModule {

    private Long id;
    private String bluetoothNumber;
    /**
     * The offsets are boxed Floats, so they are null after the no-argument constructor. Unboxing a
     * null offset into a float throws NullPointerException.
     */
    private Float vOffset;
    private Float hOffset;

    public PrintOffsetModule(Long id, String bluetoothNumber, Float vOffset, Float hOffset) {
        this.id = id;
        this.bluetoothNumber = bluetoothNumber;
        this.vOffset = vOffset;
        this.hOffset = hOffset;
    }

    public PrintOffsetModule() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBluetoothNumber() {
        return this.bluetoothNumber;
    }

    public void setBluetoothNumber(String bluetoothNumber) {
        this.bluetoothNumber = bluetoothNumber;
    }

    public Float getVOffset() {
        return this.vOffset;
    }

    public void setVOffset(Float vOffset) {
        this.vOffset = vOffset;
    }

    public Float getHOffset() {
        return this.hOffset;
    }

    public void setHOffset(Float hOffset) {
        this.hOffset = hOffset;
    }

}
