/*
 * Builds a row from an inflated layout holding a title TextView and a content TextView. initView
 * styles both once from XML attributes, and the public setters change them afterwards. The
 * optional left icon sits on the title and the optional right icon on the content, both as
 * compound drawables, so the gap next to each icon is compound drawable padding. When the divider
 * attribute is on, initView also fills in the paint and margins that onDraw uses to draw a line
 * along the bottom edge.
 */
package com.pelvara.design.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * 功能描述：  Title Content layout
 */
public class ITCILayout extends LinearLayout {

    /**
     * Set from the inflated layout's title and content ids. Every setter dereferences them, so
     * initView must run first, and each constructor makes sure it does.
     */
    TextView tvTitle;
    TextView tvContent;
    /**
     * Colour and stroke width for the divider, configured only when showDivider is true.
     */
    Paint mPaint = new Paint();
    /**
     * Inset of the divider from the left edge in pixels, and with dMarginRight from the right
     * edge; both are 0 unless the attributes are given.
     */
    int dMarginLeft;
    int dMarginRight;
    boolean showDivider;

    public ITCILayout(Context context) {
        this(context, null);
    }

    public ITCILayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ITCILayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(21)
    public ITCILayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * The layout is inflated and both views are found before any attribute is applied, because
     * each setter called below writes into tvTitle or tvContent.
     */
    private void initView(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_itci, this);
        tvTitle = (TextView) findViewById(R.id.title);
        tvContent = (TextView) findViewById(R.id.content);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ITCILayout);
        // An absent width reads as 0, which makes setIcon keep the drawable's own size. An absent
        // icon gives null, which leaves the title with no left drawable.
        setIcon(array.getDrawable(R.styleable.ITCILayout_itc_icon), array.getDimensionPixelSize(R.styleable.ITCILayout_itc_iconWidth, 0));
        setIconMarginRight(array.getDimensionPixelSize(R.styleable.ITCILayout_itc_iconMarginRight, getDefaultMargin()));
        setTitle(array.getString(R.styleable.ITCILayout_itc_title));
        // getDimensionPixelSize already returns pixels, so the size is applied as COMPLEX_UNIT_PX
        // to avoid scaling it a second time. The content size below works the same way.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(R.styleable.ITCILayout_itc_titleSize, getDefaultTextSize()));
        tvTitle.setTextColor(array.getColor(R.styleable.ITCILayout_itc_titleColor, getColor(R.color.default_title_color)));
        setTitleMarginRight(array.getDimensionPixelSize(R.styleable.ITCILayout_itc_titleMarginRight,getDefaultMargin()));
        setContent(array.getString(R.styleable.ITCILayout_itc_contents));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(R.styleable.ITCILayout_itc_contentSize, getDefaultTextSize()));
        tvContent.setTextColor(array.getColor(R.styleable.ITCILayout_itc_contentColor, getColor(R.color.default_content_color)));
        setContentMarginRight(array.getDimensionPixelSize(R.styleable.ITCILayout_itc_contentMarginRight, getDefaultMargin()));
        // Without the attribute getDrawable returns null, which leaves the content with no right
        // drawable.
        setRightIcon(array.getDrawable(R.styleable.ITCILayout_itc_rightIcon));

        // Defaults to false, in which case none of the divider attributes are read.
        showDivider = array.getBoolean(R.styleable.ITCILayout_itc_showDividerLine, false);
        if (showDivider){
            // A LinearLayout skips onDraw unless told otherwise, and onDraw draws the line.
            setWillNotDraw(false);
            mPaint.setColor(array.getColor(R.styleable.ITCILayout_itc_dividerColor,getColor(R.color.color_F5F5F5)));
            mPaint.setStrokeWidth(array.getDimensionPixelSize(R.styleable.ITCILayout_itc_dividerWidth,getResources().getDimensionPixelSize(R.dimen.list_divider_height)));
            dMarginLeft = array.getDimensionPixelSize(R.styleable.ITCILayout_itc_dividerMarginLeft,0);
            dMarginRight = array.getDimensionPixelSize(R.styleable.ITCILayout_itc_dividerMarginRight,0);
        }
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDivider){
            // Raises the line by half the stroke so the stroke stays inside the view. The cast
            // applies before the division: height 100 with stroke 3 gives 3/2 = 1, so y = 99.
            int l = getHeight() - (int)mPaint.getStrokeWidth()/2;
            canvas.drawLine(dMarginLeft,l,getWidth() - dMarginRight,l,mPaint);
        }
    }

    @ColorInt
    private int getColor(@ColorRes int id) {
        return getResources().getColor(id);
    }

    private int getDefaultTextSize() {
        return getResources().getDimensionPixelSize(R.dimen.default_text_size);
    }

    private int getDefaultMargin() {
        return getResources().getDimensionPixelSize(R.dimen.default_margin);
    }

    /**
     * 设置Icon
     *
     * @param icon  Icon资源
     * @param width Icon显示的目标宽度
     */
    public void setIcon(@DrawableRes int icon, int width) {
        // Resolves the resource id and hands the drawable to the other overload, so width handling
        // is the same in both.
        setIcon(getContext().getResources().getDrawable(icon), width);
    }

    /**
     * 设置Icon
     *
     * @param drawable Icon资源
     * @param width    Icon显示的目标宽度
     */
    public void setIcon(Drawable drawable, int width) {
        // A width of 0 or less, or no drawable, keeps the drawable's intrinsic bounds. Otherwise
        // bounds are set to width × width, since setCompoundDrawables uses bounds as given.
        if (width <= 0 || drawable == null) {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            drawable.setBounds(0, 0, width, width);
            tvTitle.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 设置Icon和Title的间距
     *
     * @param iconMargin 间距
     */
    public void setIconMarginRight(int iconMargin) {
        // Compound drawable padding is the gap between the left icon and the title text, so it has
        // no visible effect without an icon.
        tvTitle.setCompoundDrawablePadding(iconMargin);
    }

    private void setRightIcon(@DrawableRes int icon) {
        setRightIcon(getContext().getResources().getDrawable(icon));
    }

    public void setRightIcon(Drawable rightIcon) {
        // Passing null removes the right drawable; any other drawable keeps its intrinsic size.
        tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, rightIcon, null);
    }
    // 设置title
    public void setTitle(@StringRes int strId) {
        tvTitle.setText(strId);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * color is a colour resource and titleSize a dimension resource. The dimension is resolved to
     * pixels and applied as px.
     */
    public void setTitle(@StringRes int title, @ColorRes int color, @DimenRes int titleSize) {
        tvTitle.setText(title);
        tvTitle.setTextColor(getResources().getColor(color));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(titleSize));
    }

    public void setTitleMarginRight(int titleMarginRight){
        // The cast requires the title's layout params to be MarginLayoutParams. The margin is
        // changed in place and takes effect when the row is next laid out.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
        layoutParams.rightMargin = titleMarginRight;
        invalidate();
    }

    // 设置content 内容
    public void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * Works like the three-argument setTitle, but for the content text; here titleSize is the
     * content's dimension resource.
     */
    public void setContent(@StringRes int content, @ColorRes int color, @DimenRes int titleSize) {
        tvContent.setText(content);
        tvContent.setTextColor(getResources().getColor(color));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(titleSize));
    }

    public void setContentMarginRight(int iconMargin) {
        // Sets the gap between the content text and its right icon, not a layout margin.
        tvContent.setCompoundDrawablePadding(iconMargin);
    }

    public TextView getContentView() {
        // Gives callers the content TextView for changes the setters don't cover.
        return tvContent;
    }
}
