// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// A column whose field path runs through lists: every element gives a value, so one row shows
// one line per element.
package com.bin.david.form.data.column;

import java.util.ArrayList;
import java.util.List;

public class ArrayColumn<T> extends Column<T> {

    public ArrayColumn(String columnName, String fieldName) {
        super(columnName, fieldName);
    }

    @Override
    protected List<T> readValues(Object row) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        if (getFieldName() != null) {
            for (String part : getFieldName().split("\\.")) {
                List<Object> next = new ArrayList<>();
                for (Object o : current) {
                    expandInto(next, o == null ? null : readField(o, part));
                }
                current = next;
            }
        }
        List<T> out = new ArrayList<>();
        for (Object o : current) {
            @SuppressWarnings("unchecked")
            T value = (T) o;
            out.add(value);
        }
        return out;
    }

    private static void expandInto(List<Object> out, Object value) {
        if (value instanceof List) {
            out.addAll((List<?>) value);
        } else if (value != null && value.getClass().isArray() && value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                out.add(o);
            }
        } else {
            out.add(value);
        }
    }
}
