package com.ralvedex.sdk.barcode.IBarInstruction;

import com.ralvedex.sdk.barcode.enumeration.PrintMethod;

import java.io.IOException;

/**
 * 打印机状态查询指令
 */
public interface ILabelQuery {

    /**
     * @return 打印机当前的打印方式
     */
    PrintMethod getPrintMethod() throws IOException, InterruptedException;
}
