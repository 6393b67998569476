/*
 * Holds one printer model's settings and capabilities as a plain record: identifiers, name and
 * thumbnail, ranges and defaults for width, print density and speed, print offsets, interface,
 * flags, paper defaults and a list of consumables. Nearly every member is a field with a getter
 * and setter that read or write it directly, with no range or null checks. The two constructors
 * either keep the field initializers or overwrite every field from positional arguments. The only
 * logic is two searches over the consumables list: one returns the blind-zone string for a parent
 * property ID plus a child code, and the other reports whether any child code equals a given
 * number.
 */
package com.android.jckdcs.dao;

import android.text.TextUtils;

import com.obvavo.watermelon.module.ConsumableBean;
import com.obvavo.watermelon.module.PaperProperty;

import java.util.List;

public class DevicesModule {

    /**
     * Being a Long, this stays null until assigned, which tells it apart from a real value of 0.
     * The no-arg constructor leaves it null.
     */
    public Long id = null;

    /**
     * 打印机类型
     **/
    public int type = 0;

    /**
     * 打印机名称
     **/
    public String name = "";

    /**
     * 设置项 - 宽度左边距
     **/
    public int width_set_start = 0;

    /**
     * 设置项 - 宽度右边距
     **/
    public int width_set_end = 0;

    /** 设置保存类型（1=自动关机，2=灰度） */
    public int solubility_set_type = 1;

    /**
     * 设置项 - 打印浓度默认值
     **/
    public int solubility_set_default = 0;

    /**
     * 设置项 - 打印浓度左边距
     **/
    public int solubility_set_start = 0;

    /**
     * 设置项 - 打印浓度右边距
     **/
    public int solubility_set_end = 0;

    /**
     * 打印机添加时间
     **/
    public String add_time = "";

    /**
     * 打印机状态，0 不可用，1可用
     **/
    public int status = 0;

    /**
     * 打印方式ID,0=未知,1=热敏,2=热转印,3=标准热转印
     **/
    public String print_method_id = "";

    /**
     * 打印方式中文名称
     **/
    public String print_method_name = "";

    /**
     * 硬件系列ID
     **/
    public String hardware_series_id = "";

    /**
     * 打印机缩略图
     **/
    public String thumb = "";

    /**
     * 打印速度下限
     **/
    public int speed_min = 0;

    /**
     * 打印速度上限
     **/
    public int speed_max = 0;

    /**
     * 打印速度默认值
     **/
    public int speed_default = 0;

    /**
     * 类型间的排序ID
     **/
    public int sort2 = 0;

    /**
     * 排序ID
     **/
    public int sort = 0;

    /**
     * 垂直偏移
     **/
    public float print_vertical_offset = 0;

    /**
     * 水平偏移
     **/
    public float print_horizontal_offset = 0;

    /**
     * 接口类型 0-未知 1-USB 2-蓝牙 3-蓝牙串口 4-4G 5-WiFi 6-Onekey
     **/
    private int interface_type = 0;

    /**
     * 打印机接口名称
     **/
    private String interfaceName = "";


    /***
     * 启动后是否直接打开打印列表（1=不开启，2=开启）
     */
    private int display_boot_page = 0;

    /**
     * 消隐区设定 PS:1号纸消隐区|2号纸消隐区|3号纸消隐区|4号纸消隐区
     */
    private String blind_zone = "";

    /**
     * 打印机支持wifi模式（1=支持，2=不支持）
     */
    private int is_wifi;

    /**
     * 打印机对齐方式（1=自动，2=靠左）
     */
    private int print_align;

    /***
     * 是否虚假机型 0=不是 1=是
     */
    private int fake;

    /***
     * 是否开启plus 0=不是 1=是
     */
    private int securityAction;
    /**
     * 打印机型号
     */
    private String modelName;

    /**
     * 精度 1=(300DPI,400DPI,600DPI设备) 2=(只有203DPI设备)
     */
    private int paccuracy;
    /**
     * 精度名称 300dpi/203dpi
     */
    private String paccuracyName;


