// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// Look of a table: text styles, paddings, which parts are shown and the background formats.
package com.bin.david.form.core;

import android.graphics.Paint;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.IBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.style.FontStyle;

public class TableConfig {
    /** A colour of 0 means "none" in the cell formats. */
    public static final int INVALID_COLOR = 0;

    private FontStyle contentStyle = new FontStyle();
    private FontStyle columnTitleStyle = new FontStyle();
    private FontStyle countStyle = new FontStyle();
    private FontStyle tableTitleStyle = new FontStyle();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float zoom = 1f;
    private int verticalPadding = 10;
    private int horizontalPadding = 20;
    private int columnTitleVerticalPadding = 10;
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private boolean showTableTitle = true;
    private boolean showColumnTitle = true;
    private int gridColor = 0xFFE6E6E6;
    private IBackgroundFormat contentBackground;
    private IBackgroundFormat columnTitleBackground;
    private ICellBackgroundFormat<CellInfo> contentCellBackgroundFormat;
    private ICellBackgroundFormat<Column> columnCellBackgroundFormat;
    private ICellBackgroundFormat<Column> countBgCellFormat;

    public FontStyle getContentStyle() {
        return contentStyle;
    }

    public TableConfig setContentStyle(FontStyle style) {
        contentStyle = style;
        return this;
    }

    public FontStyle getColumnTitleStyle() {
        return columnTitleStyle;
    }

    public TableConfig setColumnTitleStyle(FontStyle style) {
        columnTitleStyle = style;
        return this;
    }

    public FontStyle getCountStyle() {
        return countStyle;
    }

    public TableConfig setCountStyle(FontStyle style) {
        countStyle = style;
        return this;
    }

    public FontStyle getTableTitleStyle() {
        return tableTitleStyle;
    }

    /** The shared paint that formats set up and draw with. */
    public Paint getPaint() {
        return paint;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    /** Space above and below the text of body cells, in pixels. */
    public TableConfig setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        return this;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public TableConfig setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        return this;
    }

    public int getColumnTitleVerticalPadding() {
        return columnTitleVerticalPadding;
    }

    public TableConfig setColumnTitleVerticalPadding(int padding) {
        columnTitleVerticalPadding = padding;
        return this;
    }

    public boolean isShowXSequence() {
        return showXSequence;
    }

    /** Whether the column letters (A, B, C...) are shown above the titles. */
    public TableConfig setShowXSequence(boolean show) {
        showXSequence = show;
        return this;
    }

    public boolean isShowYSequence() {
        return showYSequence;
    }

    /** Whether the row numbers are shown left of the rows. */
    public TableConfig setShowYSequence(boolean show) {
        showYSequence = show;
        return this;
    }

    public boolean isShowTableTitle() {
        return showTableTitle;
    }

    /** Whether the table name is shown above the table. */
    public TableConfig setShowTableTitle(boolean show) {
        showTableTitle = show;
        return this;
    }

    public boolean isShowColumnTitle() {
        return showColumnTitle;
    }

    public TableConfig setShowColumnTitle(boolean show) {
        showColumnTitle = show;
        return this;
    }

    public int getGridColor() {
        return gridColor;
    }

    public TableConfig setGridColor(int color) {
        gridColor = color;
        return this;
    }

    public IBackgroundFormat getContentBackground() {
        return contentBackground;
    }

    /** Background behind the body rows. */
    public TableConfig setContentBackground(IBackgroundFormat background) {
        contentBackground = background;
        return this;
    }

    public IBackgroundFormat getColumnTitleBackground() {
        return columnTitleBackground;
    }

    /** Background behind the column titles. */
    public TableConfig setColumnTitleBackground(IBackgroundFormat background) {
        columnTitleBackground = background;
        return this;
    }

    public ICellBackgroundFormat<CellInfo> getContentCellBackgroundFormat() {
        return contentCellBackgroundFormat;
    }

    /** Per body cell background and text colour. */
    public TableConfig setContentCellBackgroundFormat(ICellBackgroundFormat<CellInfo> format) {
        contentCellBackgroundFormat = format;
        return this;
    }

    public ICellBackgroundFormat<Column> getColumnCellBackgroundFormat() {
        return columnCellBackgroundFormat;
    }

    /** Per column title background and text colour (used by title formats that draw backgrounds). */
    public TableConfig setColumnCellBackgroundFormat(ICellBackgroundFormat<Column> format) {
        columnCellBackgroundFormat = format;
        return this;
    }

    public ICellBackgroundFormat<Column> getCountBgCellFormat() {
        return countBgCellFormat;
    }

    /** Per column background and text colour of the count row. */
    public TableConfig setCountBgCellFormat(ICellBackgroundFormat<Column> format) {
        countBgCellFormat = format;
        return this;
    }
}
