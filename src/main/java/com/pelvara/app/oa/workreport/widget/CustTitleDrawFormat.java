/*
 * Draws column titles wrapped onto several lines, using a line width fixed at construction.
 * wrapText estimates each character as wide as the paint's text size and breaks lines to fit.
 * measureWidth wraps at the constructor width, while draw wraps at a wider width for titles that
 * group several child columns. When useBackground is set and the config has a column background
 * format, draw paints that background first and lets its text colour override the title style.
 * Titles that wrap are drawn in a smaller font.
 */
package com.pelvara.app.oa.workreport.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.title.ITitleDrawFormat;
import com.bin.david.form.utils.DrawUtils;

import java.util.List;
import java.util.Vector;

public class CustTitleDrawFormat implements ITitleDrawFormat{

    /**
     * Pixel budget per title line, e.g. with text size 30 and width 264 a line holds 8 characters.
     */
    private int width;

    /**
     * False until setUseBackground(true); while false, no background is drawn and the text colour
     * is never overridden.
     */
    private boolean useBackground;

    public CustTitleDrawFormat(int width) {
        this.width = width;
    }


    @Override
    public int measureWidth(Column column, TableConfig config) {
        Paint paint = config.getPaint();
        config.getColumnTitleStyle().fillPaint(paint);
        int textWidth = DrawUtils.getMultiTextWidth(paint, wrapText(column.getColumnName(), width, (int) paint.getTextSize()));
        return textWidth;
    }

    @Override
    public int measureHeight(TableConfig config) {
        Paint paint = config.getPaint();
        config.getColumnTitleStyle().fillPaint(paint);
        // Always one line of title-style text, however many lines wrapText produces.
        int textHeight = DrawUtils.getTextHeight(config.getColumnTitleStyle(), config.getPaint());
        return textHeight;
    }

    @Override
    public void draw(Canvas canvas, Column column, Rect rect, TableConfig config) {
        Paint paint = config.getPaint();
        // Drawn before the text so the text sits on top; the result also gates the colour override
        // below.
        boolean isDrawBackground = drawBackground(canvas, column, rect, config);
        config.getColumnTitleStyle().fillPaint(paint);
        ICellBackgroundFormat<Column> backgroundFormat = config.getColumnCellBackgroundFormat();
        // Zoom is applied before wrapping, so the per-character estimate uses the zoomed size.
        paint.setTextSize(paint.getTextSize() * config.getZoom());
        // isDrawBackground is true only when backgroundFormat is non-null, so this call cannot
        // meet a null format.
        if (isDrawBackground && backgroundFormat.getTextColor(column) != 0) {
            paint.setColor(backgroundFormat.getTextColor(column));
        }
        drawTitleLines(canvas, column, rect, paint);
    }

    private void drawTitleLines(Canvas canvas, Column column, Rect rect,
                                Paint paint) {
        if (column.getTitleAlign() != null) {
            paint.setTextAlign(column.getTitleAlign());
        }

        List<Column> cList = column.getChildren();
        // For a title over more than one child column: 180 plus each child's wrapped width, raised
        // to at least width. E.g. width 264 and two children of 200 each give 580; a single child
        // or none gives width.
        int rectWidth = 180;
        if (cList != null && cList.size() > 1) {
            for (Column c : cList) {
                rectWidth += DrawUtils.getMultiTextWidth(paint, wrapText(c.getColumnName(), width, (int) paint.getTextSize()));
            }
            if (rectWidth < width) {
                rectWidth = width;
            }
        } else {
            rectWidth = width;
        }

        String[] splitTexts = wrapText(column.getColumnName(), rectWidth, (int) paint.getTextSize());
        // A title that wraps to two lines is drawn 4px smaller, and to three or more lines 8px smaller.
        if (splitTexts.length > 2) {
            paint.setTextSize(paint.getTextSize() - 8);
        } else if (splitTexts.length > 1) {
            paint.setTextSize(paint.getTextSize() - 4);
        }
        DrawUtils.drawMultiText(canvas, paint, rect, splitTexts);
    }

    public boolean drawBackground(Canvas canvas, Column column, Rect rect, TableConfig config) {
        ICellBackgroundFormat<Column> backgroundFormat = config.getColumnCellBackgroundFormat();
        if (useBackground && backgroundFormat != null) {
            backgroundFormat.drawBackground(canvas, rect, column, config.getPaint());
            return true;
        } else {
            return false;
        }
    }

    public void setUseBackground(boolean useBackground) {
        this.useBackground = useBackground;
    }



    /**
     * Splits the text into lines that fit the column width, assuming every
     * character is fontWidth wide; a '\n' character also ends a line.
     */
    public String[] wrapText(String text, int columnWidth, int fontWidth) {
        Vector<String> lines = new Vector<String>();
        int charCounter = 0;
        int startChar = 0;
        int lastChar = text.length();
        boolean searching = true;
        int lineCount = 0;

        // Empty text still runs this body once and yields one empty line; text must be non-null.
        do {
            searching = true;
            charCounter = startChar;
            int width = 0;
            boolean lineBreak = false;
            // Each pass takes at least the first character of its line, so the outer loop always
            // advances, even when fontWidth exceeds columnWidth; 20 characters at 8 per line give
            // lines of 8, 8 and 4.
            while ((charCounter < lastChar) && (searching)) {
                if (text.charAt(charCounter) == '\n') {
                    // Example: "ab\ncd" becomes "ab" and "cd"; a trailing '\n' adds no empty line.
                    lineBreak = true;
                    searching = false;
                    charCounter++;
                } else {
                    width += fontWidth;
                    // A character that would overflow is left for the next line, unless it is first on its line.
                    if (width <= columnWidth || charCounter == startChar) {
                        charCounter++;
                    } else {
                        searching = false;
                    }
                }
            }

            lineCount++;
            if (lineBreak) {
                // The '\n' is consumed but left out of the line.
                lines.addElement(text.substring(startChar, charCounter - 1));
            } else {
                lines.addElement(text.substring(startChar, charCounter));
            }
            startChar = charCounter;
        } while (startChar < lastChar);

        // lineCount grows by one per pass, matching the number of lines collected.
        String[] retVal = new String[lineCount];

        lines.copyInto(retVal);

        return retVal;
    }
}