    /**
     * Both lookup methods below read this list. A null or empty list makes getBlindZoneByChoice
     * return the default zone string and makes supportPaper return false. The field is public, so
     * callers can replace it without going through the setter.
     */
    public List<ConsumableBean> consumables;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth_set_start() {
        return width_set_start;
    }

    public void setWidth_set_start(int width_set_start) {
        this.width_set_start = width_set_start;
    }

    public int getWidth_set_end() {
        return width_set_end;
    }

    public void setWidth_set_end(int width_set_end) {
        this.width_set_end = width_set_end;
    }

    public int getSolubility_set_default() {
        return solubility_set_default;
    }

    public void setSolubility_set_default(int solubility_set_default) {
        this.solubility_set_default = solubility_set_default;
    }

    public int getSolubility_set_start() {
        return solubility_set_start;
    }

    public void setSolubility_set_start(int solubility_set_start) {
        this.solubility_set_start = solubility_set_start;
    }

    public int getSolubility_set_end() {
        return solubility_set_end;
    }

    public void setSolubility_set_end(int solubility_set_end) {
        this.solubility_set_end = solubility_set_end;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPrint_method_id() {
        return print_method_id;
    }

    public void setPrint_method_id(String print_method_id) {
        this.print_method_id = print_method_id;
    }

    public String getPrint_method_name() {
        return print_method_name;
    }

    public void setPrint_method_name(String print_method_name) {
        this.print_method_name = print_method_name;
    }

    public String getHardware_series_id() {
        return hardware_series_id;
    }

    public void setHardware_series_id(String hardware_series_id) {
        this.hardware_series_id = hardware_series_id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getSpeed_min() {
        return speed_min;
    }

    public void setSpeed_min(int speed_min) {
        this.speed_min = speed_min;
    }

    public int getSpeed_max() {
        return speed_max;
    }

    public void setSpeed_max(int speed_max) {
        this.speed_max = speed_max;
    }

    public int getSpeed_default() {
        return speed_default;
    }

    public void setSpeed_default(int speed_default) {
        this.speed_default = speed_default;
    }

    public int getSort2() {
        return sort2;
    }

    public void setSort2(int sort2) {
        this.sort2 = sort2;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public float getPrint_vertical_offset() {
        return print_vertical_offset;
    }

    public void setPrint_vertical_offset(float print_vertical_offset) {
        this.print_vertical_offset = print_vertical_offset;
    }

    public float getPrint_horizontal_offset() {
        return print_horizontal_offset;
    }

    public void setPrint_horizontal_offset(float print_horizontal_offset) {
        this.print_horizontal_offset = print_horizontal_offset;
    }

    public List<ConsumableBean> getConsumables() {
        return consumables;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up in both
     * lookups.
     */
    public void setConsumables(List<ConsumableBean> consumables) {
        this.consumables = consumables;
    }

    public int getInterface_type() {
        return interface_type;
    }

    public void setInterface_type(int interface_type) {
        this.interface_type = interface_type;
    }

    public int getDisplay_boot_page() {
        return display_boot_page;
    }

    public void setDisplay_boot_page(int display_boot_page) {
        this.display_boot_page = display_boot_page;
    }

    public String getBlind_zone() {
        return blind_zone;
    }

    public void setBlind_zone(String blind_zone) {
        this.blind_zone = blind_zone;
    }

    public int getIs_wifi() {
        return is_wifi;
    }

    public void setIs_wifi(int is_wifi) {
        this.is_wifi = is_wifi;
    }

    public int getPrint_align() {
        return print_align;
    }

    public void setPrint_align(int print_align) {
        this.print_align = print_align;
    }

    public int getFake() {
        return fake;
    }

    public void setFake(int fake) {
        this.fake = fake;
    }

    public int getSecurityAction() {
        return securityAction;
    }

    public void setSecurityAction(int securityAction) {
        this.securityAction = securityAction;
    }

    public int getPaccuracy() {
        return paccuracy;
    }

    public void setPaccuracy(int paccuracy) {
        this.paccuracy = paccuracy;
    }

    public String getPaccuracyName() {
        return paccuracyName;
    }

    public void setPaccuracyName(String paccuracyName) {
        this.paccuracyName = paccuracyName;
    }

    /**
     * Returns null when nothing has been set, because the field has no initializer.
     */
    public List<String> getRfid_support_versions() {
        return rfid_support_versions;
    }

    public void setRfid_support_versions(List<String> rfid_support_versions) {
        this.rfid_support_versions = rfid_support_versions;
    }

    /**
     * Like the RFID list above, this is null until set and is returned by reference.
     */
    public List<String> getWifiNotSupportVersions() {
        return wifiNotSupportVersions;
    }

    public void setWifiNotSupportVersions(List<String> wifiNotSupportVersions) {
        this.wifiNotSupportVersions = wifiNotSupportVersions;
    }

    /**
     * Declared after its accessors, but it is an ordinary instance field with a default of null.
     */
    private List<String> rfid_support_versions;

    private List<String> wifiNotSupportVersions;

    /** 设备方向 0=纵向 1=横向 */
    private int pDirection;

    /**
     * The accessor uses a capital P while the field is pDirection. The existing comment gives 0
     * for portrait and 1 for landscape, but nothing here enforces those values.
     */
    public int getPDirection() {
        return pDirection;
    }

    public void setPDirection(int pDirection) {
        this.pDirection = pDirection;
    }

    /** 默认打印纸宽 */
    private double defaultWidth;

    /** 默认打印纸高 */
    private double defaultHeigth;

    public double getDefaultWidth() {
        return defaultWidth;
    }

    public void setDefaultWidth(double defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    /**
     * The accessor keeps the field's spelling, Heigth, so callers must use that spelling too.
     */
    public double getDefaultHeigth() {
        return defaultHeigth;
    }

    public void setDefaultHeigth(double defaultHeigth) {
        this.defaultHeigth = defaultHeigth;
    }

    /***
     * 按纸张选择类型获取消隐区
     *
     * @param choice1 父级纸张属性ID
     * @param choice2 子级纸张code
     * @return 匹配到的消隐区，未匹配时为 "0|0|0|0"
     */
    public String getBlindZoneByChoice(int choice1, String choice2) {
        //消隐区
        if (consumables != null && consumables.size() > 0) {
            // Walks the consumables in list order and returns the first match. If two consumables
            // share a parent ID and child code, the earlier one in the list decides the result.
            for (ConsumableBean consumableBean : consumables) {
                // Consumables with no parent, a null child list or an empty child list are
                // skipped, not treated as errors.
                if (consumableBean.getParentProperty() != null
                        && consumableBean.getChildProperties() != null
                        && consumableBean.getChildProperties().size() > 0) {
                    // The parent ID is compared exactly with choice1. A child code is only checked
                    // under a parent whose ID matches.
                    if (consumableBean.getParentProperty().getId() == choice1) {
                        for (PaperProperty paperProperty : consumableBean.getChildProperties()) {
                            // Children with a null or empty code are skipped first, so
                            // choice2.equalsIgnoreCase is reached only for a real code. A null
                            // choice2 then throws. The match ignores case, so choice2 "a" matches
                            // code "A".
                            if (!TextUtils.isEmpty(paperProperty.getCode()) && choice2.equalsIgnoreCase(paperProperty.getCode())) {
                                // Example: a consumable with parent ID 2 and child code "A" whose
                                // blind zone is "3|0|0|0". A call with (2, "a") returns "3|0|0|0",
                                // while (1, "a") goes on to the default below. The returned child
                                // value is passed through unchanged.
                                return paperProperty.getBlindZone();
                            }
                        }
                    }
                }
            }
        }
        // The default has four zero fields, one for each paper slot in the blind_zone format.
        // Callers that split on "|" get four parts even when nothing matched.
        return "0|0|0|0";
    }

    /***
     * 判断是否支持该纸张code
     *
     * @param code 纸张code
     * @return 任一耗材的子属性含有该code时为 true
     */
    public boolean supportPaper(int code) {
        // Unlike getBlindZoneByChoice, this checks no parent ID: a matching code under any
        // consumable counts.
        if (consumables != null && consumables.size() > 0) {
            for (ConsumableBean consumableBean : consumables) {
                // The parent property must still be non-null even though its value is not used, so
                // a consumable with children but no parent is never searched.
                if (consumableBean.getParentProperty() != null
                        && consumableBean.getChildProperties() != null
                        && consumableBean.getChildProperties().size() > 0) {
                    for (PaperProperty paperProperty : consumableBean.getChildProperties()) {
                        // The int is turned into its decimal string and compared as text. For
                        // example, code 3 matches "3" but not "03", and -1 matches only "-1".
                        // Empty or null codes are skipped before the comparison.
                        if (!TextUtils.isEmpty(paperProperty.getCode()) && paperProperty.getCode().equalsIgnoreCase(String.valueOf(code))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Arguments are positional and assigned one-to-one. sql_id comes first and id second, so
     * swapping them swaps the two keys without any error. Every field initializer is overwritten,
     * so passing null for a string such as name stores null instead of "".
     */
    public DevicesModule(Long sql_id, Long id, int type, String name, int width_set_start, int width_set_end, int solubility_set_type, int solubility_set_default, int solubility_set_start, int solubility_set_end, String add_time, int status, String print_method_id, String print_method_name, String hardware_series_id, String thumb, int speed_min, int speed_max, int speed_default, int sort2, int sort, float print_vertical_offset, float print_horizontal_offset, List<ConsumableBean> consumables, int interface_type, String interfaceName, int display_boot_page, String blind_zone, int is_wifi, int print_align, int fake, int securityAction, String modelName, int paccuracy, String paccuracyName, List<String> rfid_support_versions, List<String> wifiNotSupportVersions, int pDirection, double defaultWidth, double defaultHeigth) {
        this.sql_id = sql_id;
        this.id = id;
        this.type = type;
        this.name = name;
        this.width_set_start = width_set_start;
        this.width_set_end = width_set_end;
        this.solubility_set_type = solubility_set_type;
        this.solubility_set_default = solubility_set_default;
        this.solubility_set_start = solubility_set_start;
        this.solubility_set_end = solubility_set_end;
        this.add_time = add_time;
        this.status = status;
        this.print_method_id = print_method_id;
        this.print_method_name = print_method_name;
        this.hardware_series_id = hardware_series_id;
        this.thumb = thumb;
        this.speed_min = speed_min;
        this.speed_max = speed_max;
        this.speed_default = speed_default;
        this.sort2 = sort2;
        this.sort = sort;
        this.print_vertical_offset = print_vertical_offset;
        this.print_horizontal_offset = print_horizontal_offset;
        this.consumables = consumables;
        this.interface_type = interface_type;
        this.interfaceName = interfaceName;
        this.display_boot_page = display_boot_page;
        this.blind_zone = blind_zone;
        this.is_wifi = is_wifi;
        this.print_align = print_align;
        this.fake = fake;
        this.securityAction = securityAction;
        this.modelName = modelName;
        this.paccuracy = paccuracy;
        this.paccuracyName = paccuracyName;
        this.rfid_support_versions = rfid_support_versions;
        this.wifiNotSupportVersions = wifiNotSupportVersions;
        this.pDirection = pDirection;
        this.defaultWidth = defaultWidth;
        this.defaultHeigth = defaultHeigth;
    }

    /**
     * Keeps the field initializers. The strings with initializers start as "" and
     * solubility_set_type starts as 1. The ids, consumables, both version lists, modelName and
     * paccuracyName start as null, and the numeric fields with no initializer start at zero.
     */
    public DevicesModule() {
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * A second nullable Long key kept apart from id. It is public, yet it also has its own getter
     * and setter below.
     */
    public Long sql_id;


    public int getSolubility_set_type() {
        return solubility_set_type;
    }

    public void setSolubility_set_type(int solubility_set_type) {
        this.solubility_set_type = solubility_set_type;
    }

    public Long getSql_id() {
        return this.sql_id;
    }

    public void setSql_id(Long sql_id) {
        this.sql_id = sql_id;
    }

}
