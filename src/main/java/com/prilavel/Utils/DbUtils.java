/*
 * Opens "prilavel.db" at schema version 1 on the first call and returns that same DbManager
 * afterwards. It is synchronized, so concurrent first calls create only one.
 */
package com.prilavel.Utils;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The one database of the app (prilavel.db).
 */
public class DbUtils {

    private static DbManager dbManager;

    public static synchronized DbManager getDbManager() {
        if (dbManager == null) {
            dbManager = x.getDb(new DbManager.DaoConfig().setDbName("prilavel.db").setDbVersion(1));
        }
        return dbManager;
    }
}
