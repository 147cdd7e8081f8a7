package com.pelvara.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that breaks its text at any character, so every line is filled to the end (a long link
 * is not broken at its slashes and dots, leaving ragged gaps). The text itself is kept as set.
 */
public class FillLineTextView extends AppCompatTextView {

    private final List<String> lines = new ArrayList<>();

    public FillLineTextView(Context context) {
        super(context);
    }

    public FillLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Splits the text into lines that fill width: at newlines, and wherever the next character
     * would not fit.
     */
    private void breakLines(int width) {
        lines.clear();
        CharSequence text = getText();
        if (text == null || width <= 0) {
            return;
        }
        TextPaint paint = getPaint();
        for (String paragraph : text.toString().split("\n", -1)) {
            int start = 0;
            if (paragraph.isEmpty()) {
                lines.add("");
                continue;
            }
            while (start < paragraph.length()) {
                int count = paint.breakText(paragraph, start, paragraph.length(), true, width, null);
                if (count <= 0) {
                    count = 1;
                }
                lines.add(paragraph.substring(start, start + count));
                start += count;
            }
        }
    }

    private int lineHeight() {
        Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
        return (int) ((fm.descent - fm.ascent) * getLineSpacingMultiplier() + getLineSpacingExtra());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        breakLines(width);
        int height = lines.size() * lineHeight() + getCompoundPaddingTop() + getCompoundPaddingBottom();
        height = Math.max(height, getSuggestedMinimumHeight());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        breakLines(width);
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = lineHeight();
        float y = getCompoundPaddingTop() - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, getCompoundPaddingLeft(), y, paint);
            y += lineHeight;
        }
    }

    /**
     * @return the lines the text is drawn in, as last broken
     */
    public List<String> getDrawnLines() {
        return new ArrayList<>(lines);
    }
}
