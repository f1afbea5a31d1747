// Stand-in for xUtils3 (org.xutils, DB part): no registry serves the library.
package org.xutils;

import android.app.Application;

import org.xutils.db.DbManagerImpl;

/**
 * Entry point: init once with the Application, then get a DbManager per database file.
 */
public final class x {
    private static Application app;

    private x() {
    }

    public static Application app() {
        if (app == null) {
            throw new IllegalStateException("x.Ext.init(Application) was not called");
        }
        return app;
    }

    /** The same DaoConfig database name always gives the same DbManager. */
    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(daoConfig);
    }

    public static class Ext {
        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }
    }
}
