/*
 * Holds one printer model's settings as fields with getters and setters, and answers two lookups
 * over its consumables list. getBlindZoneByChoice walks the consumables whose parent property id
 * equals the given id, then their child paper properties, and returns the blind zone of the first
 * child whose code matches case-insensitively; otherwise it returns a fixed string of four zeros
 * separated by "|". supportPaper does a similar walk over every consumable, whatever its parent
 * id, and reports whether any child code equals the decimal text of the given number. Both lookups
 * only read fields, so they need no set-up calls beyond filling consumables.
 */
package com.obvavo.watermelon.module;

import android.text.TextUtils;

import java.util.List;

public class DevicesModule {//打印机类型
    /**
     * Left null by the no-argument constructor, unlike the int fields, which start at 0.
     */
    public Long sql_id;
    public Long id = null;
    public int type = 0;

    /**
     * The String fields here start as "" rather than null, so their getters return a non-null
     * value unless a caller passes null to the constructor or a setter.
     */
    public String name = "";
    public int width_set_start = 0;
    public int width_set_end = 0;
    /**
     * This is the only int setting whose default is 1 rather than 0.
     */
    public int solubility_set_type = 1;
    public int solubility_set_end = 0;
    public int solubility_set_start = 0;
    public int solubility_set_default = 0;
    public String add_time = "";
    public int status = 0;
    public String print_method_id = "";
    public String print_method_name = "";
    public String hardware_series_id = "";
    public String thumb = "";
    public int speed_min = 0;
    public int speed_max = 0;
    public int speed_default = 0;
    public int sort2 = 0;
    public int sort = 0;
    public float print_vertical_offset = 0.00f;
    public float print_horizontal_offset = 0.00f;
    /**
     * Null after the no-argument constructor. Both lookup methods treat null or an empty list as
     * "no match" rather than failing.
     */
    public List<ConsumableBean> consumables;
    private String modelName;
    private int interface_type = 0;
    private String interfaceName = "";
    private int display_boot_page = 0;
    private String blind_zone = "";
    private int is_wifi;
    private int print_align;
    private int fake;
    private int securityAction;
    /**
     * Null unless set through the full constructor or the setter. Callers reading it must handle
     * null.
     */
    private List<String> rfid_support_versions;
    private List<String> wifiNotSupportVersions;
    private int pDirection;
    private int paccuracy;
    private String paccuracyName;
    private double defaultWidth;
    private double defaultHeigth;

    public DevicesModule() {
    }

    /**
     * The solubility parameters come in the order type, default, start, end, which differs from
     * the field declaration order. All are ints, so swapping them by position still compiles and
     * silently stores the wrong values.
     */
    public DevicesModule(Long sql_id, Long id, int type, String name, int width_set_start,
                         int width_set_end, int solubility_set_type, int solubility_set_default, int solubility_set_start,
                         int solubility_set_end, String add_time, int status, String print_method_id,
                         String print_method_name, String hardware_series_id, String thumb, int speed_min,
                         int speed_max, int speed_default, int sort2, int sort, float print_vertical_offset,
                         float print_horizontal_offset, List<ConsumableBean> consumables, int interface_type,
                         String interfaceName, int display_boot_page, String blind_zone, int is_wifi, int print_align,
                         int fake,int securityAction,String modelName,int paccuracy,String paccuracyName,List<String> rfid_support_versions,
                         List<String> wifiNotSupportVersions,int pDirection,double defaultWidth,double defaultHeigth) {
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
        // Every parameter is stored by reference without copying, so lists passed in stay shared
        // with the caller.
        this.defaultWidth= defaultWidth;
        this.defaultHeigth= defaultHeigth;

    }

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

    /**
     * Returns the field's own list reference, so changes a caller makes to it affect later
     * getBlindZoneByChoice and supportPaper results.
     */
    public List<ConsumableBean> getConsumables() {
        return consumables;
    }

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

    public List<String> getRfid_support_versions() {
        return rfid_support_versions;
    }

    public void setRfid_support_versions(List<String> rfid_support_versions) {
        this.rfid_support_versions = rfid_support_versions;
    }

    public List<String> getWifiNotSupportVersions() {
        return wifiNotSupportVersions;
    }

