package com.melbebex.www.jcprintersdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配置信息
 * <p>
 * The app keeps the server's list of printer models as JSON; each entry is read back as a
 * DeviceInfo, found by its model name and copied into the connected device's info. The fields
 * carry the JSON keys of that list, so a DeviceInfo keeps every configuration value when it is
 * written out as JSON again.
 */
public class ConfigurationDevice {

    /**
     * 一种打印机型号的配置
     */
    public static class DeviceInfo {
        public Long id;
        /**
         * 型号名称，例如 "B3S"
         */
        public String name = "";
        public int type = 0;
        /**
         * 1 从硬件获取浓度，其他从耗材获取浓度
         */
        public int solubility_set_type = 1;
        public int solubility_set_default = 1;
        public int solubility_set_start = 1;
        public int solubility_set_end = 5;
        public int display_boot_page = 0;
        /**
         * 大于0表示带RFID的机器
         */
        public int fake = 0;
        public int interface_type = 0;
        public int speed_min = 0;
        public int speed_max = 0;
        public int speed_default = 0;
        public int print_align = 0;
        public float print_horizontal_offset = 0f;
        public float print_vertical_offset = 0f;
        public int status = 0;
        public float width_set_start = 0f;
        public float width_set_end = 0f;
        public int printDirection = 0;
        public String add_time = "";
        public String print_method_id = "";
        public String print_method_name = "";
        public String hardware_series_id = "";
        public int sort = 0;
        public int sort2 = 0;
        public String thumb = "";
        public double defaultWidth = 0.0;
        public double defaultHeigth = 0.0;
        public String paper_type = "";
        public String paper_str = "";
        public int paccuracy = 0;
        public String paccuracyName = "";
        public String blind_zone = "";
        public int is_wifi = 0;
        public int securityAction = 1;
        public List<String> rfid_support_versions = new ArrayList<>();
        /**
         * 耗材配置，原样保留
         */
        public List<Object> consumables = new ArrayList<>();
    }
}
