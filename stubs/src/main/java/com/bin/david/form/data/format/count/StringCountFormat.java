// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// Counts the non-empty texts of a column (e.g. how many names it lists).
package com.bin.david.form.data.format.count;

import com.bin.david.form.data.column.Column;

public class StringCountFormat<T> implements ICountFormat<T, Integer> {
    private final Column<T> column;
    private int count;

    public StringCountFormat(Column<T> column) {
        this.column = column;
    }

    @Override
    public void count(T t) {
        String text = column != null && column.getFormat() != null ? column.getFormat().format(t)
                : (t == null ? "" : t.toString());
        if (text != null && text.length() > 0) {
            count++;
        }
    }

    @Override
    public String getCountString() {
        return String.valueOf(count);
    }

    @Override
    public void clearCount() {
        count = 0;
    }
}