    public void setWifiNotSupportVersions(List<String> wifiNotSupportVersions) {
        this.wifiNotSupportVersions = wifiNotSupportVersions;
    }

    public int getPDirection() {
        return pDirection;
    }

    public void setPDirection(int pDirection) {
        this.pDirection = pDirection;
    }

    public double getDefaultWidth() {
        return defaultWidth;
    }

    public void setDefaultWidth(double defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public double getDefaultHeigth() {
        return defaultHeigth;
    }

    public void setDefaultHeigth(double defaultHeigth) {
        this.defaultHeigth = defaultHeigth;
    }

    /**
     * 获取打印机支持的耗材纸张盲区
     */
    public String getBlindZoneByChoice(int parentId, String code) {
        // Fallback value for every no-match path: the string "0|0|0|0".
        String result = "0|" + 0 + "|" + 0 + "|" + 0;
        // An empty or null list returns the fallback at once, without entering the loop.
        if (consumables == null || consumables.size() <= 0) {
            return result;
        }
        // Consumables are scanned in list order, and the first matching child ends the search. If
        // two consumables share a parent id and a child code, the earlier one wins.
        for (ConsumableBean mConsumableBean : consumables) {
            // A consumable is considered only if it has a parent property, has at least one child,
            // and its parent id equals parentId. The null checks come first so that the later
            // calls on the same objects cannot hit null.
            if (mConsumableBean.getParentProperty() != null &&
                    mConsumableBean.getChildProperties() != null &&
                    mConsumableBean.getChildProperties().size() > 0 &&
                    mConsumableBean.getParentProperty().getId() == parentId) {
                for (PaperProperty mPaperProperty : mConsumableBean.getChildProperties()) {
                    // Children with a null or empty code are skipped, so an empty code argument
                    // never matches them.
                    if (!TextUtils.isEmpty(mPaperProperty.getCode())) {
                        // The comparison ignores case, so a code argument of "a1" matches a child
                        // code of "A1". The code argument must be non-null once any non-empty
                        // child code is reached, because the method is called on it.
                        if (code.equalsIgnoreCase(mPaperProperty.getCode())) {
                            // The child's blind zone is returned as stored, without checking its
                            // format, so it may differ from the four-field fallback.
                            return mPaperProperty.getBlindZone();
                        }
                    }
                }
            }
        }
        // Reached when no consumable had the requested parent id or none of its children matched
        // the code.
        return result;
    }
    /**
     * 判断打印机是否支持该编码的耗材纸张
     */
    public boolean supportPaper(int code) {
        // Stays false unless a matching child code is found.
        boolean result = false;
        if (consumables != null && consumables.size() > 0) {
            for (ConsumableBean mConsumableBean : consumables) {
                // Unlike getBlindZoneByChoice, there is no parent id filter here. A consumable
                // only needs a non-null parent property and a non-empty child list for its
                // children to be checked.
                if (mConsumableBean.getParentProperty() != null &&
                        mConsumableBean.getChildProperties() != null &&
                        mConsumableBean.getChildProperties().size() > 0) {
                    for (PaperProperty mPaperProperty : mConsumableBean.getChildProperties()) {
                        if (!TextUtils.isEmpty(mPaperProperty.getCode())) {
                            // The number is turned into its decimal text before comparing. For
                            // example, code 7 matches a child code "7" but not "07", and -3
                            // matches "-3". Ignoring case has no effect on purely numeric codes.
                            if (mPaperProperty.getCode().equalsIgnoreCase(String.valueOf(code))) {
                                result = true;
                                // Returns on the first match found in any consumable, so the
                                // remaining consumables are never visited.
                                return result;
                            }

                        }
                    }
                }
            }
        }
        // Reached with false when consumables is null or empty, or when no child code matched.
        return result;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public int getSolubility_set_type() {
        return solubility_set_type;
    }

    public void setSolubility_set_type(int solubility_set_type) {
        this.solubility_set_type = solubility_set_type;
    }

    public Long getSql_id() {
        return sql_id;
    }

    public void setSql_id(Long sql_id) {
        this.sql_id = sql_id;
    }
}
