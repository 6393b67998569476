/*
 * Holds one label or device configuration as a plain mutable record: name and type, start/end
 * ranges for width, concentration and speed, print offsets, paper, interface and status fields.
 * Every field except id starts at 0, 0.0f or an empty string, so a record built with the
 * no-argument constructor is usable without nulls apart from id. The full constructor copies each
 * argument into the field of the same name. Getters return the stored value and setters overwrite
 * it with no checks, so any range or consistency rule has to be enforced by callers.
 */
package com.android.jckdcs.model;

public class DevicesModule {
    /**
     * Boxed Long, so unlike the other fields it starts as null and stays null until a constructor
     * argument or setId supplies a value.
     */
    private Long id;
    private int type = 0; // 标签类型
    private String name = ""; //标签名称
    /**
     * Start and end are stored independently; nothing here requires start to be less than or equal
     * to end.
     */
    private int width_set_start = 0; // 宽度设置开始
    private int width_set_end = 0;  //宽度设置结束
    /**
     * The default is not checked against solubility_set_start and solubility_set_end; callers must
     * keep it inside that range if they rely on it.
     */
    private int solubility_set_default = 0;
    private int solubility_set_start = 0; // 浓度开始
    private int solubility_set_end = 0; //浓度结束
    /**
     * Stored as text exactly as given; no date parsing or format check happens here.
     */
    private String add_time = "";
    private int status = 0; //状态
    private String thumb = ""; //缩略图
    /**
     * As with the width and concentration pairs, min, max and default are unrelated values as far
     * as this class is concerned.
     */
    private int speed_min = 0;
    private int speed_max = 0;
    private int speed_default = 0;
    private int sort2 = 0;
    private int sort = 0;
    /**
     * Both offsets are floats defaulting to 0.0f, so an unset record means no shift in either
     * direction.
     */
    private float print_vertical_offset = 0.0f; //垂直偏移
    private float print_horizontal_offset = 0.0f; //水平偏移
    private String paper_type = ""; //纸类型
    private String paper_str = ""; //纸
    private int interface_type = 0; //接口
    private int display_boot_page = 0; //显示开机画面

    public DevicesModule() {
    }

    /**
     * Arguments are assigned strictly by position, and many adjacent parameters are plain ints, so
     * swapping two of them still compiles and silently stores wrong values; passing null for a
     * String argument also replaces the empty-string default with null.
     */
    public DevicesModule(Long id, int type, String name, int width_set_start, int width_set_end, int solubility_set_default, int solubility_set_start, int solubility_set_end, String add_time, int status, String thumb, int speed_min, int speed_max, int speed_default, int sort2, int sort, float print_vertical_offset, float print_horizontal_offset, String paper_type,String paper_str,int interface_type,int display_boot_page) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.width_set_start = width_set_start;
        this.width_set_end = width_set_end;
        this.solubility_set_default = solubility_set_default;
        this.solubility_set_start = solubility_set_start;
        this.solubility_set_end = solubility_set_end;
        this.add_time = add_time;
        this.status = status;
        this.thumb = thumb;
        this.speed_min = speed_min;
        this.speed_max = speed_max;
        this.speed_default = speed_default;
        this.sort2 = sort2;
        this.sort = sort;
        this.print_vertical_offset = print_vertical_offset;
        this.print_horizontal_offset = print_horizontal_offset;
        this.paper_type = paper_type;
        this.paper_str = paper_str;
        this.interface_type = interface_type;
        this.display_boot_page = display_boot_page;
    }

    /**
     * Returns the boxed value, so unboxing the result into a long throws NullPointerException
     * while id is still unset.
     */
    public Long getId() {
        return this.id;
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

    /**
     * Accepts null, which replaces the empty-string default that other code may assume.
     */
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

    public String getPaper_type() {
        return paper_type;
    }

    public void setPaper_type(String paper_type) {
        this.paper_type = paper_type;
    }

    public String getPaper_str() {
        return paper_str;
    }

    public void setPaper_str(String paper_str) {
        this.paper_str = paper_str;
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

    /**
     * Kept as an int rather than a boolean, so any integer is accepted and its meaning is left to
     * the reader of the value.
     */
    public void setDisplay_boot_page(int display_boot_page) {
        this.display_boot_page = display_boot_page;
    }


}
