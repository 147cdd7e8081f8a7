// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// A table column: a title and either a field path read from every row (a leaf) or child columns
// (a header over them). Keeps the values read per row, the formats used to show and count them,
// and its width.
package com.bin.david.form.data.column;

import android.graphics.Paint;

import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.count.ICountFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.format.draw.TextDrawFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Column<T> {
    private String columnName;
    private String fieldName;
    private List<Column> children = new ArrayList<>();
    private IFormat<T> format;
    private IDrawFormat<T> drawFormat;
    private ICountFormat<T, ? extends Number> countFormat;
    private boolean autoCount;
    private boolean fixed;
    private Paint.Align textAlign;
    private Paint.Align titleAlign;
    private int width = -1;
    private int computeWidth;
    /** Values of every row; a row may hold several (array columns). */
    private final List<List<T>> rowValues = new ArrayList<>();

    public Column(String columnName, String fieldName) {
        this.columnName = columnName;
        this.fieldName = fieldName;
    }

    public Column(String columnName, String fieldName, IFormat<T> format) {
        this(columnName, fieldName);
        this.format = format;
    }

    public Column(String columnName, Column... children) {
        this(columnName, Arrays.asList(children));
    }

    public Column(String columnName, List<Column> children) {
        this.columnName = columnName;
        this.children = new ArrayList<>(children);
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Column> getChildren() {
        return children;
    }

    public boolean isParent() {
        return children != null && !children.isEmpty();
    }

    public IFormat<T> getFormat() {
        return format;
    }

    public void setFormat(IFormat<T> format) {
        this.format = format;
    }

    public IDrawFormat<T> getDrawFormat() {
        if (drawFormat == null) {
            drawFormat = new TextDrawFormat<>();
        }
        return drawFormat;
    }

    public void setDrawFormat(IDrawFormat<T> drawFormat) {
        this.drawFormat = drawFormat;
    }

    public ICountFormat<T, ? extends Number> getCountFormat() {
        return countFormat;
    }

    /** Gives the column a count-row text; with autoCount the format also gets every value. */
    public void setCountFormat(ICountFormat<T, ? extends Number> countFormat) {
        this.countFormat = countFormat;
    }

    public boolean isAutoCount() {
        return autoCount;
    }

    /** Whether the column's values are passed to its count format. */
    public void setAutoCount(boolean autoCount) {
        this.autoCount = autoCount;
    }

    public boolean isFixed() {
        return fixed;
    }

    /** A fixed column stays at the left edge while the table scrolls sideways. */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
    }

    public Paint.Align getTitleAlign() {
        return titleAlign;
    }

    public void setTitleAlign(Paint.Align titleAlign) {
        this.titleAlign = titleAlign;
    }

    /** The width set for the column in pixels, or -1 when it follows its content. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getComputeWidth() {
        return computeWidth;
    }

    public void setComputeWidth(int computeWidth) {
        this.computeWidth = computeWidth;
    }

    // ---- values ----

    /** Reads this leaf column's values from every row. */
    public void fillData(List<?> rows) {
        rowValues.clear();
        addData(rows);
    }

    /** Reads the values of further rows. */
    public void addData(List<?> rows) {
        if (rows == null) {
            return;
        }
        for (Object row : rows) {
            rowValues.add(readValues(row));
        }
    }

    /** The values of one row: the field path read from it (the first element of a list). */
    @SuppressWarnings("unchecked")
    protected List<T> readValues(Object row) {
        List<T> out = new ArrayList<>();
        Object value = row;
        if (fieldName != null) {
            for (String part : fieldName.split("\\.")) {
                if (value instanceof List) {
                    List<?> list = (List<?>) value;
                    value = list.isEmpty() ? null : list.get(0);
                }
                value = readField(value, part);
                if (value == null) {
                    break;
                }
            }
        }
        out.add((T) value);
        return out;
    }

    /** The named field of the object, public or not, or null. */
    protected static Object readField(Object target, String name) {
        if (target == null) {
            return null;
        }
        Class<?> c = target.getClass();
        while (c != null && c != Object.class) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    public int getRowCount() {
        return rowValues.size();
    }

    public List<T> getValues(int row) {
        return row >= 0 && row < rowValues.size() ? rowValues.get(row) : new ArrayList<T>();
    }

    /** All values of all rows, in order. */
    public List<T> getDatas() {
        List<T> all = new ArrayList<>();
        for (List<T> values : rowValues) {
            all.addAll(values);
        }
        return all;
    }

    /** Text of one value: through the format, else toString; null shows as "". */
    public String format(T value) {
        if (format != null) {
            return format.format(value);
        }
        return value == null ? "" : value.toString();
    }

    /** Text of a row: its values' texts, one per line. */
    public String format(int row) {
        StringBuilder b = new StringBuilder();
        List<T> values = getValues(row);
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                b.append('\n');
            }
            String text = format(values.get(i));
            b.append(text == null ? "" : text);
        }
        return b.toString();
    }

    /** Recounts: with autoCount every value goes to the count format. */
    public void count() {
        if (countFormat == null) {
            return;
        }
        countFormat.clearCount();
        if (!autoCount) {
            return;
        }
        for (T value : getDatas()) {
            countFormat.count(value);
        }
    }

    /** The count row's text, "" without a count format. */
    public String getTotalNumString() {
        return countFormat == null ? "" : countFormat.getCountString();
    }

    /** Depth of the header tree under this column, 1 for a leaf. */
    public int getLevel() {
        int max = 0;
        for (Column c : children) {
            max = Math.max(max, c.getLevel());
        }
        return max + 1;
    }
}
