/*
 * Builds a form row in code: a title on the left, then a single-line value that fills the
 * remaining width, then a drawn chevron at the end. The title, value and hint are read from the
 * layout, and the two text views can be changed through setters or taken directly through the
 * getters. setEditable is the one switch between picking and showing: it hides the arrow, makes
 * the row unclickable, and makes performClick refuse taps, so a click listener stays silent even
 * if it made the row clickable again.
 */
package com.pelvara.design.widget.selectitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * A form row that shows a title, the value chosen (or a hint) and an arrow telling a tap picks
 * another. Not editable, it shows the value only: no arrow, and taps do nothing. The title, value
 * and hint come from the layout's android:title, android:text and android:hint.
 */
public class SelectItemSingleView extends LinearLayout implements EditableView {

    /** Sorted by id, as obtainStyledAttributes needs: text, hint, title. */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.title};

    private final TextView titleView;
    private final TextView contentView;
    private final View arrowView;
    private boolean editable = true;

    public SelectItemSingleView(Context context) {
        this(context, null);
    }

    public SelectItemSingleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectItemSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The default padding is used only when the layout set no horizontal padding, so any
        // padding from the layout wins.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(dp(15), dp(12), dp(15), dp(12));
        }
        setMinimumHeight(dp(48));

        titleView = new TextView(context);
        titleView.setId(R.id.tv_title);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setId(R.id.tv_content);
        contentView.setTextColor(0xFF666666);
        contentView.setHintTextColor(0xFFBBBBBB);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        // A width of 0 with weight 1 gives the value all the space the title and arrow leave. That
        // keeps the arrow at the row's end, and a long value ends in an ellipsis.
        LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        contentParams.leftMargin = dp(12);
        addView(contentView, contentParams);

        arrowView = new ArrowView(context);
        LayoutParams arrowParams = new LayoutParams(dp(8), dp(14));
        arrowParams.leftMargin = dp(8);
        addView(arrowView, arrowParams);

        // attrs is null when the row is built in code, and then title, value and hint start empty.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            // The indices 0, 1 and 2 follow the order of ATTRS, so reordering that array means
            // changing these three lines too.
            contentView.setText(a.getText(0));
            contentView.setHint(a.getText(1));
            titleView.setText(a.getText(2));
            a.recycle();
        }
    }

    /**
     * Truncates toward zero: 15dp at a density of 2.625 gives 39.375 and so 39 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setContent(String text) {
        contentView.setText(text);
    }

    /**
     * Returns the value text as a String, not the hint, so a row showing only its hint gives an
     * empty result.
     */
    public String getContent() {
        return contentView.getText().toString();
    }

    public void setHint(CharSequence hint) {
        contentView.setHint(hint);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getContentView() {
        return contentView;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        // GONE, not INVISIBLE, also frees the arrow's width and margin, so the value stretches to
        // the row's end.
        arrowView.setVisibility(editable ? VISIBLE : GONE);
        setClickable(editable);
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean performClick() {
        // A row shown only takes no tap.
        if (!editable) {
            // setOnClickListener makes a view clickable again, so this check is what keeps a
            // listener from running while the row is only shown.
            return false;
        }
        return super.performClick();
    }

    /** The arrow at the row's end: a grey chevron. */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context) {
            super(context);
            paint.setColor(0xFFBBBBBB);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is 1.5 dp but never thinner than 1 px: density 2 gives 3 px.
            paint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density * 1.5f));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            // Insetting the points by the stroke width keeps the line ends inside the view. For
            // 8×14 dp at density 2 (16×28 px, stroke 3) the path runs (3,3) → (13,14) → (3,25).
            float inset = paint.getStrokeWidth();
            path.reset();
            path.moveTo(inset, inset);
            path.lineTo(w - inset, h / 2f);
            path.lineTo(inset, h - inset);
            canvas.drawPath(path, paint);
        }
    }
}
