package com.ralvedex.sdk.barcode.BarInstructionImpl;

import com.ralvedex.sdk.barcode.IBarInstruction.ILabelConfig;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelControl;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelEdit;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelQuery;
import com.ralvedex.sdk.barcode.enumeration.InstructionType;
import com.ralvedex.sdk.barcode.enumeration.PrintMethod;
import com.ralvedex.sdk.connect.IConnect.DeviceConnect;

import java.io.IOException;

/**
 * A barcode printer on one connection, speaking one instruction set. Built with
 * BarPrinterBuilder: first the connection, then the instruction set.
 * <p>
 * The full command sets (CommondMethedBPL*) stay out of this build, so the edit, config and
 * control interfaces are null here. The query interface answers the print method, the one query
 * the SDK makes, for BPLZ by reading it from the printer's EEPROM.
 */
public class BarPrinter {
    private final DeviceConnect mConnect;
    private final ILabelQuery mLabelQuery;

    private BarPrinter(DeviceConnect connect, InstructionType instructionType) {
        mConnect = connect;
        mLabelQuery = instructionType == InstructionType.BPLZ ? new LabelQueryBPLZ() : null;
    }

    public ILabelEdit labelEdit() {
        return null;
    }

    public ILabelConfig labelConfig() {
        return null;
    }

    public ILabelControl labelControl() {
        return null;
    }

    public ILabelQuery labelQuery() {
        return mLabelQuery;
    }

    /**
     * BPLZ print method query: EEPROM address 0D holds 0 for direct thermal and 1 for thermal
     * transfer, in PrintMethod's order.
     */
    private class LabelQueryBPLZ implements ILabelQuery {
        @Override
        public PrintMethod getPrintMethod() throws IOException, InterruptedException {
            int mode = getEEPValue("~~WN00@eep,r,0D,0,1~");
            return PrintMethod.values()[mode];
        }

        /**
         * Sends a query, reads one line and returns four hex digits from it as an int, the four
         * characters that end two bytes before the last byte read ("0x0001\r\n" gives 1).
         */
        private int getEEPValue(String command) throws IOException, InterruptedException {
            mConnect.readCleanBuffer();
            mConnect.write(command);
            mConnect.write("\r\n");
            byte[] tmpdata = new byte[1024];
            int num = mConnect.readDataToString(tmpdata, "\r\n");
            if (num <= 0) throw new IllegalArgumentException();
            byte[] magicBytes = new byte[4];
            if (num > 6)
                System.arraycopy(tmpdata, num - 6, magicBytes, 0, 4);
            else
                System.arraycopy(tmpdata, 0, magicBytes, 0, 4);
            return Integer.valueOf(new String(magicBytes), 16);
        }
    }

    /**
     * 打印机对象构建类
     */
    public static class BarPrinterBuilder {
        private DeviceConnect mConnect;
        private InstructionType mInstructionType;

        public BarPrinterBuilder() {
        }

        public void buildDeviceConnenct(DeviceConnect connect) {
            mConnect = connect;
        }

        public void buildInstruction(InstructionType instructionType) {
            mInstructionType = instructionType;
        }

        /**
         * @return 由已设置的连接和指令集构建的打印机
         */
        public BarPrinter getBarPrinter() {
            return new BarPrinter(mConnect, mInstructionType);
        }
    }
}
