// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// A table view: lays the table data out in column titles (header tree), body rows and an
// optional count row, draws it plainly with the config's formats, and scrolls it by dragging;
// fixed columns stay at the left.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.title.ITitleDrawFormat;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.utils.DrawUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out and draws a table from TableData. measureTable sizes each leaf column to its widest
 * title, cell or count text (or the column's own width) plus horizontal padding on each side, and
 * each row to its tallest cell plus vertical padding; setTableData and addData rerun it. onDraw
 * paints in two passes: first the scrolling columns, clipped to the right of the leading fixed
 * ones, then the fixed ones over them. Each pass draws body rows, the count row and the title
 * tree, with parent titles spanning their children. Dragging moves the offsets within the
 * content's bounds, and titles don't scroll vertically.
 */
public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private TableData<T> tableData;
    private final Paint gridPaint = new Paint();
    private int[] columnWidths = new int[0];
    private int[] rowHeights = new int[0];
    private int titleRowHeight;
    private int titleLevels;
    private int countRowHeight;
    private int tableWidth;
    private int tableHeight;
    private float scrollXOffset;
    private float scrollYOffset;
    private float lastX;
    private float lastY;

    public SmartTable(Context context) {
        super(context);
        init();
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
    }

    public TableConfig getConfig() {
        return config;
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    /** Shows new table data: its rows and columns replace the old ones. */
    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        scrollXOffset = 0;
        scrollYOffset = 0;
        measureTable();
        requestLayout();
        invalidate();
    }

    /** Adds rows at the end (isFoot) or the start of the current data. */
    public void addData(List<T> rows, boolean isFoot) {
        if (tableData == null) {
            return;
        }
        tableData.addData(rows, isFoot);
        measureTable();
        requestLayout();
        invalidate();
    }

    // ---- layout ----

    private List<Column> leaves() {
        return tableData == null ? new ArrayList<Column>() : tableData.getChildColumns();
    }

    /** Computes column widths, row heights and counts. */
    @SuppressWarnings("unchecked")
    private void measureTable() {
        if (tableData == null) {
            columnWidths = new int[0];
            rowHeights = new int[0];
            tableWidth = 0;
            tableHeight = 0;
            return;
        }
        List<Column> leaves = leaves();
        int hPad = config.getHorizontalPadding();
        int vPad = config.getVerticalPadding();
        ITitleDrawFormat titleFormat = tableData.getTitleDrawFormat();
        titleLevels = tableData.getTitleLevel();
        titleRowHeight = config.isShowColumnTitle()
                ? titleFormat.measureHeight(config) + 2 * config.getColumnTitleVerticalPadding() : 0;
        int rows = tableData.getLineSize();
        columnWidths = new int[leaves.size()];
        rowHeights = new int[rows];
        Paint paint = config.getPaint();
        for (int c = 0; c < leaves.size(); c++) {
            Column column = leaves.get(c);
            column.count();
            int w = config.isShowColumnTitle() ? titleFormat.measureWidth(column, config) : 0;
            for (int r = 0; r < rows; r++) {
                w = Math.max(w, column.getDrawFormat().measureWidth(column, r, config));
                rowHeights[r] = Math.max(rowHeights[r], column.getDrawFormat().measureHeight(column, r, config) + 2 * vPad);
            }
            if (tableData.isShowCount()) {
                config.getCountStyle().fillPaint(paint);
                w = Math.max(w, (int) Math.ceil(paint.measureText(column.getTotalNumString())));
            }
            int width = column.getWidth() > 0 ? column.getWidth() : w;
            columnWidths[c] = width + 2 * hPad;
            column.setComputeWidth(columnWidths[c]);
        }
        countRowHeight = tableData.isShowCount()
                ? DrawUtils.getTextHeight(config.getCountStyle(), paint) + 2 * vPad : 0;
        tableWidth = 0;
        for (int w : columnWidths) {
            tableWidth += w;
        }
        // The height counts only column titles, body and count row. This stub draws no table
        // title, column letters or row numbers and ignores zoom, whatever TableConfig says, while
        // SmartTable draws those by default.
        tableHeight = titleRowHeight * titleLevels + countRowHeight;
        for (int h : rowHeights) {
            tableHeight += h;
        }
    }

    public int getTableWidth() {
        return tableWidth;
    }

    public int getTableHeight() {
        return tableHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(tableWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(tableHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    // ---- drawing ----

    private int fixedWidth() {
        int w = 0;
        List<Column> leaves = leaves();
        for (int c = 0; c < leaves.size() && leaves.get(c).isFixed(); c++) {
            w += columnWidths[c];
        }
        return w;
    }

    /** Left edge of leaf c, taking horizontal scroll and fixed columns into account. */
    private int columnLeft(int c) {
        int x = getPaddingLeft();
        for (int i = 0; i < c; i++) {
            x += columnWidths[i];
        }
        return leaves().get(c).isFixed() ? x : x - (int) scrollXOffset;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null) {
            return;
        }
        List<Column> leaves = leaves();
        Paint paint = config.getPaint();
        gridPaint.setColor(config.getGridColor());
        int top = getPaddingTop();
        int titleHeight = titleRowHeight * titleLevels;
        int bodyTop = top + titleHeight - (int) scrollYOffset;
        int fixed = fixedWidth();
        // draw scrolling columns first, fixed ones over them
        for (int pass = 0; pass < 2; pass++) {
            boolean drawFixed = pass == 1;
            int save = canvas.save();
            if (!drawFixed) {
                canvas.clipRect(getPaddingLeft() + fixed, top, getWidth(), getHeight());
            }
            // body
            canvas.save();
            canvas.clipRect(0, top + titleHeight, getWidth(), getHeight());
            if (config.getContentBackground() != null && !drawFixed) {
                config.getContentBackground().drawBackground(canvas,
                        new Rect(getPaddingLeft(), top + titleHeight, getWidth(), getHeight()), paint);
            }
            int y = bodyTop;
            CellInfo cellInfo = new CellInfo();
            for (int r = 0; r < rowHeights.length; r++) {
                for (int c = 0; c < leaves.size(); c++) {
                    Column column = leaves.get(c);
                    if (column.isFixed() != drawFixed) {
                        continue;
                    }
                    int left = columnLeft(c);
                    Rect rect = new Rect(left, y, left + columnWidths[c], y + rowHeights[r]);
                    if (rect.right < 0 || rect.left > getWidth() || rect.bottom < 0 || rect.top > getHeight()) {
                        continue;
                    }
                    List values = column.getValues(r);
                    cellInfo.set(column, values.isEmpty() ? null : values.get(0), column.format(r), r, c);
                    ICellBackgroundFormat<CellInfo> bg = config.getContentCellBackgroundFormat();
                    if (bg != null) {
                        bg.drawBackground(canvas, rect, cellInfo, paint);
                    } else if (drawFixed && config.getContentBackground() != null) {
                        config.getContentBackground().drawBackground(canvas, rect, paint);
                    }
                    column.getDrawFormat().draw(canvas, rect, cellInfo, config);
                    canvas.drawRect(rect, gridPaint);
                }
                y += rowHeights[r];
            }
            // count row
            if (tableData.isShowCount()) {
                for (int c = 0; c < leaves.size(); c++) {
                    Column column = leaves.get(c);
                    if (column.isFixed() != drawFixed) {
                        continue;
                    }
                    int left = columnLeft(c);
                    Rect rect = new Rect(left, y, left + columnWidths[c], y + countRowHeight);
                    ICellBackgroundFormat<Column> bg = config.getCountBgCellFormat();
                    if (bg != null) {
                        bg.drawBackground(canvas, rect, column, paint);
                    }
                    config.getCountStyle().fillPaint(paint);
                    if (bg != null && bg.getTextColor(column) != 0) {
                        paint.setColor(bg.getTextColor(column));
                    }
                    DrawUtils.drawMultiText(canvas, paint, rect, new String[]{column.getTotalNumString()});
                    canvas.drawRect(rect, gridPaint);
                }
            }
            canvas.restore();
            // titles
            if (titleRowHeight > 0) {
                if (config.getColumnTitleBackground() != null && !drawFixed) {
                    config.getColumnTitleBackground().drawBackground(canvas,
                            new Rect(getPaddingLeft(), top, getWidth(), top + titleHeight), paint);
                }
                for (Column column : tableData.getColumns()) {
                    drawTitle(canvas, column, 0, drawFixed);
                }
            }
            canvas.restoreToCount(save);
        }
    }

    /** Draws a title spanning its leaves; a leaf's title reaches down to the last title row. */
    private int[] drawTitle(Canvas canvas, Column column, int level, boolean drawFixed) {
        List<Column> leaves = leaves();
        int top = getPaddingTop() + level * titleRowHeight;
        int left;
        int right;
        boolean fixed;
        if (column.isParent()) {
            left = Integer.MAX_VALUE;
            right = Integer.MIN_VALUE;
            fixed = true;
            for (Object child : column.getChildren()) {
                int[] span = drawTitle(canvas, (Column) child, level + 1, drawFixed);
                left = Math.min(left, span[0]);
                right = Math.max(right, span[1]);
                fixed &= span[2] == 1;
            }
            if (fixed == drawFixed && left < right) {
                Rect rect = new Rect(left, top, right, top + titleRowHeight);
                tableData.getTitleDrawFormat().draw(canvas, column, rect, config);
                canvas.drawRect(rect, gridPaint);
            }
        } else {
            int c = leaves.indexOf(column);
            left = columnLeft(c);
            right = left + columnWidths[c];
            fixed = column.isFixed();
            if (fixed == drawFixed) {
                Rect rect = new Rect(left, top, right, getPaddingTop() + titleLevels * titleRowHeight);
                tableData.getTitleDrawFormat().draw(canvas, column, rect, config);
                canvas.drawRect(rect, gridPaint);
            }
        }
        return new int[]{left, right, fixed ? 1 : 0};
    }

    // ---- scrolling ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only dragging is handled here: unlike SmartTable, this stub has no fling, pinch zoom or
        // cell click handling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTable(lastX - event.getX(), lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Scrolls the table content by the given pixels, inside its bounds. */
    public void scrollTable(float dx, float dy) {
        float maxX = Math.max(0, tableWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        float maxY = Math.max(0, tableHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
        scrollXOffset = Math.max(0, Math.min(maxX, scrollXOffset + dx));
        scrollYOffset = Math.max(0, Math.min(maxY, scrollYOffset + dy));
        if (dx != 0 && maxX > 0 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }
}
