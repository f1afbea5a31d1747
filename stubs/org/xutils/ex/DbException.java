// Stand-in for xUtils3 (org.xutils, DB part): no registry serves the library.
package org.xutils.ex;

/**
 * Thrown by every database call that fails.
 */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
