// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// The rows of a table and its columns (header tree and leaves), the title format and whether a
// count row is shown.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.title.ITitleDrawFormat;
import com.bin.david.form.data.format.title.TitleDrawFormat;

import java.util.ArrayList;
import java.util.List;

public class TableData<T> {
    private String tableName;
    private List<T> t;
    private List<Column> columns;
    private final List<Column> childColumns = new ArrayList<>();
    private ITitleDrawFormat titleDrawFormat;
    private boolean showCount;

    public TableData(String tableName, List<T> t, List<Column> columns) {
        this(tableName, t, columns, null);
    }

    public TableData(String tableName, List<T> t, List<Column> columns, ITitleDrawFormat titleDrawFormat) {
        this.tableName = tableName;
        this.t = t == null ? new ArrayList<T>() : t;
        this.columns = columns == null ? new ArrayList<Column>() : columns;
        this.titleDrawFormat = titleDrawFormat == null ? new TitleDrawFormat() : titleDrawFormat;
        refresh();
    }

    /** Collects the leaf columns and reads their values from all rows. */
    public void refresh() {
        childColumns.clear();
        for (Column c : columns) {
            collectLeaves(c);
        }
        for (Column c : childColumns) {
            c.fillData(t);
        }
    }

    private void collectLeaves(Column c) {
        if (c.isParent()) {
            for (Object child : c.getChildren()) {
                collectLeaves((Column) child);
            }
        } else {
            childColumns.add(c);
        }
    }

    /** Adds rows at the end (isFoot) or at the start. */
    public void addData(List<T> rows, boolean isFoot) {
        if (rows == null || rows == t) {
            return;
        }
        if (isFoot) {
            t.addAll(rows);
        } else {
            t.addAll(0, rows);
        }
        refresh();
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<T> getT() {
        return t;
    }

    public void setT(List<T> t) {
        this.t = t;
        refresh();
    }

    public List<Column> getColumns() {
        return columns;
    }

    public List<Column> getChildColumns() {
        return childColumns;
    }

    public int getLineSize() {
        return t.size();
    }

    public ITitleDrawFormat getTitleDrawFormat() {
        return titleDrawFormat;
    }

    public void setTitleDrawFormat(ITitleDrawFormat titleDrawFormat) {
        this.titleDrawFormat = titleDrawFormat;
    }

    public boolean isShowCount() {
        return showCount;
    }

    /** Whether a count row (totals) is drawn under the rows. */
    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    /** Depth of the header tree. */
    public int getTitleLevel() {
        int max = 0;
        for (Column c : columns) {
            max = Math.max(max, c.getLevel());
        }
        return Math.max(1, max);
    }
}
