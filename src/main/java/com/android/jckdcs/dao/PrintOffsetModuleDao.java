/*
 * Maps PrintOffsetModule entities to rows of the PRINT_OFFSET_MODULE table for greenDAO. The
 * Properties ordinals 0 to 3, the column order in createTable, the 1-based bind indexes and the
 * 0-based cursor offsets all describe the same four columns, so they must change together.
 * DaoMaster calls the static createTable and dropTable, and AbstractDao calls the instance methods
 * when it inserts, loads, refreshes and updates entities. An entity with a null id is inserted
 * without a key, and updateKeyAfterInsert writes the id SQLite assigns back into it.
 */
package com.android.jckdcs.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PRINT_OFFSET_MODULE".
*/
public class PrintOffsetModuleDao extends AbstractDao<PrintOffsetModule, Long> {

    public static final String TABLENAME = "PRINT_OFFSET_MODULE";

    /**
     * Properties of entity PrintOffsetModule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag makes this the primary key that load-by-key, update and delete match on,
         * and its column is "_id" rather than "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BluetoothNumber = new Property(1, String.class, "bluetoothNumber", false, "BLUETOOTH_NUMBER");
        /**
         * Both offsets are boxed Floats, so their REAL columns are nullable and a NULL reads back
         * as null.
         */
        public final static Property VOffset = new Property(2, Float.class, "vOffset", false, "V_OFFSET");
        public final static Property HOffset = new Property(3, Float.class, "hOffset", false, "H_OFFSET");
    }


    public PrintOffsetModuleDao(DaoConfig config) {
        super(config);
    }
    
    public PrintOffsetModuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table;
        // OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. The other columns are
        // nullable and have no default, which suits the binds below that skip null fields.
        db.execSQL("CREATE TABLE " + constraint + "\"PRINT_OFFSET_MODULE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BLUETOOTH_NUMBER\" TEXT," + // 1: bluetoothNumber
                "\"V_OFFSET\" REAL," + // 2: vOffset
                "\"H_OFFSET\" REAL);"); // 3: hOffset
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRINT_OFFSET_MODULE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PrintOffsetModule entity) {
        // The statement is reused from entity to entity, and null fields are skipped rather than
        // bound. Clearing first resets all four parameters to NULL, so no value from the previous
        // entity is left behind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // If id is null, parameter 1 stays NULL and the INTEGER PRIMARY KEY column gets a new
            // row id.
            stmt.bindLong(1, id);
        }
 
        String bluetoothNumber = entity.getBluetoothNumber();
        if (bluetoothNumber != null) {
            stmt.bindString(2, bluetoothNumber);
        }
 
        Float vOffset = entity.getVOffset();
        if (vOffset != null) {
            // The Float is widened to double, so 0.1f is stored as 0.10000000149011612, and
            // getFloat in readEntity reads it back as 0.1f.
            stmt.bindDouble(3, vOffset);
        }
 
        Float hOffset = entity.getHOffset();
        if (hOffset != null) {
            stmt.bindDouble(4, hOffset);
        }
    }

    /**
     * This overload binds exactly as the DatabaseStatement one does, for a raw SQLiteStatement.
     * Keep the two identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PrintOffsetModule entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bluetoothNumber = entity.getBluetoothNumber();
        if (bluetoothNumber != null) {
            stmt.bindString(2, bluetoothNumber);
        }
 
        Float vOffset = entity.getVOffset();
        if (vOffset != null) {
            stmt.bindDouble(3, vOffset);
        }
 
        Float hOffset = entity.getHOffset();
        if (hOffset != null) {
            stmt.bindDouble(4, hOffset);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start: 0 for a plain query,
        // higher when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PrintOffsetModule readEntity(Cursor cursor, int offset) {
        // The isNull checks keep a NULL column as null instead of the number getLong or getFloat
        // would return. The argument order follows the Properties ordinals.
        PrintOffsetModule entity = new PrintOffsetModule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bluetoothNumber
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // vOffset
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3) // hOffset
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PrintOffsetModule entity, int offset) {
        // Refills an existing entity in place, reading the same columns as readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBluetoothNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVOffset(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setHOffset(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PrintOffsetModule entity, long rowId) {
        // rowId is the row SQLite wrote, so a later update or delete of this same object targets
        // that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PrintOffsetModule entity) {
        // A null entity yields a null key here; hasKey below calls getId without this check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PrintOffsetModule entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() and refresh() to write from and reload into this entity.
        return true;
    }
    
}
