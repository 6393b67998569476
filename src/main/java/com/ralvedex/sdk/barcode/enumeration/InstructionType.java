/*
 * Lists the barcode command sets; only BPLZ gets a query in BarPrinter.
 */
package com.ralvedex.sdk.barcode.enumeration;

/**
 * 打印机指令集
 */
public enum InstructionType {
    BPLA,
    BPLC,
    BPLE,
    BPLZ
}
