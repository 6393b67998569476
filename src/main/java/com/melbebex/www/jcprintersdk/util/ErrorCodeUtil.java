/*
 * Turns an error number into a short Chinese description through one switch, keeping no state and
 * changing nothing else.
 */
package com.melbebex.www.jcprintersdk.util;

/**
 * 错误码说明工具类
 * <p>
 * SDK error codes carry the error in their high byte and a detail in the low byte: 0x1605 is
 * error 0x16 (22, 通讯异常). The logs pass code >> 8 here.
 */
public class ErrorCodeUtil {

    /**
     * @param errorCode 错误码的高字节
     * @return 错误说明，未知错误码为 "未知错误"
     */
    public static String errorCodeToMsg(int errorCode) {
        // Only 1 to 34 have texts, so the caller must pass the already shifted value: a full code
        // such as 0x1605, which is 5637, lands in the default branch instead of giving 22's 通讯异常.
        switch (errorCode) {
            case 1:
                return "盒盖打开";
            case 2:
                return "缺纸";
            case 3:
                return "电量不足";
            case 4:
                return "电池异常";
            case 5:
                return "手动停止（按键）";
            case 6:
                return "数据错误";
            case 7:
                return "温度过高";
            case 8:
                return "出纸异常";
            case 9:
                return "打印机忙碌";
            case 10:
                return "没有检测到打印头";
            case 11:
                return "环境温度过低";
            case 12:
                return "打印头未锁紧";
            case 13:
                return "未检测到碳带";
            case 14:
                return "不匹配的碳带";
            case 15:
                return "用完的碳带";
            case 16:
                return "不支持的纸张类型";
            case 17:
                return "纸张类型设置失败";
            case 18:
                return "打印模式设置失败";
            case 19:
                return "设置浓度失败";
            case 20:
                return "写入rfid失败";
            case 21:
                return "边距设置失败";
            // 22 and 23 are the link errors, failed communication and a dropped connection, next
            // to the printer states listed above.
            case 22:
                return "通讯异常";
            case 23:
                return "打印机连接断开";
            case 24:
                return "画板参数错误";
            case 25:
                return "旋转角度错误";
            case 26:
                return "json参数错误";
            case 27:
                // 27 is a paper-exit code of its own beside 8, with the model named in its text,
                // so the two stay separate cases.
                return "出纸异常（B3S）";
            case 28:
                return "检查纸张类型";
            case 29:
                return "RFID标签未进行写入操作";
            case 30:
                return "不支持浓度设置";
            case 31:
                return "不支持的打印模式";
            case 32:
                return "标签材质设置失败";
            case 33:
                return "不支持的标签材质设置";
            case 34:
                return "不支持RFID写入";
            // Zero, negative numbers and anything above 34 all end here, so the method never
            // returns null and its result can be logged directly.
            default:
                return "未知错误";
        }
    }
}
