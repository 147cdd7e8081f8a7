/*
 * Draws content cells whose text may span several lines. measureWidth, measureHeight and draw each
 * split the cell text on '\n' through splitLines, which caches the arrays per string so the
 * measure and draw passes reuse them. draw styles the paint from the content style, lets the
 * configured cell background format override the text colour, scales by zoom and honours the
 * column's text alignment.
 */
package com.pelvara.app.oa.workreport.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.utils.DrawUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Cell format that splits text on line breaks into lines and caps the measured width at maxWidth when it is positive.
 */
public class CustTextDrawFormat implements IDrawFormat {

    private int maxWidth;
    /**
     * Keyed by cell text; soft references let the collector drop arrays under memory pressure,
     * after which splitLines splits the text again.
     */
    private Map<String,SoftReference<String[]>> lineCache=new HashMap<>();

    protected void drawLines(Canvas canvas, String value, Rect rect,
                             Paint paint) {
        DrawUtils.drawMultiText(canvas, paint,
                rect, splitLines(value));
    }

    public void applyCellStyle(TableConfig config,CellInfo cellInfo, Paint paint){
        config.getContentStyle().fillPaint(paint);
        ICellBackgroundFormat<CellInfo> backgroundFormat = config.getContentCellBackgroundFormat();
        // Only a non-zero getTextColor result overrides the paint colour; 0 keeps the style's colour.
        if(backgroundFormat != null && backgroundFormat.getTextColor(cellInfo)!=0){
            paint.setColor(backgroundFormat.getTextColor(cellInfo));
        }
        // Zoom applies after the style's size, e.g. 14px at zoom 2 draws at 28px; measureWidth and
        // measureHeight apply no zoom.
        paint.setTextSize(paint.getTextSize()*config.getZoom());
    }

    protected String[] splitLines(String value){
        String[] lines=null;
        if(lineCache.get(value)!=null) {
            // The reference can be cleared between the two get calls, leaving lines null so the
            // text is split again below.
            lines=lineCache.get(value).get();
        }
        if(lines == null){
            // String.split drops trailing empty strings: "a\n\nb" gives three lines, but "a\n"
            // gives one.
            lines = value.split("\n");
            lineCache.put(value,new SoftReference<>(lines));
        }
        return lines;
    }

    @Override
    public int measureWidth(Column column, int position, TableConfig config) {
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        int textWidth = DrawUtils.getMultiTextWidth(paint,splitLines(column.format(position)));
        if(maxWidth>0 && textWidth>maxWidth) {
            textWidth=maxWidth;
            // Capping also fixes the column's width to maxWidth.
            column.setWidth(maxWidth);
        }
        return textWidth;
    }

    @Override
    public int measureHeight(Column column, int position, TableConfig config) {
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        int textHeight= DrawUtils.getMultiTextHeight(paint,splitLines(column.format(position)));
        return textHeight;
    }

    @Override
    public void draw(Canvas canvas, Rect rect, CellInfo cellInfo, TableConfig config) {
        Paint paint = config.getPaint();
        applyCellStyle(config,cellInfo,paint);
        if(cellInfo.column.getTextAlign()!=null){
            paint.setTextAlign(cellInfo.column.getTextAlign());
        }
        drawLines(canvas, cellInfo.value, rect,
                paint);
    }
}
