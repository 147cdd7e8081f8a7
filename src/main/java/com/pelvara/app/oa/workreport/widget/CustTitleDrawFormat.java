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

/**
 * Header format that wraps titles to a fixed pixel width and shrinks the font when a title wraps.
 */
public class CustTitleDrawFormat implements ITitleDrawFormat{

    private int width;

    private boolean useBackground;

    public CustTitleDrawFormat(int width) {
        this.width = width;
    }


    @Override
    public int a(Column column, TableConfig config) {
        Paint paint = config.g();
        config.d().a(paint);
        // Measuring uses the same wrap as drawing, with every character counted as the font size
        // in pixels wide.
        int textWidth = DrawUtils.b(paint, wrapText(column.d(), width, (int) paint.getTextSize()));
        return textWidth;
    }

    @Override
    public int a(TableConfig config) {
        Paint paint = config.g();
        config.d().a(paint);
        int textHeight = DrawUtils.a(config.d(), config.g());
        return textHeight;
    }

    @Override
    public void a(Canvas canvas, Column column, Rect rect, TableConfig config) {
        Paint paint = config.g();
        // The background goes first so the title text is drawn over it.
        boolean isDrawBackground = drawBackground(canvas, column, rect, config);
        config.d().a(paint);
        ICellBackgroundFormat<Column> backgroundFormat = config.s();
        // The size is scaled before wrapping, so wrapText works from the scaled font size.
        paint.setTextSize(paint.getTextSize() * config.w());
        // The colour override applies only when a background was drawn, i.e. useBackground is set
        // and a background format exists.
        if (isDrawBackground && backgroundFormat.b(column) != 0) {
            paint.setColor(backgroundFormat.b(column));
        }
        drawTitleLines(canvas, column, rect, paint);
    }

    private void drawTitleLines(Canvas canvas, Column column, Rect rect,
                                Paint paint) {
        if (column.w() != null) {
            paint.setTextAlign(column.w());
        }

        // A header with more than one child wraps at 180 plus the children's wrapped widths, but
        // never below width; e.g. width 264 with children of 100 and 120 gives 400. Other columns
        // wrap at width.
        List<Column> cList = column.m();
        int rectWidth = 180;
        if (cList != null && cList.size() > 1) {
            for (Column c : cList) {
                rectWidth += DrawUtils.b(paint, wrapText(c.d(), width, (int) paint.getTextSize()));
            }
            if (rectWidth < width) {
                rectWidth = width;
            }
        } else {
            rectWidth = width;
        }

        String[] splitTexts = wrapText(column.d(), rectWidth, (int) paint.getTextSize());
        // A title that wraps to more than one line is drawn 4px smaller.
        if (splitTexts.length > 1) {
            paint.setTextSize(paint.getTextSize() - 4);
        } else if (splitTexts.length > 2) {
            paint.setTextSize(paint.getTextSize() - 8);
        }
        DrawUtils.a(canvas, paint, rect, splitTexts);
    }

    public boolean drawBackground(Canvas canvas, Column column, Rect rect, TableConfig config) {
        ICellBackgroundFormat<Column> backgroundFormat = config.s();
        if (useBackground && backgroundFormat != null) {
            backgroundFormat.a(canvas, rect, column, config.g());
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
     * character is fontWidth wide; an 'n' character also ends a line.
     */
    public String[] wrapText(String text, int columnWidth, int fontWidth) {
        Vector<String> lines = new Vector<String>();
        int charCounter = 0;
        int startChar = 0;
        int lastChar = text.length();
        boolean searching = true;
        int lineCount = 0;

        // Runs at least once, so empty text still yields one empty line.
        do {
            searching = true;
            charCounter = startChar;
            int width = 0;
            boolean lineBreak = false;
            while ((charCounter < lastChar) && (searching)) {
                if (text.charAt(charCounter) == 'n') {
                    lineBreak = true;
                    searching = false;
                    charCounter++;
                } else {
                    width += fontWidth;
                    // A character that would overflow is left for the next line.
                    if (width <= columnWidth) {
                        charCounter++;
                    } else {
                        searching = false;
                    }
                }
            }

            lineCount++;
            if (lineBreak) {
                // The 'n' is consumed but left out of the line.
                lines.addElement(text.substring(startChar, charCounter - 1));
            } else {
                lines.addElement(text.substring(startChar, charCounter));
            }
            startChar = charCounter;
        } while (startChar < lastChar);

        // lineCount equals the number of lines added, one per pass.
        String[] retVal = new String[lineCount];

        lines.copyInto(retVal);

        return retVal;
    }
}
