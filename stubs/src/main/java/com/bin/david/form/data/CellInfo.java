// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// What a cell format gets to know about the cell it draws.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    /** The cell's value. */
    public T data;
    /** Row index in the table data. */
    public int row;
    /** Index of the column among the leaf columns. */
    public int col;
    public Column<T> column;
    /** The cell's text. */
    public String value;

    public void set(Column<T> column, T data, String value, int row, int col) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.row = row;
        this.col = col;
    }
}
