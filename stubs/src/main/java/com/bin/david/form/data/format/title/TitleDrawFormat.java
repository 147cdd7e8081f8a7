// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// Default column title: the column name in the title style, over the column title background
// when that is turned on.
package com.bin.david.form.data.format.title;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.utils.DrawUtils;

public class TitleDrawFormat implements ITitleDrawFormat {
    private boolean drawBackground;

    /** With true, the config's column background format paints the title cell and may set its text colour. */
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public boolean isDrawBackground() {
        return drawBackground;
    }

    @Override
    public int measureWidth(Column column, TableConfig config) {
        Paint paint = config.getPaint();
        config.getColumnTitleStyle().fillPaint(paint);
        return (int) Math.ceil(paint.measureText(column.getColumnName() == null ? "" : column.getColumnName()));
    }

    @Override
    public int measureHeight(TableConfig config) {
        return DrawUtils.getTextHeight(config.getColumnTitleStyle(), config.getPaint());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void draw(Canvas canvas, Column column, Rect rect, TableConfig config) {
        Paint paint = config.getPaint();
        ICellBackgroundFormat<Column> bg = config.getColumnCellBackgroundFormat();
        if (drawBackground && bg != null) {
            bg.drawBackground(canvas, rect, column, paint);
        }
        config.getColumnTitleStyle().fillPaint(paint);
        if (drawBackground && bg != null && bg.getTextColor(column) != 0) {
            paint.setColor(bg.getTextColor(column));
        }
        paint.setTextSize(paint.getTextSize() * config.getZoom());
        if (column.getTitleAlign() != null) {
            paint.setTextAlign(column.getTitleAlign());
        }
        DrawUtils.drawMultiText(canvas, paint, rect, new String[]{column.getColumnName()});
    }
}
