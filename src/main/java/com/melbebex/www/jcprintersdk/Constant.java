/*
 * Defines the shared protocol vocabulary of the printer SDK: complete command and reply frames as
 * byte arrays, shorter reply prefixes, status and RFID key strings, numeric result codes, model
 * ids, firmware version thresholds, and the nested ErrorCode table with two classifiers. Most
 * members are static final constants. A few non-final statics, including the volatile last-state
 * fields, are process-wide shared state that any code or thread may overwrite. Frames built from
 * FRAME_HEADER and FRAME_END share one layout, so a new frame can be checked against the existing
 * ones. ErrorCode packs a category into the high byte and a stage into the low byte, and both of
 * its methods classify codes by masking off the low byte.
 */
package com.melbebex.www.jcprintersdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Serves only as a namespace: every member is static and is reached through the class name. No
 * constructor is declared, so the default public one exists, but an instance carries no state.
 */
public class Constant {

    /**
     * 帧头和帧尾
     */
    public static final byte FRAME_HEADER = 0x55;
    /**
     * 0xAA (170) is outside the signed byte range, so the cast stores -86; any received byte
     * compared against this must be the raw signed byte, not an int widened with & 0xFF.
     */
    public static final byte FRAME_END = (byte) 0xAA;
    // 打印机状态描述
    public static final String COVER_OPENED = "CoverOpened";
    public static final String TPH_OPENED = "TphOpened";
    public static final String TPH_TOO_HOT = "TphTooHot";
    public static final String TPH_TOO_COLD = "TphTooCold";
    public static final String NO_PAPER = "No_Paper";
    public static final String NO_RIBBON = "No_Ribbon";
    public static final String USED_UP_RIBBON = "Usedup_Ribbon";
    public static final String USED_UP_RIBBON2 = "Usedup_Ribbon2";
    public static final String UNMATCHED_RIBBON = "Unmatched_Ribbon";
    public static final String TPH_NOT_FOUND = "TphNotFound";
    public static final String IS_PRINTING = "IsPrinting";
    public static final String IS_ROTATING = "IsRotating";
    public static final String TIMEOUT = "Timeout";
    public static final String CANCELLED = "Cancelled";
    public static final String VOL_TOO_HIGH = "VolTooHigh";
    public static final String VOL_TOO_LOW = "VolTooLow";
    public static final String OTHER = "Other";
    /**
     * The string forms mirror int codes elsewhere in this class: "-1" equals GET_FAIL_INT, "-3"
     * equals GET_NO_SUPPORT_INT, and "-2" equals PRINTER_BUSY below.
     */
    public static final String GET_PRINTER_BUSY = "-2";
    public static final String GET_FAIL_STRING = "-1";
    public static final String GET_NO_SUPPORT_STRING = "-3";

    /**
     * GET_SUCCESS, GET_FAIL_INT and GET_NO_SUPPORT_INT hold the same values as SET_SUCCESS,
     * SET_FAIL and SET_NO_SUPPORT (0, -1, -3), so results from either group compare equal.
     */
    public static final int GET_SUCCESS = 0;//  返回成功
    public static final int GET_FAIL_INT = -1;//  返回失败
    public static final int GET_NO_SUPPORT_INT = -3;// 不支持

    /**
     * RFID信息的键名
     */
    public static final String RFID_READ_TOTAL_NUMBER = "RfidReadTotalNumber";/** rfid读取总次数 */
    public static final String RFID_READ_SUCCESS_NUMBER = "RfidReadSuccessNumber";/** rfid读取成功次数*/
    public static final String RFID_UUID = "RfidUuid";/** rfid的UUID */
    public static final String RFID_ALL_PAPER_METRES = "RfidAllPaperMetres"; /** 本卷总米数*/
    public static final String RFID_USED_PAPER_METRES = "RfidUsedPaperMetres"; /** 已使用米数*/
    public static final String RFID_BARCODE = "RfidBarCode"; /** 条码*/
    public static final String RFID_CONSUMABLES_TYPE = "RfidConsumablesType"; /** 耗材类型*/
    public static final String RFID_BATCH_SERIAL_NUMBER = "RfidBatchSerialNumber"; /** 出厂批次号*/
    public static final String RFID_DEFAULT_STATE = "RfidDefaultState"; /** 默认状态*/
    public static final String RFID_HISTORY_PAPER_METRES = "rfidHistoryMetres"; /** 本卷历史累计使用*/
    public static final String RFID_HISTORY_PAPER_METRES_STATUS_CODE = "rfidHistoryMetresStatusCode"; /** 本卷历史累计使用状态码*/

    /**
     * WiFi通信的帧头
     */
    public static byte FRAME_HEADER_WIFI = 0x57;
    public static byte FRAME_HEADER_TAIL_WIFI = 0x46;

    /**
     * 心跳数据长度
     */
    public static int HEART_BEAT_DATA_LENGTH_17 = 17;
    public static int HEART_BEAT_DATA_LENGTH_27 = 27;
    public static int HEART_BEAT_DATA_LENGTH_26 = 26;
    public static int HEART_BEAT_DATA_LENGTH_20 = 20;

