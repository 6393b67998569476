package com.ralvedex.sdk.barcode.IBarInstruction;

/**
 * 标签设置指令
 * <p>
 * Implemented by the command sets (CommondMethedBPL*), which are not part of this build; no
 * method of it is called by the code that is built.
 */
public interface ILabelConfig {
}
