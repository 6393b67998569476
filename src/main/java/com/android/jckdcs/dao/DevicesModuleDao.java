/*
 * Maps DevicesModule objects to and from rows of the DEVICES_MODULE SQLite table through
 * greenDAO's AbstractDao. Properties gives each field an ordinal and a column name. createTable
 * declares the 40 columns in that same order. bindValues writes an entity into a statement at
 * ordinal + 1, and both readEntity methods read it back from a cursor at offset + ordinal. The
 * three list fields go through converter instances held by this DAO: lists become TEXT on write
 * and are rebuilt on read. After an insert, updateKeyAfterInsert stores the new row id in sql_id,
 * which getKey and hasKey then report.
 */
package com.android.jckdcs.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvavo.watermelon.module.ConsumableBean;
import com.obvavo.watermelon.util.ListConsumableBeanConvert;
import com.obvavo.watermelon.util.ListStringConvert;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DEVICES_MODULE".
*/
public class DevicesModuleDao extends AbstractDao<DevicesModule, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable; those statements spell
     * the name out rather than reading this constant.
     */
    public static final String TABLENAME = "DEVICES_MODULE";

    /**
     * Properties of entity DevicesModule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, entity field name, primary-key flag and
         * column name. The ordinal is the cursor offset used in readEntity, and ordinal + 1 is the
         * bind index used in bindValues. Only Sql_id is flagged as the key, and it maps to the
         * "_id" column rather than to "ID".
         */
        public final static Property Sql_id = new Property(0, Long.class, "sql_id", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Width_set_start = new Property(4, int.class, "width_set_start", false, "WIDTH_SET_START");
        public final static Property Width_set_end = new Property(5, int.class, "width_set_end", false, "WIDTH_SET_END");
        public final static Property Solubility_set_type = new Property(6, int.class, "solubility_set_type", false, "SOLUBILITY_SET_TYPE");
        public final static Property Solubility_set_default = new Property(7, int.class, "solubility_set_default", false, "SOLUBILITY_SET_DEFAULT");
        public final static Property Solubility_set_start = new Property(8, int.class, "solubility_set_start", false, "SOLUBILITY_SET_START");
        public final static Property Solubility_set_end = new Property(9, int.class, "solubility_set_end", false, "SOLUBILITY_SET_END");
        public final static Property Add_time = new Property(10, String.class, "add_time", false, "ADD_TIME");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property Print_method_id = new Property(12, String.class, "print_method_id", false, "PRINT_METHOD_ID");
        public final static Property Print_method_name = new Property(13, String.class, "print_method_name", false, "PRINT_METHOD_NAME");
        public final static Property Hardware_series_id = new Property(14, String.class, "hardware_series_id", false, "HARDWARE_SERIES_ID");
        public final static Property Thumb = new Property(15, String.class, "thumb", false, "THUMB");
        public final static Property Speed_min = new Property(16, int.class, "speed_min", false, "SPEED_MIN");
        public final static Property Speed_max = new Property(17, int.class, "speed_max", false, "SPEED_MAX");
        public final static Property Speed_default = new Property(18, int.class, "speed_default", false, "SPEED_DEFAULT");
        public final static Property Sort2 = new Property(19, int.class, "sort2", false, "SORT2");
        public final static Property Sort = new Property(20, int.class, "sort", false, "SORT");
        /**
         * Float fields are declared as REAL NOT NULL. They are written with bindDouble, which
         * widens the float, and read back with getFloat.
         */
        public final static Property Print_vertical_offset = new Property(21, float.class, "print_vertical_offset", false, "PRINT_VERTICAL_OFFSET");
        public final static Property Print_horizontal_offset = new Property(22, float.class, "print_horizontal_offset", false, "PRINT_HORIZONTAL_OFFSET");
        /**
         * Declared as String because the column holds the converter's TEXT form, while the entity
         * field is a List of ConsumableBean.
         */
        public final static Property Consumables = new Property(23, String.class, "consumables", false, "CONSUMABLES");
        public final static Property Interface_type = new Property(24, int.class, "interface_type", false, "INTERFACE_TYPE");
        public final static Property InterfaceName = new Property(25, String.class, "interfaceName", false, "INTERFACE_NAME");
        public final static Property Display_boot_page = new Property(26, int.class, "display_boot_page", false, "DISPLAY_BOOT_PAGE");
        public final static Property Blind_zone = new Property(27, String.class, "blind_zone", false, "BLIND_ZONE");
        public final static Property Is_wifi = new Property(28, int.class, "is_wifi", false, "IS_WIFI");
        public final static Property Print_align = new Property(29, int.class, "print_align", false, "PRINT_ALIGN");
        public final static Property Fake = new Property(30, int.class, "fake", false, "FAKE");
        public final static Property SecurityAction = new Property(31, int.class, "securityAction", false, "SECURITY_ACTION");
        public final static Property ModelName = new Property(32, String.class, "modelName", false, "MODEL_NAME");
        public final static Property Paccuracy = new Property(33, int.class, "paccuracy", false, "PACCURACY");
        public final static Property PaccuracyName = new Property(34, String.class, "paccuracyName", false, "PACCURACY_NAME");
        public final static Property Rfid_support_versions = new Property(35, String.class, "rfid_support_versions", false, "RFID_SUPPORT_VERSIONS");
        public final static Property WifiNotSupportVersions = new Property(36, String.class, "wifiNotSupportVersions", false, "WIFI_NOT_SUPPORT_VERSIONS");
        public final static Property PDirection = new Property(37, int.class, "pDirection", false, "P_DIRECTION");
        public final static Property DefaultWidth = new Property(38, double.class, "defaultWidth", false, "DEFAULT_WIDTH");
        /**
         * Ordinal 39 is the last one. A new column would take ordinal 40 and has to be added in
         * the same position to createTable, to both bindValues methods and to both readEntity
         * methods.
         */
        public final static Property DefaultHeigth = new Property(39, double.class, "defaultHeigth", false, "DEFAULT_HEIGTH");
    }

    /**
     * One converter per list-typed field. Each is used in both bindValues overloads on write and
     * in both readEntity overloads on read, so the stored TEXT format is whatever these converters
     * produce and accept.
     */
    private final ListConsumableBeanConvert consumablesConverter = new ListConsumableBeanConvert();
    private final ListStringConvert rfid_support_versionsConverter = new ListStringConvert();
    private final ListStringConvert wifiNotSupportVersionsConverter = new ListStringConvert();

    /**
     * Builds the DAO from its table configuration alone, with no session passed to the superclass.
     */
    public DevicesModuleDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as above, but also hands the DaoSession to AbstractDao.
     */
    public DevicesModuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS
        // "DEVICES_MODULE"", so calling it against an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order; the trailing comments give each ordinal. Primitive
        // fields are NOT NULL and object fields are nullable. Because _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, SQLite assigns the value when NULL is inserted there.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICES_MODULE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: sql_id
                "\"ID\" INTEGER," + // 1: id
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"NAME\" TEXT," + // 3: name
                "\"WIDTH_SET_START\" INTEGER NOT NULL ," + // 4: width_set_start
                "\"WIDTH_SET_END\" INTEGER NOT NULL ," + // 5: width_set_end
                "\"SOLUBILITY_SET_TYPE\" INTEGER NOT NULL ," + // 6: solubility_set_type
                "\"SOLUBILITY_SET_DEFAULT\" INTEGER NOT NULL ," + // 7: solubility_set_default
                "\"SOLUBILITY_SET_START\" INTEGER NOT NULL ," + // 8: solubility_set_start
                "\"SOLUBILITY_SET_END\" INTEGER NOT NULL ," + // 9: solubility_set_end
                "\"ADD_TIME\" TEXT," + // 10: add_time
                "\"STATUS\" INTEGER NOT NULL ," + // 11: status
                "\"PRINT_METHOD_ID\" TEXT," + // 12: print_method_id
                "\"PRINT_METHOD_NAME\" TEXT," + // 13: print_method_name
                "\"HARDWARE_SERIES_ID\" TEXT," + // 14: hardware_series_id
                "\"THUMB\" TEXT," + // 15: thumb
                "\"SPEED_MIN\" INTEGER NOT NULL ," + // 16: speed_min
                "\"SPEED_MAX\" INTEGER NOT NULL ," + // 17: speed_max
                "\"SPEED_DEFAULT\" INTEGER NOT NULL ," + // 18: speed_default
                "\"SORT2\" INTEGER NOT NULL ," + // 19: sort2
                "\"SORT\" INTEGER NOT NULL ," + // 20: sort
                "\"PRINT_VERTICAL_OFFSET\" REAL NOT NULL ," + // 21: print_vertical_offset
                "\"PRINT_HORIZONTAL_OFFSET\" REAL NOT NULL ," + // 22: print_horizontal_offset
                "\"CONSUMABLES\" TEXT," + // 23: consumables
                "\"INTERFACE_TYPE\" INTEGER NOT NULL ," + // 24: interface_type
                "\"INTERFACE_NAME\" TEXT," + // 25: interfaceName
                "\"DISPLAY_BOOT_PAGE\" INTEGER NOT NULL ," + // 26: display_boot_page
                "\"BLIND_ZONE\" TEXT," + // 27: blind_zone
                "\"IS_WIFI\" INTEGER NOT NULL ," + // 28: is_wifi
                "\"PRINT_ALIGN\" INTEGER NOT NULL ," + // 29: print_align
                "\"FAKE\" INTEGER NOT NULL ," + // 30: fake
                "\"SECURITY_ACTION\" INTEGER NOT NULL ," + // 31: securityAction
                "\"MODEL_NAME\" TEXT," + // 32: modelName
                "\"PACCURACY\" INTEGER NOT NULL ," + // 33: paccuracy
                "\"PACCURACY_NAME\" TEXT," + // 34: paccuracyName
                "\"RFID_SUPPORT_VERSIONS\" TEXT," + // 35: rfid_support_versions
                "\"WIFI_NOT_SUPPORT_VERSIONS\" TEXT," + // 36: wifiNotSupportVersions
                "\"P_DIRECTION\" INTEGER NOT NULL ," + // 37: pDirection
                "\"DEFAULT_WIDTH\" REAL NOT NULL ," + // 38: defaultWidth
                "\"DEFAULT_HEIGTH\" REAL NOT NULL );"); // 39: defaultHeigth
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICES_MODULE\"";
        db.execSQL(sql);
    }

    /**
     * Binds every field of the entity to its 1-based parameter, ordinal + 1. For example
     * defaultHeigth, ordinal 39, goes to index 40. Nullable fields are bound only when non-null.
     * Primitive fields are always bound.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DevicesModule entity) {
        // Cleared first because bindings persist on a reused statement. Without this, a null field
        // here would keep the value bound for the previous entity instead of writing NULL.
        stmt.clearBindings();
 
        // A null sql_id leaves parameter 1 unbound, so NULL is inserted into _id and SQLite picks
        // the row id, which updateKeyAfterInsert then copies back.
        Long sql_id = entity.getSql_id();
        if (sql_id != null) {
            stmt.bindLong(1, sql_id);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
        // int fields are bound as long and, being primitives, can never be null.
        stmt.bindLong(3, entity.getType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getWidth_set_start());
        stmt.bindLong(6, entity.getWidth_set_end());
        stmt.bindLong(7, entity.getSolubility_set_type());
        stmt.bindLong(8, entity.getSolubility_set_default());
        stmt.bindLong(9, entity.getSolubility_set_start());
        stmt.bindLong(10, entity.getSolubility_set_end());
 
        String add_time = entity.getAdd_time();
        if (add_time != null) {
            stmt.bindString(11, add_time);
        }
        stmt.bindLong(12, entity.getStatus());
 
        String print_method_id = entity.getPrint_method_id();
        if (print_method_id != null) {
            stmt.bindString(13, print_method_id);
        }
 
        String print_method_name = entity.getPrint_method_name();
        if (print_method_name != null) {
            stmt.bindString(14, print_method_name);
        }
 
        String hardware_series_id = entity.getHardware_series_id();
        if (hardware_series_id != null) {
            stmt.bindString(15, hardware_series_id);
        }
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(16, thumb);
        }
        stmt.bindLong(17, entity.getSpeed_min());
        stmt.bindLong(18, entity.getSpeed_max());
        stmt.bindLong(19, entity.getSpeed_default());
        stmt.bindLong(20, entity.getSort2());
        stmt.bindLong(21, entity.getSort());
        // bindDouble widens the float values. The column stores REAL, and readEntity narrows them
        // back with getFloat.
        stmt.bindDouble(22, entity.getPrint_vertical_offset());
        stmt.bindDouble(23, entity.getPrint_horizontal_offset());
 
        // A null list leaves the column NULL, and readEntity turns that back into a null list. A
        // non-null list, even an empty one, is stored as the converter's string.
        List<ConsumableBean> consumables = entity.getConsumables();
        if (consumables != null) {
            stmt.bindString(24, consumablesConverter.convertToDatabaseValue(consumables));
        }
        stmt.bindLong(25, entity.getInterface_type());
 
        String interfaceName = entity.getInterfaceName();
        if (interfaceName != null) {
            stmt.bindString(26, interfaceName);
        }
        stmt.bindLong(27, entity.getDisplay_boot_page());
 
        String blind_zone = entity.getBlind_zone();
        if (blind_zone != null) {
            stmt.bindString(28, blind_zone);
        }
        stmt.bindLong(29, entity.getIs_wifi());
        stmt.bindLong(30, entity.getPrint_align());
        stmt.bindLong(31, entity.getFake());
        stmt.bindLong(32, entity.getSecurityAction());
 
        String modelName = entity.getModelName();
        if (modelName != null) {
            stmt.bindString(33, modelName);
        }
        stmt.bindLong(34, entity.getPaccuracy());
 
        String paccuracyName = entity.getPaccuracyName();
        if (paccuracyName != null) {
            stmt.bindString(35, paccuracyName);
        }
 
        List<String> rfid_support_versions = entity.getRfid_support_versions();
        if (rfid_support_versions != null) {
            stmt.bindString(36, rfid_support_versionsConverter.convertToDatabaseValue(rfid_support_versions));
        }
 
        List<String> wifiNotSupportVersions = entity.getWifiNotSupportVersions();
        if (wifiNotSupportVersions != null) {
            stmt.bindString(37, wifiNotSupportVersionsConverter.convertToDatabaseValue(wifiNotSupportVersions));
        }
        // The last three bindings close at index 40, matching the 40 columns of createTable.
        stmt.bindLong(38, entity.getPDirection());
        stmt.bindDouble(39, entity.getDefaultWidth());
        stmt.bindDouble(40, entity.getDefaultHeigth());
    }

    /**
     * Same binding as the DatabaseStatement overload but on a raw Android SQLiteStatement. The two
     * bodies must stay identical in indices and null handling, or rows written through one path
     * will read back differently.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DevicesModule entity) {
        // Same reason as in the other overload: clears values bound for an earlier entity so
        // skipped nullable fields end up NULL.
        stmt.clearBindings();
 
        Long sql_id = entity.getSql_id();
        if (sql_id != null) {
            stmt.bindLong(1, sql_id);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
        stmt.bindLong(3, entity.getType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getWidth_set_start());
        stmt.bindLong(6, entity.getWidth_set_end());
        stmt.bindLong(7, entity.getSolubility_set_type());
        stmt.bindLong(8, entity.getSolubility_set_default());
        stmt.bindLong(9, entity.getSolubility_set_start());
        stmt.bindLong(10, entity.getSolubility_set_end());
 
        String add_time = entity.getAdd_time();
        if (add_time != null) {
            stmt.bindString(11, add_time);
        }
        stmt.bindLong(12, entity.getStatus());
 
        String print_method_id = entity.getPrint_method_id();
        if (print_method_id != null) {
            stmt.bindString(13, print_method_id);
        }
 
        String print_method_name = entity.getPrint_method_name();
        if (print_method_name != null) {
            stmt.bindString(14, print_method_name);
        }
 
        String hardware_series_id = entity.getHardware_series_id();
        if (hardware_series_id != null) {
            stmt.bindString(15, hardware_series_id);
        }
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(16, thumb);
        }
        stmt.bindLong(17, entity.getSpeed_min());
        stmt.bindLong(18, entity.getSpeed_max());
        stmt.bindLong(19, entity.getSpeed_default());
        stmt.bindLong(20, entity.getSort2());
        stmt.bindLong(21, entity.getSort());
        stmt.bindDouble(22, entity.getPrint_vertical_offset());
        stmt.bindDouble(23, entity.getPrint_horizontal_offset());
 
        // Uses the same converter instance as the other overload, so both write paths store the
        // same text for the same list.
        List<ConsumableBean> consumables = entity.getConsumables();
        if (consumables != null) {
            stmt.bindString(24, consumablesConverter.convertToDatabaseValue(consumables));
        }
        stmt.bindLong(25, entity.getInterface_type());
 
        String interfaceName = entity.getInterfaceName();
        if (interfaceName != null) {
            stmt.bindString(26, interfaceName);
        }
        stmt.bindLong(27, entity.getDisplay_boot_page());
 
        String blind_zone = entity.getBlind_zone();
        if (blind_zone != null) {
            stmt.bindString(28, blind_zone);
        }
        stmt.bindLong(29, entity.getIs_wifi());
        stmt.bindLong(30, entity.getPrint_align());
        stmt.bindLong(31, entity.getFake());
        stmt.bindLong(32, entity.getSecurityAction());
 
        String modelName = entity.getModelName();
        if (modelName != null) {
            stmt.bindString(33, modelName);
        }
        stmt.bindLong(34, entity.getPaccuracy());
 
        String paccuracyName = entity.getPaccuracyName();
        if (paccuracyName != null) {
            stmt.bindString(35, paccuracyName);
        }
 
        List<String> rfid_support_versions = entity.getRfid_support_versions();
        if (rfid_support_versions != null) {
            stmt.bindString(36, rfid_support_versionsConverter.convertToDatabaseValue(rfid_support_versions));
        }
 
        List<String> wifiNotSupportVersions = entity.getWifiNotSupportVersions();
        if (wifiNotSupportVersions != null) {
            stmt.bindString(37, wifiNotSupportVersionsConverter.convertToDatabaseValue(wifiNotSupportVersions));
        }
        stmt.bindLong(38, entity.getPDirection());
        stmt.bindDouble(39, entity.getDefaultWidth());
        stmt.bindDouble(40, entity.getDefaultHeigth());
    }

    /**
     * The key is the first selected column (offset + 0, the _id column).
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null instead of 0 when _id is NULL, so a missing key is not mistaken for row id
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DevicesModule readEntity(Cursor cursor, int offset) {
        // Arguments follow the entity constructor's parameter order, which matches the ordinal
        // order here. Each column is read at offset + ordinal, so the same code works when these
        // columns start partway through a joined row. Nullable columns are checked with isNull
        // first, because getLong and getString would not give null for a Long or List field.
        DevicesModule entity = new DevicesModule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // sql_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // width_set_start
            cursor.getInt(offset + 5), // width_set_end
            cursor.getInt(offset + 6), // solubility_set_type
            cursor.getInt(offset + 7), // solubility_set_default
            cursor.getInt(offset + 8), // solubility_set_start
            cursor.getInt(offset + 9), // solubility_set_end
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // add_time
            cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // print_method_id
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // print_method_name
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // hardware_series_id
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumb
            cursor.getInt(offset + 16), // speed_min
            cursor.getInt(offset + 17), // speed_max
            cursor.getInt(offset + 18), // speed_default
            cursor.getInt(offset + 19), // sort2
            cursor.getInt(offset + 20), // sort
            cursor.getFloat(offset + 21), // print_vertical_offset
            cursor.getFloat(offset + 22), // print_horizontal_offset
            cursor.isNull(offset + 23) ? null : consumablesConverter.convertToEntityProperty(cursor.getString(offset + 23)), // consumables
            cursor.getInt(offset + 24), // interface_type
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // interfaceName
            cursor.getInt(offset + 26), // display_boot_page
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // blind_zone
            cursor.getInt(offset + 28), // is_wifi
            cursor.getInt(offset + 29), // print_align
            cursor.getInt(offset + 30), // fake
            cursor.getInt(offset + 31), // securityAction
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // modelName
            cursor.getInt(offset + 33), // paccuracy
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // paccuracyName
            cursor.isNull(offset + 35) ? null : rfid_support_versionsConverter.convertToEntityProperty(cursor.getString(offset + 35)), // rfid_support_versions
            cursor.isNull(offset + 36) ? null : wifiNotSupportVersionsConverter.convertToEntityProperty(cursor.getString(offset + 36)), // wifiNotSupportVersions
            cursor.getInt(offset + 37), // pDirection
            cursor.getDouble(offset + 38), // defaultWidth
            cursor.getDouble(offset + 39) // defaultHeigth
        );
        // Returns a new instance every time; the overload below fills an existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DevicesModule entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, so no value from its
        // earlier state survives. It uses the same offsets and null checks as the
        // constructor-based readEntity, and the two must change together.
        entity.setSql_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWidth_set_start(cursor.getInt(offset + 4));
        entity.setWidth_set_end(cursor.getInt(offset + 5));
        entity.setSolubility_set_type(cursor.getInt(offset + 6));
        entity.setSolubility_set_default(cursor.getInt(offset + 7));
        entity.setSolubility_set_start(cursor.getInt(offset + 8));
        entity.setSolubility_set_end(cursor.getInt(offset + 9));
        entity.setAdd_time(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setPrint_method_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPrint_method_name(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHardware_series_id(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThumb(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSpeed_min(cursor.getInt(offset + 16));
        entity.setSpeed_max(cursor.getInt(offset + 17));
        entity.setSpeed_default(cursor.getInt(offset + 18));
        entity.setSort2(cursor.getInt(offset + 19));
        entity.setSort(cursor.getInt(offset + 20));
        entity.setPrint_vertical_offset(cursor.getFloat(offset + 21));
        entity.setPrint_horizontal_offset(cursor.getFloat(offset + 22));
        // A NULL column gives a null list, and the converter is not called with null.
        entity.setConsumables(cursor.isNull(offset + 23) ? null : consumablesConverter.convertToEntityProperty(cursor.getString(offset + 23)));
        entity.setInterface_type(cursor.getInt(offset + 24));
        entity.setInterfaceName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setDisplay_boot_page(cursor.getInt(offset + 26));
        entity.setBlind_zone(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setIs_wifi(cursor.getInt(offset + 28));
        entity.setPrint_align(cursor.getInt(offset + 29));
        entity.setFake(cursor.getInt(offset + 30));
        entity.setSecurityAction(cursor.getInt(offset + 31));
        entity.setModelName(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setPaccuracy(cursor.getInt(offset + 33));
        entity.setPaccuracyName(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setRfid_support_versions(cursor.isNull(offset + 35) ? null : rfid_support_versionsConverter.convertToEntityProperty(cursor.getString(offset + 35)));
        entity.setWifiNotSupportVersions(cursor.isNull(offset + 36) ? null : wifiNotSupportVersionsConverter.convertToEntityProperty(cursor.getString(offset + 36)));
        entity.setPDirection(cursor.getInt(offset + 37));
        entity.setDefaultWidth(cursor.getDouble(offset + 38));
        // Like the other float and double columns, this one is NOT NULL, so getDouble reads a
        // stored value and needs no isNull check.
        entity.setDefaultHeigth(cursor.getDouble(offset + 39));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DevicesModule entity, long rowId) {
        // Called with the row id SQLite assigned on insert. Writing it into sql_id makes the
        // in-memory entity match its row, so later updates and deletes by key reach it.
        entity.setSql_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DevicesModule entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getSql_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DevicesModule entity) {
        // Unlike getKey, this dereferences entity directly, so callers must pass a non-null
        // entity. It reports true once sql_id is set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getSql_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls on this table, which rebind all columns
        // through bindValues.
        return true;
    }
    
}
