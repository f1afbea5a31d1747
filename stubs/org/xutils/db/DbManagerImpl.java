// Stand-in for xUtils3 (org.xutils, DB part): no registry serves the library.
package org.xutils.db;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The DbManager over one database file in the app's database directory (android.database.sqlite).
 * Identifiers are quoted, values are bound as parameters. A NULL column leaves the field's initial
 * value.
 */
public final class DbManagerImpl implements DbManager {
    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final DaoConfig config;
    private Application openedFor;
    private SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<>();

    private DbManagerImpl(DaoConfig config) {
        this.config = config;
    }

    public static synchronized DbManager getInstance(DaoConfig config) {
        DbManagerImpl db = INSTANCES.get(config.getDbName());
        if (db == null) {
            db = new DbManagerImpl(config);
            INSTANCES.put(config.getDbName(), db);
        }
        return db;
    }

    @Override
    public void save(Object entity) throws DbException {
        run(() -> {
            for (Object item : entities(entity)) {
                TableInfo t = table(item.getClass());
                List<String> names = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                for (Field f : t.columns) {
                    names.add(quote(name(f)));
                    values.add(f.get(item));
                }
                String sql = names.isEmpty()
                        ? "INSERT INTO " + quote(t.name) + " DEFAULT VALUES"
                        : "INSERT INTO " + quote(t.name) + " (" + String.join(", ", names)
                        + ") VALUES (" + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
                long rowId = execute(sql, values, true);
                if (rowId == -1) {
                    throw new DbException("insert failed: " + t.name);
                }
                if (t.id != null) {
                    Class<?> type = t.id.getType();
                    t.id.set(item, type == int.class || type == Integer.class ? (Object) (int) rowId : rowId);
                }
            }
            return null;
        });
    }

    @Override
    public void update(Object entity, String... updateColumnNames) throws DbException {
        run(() -> {
            for (Object item : entities(entity)) {
                TableInfo t = table(item.getClass());
                List<String> sets = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                List<String> only = updateColumnNames == null
                        ? Collections.emptyList() : Arrays.asList(updateColumnNames);
                for (Field f : t.columns) {
                    if (only.isEmpty() || only.contains(name(f))) {
                        sets.add(quote(name(f)) + " = ?");
                        values.add(f.get(item));
                    }
                }
                if (!sets.isEmpty()) {
                    values.add(idValue(t, item));
                    execute("UPDATE " + quote(t.name) + " SET " + String.join(", ", sets)
                            + " WHERE " + quote(name(t.id)) + " = ?", values, false);
                }
            }
            return null;
        });
    }

    @Override
    public void delete(Object entity) throws DbException {
        run(() -> {
            for (Object item : entities(entity)) {
                TableInfo t = table(item.getClass());
                execute("DELETE FROM " + quote(t.name) + " WHERE " + quote(name(t.id)) + " = ?",
                        Collections.singletonList(idValue(t, item)), false);
            }
            return null;
        });
    }

