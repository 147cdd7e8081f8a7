/*
 * Builds a centred vertical column of an image, a title and a message; each part is created hidden
 * in init and is shown only once it gets content. The constructors read the image resource and
 * both texts from the layout's attributes through ATTRS and pass them to the same setters a caller
 * uses. Those setters tie each part's visibility to its content, while show and isShowing switch
 * the whole view.
 */
package com.pelvara.design.widget.emptyView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view a list shows when it has nothing to show: an image, a title and a message, one under
 * the other and centred. A part that is not set stays hidden. A layout may give them as
 * android:src, android:title and android:text.
 */
public class EmptyView extends LinearLayout {

    /** Sorted by id, as obtainStyledAttributes needs: src, text, title. */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text, android.R.attr.title};

    private ImageView imageView;
    private TextView titleView;
    private TextView messageView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run before the attributes are read, because setImage, setMessage and setTitle
        // work on the child views it creates.
        init(context);
        if (attrs != null) {
            // Each getter's index is a position in ATTRS, so text (index 1) feeds the message and
            // title (index 2) feeds the title.
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            setImage(a.getResourceId(0, 0));
            setMessage(a.getText(1));
            setTitle(a.getText(2));
            // The TypedArray is returned to its pool only after all three reads.
            a.recycle();
        }
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // Children are added in their top-to-bottom order.
        imageView = new ImageView(context);
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#666666"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setVisibility(GONE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title keeps this 12dp margin even when the image is GONE, and the message keeps its
        // 6dp margin when the title is GONE.
        titleParams.topMargin = dp(12);
        addView(titleView, titleParams);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.parseColor("#999999"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setVisibility(GONE);
        LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(6);
        addView(messageView, messageParams);
    }

    private int dp(float value) {
        // The pixel value is truncated: at density 1.5, dp(6) gives 9 and dp(12) gives 18.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param resId the drawable shown above the title; 0 hides the image
     */
    public void setImage(int resId) {
        // getResourceId returns 0 when a layout has no src, so such a layout leaves the image
        // hidden.
        if (resId == 0) {
            imageView.setImageDrawable(null);
            imageView.setVisibility(GONE);
        } else {
            imageView.setImageResource(resId);
            imageView.setVisibility(VISIBLE);
        }
    }

    public void setTitle(CharSequence title) {
        setText(titleView, title);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setMessage(CharSequence message) {
        setText(messageView, message);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text makes the view GONE, so it takes no space; a text of a single space
        // still shows.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Shows the view, or hides it (GONE).
     */
    public void show(boolean show) {
        // isShowing is false after show(false) and also when the view has been set INVISIBLE
        // elsewhere.
        setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
