/*
 * Draws a column of equal-height colour bands, one for each entry of an int array, where each
 * entry marks an idle, suggested or busy slot. It then draws a divider line along the right and
 * bottom edges. Colours and divider sizes come from the SuggestView styled attributes, falling
 * back to the field defaults.
 */
package com.pelvara.app.oa.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;

/*
    //  建议时间视图。
 */


public class SuggestView extends View {
    private int rightDividerWidth = 2;

    private int bottomDividerHeight = 2;

    private int dividerColor = 0x66cccccc;
    private int idleColor = 0xb2ffffff;
    private int suggestColor = 0xb2adebca;
    private int busyColor = 0xb2fc5d2f;
    /**
     * Called from the constructor body after field initializers have run, so the attribute values
     * set here replace the defaults instead of being reset by them.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SuggestView);
        rightDividerWidth = attributes.getDimensionPixelOffset(R.styleable.SuggestView_rightDividerWidth, rightDividerWidth);
        bottomDividerHeight = attributes.getDimensionPixelOffset(R.styleable.SuggestView_bottomDividerHeight, bottomDividerHeight);
        dividerColor = attributes.getColor(R.styleable.SuggestView_dividerColor, dividerColor);
        idleColor = attributes.getColor(R.styleable.SuggestView_idleColor, idleColor);
        suggestColor = attributes.getColor(R.styleable.SuggestView_suggestColor, suggestColor);
        busyColor = attributes.getColor(R.styleable.SuggestView_busyColor, busyColor);
        attributes.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public static final int TYPE_IDLE = 1;
    public static final int TYPE_SUGGEST = 2;
    public static final int TYPE_BUSY = 3;

    /**
     * Bands drawn until setData replaces the array.
     */
    private int[] data = new int[]{2,1,3,2};

    private int height,width;
    private Paint paint;

    public SuggestView(Context context) {
        this(context, null);
    }

    public SuggestView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Keeps the array itself, not a copy; the view draws it on its next onDraw.
     */
    public void setData(int[] data) {
        this.data = data;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(dividerColor);

        // Each band gets an equal share of the height: 400 px and four entries give 100 px bands.
        float itemHeight = height * 1.0f / data.length;
        for (int i=0; i<data.length; i++) {
            // An entry that is none of the three types keeps the previous band's colour, or the
            // divider colour for the first band.
            if (data[i] == TYPE_IDLE) paint.setColor(idleColor);
            if (data[i] == TYPE_SUGGEST) paint.setColor(suggestColor);
            if (data[i] == TYPE_BUSY) paint.setColor(busyColor);
            float left,right,top,bottom;
            left = 0;
            right = width;
            top = itemHeight*i;
            bottom = itemHeight*(i+1);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        paint.setColor(dividerColor);
        paint.setStrokeWidth(rightDividerWidth);
        // Strokes are centred on their line, so offsetting by half the width keeps each divider
        // fully inside the view.
        canvas.drawLine(width-rightDividerWidth/2f, 0, width-rightDividerWidth/2f, height, paint);
        paint.setStrokeWidth(bottomDividerHeight);
        canvas.drawLine(0, height-bottomDividerHeight/2f, width, height-bottomDividerHeight/2f, paint);
    }
}