    /**
     * 指令及返回的字节数组
     */
    public static final byte[] CONNECT = {0x3, FRAME_HEADER, FRAME_HEADER, -63, 0x01, 0x01, -63, FRAME_END, FRAME_END};
    /**
     * These four frames differ only in the data byte and therefore in the check byte. For
     * CONNECTED_NEW, 0xC2 ^ 0x01 ^ 0x02 = 0xC1 (-63). For DISCONNECT, 0xC2 ^ 0x01 ^ 0x00 = 0xC3
     * (-61).
     */
    public static final byte[] CONNECTED = {FRAME_HEADER, FRAME_HEADER, -62, 0x01, 0x01, -62, FRAME_END, FRAME_END};
    public static final byte[] DISCONNECT = {FRAME_HEADER, FRAME_HEADER, -62, 0x01, 0x00, -61, FRAME_END, FRAME_END};
    public static final byte[] CONNECTED_NEW = {FRAME_HEADER, FRAME_HEADER, -62, 0x01, 0x02, -63, FRAME_END, FRAME_END};
    public static final byte[] CONNECTED_V3 = {FRAME_HEADER, FRAME_HEADER, -62, 0x01, 0x03, -64, FRAME_END, FRAME_END};
    public static final byte[] PRINTER_STATUS = {FRAME_HEADER, FRAME_HEADER, -91, 0x01, 0x01, -91, FRAME_END, FRAME_END};
    /**
     * Check byte traced: 0xC2 ^ 0x01 ^ 0x5A = 0x99, which is -103 as a signed byte.
     */
    public static final byte[] FIRM_ERRORS = {FRAME_HEADER, FRAME_HEADER, -62, 0x01, 0x5a, -103, FRAME_END, FRAME_END}; // 纠错中心异常判断
    /**
     * In each accept/refuse pair the data byte is 1 or 0, so the two check bytes differ only in
     * the lowest bit: 49 ^ 1 ^ 1 = 49 and 49 ^ 1 ^ 0 = 48.
     */
    public static final byte[] SET_PRINT_DENSITY_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 49, 0x01, 0x01, 49, FRAME_END, FRAME_END};// 设置浓度返回信息返回成功
    public static final byte[] SET_PRINT_DENSITY_REFUSE = {FRAME_HEADER, FRAME_HEADER, 49, 0x01, 0x00, 48, FRAME_END, FRAME_END};// 设置浓度返回信息拒绝
    public static final byte[] ALLOW_PRINT_CLEAR = {FRAME_HEADER, FRAME_HEADER, 32, 0x01, 0x01, 32, FRAME_END, FRAME_END};// 允许开始打印空白页返回字节
    public static final byte[] ALLOW_PRINT_CLEAR_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 48, 0x01, 0x01, 48, FRAME_END, FRAME_END};// 空白页打印完成
    public static final byte[] SET_PRINT_SPEED_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 50, 0x01, 0x01, 50, FRAME_END, FRAME_END};// 允许设置打印速度
    public static final byte[] SET_PRINT_SPEED_REFUSE = {FRAME_HEADER, FRAME_HEADER, 50, 0x01, 0x00, 51, FRAME_END, FRAME_END};// 设置速度返回信息拒绝
    public static final byte[] SET_LABEL_TYPE_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 51, 0x01, 0x01, 51, FRAME_END, FRAME_END};// 允许设置纸张类型
    public static final byte[] SET_LABEL_TYPE_REFUSE = {FRAME_HEADER, FRAME_HEADER, 51, 0x01, 0x00, 50, FRAME_END, FRAME_END};// 设置纸张类型返回信息拒绝
    public static final byte[] SET_VOLUME_LEVEL_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x3e, 0x01, 0x01, 62, FRAME_END, FRAME_END};// 允许设置音量等级
    public static final byte[] SET_VOLUME_LEVEL_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x3e, 0x01, 0x00, 63, FRAME_END, FRAME_END};// 设置音量等级返回信息拒绝
    public static final byte[] SET_AUTO_SHUT_DOWN_TIME_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 55, 0x01, 0x01, 55, FRAME_END, FRAME_END};// 允许设置自动关机时间
    public static final byte[] SET_AUTO_SHUT_DOWN_TIME_REFUSE = {FRAME_HEADER, FRAME_HEADER, 55, 0x01, 0x00, 54, FRAME_END, FRAME_END};// 设置自动关机时间返回信息拒绝
    public static final byte[] SET_LANGUAGE_TYPE_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x36, 0x01, 0x01, 54, FRAME_END, FRAME_END};// 设置打印机语言成功
    public static final byte[] SET_LANGUAGE_TYPE_FAIL = {FRAME_HEADER, FRAME_HEADER, 0x36, 0x01, 0x00, 55, FRAME_END, FRAME_END};// 设置打印机语言拒绝
    public static final byte[] SET_PRINTER_RESET = {FRAME_HEADER, FRAME_HEADER, 0x28, 0x01, 0x01, 40, FRAME_END, FRAME_END};// 恢复出厂设置
    public static final byte[] SET_RESET_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x38, 0x01, 0x01, 56, FRAME_END, FRAME_END};// 恢复出厂设置成功
    public static final byte[] SET_RESET_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x38, 0x01, 0x00, 57, FRAME_END, FRAME_END};// 恢复出厂设置拒绝
    /**
     * Three-byte prefixes hold the doubled header and a command byte. They have no length, data,
     * check byte or trailer, so they fix only the start of a reply.
     */
    public static final byte[] GET_PRINTER_DENSITY_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x41};/** 得到打印浓度成功*/
    public static final byte[] GET_PRINTER_SPEED_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x42};/** 得到打印速度成功*/
    public static final byte[] GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x43};/** 得到打印材料成功*/
    public static final byte[] GET_PRINTER_LANGUAGE_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x46};/** 获取语言成功*/
    public static final byte[] GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x47};/** 获取自动关机时间成功*/
    public static final byte[] GET_PRINTER_TYPE_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x48};/** 获取打印型号成功*/
    public static final byte[] GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x49};/** 获取打印软件版本成功*/
    public static final byte[] GET_PRINTER_ELECTRICITY_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4a};/** 获取打印机剩余电量*/
    public static final byte[] GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4c};/** 获取打印机硬件版本成功*/
    public static final byte[] GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4d};/** 获取打印机蓝牙地址*/
    public static final byte[] GET_PRINTER_AREA_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4f};/** 获取打印区域成功*/
    /**
     * 0xf4 is also the command byte of ALLOW_END_PRINT and REFUSE_END_PRINT, and 0xd0 that of both
     * cancel replies. A match on one of these prefixes therefore cannot tell acceptance from
     * refusal.
     */
    public static final byte[] GET_END_PRINT_HEAD = {FRAME_HEADER, FRAME_HEADER, (byte) 0xf4};/** 结束打印*/
    public static final byte[] GET_CANCEL_PRINT_HEAD = {FRAME_HEADER, FRAME_HEADER, (byte) 0xd0}; /** 取消打印*/
    public static final byte[] PRINTER_PAGE_INDEX = {FRAME_HEADER, FRAME_HEADER, (byte) 0xe0}; /** 打印图片索引*/
    /**
     * Shares command 0xdc with GET_PRINTER_ADVANCED_PARAMETERS and differs only in the data byte
     * (0x03 vs 0x01). The check bytes follow: 0xdc ^ 1 ^ 3 = 0xde and 0xdc ^ 1 ^ 1 = 0xdc.
     */
    public static final byte[] GET_PRINTER_INFORMATION = {FRAME_HEADER, FRAME_HEADER, (byte) 0xdc, 0x01, 0x03, (byte) 0xde, FRAME_END, FRAME_END};// 获取打印机信息
    public static final byte[] GET_PRINTER_INFORMATION_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, (byte) 0xde};/** 得到打印信息成功*/
    public static final byte[] GET_PRINTER_PRINT_MODE_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4e};//查询打印模式
    public static final byte[] GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x4b};/** 获取打印机序列号*/
    public static final byte[] GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, (byte) 0xdd};// 获取打印机高级参数
    /**
     * QUERY_RFID_SUCCESS_HEAD uses 0x1b, the same command byte as ILLEGAL_RFID_PARAMETER.
     * Separating the two replies therefore needs the full illegal frame, not the prefix. Check
     * byte: 0x1b ^ 1 ^ 0 = 0x1a.
     */
    public static final byte[] QUERY_RFID_PARAMETER = {FRAME_HEADER, FRAME_HEADER, 0x1a, 0x01, 0x01, 0x1a, FRAME_END, FRAME_END};// 查询打印机RFID相关参数
    public static final byte[] ILLEGAL_RFID_PARAMETER = {FRAME_HEADER, FRAME_HEADER, 0x1b, 0x01, 0x00, 0x1a, FRAME_END, FRAME_END};// 查询打印机RFID相关参数返回信息非法
    public static final byte[] QUERY_RFID_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x1b};
    /**
     * Same arrangement as the first RFID query: 0x1c is the request, and 0x1d serves both the
     * success prefix and the illegal frame.
     */
    public static final byte[] QUERY_RFID2_PARAMETER = {FRAME_HEADER, FRAME_HEADER, 0x1c, 0x01, 0x01, 0x1c, FRAME_END, FRAME_END};// 查询打印机RFID相关参数
    public static final byte[] ILLEGAL_RFID2_PARAMETER = {FRAME_HEADER, FRAME_HEADER, 0x1d, 0x01, 0x00, 0x1c, FRAME_END, FRAME_END};// 查询打印机RFID相关参数 返回信息非法
    public static final byte[] QUERY_RFID2_SUCCESS_HEAD = {FRAME_HEADER, FRAME_HEADER, 0x1d};
    public static final byte[] GET_PRINTER_ADVANCED_PARAMETERS = {FRAME_HEADER, FRAME_HEADER, (byte) 0xdc, 0x01, 0x01, (byte) 0xdc, FRAME_END, FRAME_END};/** 获取打印机高级参数*/
    /**
     * Several request/reply pairs here use reply command = request command + 1 (0x01→0x02,
     * 0x03→0x04, 0xe3→0xe4, 0xf3→0xf4, 0xc3→0xc4). Not every pair follows this: CANCEL_PRINT_JOB
     * 0xda is answered by 0xd0, and several others step by 0x10 (0x28→0x38, 0xA3→0xB3, 0x2c→0x3c).
     */
    public static final byte[] START_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x01, 0x01, 0x01, 0x01, FRAME_END, FRAME_END};// 开始打印
    public static final byte[] ALLOW_START_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x02, 0x01, 0x01, 0x02, FRAME_END, FRAME_END};// 允许开始打印任务
    public static final byte[] REFUSE_START_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x02, 0x01, 0x00, 0x03, FRAME_END, FRAME_END};// 拒绝开始打印任务
    public static final byte[] START_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x03, 0x01, 0x01, 0x03, FRAME_END, FRAME_END};// 开始页打印任务
    public static final byte[] ALLOW_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x04, 0x01, 0x01, 0x04, FRAME_END, FRAME_END};// 进入页数据发送状态
    public static final byte[] REFUSE_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, 0x04, 0x01, 0x00, 0x05, FRAME_END, FRAME_END};// 拒绝接收页数据
    public static final byte[] RECEIVED_PAGE_NUMBER = {FRAME_HEADER, FRAME_HEADER, 0x06, 0x01, 0x01, 0x06, FRAME_END, FRAME_END};/** 收到的页码*/
    public static final byte[] RECEIVED_PAGE_WIDTH = {FRAME_HEADER, FRAME_HEADER, 0x18, 0x01, 0x01, 0x18, FRAME_END, FRAME_END};/** 收到页宽*/
    public static final byte[] RECEIVED_MARGIN_TOP_HEIGHT = {FRAME_HEADER, FRAME_HEADER, 0x1f, 0x01, 0x01, 0x1f, FRAME_END, FRAME_END};/** 收到间隙距离顶部的高度*/
    public static final byte[] RECEIVED_PAGE_HEIGHT = {FRAME_HEADER, FRAME_HEADER, 0x14, 0x01, 0x01, 0x14, FRAME_END, FRAME_END};/** 收到数据行的总行数*/
    /**
     * Uses length 0x02 with two data bytes, so the frame is one byte longer than
     * RECEIVED_PAGE_HEIGHT. Check byte: 0x14 ^ 0x02 ^ 0x01 ^ 0x00 = 0x17.
     */
    public static final byte[] RECEIVED_PAGE_HEIGHT_V3 = {FRAME_HEADER, FRAME_HEADER, 0x14, 0x02, 0x01, 0x00, 0x17, FRAME_END, FRAME_END};/** 收到数据行的总行数*/
    public static final byte[] RECEIVED_PRINT_QUANTITY = {FRAME_HEADER, FRAME_HEADER, 0x16, 0x01, 0x01, 0x16, FRAME_END, FRAME_END};// 收到的打印张数
    public static final byte[] END_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, (byte) 0xe3, 0x01, 0x01, (byte) 0xe3, FRAME_END, FRAME_END};/** 结束页打印*/
    public static final byte[] REFUSE_END_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, (byte) 0xe4, 0x01, 0x00, (byte) 0xe5, FRAME_END, FRAME_END};// 结束当前页打印 返回拒绝
    public static final byte[] ALLOW_END_PAGE_PRINT = {FRAME_HEADER, FRAME_HEADER, (byte) 0xe4, 0x01, 0x01, (byte) 0xe4, FRAME_END, FRAME_END};// 结束当前页打印 返回允许
    public static final byte[] END_PRINT = {FRAME_HEADER, FRAME_HEADER, (byte) 0xf3, 0x01, 0x01, (byte) 0xf3, FRAME_END, FRAME_END};/** 结束打印*/
    public static final byte[] ALLOW_END_PRINT = {FRAME_HEADER, FRAME_HEADER, (byte) 0xf4, 0x01, 0x01, (byte) 0xf4, FRAME_END, FRAME_END};/** 允许结束打印*/
    public static final byte[] REFUSE_END_PRINT = {FRAME_HEADER, FRAME_HEADER, (byte) 0xf4, 0x01, 0x00, (byte) 0xf5, FRAME_END, FRAME_END};// 拒绝结束打印
    public static final byte[] CANCEL_PRINT_JOB = {FRAME_HEADER, FRAME_HEADER, (byte) 0xda, 0x01, 0x01, (byte) 0xda, FRAME_END, FRAME_END};/** 取消打印任务*/
    public static final byte[] ALLOW_CANCEL_PRINT_JOB = {FRAME_HEADER, FRAME_HEADER, (byte) 0xd0, 0x01, 0x01, (byte) 208, FRAME_END, FRAME_END};/** 允许取消打印任务*/
    public static final byte[] REFUSE_CANCEL_PRINT_JOB = {FRAME_HEADER, FRAME_HEADER, (byte) 0xd0, 0x01, 0x00, (byte) 209, FRAME_END, FRAME_END};// 取消打印任务 返回拒绝
    /**
     * In these frames two 0x00 bytes sit between the command and 0x01. They still enter the XOR:
     * 0x9d ^ 0 ^ 0 ^ 1 ^ 1 = 0x9d. For the failure frame, 0x9d ^ 1 ^ 0 = 0x9c, stored as -100.
     */
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_SUCCESS = {FRAME_HEADER, FRAME_HEADER, (byte) 0x9d, (byte) 0x0,
            (byte) 0x0, (byte) 0x1, (byte) 0x1, (byte) 0x9d, FRAME_END, FRAME_END};// 升级包数据传输完成
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_FAIL = {FRAME_HEADER, FRAME_HEADER, (byte) 0x9d, (byte) 0x0,
            (byte) 0x0, (byte) 0x1, (byte) 0x0, (byte) -100, FRAME_END, FRAME_END};// 升级包数据传输失败
    /**
     * The two _CRC arrays are the first seven bytes of the failure and success frames above,
     * ending at the data byte with no check byte or trailer.
     */
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_FAIL_CRC = {FRAME_HEADER, FRAME_HEADER, (byte) 0x9d, (byte) 0x0,
            (byte) 0x0, (byte) 0x1, (byte) 0x0};// 升级包CRC校验,数据传输失败
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC = {FRAME_HEADER, FRAME_HEADER, (byte) 0x9d, (byte) 0x0,
            (byte) 0x0, (byte) 0x1, (byte) 0x1};// 升级包CRC校验,数据传输成功
    /**
     * Also a seven-byte prefix ending at the data byte, with command 0x92; REQUEST_CRC below has
     * the same shape with 0x90.
     */
    public static final byte[] CONFIRM_RECEIVE_DATA_SUCCESS_CRC = {FRAME_HEADER, FRAME_HEADER, (byte) 0x92, (byte) 0x0,
            (byte) 0x0, (byte) 0x1, (byte) 0x1};//确认接收数据状态 返回 0x01 数据接收成功
    public static final byte[] REQUEST_CRC = {FRAME_HEADER, FRAME_HEADER, (byte) 0x90, (byte) 0x0,
            (byte) 0x0, (byte) 0x1, (byte) 0x1};//请求crc 值
    /**
     * PRINTER_FREE_RESULT_SUCCESS (0xc4) prefixes both PRINTER_IS_FREE and PRINTER_IS_BUSY; only
     * the data byte, 1 or 0, separates them.
     */
    public static final byte[] PRINTER_FREE = {FRAME_HEADER, FRAME_HEADER, (byte) 0xc3, 0x01, 0x01, (byte) 0xc3, FRAME_END, FRAME_END};    // 判断打印机是否空闲
    public static final byte[] PRINTER_FREE_RESULT_SUCCESS = {FRAME_HEADER, FRAME_HEADER, (byte) 0xc4};/** 判断打印机是否空闲*/
    public static final byte[] PRINTER_IS_FREE = {FRAME_HEADER, FRAME_HEADER, (byte) 0xc4, 0x01, 0x01, (byte) 0xc4, FRAME_END, FRAME_END}; // 查询打印机当前状态空闲
    public static final byte[] PRINTER_IS_BUSY = {FRAME_HEADER, FRAME_HEADER, (byte) 0xc4, 0x01, 0x00, (byte) 0xc5, FRAME_END, FRAME_END};// 查询打印机当前状态忙碌
    /**
     * Begins with 0x57 0x46 instead of the 0x55 header but still ends with FRAME_END. Its check
     * byte follows the same XOR: 0x17 ^ 1 ^ 1 = 0x17.
     */
    public static final byte[] SEARCH_PRINTER_DEVICE = {0x57, 0x46, 0x17, 0x01, 0x01, 0x17, FRAME_END, FRAME_END}; // 搜索打印机设备
    public static final byte[] POSITIONING_CALIBRATION = {FRAME_HEADER, FRAME_HEADER, (byte) 0x8e, 0x01, 0x01, (byte) 0x8e, FRAME_END, FRAME_END}; // 打印机定位校准开始
    public static final byte[] CALIBRATION_SUCCESS = {FRAME_HEADER, FRAME_HEADER, (byte) 0x8f, 0x01, 0x01, (byte) 0x8f, FRAME_END, FRAME_END}; // 打印机定位校准检测成功
    public static final byte[] CALIBRATION_FAIL = {FRAME_HEADER, FRAME_HEADER, (byte) 0x8f, 0x01, 0x00, (byte) 0x8e, FRAME_END, FRAME_END}; // 打印机定位校准检测失败
    public static final byte[] QUERY_PRINTER_STATUS = {FRAME_HEADER, FRAME_HEADER, (byte) 0xA3, 0x01, 0x01, (byte) 0xA3, FRAME_END, FRAME_END};// 查询打印机状态码
    /**
     * This prefix includes the length byte: 0x04 here and 0x08 in the V3 form. The two status
     * reply forms differ only from that byte onward.
     */
    public static final byte[] QUERY_PRINTER_STATUS_RECEIVE_HEAD = {FRAME_HEADER, FRAME_HEADER, (byte) 0xB3, 0x04};
    public static final byte[] QUERY_PRINTER_STATUS_RECEIVE_HEAD_V3 = {FRAME_HEADER, FRAME_HEADER, (byte) 0xB3, 0x08};
    public static final byte[] RECEIVE_PAUSE_RESUME = {FRAME_HEADER, FRAME_HEADER, (byte) 0xB6, 0x01};/** 暂停/恢复返回头部*/
    public static final byte[] PRINTER_STATUS_ERROR_HEAD = {FRAME_HEADER, FRAME_HEADER, (byte) 0xDB, 0x01};/** 返回状态错误头部*/
    public static final byte[] QUERY_PRINTER_CHECK_LINE_HEAD = {FRAME_HEADER, FRAME_HEADER, (byte) 0xD3, 0x03};/** 自检文件错误头部*/
    /**
     * Fourteen consecutive command bytes, 0x41 through 0x4e. Several GET_*_SUCCESS_HEAD prefixes
     * above use bytes in this range, but GET_PRINTER_AREA_SUCCESS_HEAD uses 0x4f, which lies
     * outside it.
     */
    public static final byte[] GET_PARAMETER_COMMAND_WORD = {0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a, 0x4b, 0x4c, 0x4d, 0x4e};//获取参数的命令字

    /**
     * 指令发送结果
     */
    public static final int INSTRUCTION_SEND_BACK_SUCCESSFULLY = 0X00;/** 指令发送返回成功*/
    public static final int INSTRUCTION_SEND_TIME_OUT = -1;
    public static final int INSTRUCTION_SEND_BACK_TO_REJECT = -2;
    public static final int INSTRUCTION_SEND_BACK_AN_EXCEPTION = -3;
    public static final int INSTRUCTION_SEND_BACK_TO_BUSY = -4;
    public static final int INSTRUCTION_SEND_IO_EXCEPTION = -5;//输入输出流异常
    public static final int INSTRUCTION_SEND_USER_CANCEL = -6;//用户主动取消打印


    /**
     * 打印机状态
     */
    public static final int PRINTER_TIME_OUT = -1;
    public static final int PRINTER_BUSY = -2;
    public static final int PRINTER_NORMAL = 0;
    public static final int NO_ABNORMALITY = 0;
    public static final int NO_SUPPORT = -3;
    public static final int TIME_OUT = -4;


    /**
     * Both are prefixes; the second includes length 0x01.
     */
    public static final byte[] GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER = new byte[]{
            FRAME_HEADER, FRAME_HEADER, (byte) 0x62};/** 单张打印时 历史打印页回调*/
    public static final byte[] GET_HISTORY_PRINTING_RETURN_PASS_HEADER = new byte[]{
            FRAME_HEADER, FRAME_HEADER, (byte) 0x63, (byte) 0x01};/** 单张打印时 历史打印页回调*/
    /**
     * Request command 0x54 is answered under prefix 0x64. Check byte: 0x54 ^ 1 ^ 1 = 0x54.
     */
    public static final byte[] GET_PRINTER_RFID_SUCCESS_TIMES = {FRAME_HEADER, FRAME_HEADER, 0x54, 0x01, 0x01, 0x54, FRAME_END, FRAME_END};// 查询打印机RFID读取次数
    public static final byte[] GET_PRINTER_RFID_SUCCESS_TIMES_HEADER = {FRAME_HEADER, FRAME_HEADER, 0x64};/** 获取RFID读取次数*/
    public static final byte[] SET_PRINTER_WIFI_NAME_AND_PASSWORD_HEADER = new byte[]{FRAME_HEADER, FRAME_HEADER, (byte) 0xA1};
    public static final byte[] SET_PRINTER_WIFI_NAME_AND_PASSWORD_SUCCESS = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0xB1, 0x01, 0x01, (byte) 0xB1, FRAME_END, FRAME_END};// 设置wifi名称和密码返回成功
    public static final byte[] SET_PRINTER_WIFI_NAME_AND_PASSWORD_FAIL = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0xB1, 0x01, 0x00, (byte) 0xB0, FRAME_END, FRAME_END};// 设置wifi名称和密码返回失败
    public static final byte[] GET_PRINTER_WIFI_IP = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0xA2, 0x01, 0x01, (byte) 0xA2, FRAME_END, FRAME_END};// 获取当前WiFi的ip
    public static final byte[] GET_PRINTER_WIFI_IP_RETURN_HEADER = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0xB2};/** 获取wifi Ip返回 header*/
    /**
     * Check bytes: 0x71 ^ 1 ^ 1 = 0x71 for success and 0x71 ^ 1 ^ 0 = 0x70 for refusal.
     */
    public static final byte[] WRITE_RFID_SUCCESS = {FRAME_HEADER, FRAME_HEADER, 0x71, 0x01, 0x01,
            0x71, FRAME_END, FRAME_END};// 写RFID返回成功
    public static final byte[] WRITE_RFID_REFUSE = {FRAME_HEADER, FRAME_HEADER, 0x71, 0x01, 0x00,
            0x70, FRAME_END, FRAME_END};//写RFID返回失败
    public static final byte[] EMPTY_ROW_DATA_HEADER = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0x84, 0x03};// 空白行
    /**
     * The data bytes 0x01 and 0x02 equal THERMAL_MODE and HEAT_TRANSFER_MODE. For the second
     * frame, 0x2c ^ 1 ^ 2 = 0x2f.
     */
    public static final byte[] SET_PRINT_MODE_THERMAL = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0x2c, 0x01, 0x01, (byte) 0x2c, FRAME_END, FRAME_END};//设置打印模式为热敏
    public static final byte[] SET_PRINT_MODE_HEAT_TRANSFER = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0x2c, 0x01, 0x02, (byte) 0x2f, FRAME_END, FRAME_END};//设置打印模式为碳带
    public static final byte[] SET_PRINT_MODE_ACCEPT = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0x3c, 0x01, 0x01, (byte) 0x3c, FRAME_END, FRAME_END};//设置打印模式成功
    public static final byte[] SET_PRINT_MODE_REJECT = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0x3c, 0x01, 0x00, (byte) 0x3d, FRAME_END, FRAME_END};//设置打印模式失败
    public static final byte[] SET_PRINT_LABEL_MATERIAL_ACCEPT = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0x3d, 0x01, 0x01, (byte) 0x3d, FRAME_END, FRAME_END};//设置打印材料成功
    public static final byte[] SET_PRINT_LABEL_MATERIAL_REJECT = new byte[]{FRAME_HEADER, FRAME_HEADER,
            (byte) 0x3d, 0x01, 0x00, (byte) 0x3c, FRAME_END, FRAME_END};//设置打印材料失败
    /**
     * Command byte 0x00, so the check byte is 0 ^ 1 ^ 1 = 0.
     */
    public static final byte[] PRINTER_NOT_SUPPORTED = {FRAME_HEADER, FRAME_HEADER,
            0x0, 0x01, 0x01, 0x0, FRAME_END, FRAME_END};/** 该打印机不支持该指令*/


    /**
     * 机型id
     */
    public static final int Z401_PRINTER = 2051;// Z401 标签
    public static final int Z401_PRINTER_R = 2052;// Z401 卷纸
    public static final int A8_PRINTER = 1280;
    public static final int B32_PRINTER = 2049;// B32 标签
    public static final int B32_PRINTER_R = 2050;// B32 卷纸
    public static final int B201_PRINTER = 4096;// 钢丝绳标签 B201
    public static final int H10_PRINTER = 3840;// 颜料打印机H10
    public static final int P1S_PRINTER = 1025;
    public static final int P1_PRINTER = 1024;
    public static final int D101_PRINTER = 2560;
    public static final int D11S_PRINTER = 514;
    public static final int D11_PRINTER = 512;
    public static final int D110_PRINTER = 2304;
    public static final int B21_PRINTER_OLD = 768;
    public static final int B21_PRINTER_L2B = 769;
    public static final int B21_PRINTER_L2W = 770;
    public static final int B21_PRINTER_C2B = 771;
    public static final int B21_PRINTER_C2W = 772;
    public static final int B21_PRINTER_C3W = 774;
    public static final int B21_PRINTER_C2B_ZX = 775;
    public static final int B21S_PRINTER_C2B = 776; // 电子标签54MM宽打印机
    public static final int B203_PRINTER = 2816; // B203电子标签打印机
    public static final int B20_PRINTER = 4608;
    public static final int B3S_GD_PRINTER = 262;
    public static final int B3S_ZX_PRINTER = 260;
    public static final int B3S_PRINTER = 256;     // 3s 168 标签打印机
    public static final int H1_PRINTER = 4352;
    public static final int B18_PRINTER = 3584;
    public static final int B16_PRINTER = 1792;
    public static final int TSC_PRINTER = 255;
    public static final int ZT_PRINTER_CL4NX = 0xe001;
    public static final int ZT_PRINTER_CL6NX = 0xe101;
    public static final int FUST_PRINTER = 513;
    public static final int D61_PRINTER = 0x0600;// 标签打印机 64兆
    public static final int XBY_PRINTER_T2 = 0xD001;
    /**
     * 99 lies outside the 0xC9xx and 0xCAxx ranges used by the other DT_ ids.
     */
    public static final int DT_PRINTER = 99; // 默认开关值
    public static final int DT_PRINTER_S1 = 0xC902;
    public static final int DT_PRINTER_S2 = 0xC903;
    public static final int DT_PRINTER_S3 = 0xC904;
    public static final int DT_PRINTER_JCM_90 = 0xC905;
    public static final int DT_PRINTER_B11 = 0xC901;
    public static final int DT_PRINTER_B50 = 0xCA01;
    public static final int DT_PRINTER_B50W = 0xCA02;
    public static final int DT_PRINTER_T6 = 0xCA03;
    public static final int DT_PRINTER_T7 = 0xCA05;
    public static final int DT_PRINTER_T8 = 0xCA06;
    public static final int WK_PRINTER_GT100 = 0xDA01;// 电子标签打印机
    public static final int ZP_PRINTER = 0xCF01;

    /**
     * 标签纸类型
     */
    public static final int GAP_GAP = 1;
    public static final int GAP_BLACK = 2;
    public static final int GAP_NONE = 3;
    public static final int GAP_HOLD = 4;
    public static final int GAP_TRANSPARENT = 5;
    public static final int GAP_SIGN = 6;

    /**
     * SOURCE retention means the compiler discards this annotation. It has no elements and
     * performs no check, so it does not restrict label values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LabelType {

    }

    /**
     * Supported degrees of rotation
     */
    public static final int ROTATION_ANGLE_0 = 0;
    public static final int ROTATION_ANGLE_90 = 90;
    public static final int ROTATION_ANGLE_180 = 180;
    public static final int ROTATION_ANGLE_270 = 270;

    /**
     * Printer mode
     */

    public final static int THERMAL_MODE = 1;// 热敏
    public final static int HEAT_TRANSFER_MODE = 2;// 热转印

    /**
     * These match GET_SUCCESS, GET_FAIL_INT and GET_NO_SUPPORT_INT value for value.
     */
    public final static int SET_SUCCESS = 0;//设置成功

    public final static int SET_FAIL = -1;//设置失败

    public final static int SET_NO_SUPPORT = -3;//不支持

    public final static int BLUETOOTH_SPP_CONNECT = 0;//蓝牙通信
    public final static int WIFI_LOCAL_CONNECT = 1;//wifi通信

    /**
     * B3s 获取物理地址 最低支持版本
     */
    public static final double B3S_SUPPORT_GET_MAC_ADDRESS_SOFTWARE_VERSION = 4.01;
    /**
     * B21 历史记录最低支持固件版本
     */
    public static final double B21_SUPPORT_HISTORY_SOFTWARE_VERSION = 1.19;


    /**
     * D11 历史记录最低支持固件版本
     */
    public static final double D11_SUPPORT_HISTORY_SOFTWARE_VERSION = 3.27;


    /**
     * D11 获取物理地址 最低支持版本
     */
    public static final double D11_SUPPORT_GET_MAC_ADDRESS = 9.0;

    /**
     * D11 获取RFID读取次数 最低支持版本
     */
    public static final double D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_329 = 3.29;
    /**
     * Thresholds are doubles, so any comparison against them is decimal, not per component: 1.9
     * counts as greater than 1.19, and 3.29 < 3.62 < 3.64 < 4.00.
     */
    public static final double D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_362 = 3.62;
    public final static double D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_364 = 3.64;
    public final static double D11_SUPPORT_GET_PRINTER_RFID_SUCCESS_TIMES_400 = 4.00;
    public static final double B21_SUPPORT_BLUETOOTH_DISTRIBUTION_NETWORK_VERSION = 1.27;
    public static final double SUPPORT_GET_PRINTER_SN = 2.00;// 获取打印机SN
    /**
     * rfid 支持读取前5位SN的版本号
     */
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_D11 = 8.0;

    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B16 = 1.00;
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B21_C2B = 2.00;
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B21_L2B = 4.00;
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B32 = 1.00;
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_P1S = 2.00;
    public static final double SUPPORT_GET_PRINTER_FIVE_SN_B3S = 5.00;

    /**
     * Holds the same value, 4.01, as B3S_SUPPORT_GET_MAC_ADDRESS_SOFTWARE_VERSION.
     */
    public static final double SUPPORT_B3S_NO_SUPPORT = 4.01;
    public static final double SUPPORT_CRC_D11_B3S_VERSION = 2.0;// 支持crc的打印机版本号
    /**
     * A text prefix, not a number. A prefix test against it accepts "2.0" and "2.15" but rejects
     * "12.0" and "2".
     */
    public static final String VERSION_2 = "2.";// 硬件版本以此开头的打印机固件升级使用CRC校验
    public static final double SUPPORT_RFID_D11_VERSION = 3.00;// 支持rfid的打印机版本号
    public static final double SUPPORT_RFID_P1_VERSION = 1.01;// rfid支持版本

    /**
     * RFID读取支持的固件版本
     */
    public static final double RFID_READ_SUPPORT_SOFTWARE_VERSION_NUMBER = 1.19;// rfid版本号

    /**
     * Not final and, unlike the last-state fields below, not volatile. It starts false by Java's
     * default.
     */
    public static boolean isExceptionExitPrint;//异常退出打印 默认关闭


    /**
     * 打印机关闭类型
     */
    public static final int DT_PRINTER_CLOSE = 0;
    public static final int DT_PRINTER_SWITCH_CLOSE = 1;
    /**
     * Writable at runtime; it starts at 0, the value of DT_PRINTER_CLOSE.
     */
    public static int DT_PRINTER_CLOSE_TYPE = 0;// 打印机关闭

    // 记录上一次关盖状态
    public static volatile int lastClosingState = -1;

    // 记录上一次打印机的空闲和忙碌状态
    public static volatile int lastFreeOrBusy = -1;

    // 记录是否有缺纸
    public static volatile int lastPaperState = -1;

    // 记录上一次打印机电量
    public static volatile int lastPowerLevel = -1;

    // 记录上一次RFID读取状态
    public static volatile int lastRfidReadState = -1;


    /**
     * Codes pack a category into the high byte and a stage into the low byte; for most categories
     * 00 is the base, 01 is after print start and 02 is during printing. For example, 0x0702 is
     * OVERHEAT while printing, and 0x0702 & 0xFF00 yields 0x0700.
     */
    public static class ErrorCode {

        /**
         * Masking keeps 0xff00 unchanged, and no category tested by isPause has that high byte.
         */
        public static final int UNKNOWN_ERROR = 0xff00; // 未知错误

        public static final int COVER_OPEN = 0x0100; // 打印仓盖打开
        public static final int LACK_PAPER = 0x0200; // 未装纸
        public static final int LACK_PAPER_PRINT_START = 0x0201; // 未装纸(开始打印后)
        public static final int LACK_PAPER_PRINTING = 0x0202; // 未装纸(打印中)
        public static final int LOW_BATTERY = 0x0300; // 打印机电量过低
        public static final int LOW_BATTERY_PRINT_START = 0x0301; // 打印机电量过低(开始打印后)
        public static final int LOW_BATTERY_PRINTING = 0x0302; // 打印机电量过低(打印中)
        public static final int OVERHEAT = 0x0700; // 打印机过热
        public static final int OVERHEAT_PRINT_START = 0x0701; // 打印机过热(开始打印后)
        public static final int OVERHEAT_PRINTING = 0x0702; // 打印机过热(打印中)
        public static final int WRONG_PAPER = 0x1000; // 纸张规格有误
        public static final int WRONG_RIBBON = 0x0e00; // 标签带有误
        public static final int USED_RIBBON = 0x0f00; // 标签带已用完
        public static final int USED_RIBBON_PRINT_START = 0x0f01; // 标签带已用完(开始打印后)
        public static final int USED_RIBBON_PRINTING = 0x0f02; // 标签带已用完(打印中)

        public static final int TEMPERATURE_LOW = 0x0b00; // 打印机在冷却中
        public static final int TEMPERATURE_LOW_PRINT_START = 0x0b01; // 打印机过冷(开始打印后)
        public static final int TEMPERATURE_LOW_PRINTING = 0x0b02; // 打印机过冷(打印中)
        public static final int NO_PRINTER_HEAD = 0x0a00; // 打印头未装到位
        public static final int NO_PRINTER_HEAD_PRINT_START = 0x0a01; // 打印头未装到位(开始打印后)
        public static final int NO_PRINTER_HEAD_PRINTING = 0x0a02; // 打印头未装到位(打印中)
        public static final int PRINTER_HEAD_LOOSE = 0x0c00; // 打印头松动
        public static final int PRINTER_HEAD_LOOSE_PRINT_START = 0x0c01; // 打印头松动(开始打印后)
        public static final int PRINTER_HEAD_LOOSE_PRINTING = 0x0c02; // 打印头松动(打印中)
        public static final int NO_RIBBON = 0x0d00; // 标签带未放好
        public static final int NO_RIBBON_PRINT_START = 0x0d01;//标签带未放好(开始打印后)
        public static final int NO_RIBBON_PRINTING = 0x0d02;//标签带未放好(打印中)

        /**
         * 0x1603 and 0x1604 share the 0x16 high byte, as do every TIMEOUT_* code (0x1601 to
         * 0x160C).
         */
        public static final int COMMUNICATION_EXCEPTION = 0x1600; // 通信异常
        public static final int COMMUNICATION_EXCEPTION_PRINT_START = 0x1603; // 通信异常
        public static final int COMMUNICATION_EXCEPTION_PAGE_START_REJECT = 0x1604; // 通信异常

        /**
         * The high byte 0x17 differs from 0x16, so isCommunicationException returns false for a
         * disconnect.
         */
        public static final int DISCONNECT = 0x1700; // 蓝牙断开

        public static final int SET_PAPER_FAIL = 0x1100; // 设置纸张有误
        public static final int SET_PRINT_DENSITY_FAIL = 0x1300; // 设置打印浓度有误
        public static final int SET_MARGIN_FAIL = 0x1500; // 设置间隙有误
        public static final int SET_PRINT_MODE_FAIL = 0x1200; // 设置打印模式有误

        public static final int USER_CANCEL = 0x0500; //用户取消打印

        public static final int BATTERY_EXCEPTION = 0x0400; // 电池异常

        public static final int PAPER_OUT_EXCEPTION = 0x0800; // 出纸异常
        public static final int BATTERY_EXCEPTION_PRINT_START = 0x0401;
        public static final int BATTERY_EXCEPTION_PRINTING = 0x0402;
        public static final int PAPER_OUT_EXCEPTION_PRINT_START = 0x0801;
        public static final int PAPER_OUT_EXCEPTION_PRINTING = 0x0802;
        /**
         * Sub-causes of the data category use low bytes 01 to 09, all under high byte 0x06.
         */
        public static final int DATA_ERROR = 0x0600; // 数据错误
        public static final int DATA_ERROR_IMAGE_GENERATE_FAIL = 0x0602;// 原始数据生成图片数据失败
        public static final int DATA_ERROR_SEND_FAIL = 0x0601;//底层发送字节异常
        public static final int DATA_ERROR_DATA_VERIFICATION_FAIL = 0x0603;//数据校验失败
        public static final int DATA_ERROR_WRONG_JSON = 0x0604;// 错误的json
        public static final int DATA_ERROR_EMPTY = 0x0605;//JSON或JSONArray为空
        public static final int DATA_ERROR_WRONG_LIST_SIZE = 0x0605;//list size 不等于1
        public static final int DATA_ERROR_WRONG_RFID_SIZE = 0x0606;//错误的rfid图片size
        public static final int DATA_ERROR_WRONG_RFID_CONTENT = 0x0607;//错误的rfid 内容
        public static final int DATA_ERROR_START_PAGE = 0x0607;//起始页错误
        public static final int DATA_ERROR_CANCEL_JOB = 0x0606;//取消打印指令错误
        public static final int DATA_ERROR_END_PAGE = 0x0608;//结束页错误
        public static final int DATA_ERROR_END_JOB = 0x0609;//结束任务错误
        public static final int NOT_SUPPORT_WRITTEN_RFID = 0x2200;//打印机不支持写入RFID功能
        /**
         * 对应底层返回 图片数据读取后处理 异常处理
         */
        public static final int DATA_ERROR_IMAGE_LIBRARY_ERROR = 0x60a0;// 原始数据生成图片数据失败
        /**
         * 参数异常错误
         */
        public static final int JSON_PARAMETER_EXCEPTION = 0x1a00; // JSON参数异常
        public static final int JSON_PARAMETER_EXCEPTION_PRINT_QUANTITY = 0x1a01; // JSON参数异常 打印数量
        /**
         * High byte 0x60, not 0x06, so masking gives 0x6000 and this code is not in the DATA_ERROR
         * category.
         */
        public static final int DATA_ERROR_TOTAL_QUANTITY_OF_PRINTS_ERROR = 0x60a1; // 底层返回数量异常
        public static final int ROTATION_PARAMETER_EXCEPTION = 0x1900; // 旋转角度异常

        public static final int CANVAS_PARAMETER_ERROR = 0x1800; // 自定义字节异常
        public static final int CANVAS_PARAMETER_EXCEPTION_HEIGHT = 0x1801; // 自定义字节异常 高度
        public static final int CANVAS_PARAMETER_EXCEPTION_WIDTH_HEIGHT = 0x1803; // 自定义字节异常 宽度得超过头打印宽度
        public static final int CANVAS_PARAMETER_EXCEPTION_WIDTH = 0x1804; // 自定义字节异常 宽度

        /**
         * E_CHECK_PAPER (0x1c) is not among the categories isPause tests, while
         * B3S_ABNORMAL_PAPER_OUTPUT (0x1b) and RFID_TAG_NOT_WRITTEN (0x1d) are.
         */
        public static final int E_CHECK_PAPER = 0x1c00; // 纸张纠错
        public static final int B3S_ABNORMAL_PAPER_OUTPUT = 0x1b00;//B3S 异常出纸
        public static final int SET_PRINT_LABEL_MATERIAL_ERROR = 0x2000;//标签材料选择有误
        public static final int SET_PRINT_LABEL_MATERIAL_NO_SUPPORT = 0x2100;//打印机不能支持设置标签材料
        public static final int SET_PRINT_DENSITY_NO_SUPPORT = 0x1e00;//不支持设置打印机浓度
        public static final int SET_PRINT_MODE_NO_SUPPORT = 0x1f00;//不支持设置打印机模式
        public static final int RFID_TAG_NOT_WRITTEN = 0x1d00;//纸张rfid未写入
        /**
         * 超时错误
         */
        public static final int TIMEOUT_SET_PARAMETER = 0x1601; // 设置参数超时
        public static final int TIMEOUT_GET_PARAMETER = 0x1602; // 获取参数超时
        public static final int TIMEOUT_WAIT_PRINT_QUANTITY = 0x160C; // 获取打印数量超时
        public static final int TIMEOUT_START_PAGE = 0x1605; // 开始页打印超时
        public static final int TIMEOUT_END_PAGE = 0x1606; // 结束页打印超时
        public static final int TIMEOUT_SEND_HEIGHT_TIMEOUT = 0x160A; // 发送打印数据超时
        public static final int TIMEOUT_START_JOB = 0x1607; // 开始打印任务超时
        public static final int TIMEOUT_END_JOB = 0x1608; // 结束打印任务超时
        public static final int TIMEOUT_CANCEL_JOB = 0x1609; // 取消打印任务超时
        public static final int TIMEOUT_200_DATA_TIMEOUT = 0x160B; // 超时 分包问题

        /**
         * 执行打印错误
         */
        public static final int PRINTER_BUSY = 0x0900; // 打印机忙碌中(设置页打印)
        public static final int PRINTER_BUSY_PAPER_MOVING = 0x0901;//打印机忙碌中(出纸)
        public static final int PRINTER_BUSY_PAPER_PRINT_START = 0x0902;//打印机忙碌中(开始打印后)
        public static final int PRINTER_BUSY_PAPER_PRINTING = 0x0903;//打印机忙碌中(打印中)
        public static final int PRINTER_BUSY_FIRMWARE_UPDATE = 0x0904;//打印机忙碌中(固件更新)

        /**
         * Masks off the low byte, so every stage of a listed category counts, e.g.
         * LACK_PAPER_PRINTING 0x0202 yields 0x0200 and returns true. The categories tested are
         * cover, paper, paper output, head loose, ribbon (missing, wrong, used up), B3S abnormal
         * output and unwritten RFID tag. Battery, heat, cold, busy and data categories return
         * false. A negative input such as -1 masks to 0xFF00 and returns false.
         */
        public static boolean isPause(int errorCode) {

            // Traced: 0x0f02 & 0xFF00 = 0x0f00, which equals USED_RIBBON, so the result is true.
            // 0x0702 & 0xFF00 = 0x0700 (OVERHEAT), which is not listed, so the result is false.
            return (errorCode & 0xFF00) == COVER_OPEN || (errorCode & 0xFF00) == LACK_PAPER || (errorCode & 0xFF00) == PAPER_OUT_EXCEPTION
                    || (errorCode & 0xFF00) == PRINTER_HEAD_LOOSE
                    || (errorCode & 0xFF00) == NO_RIBBON
                    || (errorCode & 0xFF00) == WRONG_RIBBON || (errorCode & 0xFF00) == USED_RIBBON
                    || (errorCode & 0xFF00) == B3S_ABNORMAL_PAPER_OUTPUT || (errorCode & 0xFF00) == RFID_TAG_NOT_WRITTEN;
        }

        /**
         * 通信的异常错误码
         *
         * @param errorCode 错误码
         * @return true为通信模块的异常
         */
        public static boolean isCommunicationException(int errorCode) {
            // Traced: TIMEOUT_START_JOB 0x1607 & 0xFF00 = 0x1600, so the result is true.
            // DISCONNECT 0x1700 gives 0x1700, so the result is false.
            return (errorCode & 0xFF00) == COMMUNICATION_EXCEPTION;
        }

    }

}
