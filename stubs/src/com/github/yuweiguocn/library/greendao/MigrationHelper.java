/*
 * Small replacement for GreenDaoUpgradeHelper (com.github.yuweiguocn.library.greendao.MigrationHelper),
 * which is not served: keeps the rows of greenDAO tables across a schema change.
 *
 * migrate(db, listener, daoClasses...): for each DAO whose table exists, its rows are copied to a
 * temporary table; then every table is dropped and created again through the listener (the
 * app's DaoMaster.dropAllTables / createAllTables); then the columns that the old and the new
 * table both have are copied back, and the temporary tables are dropped. A new NOT NULL column
 * without a default gets 0 (numbers) or '' (text) in the copied rows, bound as parameters. All of
 * it runs in one transaction. Table and column names come from the DAOs (DaoConfig) and from the
 * database's own table_info, quoted as identifiers.
 */
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MigrationHelper {

    /** Drops and creates all tables of the schema, e.g. with DaoMaster's static methods. */
    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        if (db == null || listener == null) {
            throw new IllegalArgumentException("migrate needs a database and a listener");
        }
        db.beginTransaction();
        try {
            // Table name -> its temporary copy, for the tables that existed.
            Map<String, String> copies = new LinkedHashMap<>();
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                String table = new DaoConfig(db, daoClass).tablename;
                if (copies.containsKey(table) || !tableExists(db, table)) {
                    continue;
                }
                String temp = table + TEMP_SUFFIX;
                db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
                db.execSQL("CREATE TABLE " + quote(temp) + " AS SELECT * FROM " + quote(table));
                copies.put(table, temp);
            }

            listener.onDropAllTables(db, true);
            listener.onCreateAllTables(db, true);

            for (Map.Entry<String, String> copy : copies.entrySet()) {
                restore(db, copy.getKey(), copy.getValue());
                db.execSQL("DROP TABLE IF EXISTS " + quote(copy.getValue()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Copies the rows of {@code temp} into the new {@code table}, column by column as far as they match. */
    private static void restore(Database db, String table, String temp) {
        if (!tableExists(db, table)) {
            return;
        }
        List<Column> oldColumns = columns(db, temp);
        List<Column> newColumns = columns(db, table);
        List<String> names = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Column column : newColumns) {
            if (contains(oldColumns, column.name)) {
                names.add(quote(column.name));
                sources.add(quote(column.name));
            } else if (column.notNull && !column.hasDefault && !column.primaryKey) {
                names.add(quote(column.name));
                sources.add("?");
                values.add(column.isText() ? "" : (Object) 0);
            }
        }
        if (names.isEmpty()) {
            return;
        }
        String sql = "INSERT INTO " + quote(table) + " (" + TextUtils.join(", ", names) + ") SELECT "
                + TextUtils.join(", ", sources) + " FROM " + quote(temp);
        db.execSQL(sql, values.toArray());
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<Column> columns(Database db, String table) {
        List<Column> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int notNullIndex = cursor.getColumnIndexOrThrow("notnull");
            int defaultIndex = cursor.getColumnIndexOrThrow("dflt_value");
            int pkIndex = cursor.getColumnIndexOrThrow("pk");
            while (cursor.moveToNext()) {
                columns.add(new Column(cursor.getString(nameIndex), cursor.getString(typeIndex),
                        cursor.getInt(notNullIndex) != 0, !cursor.isNull(defaultIndex),
                        cursor.getInt(pkIndex) != 0));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static boolean contains(List<Column> columns, String name) {
        for (Column column : columns) {
            if (column.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** An SQL identifier in double quotes. */
    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    private static final class Column {
        final String name;
        final String type;
        final boolean notNull;
        final boolean hasDefault;
        final boolean primaryKey;

        Column(String name, String type, boolean notNull, boolean hasDefault, boolean primaryKey) {
            this.name = name;
            this.type = type == null ? "" : type.toUpperCase(Locale.ROOT);
            this.notNull = notNull;
            this.hasDefault = hasDefault;
            this.primaryKey = primaryKey;
        }

        /** SQLite's type affinity: TEXT for types naming CHAR, CLOB or TEXT. */
        boolean isText() {
            return type.contains("CHAR") || type.contains("CLOB") || type.contains("TEXT");
        }
    }
}
