// Stand-in for xUtils3 (org.xutils, DB part): no registry serves the library.
package org.xutils;

import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * The database calls of xUtils3 that this app makes. Entities are classes annotated with
 * {@code @Table} and {@code @Column}; a table is created on its first use. Every call that takes an
 * entity also takes a List of entities.
 */
public interface DbManager {

    /** Inserts the entity and sets the generated id on its isId field. */
    void save(Object entity) throws DbException;

    /** Updates the row with the entity's id: the named columns, or all columns when none is named. */
    void update(Object entity, String... updateColumnNames) throws DbException;

    /** Deletes the row with the entity's id. */
    void delete(Object entity) throws DbException;

    /** Deletes every row of the table. */
    void delete(Class<?> entityType) throws DbException;

    /** Deletes the rows that match; returns how many were deleted. */
    int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException;

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    /** The open database, for transactions around several calls. */
    SQLiteDatabase getDatabase();

    class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig setDbName(String dbName) {
            if (dbName != null && !dbName.isEmpty()) {
                this.dbName = dbName;
            }
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }
    }
}
