// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// Describes a field as a table column: title, order, kind and whether it is summed.
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SmartColumn {
    /** Column title. */
    String name() default "";

    /** Order of the column among its siblings. */
    int id() default 0;

    ColumnType type() default ColumnType.Own;

    /** Whether the column's values are summed in the count row. */
    boolean autoCount() default false;

    /** Whether the column stays at the left while the table scrolls sideways. */
    boolean fixed() default false;
}
