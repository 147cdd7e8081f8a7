// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// Accumulates a column's values for the count (total) row.
package com.bin.david.form.data.format.count;

public interface ICountFormat<T, N extends Number> {
    /** Adds one value. */
    void count(T t);

    /** The text shown in the count row. */
    String getCountString();

    /** Forgets everything counted, before a recount. */
    void clearCount();
}
