package com.melbebex.www.jcprintersdk.data;

import java.nio.charset.StandardCharsets;

/**
 * 生成指令型打印机（TSC）的文本指令，每条以回车换行结束
 * <p>
 * Setting a value is "NAME value"; reading one back is OUT GETSETTING$ on the same setting, which
 * the printer answers with the value as text followed by a line end.
 */
public class DataGeneratorWithCommand {

    private static final String LINE_END = "\r\n";

    public static byte[] generateGetPrinterDensityInstruction() {
        return getSetting("DENSITY");
    }

    public static byte[] generateGetPrinterSpeedInstruction() {
        return getSetting("SPEED");
    }

    public static byte[] generateGetPrinterLabelTypeInstruction() {
        return getSetting("PAPER TYPE");
    }

    public static byte[] generateGetPrinterModeInstruction() {
        return getSetting("PRINT MODE");
    }

    public static byte[] generateSetPrinterDensityInstruction(int density) {
        return command("DENSITY " + density);
    }

    public static byte[] generateSetPrinterSpeedInstruction(int speed) {
        return command("SPEED " + speed);
    }

    public static byte[] generateSetPrinterLabelTypeInstruction(int labelType) {
        return command("SET PAPER TYPE " + labelType);
    }

    public static byte[] generateSetPrinterModeInstruction(int printMode) {
        return command("SET PRINT MODE " + printMode);
    }

    public static byte[] generateSetPrinterResetInstruction() {
        return command("INITIALPRINTER");
    }

    private static byte[] getSetting(String name) {
        return command("OUT GETSETTING$(\"CONFIG\",\"TSPL\",\"" + name + "\")");
    }

    private static byte[] command(String text) {
        return (text + LINE_END).getBytes(StandardCharsets.US_ASCII);
    }
}
