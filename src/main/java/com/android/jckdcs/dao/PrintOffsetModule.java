/*
 * Holds one print offset record: a Long id, a bluetoothNumber string, and vertical and horizontal
 * offsets, exposed through plain getters and setters with no checks.
 */
package com.android.jckdcs.dao;

public class PrintOffsetModule {
    private Long id;
    private String bluetoothNumber;
    /**
     * Boxed Float, so either offset can be null, unlike the primitive float offsets of
     * DevicesModule.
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
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBluetoothNumber() {
        return bluetoothNumber;
    }

    public void setBluetoothNumber(String bluetoothNumber) {
        this.bluetoothNumber = bluetoothNumber;
    }

    public Float getVOffset() {
        return vOffset;
    }

    public void setVOffset(Float vOffset) {
        this.vOffset = vOffset;
    }

    public Float getHOffset() {
        return hOffset;
    }

    public void setHOffset(Float hOffset) {
        this.hOffset = hOffset;
    }
}
