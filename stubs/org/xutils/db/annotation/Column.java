// Stand-in for xUtils3 (org.xutils, DB part): no registry serves the library.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column. The isId column is an auto-increment INTEGER PRIMARY KEY.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;
}