    @Override
    public void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        return run(() -> {
            TableInfo t = table(entityType);
            String sql = "DELETE FROM " + quote(t.name);
            List<Object> args = new ArrayList<>();
            if (whereBuilder != null && !whereBuilder.toString().isEmpty()) {
                sql += " WHERE " + whereBuilder;
                Collections.addAll(args, (Object[]) whereBuilder.getArgs());
            }
            return (int) execute(sql, args, false);
        });
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        run(() -> table(entityType));
        return new Selector<>(this, entityType);
    }

    /** Rows of the entity's table; limit <= 0 means no limit. Never null. */
    <T> List<T> query(Class<T> type, WhereBuilder where, String orderBy, int limit) throws DbException {
        return run(() -> {
            TableInfo t = table(type);
            String sql = "SELECT * FROM " + quote(t.name);
            String[] args = null;
            if (where != null && !where.toString().isEmpty()) {
                sql += " WHERE " + where;
                args = where.getArgs();
            }
            if (!orderBy.isEmpty()) {
                sql += " ORDER BY " + orderBy;
            }
            if (limit > 0) {
                sql += " LIMIT " + limit;
            }
            List<T> list = new ArrayList<>();
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            try (Cursor c = db().rawQuery(sql, args)) {
                while (c.moveToNext()) {
                    T item = constructor.newInstance();
                    for (Field f : t.all) {
                        int i = c.getColumnIndex(name(f));
                        if (i >= 0 && !c.isNull(i)) {
                            f.set(item, read(c, i, f.getType()));
                        }
                    }
                    list.add(item);
                }
            }
            return list;
        });
    }

    private interface Work<R> {
        R run() throws Exception;
    }

    /** Runs one call under this manager's lock; every failure becomes a DbException. */
    private synchronized <R> R run(Work<R> work) throws DbException {
        try {
            return work.run();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return db();
    }

    /** The open database; reopened when the Application changed (a new app process or test). */
    private SQLiteDatabase db() {
        Application app = x.app();
        if (database == null || !database.isOpen() || openedFor != app) {
            database = app.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
            if (database.getVersion() != config.getDbVersion()) {
                database.setVersion(config.getDbVersion());
            }
            openedFor = app;
            createdTables.clear();
        }
        return database;
    }

    /** Runs an INSERT (returns the new row id) or an UPDATE / DELETE (returns the row count). */
    private long execute(String sql, List<Object> values, boolean insert) {
        try (SQLiteStatement st = db().compileStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                bind(st, i + 1, values.get(i));
            }
            return insert ? st.executeInsert() : st.executeUpdateDelete();
        }
    }

    private static void bind(SQLiteStatement st, int i, Object v) {
        if (v == null) {
            st.bindNull(i);
        } else if (v instanceof Boolean) {
            st.bindLong(i, (Boolean) v ? 1 : 0);
        } else if (v instanceof Date) {
            st.bindLong(i, ((Date) v).getTime());
        } else if (v instanceof Integer || v instanceof Long) {
            st.bindLong(i, ((Number) v).longValue());
        } else if (v instanceof Float || v instanceof Double) {
            st.bindDouble(i, ((Number) v).doubleValue());
        } else {
            st.bindString(i, v.toString());
        }
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (type == double.class || type == Double.class) {
            return c.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        } else if (type == Date.class) {
            return new Date(c.getLong(i));
        }
        return c.getString(i);
    }

    private static String sqlType(Class<?> type) throws DbException {
        if (type == String.class) {
            return "TEXT";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        throw new DbException("unsupported column type: " + type.getName());
    }

    /** The entity's table, created (CREATE TABLE IF NOT EXISTS) on its first use. */
    private TableInfo table(Class<?> type) throws DbException {
        TableInfo t = new TableInfo(type);
        if (t.all.isEmpty()) {
            throw new DbException("no @Column field in " + type.getName());
        }
        SQLiteDatabase database = db();
        if (!createdTables.contains(type)) {
            List<String> defs = new ArrayList<>();
            for (Field f : t.all) {
                defs.add(quote(name(f)) + " " + (f == t.id ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType())));
            }
            database.execSQL("CREATE TABLE IF NOT EXISTS " + quote(t.name) + " (" + String.join(", ", defs) + ")");
            createdTables.add(type);
        }
        return t;
    }

    private static Object idValue(TableInfo t, Object item) throws Exception {
        if (t.id == null) {
            throw new DbException("no isId column in " + t.name);
        }
        return t.id.get(item);
    }

    private static List<?> entities(Object entity) {
        if (entity == null) {
            return Collections.emptyList();
        }
        return entity instanceof List ? (List<?>) entity : Collections.singletonList(entity);
    }

    private static String name(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /** The table name and the @Column fields of an entity class (its superclasses included). */
    private static final class TableInfo {
        final String name;
        final List<Field> all = new ArrayList<>();
        final List<Field> columns = new ArrayList<>();
        Field id;

        TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null ? table.name() : type.getSimpleName();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Column column = f.getAnnotation(Column.class);
                    if (column == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    all.add(f);
                    if (column.isId() && id == null) {
                        id = f;
                    } else {
                        columns.add(f);
                    }
                }
            }
        }
    }
}
