// Stand-in for xUtils3 (org.xutils, DB part): no registry serves the library.
package org.xutils.db;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one entity table: where / and, orderBy, limit, then findAll or findFirst.
 */
public final class Selector<T> {
    private final DbManagerImpl db;
    private final Class<T> entityType;
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<>();
    private int limit;

    Selector(DbManagerImpl db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    /** Replaces the WHERE clause. */
    public Selector<T> where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    public Selector<T> and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        orderBy.add('"' + columnName + '"' + (desc ? " DESC" : ""));
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The matching rows; an empty list (never null) when none matches. */
    public List<T> findAll() throws DbException {
        return db.query(entityType, whereBuilder, String.join(", ", orderBy), limit);
    }

    /** The first matching row, or null when none matches. */
    public T findFirst() throws DbException {
        List<T> list = db.query(entityType, whereBuilder, String.join(", ", orderBy), 1);
        return list.isEmpty() ? null : list.get(0);
    }
}
