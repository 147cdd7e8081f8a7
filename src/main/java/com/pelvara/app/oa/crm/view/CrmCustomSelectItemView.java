/*
 * Renders one labelled selection row whose value is a read-only TextView that callers fill with
 * setContent. The constructor reads attributes, inflates a single- or multi-line layout, sets a
 * white background, the title, icon, initial content and divider, and installs a long-press copy.
 * setEditable only shows or hides the arrow. verify rejects an empty required value and flashes
 * the highlight overlay. mTitle and isRequired together drive the title row through setTitle.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.selectitem.EditableView;

/**
 * 自定义的选择项view
 */

public class CrmCustomSelectItemView extends RelativeLayout implements CanVerifyView, EditableView{

    private String mTitle;
    private TextView mTvContent;
    private ImageView mImgArrow;
    private View mViewHint;
    private boolean isRequired;
    /**
     * Opaque key kept for callers; nothing here reads it.
     */
    private String mParamsField;//参数字段

    public CrmCustomSelectItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 title, 3 required, 7 icon, 8 single line, 1 initial
        // content, 2 divider. The indices must match the styleable declaration, and all reads come
        // before recycle.
        TypedArray typeArray = context.obtainStyledAttributes(attrs,R.styleable.CrmCustomSelectItemView);
        mTitle = typeArray.getString(0);
        isRequired = typeArray.getBoolean(3,false);
        Drawable icon = typeArray.getDrawable(7);
        boolean singleLine = typeArray.getBoolean(8, false);
        // Inflate before any lookup. Both layouts must contain tv_content, img_arrow, tv_title,
        // iv_title, iv_required and divider, while layout_hint may be absent.
        if (singleLine){
            inflate(context, R.layout.view_custom_select_item_single_line,this);
        }else{
            inflate(context, R.layout.view_custom_select_item_mult_line,this);
        }

        mTvContent = (TextView) findViewById(R.id.tv_content);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        mViewHint = findViewById(R.id.layout_hint);
        setBackgroundColor(Color.WHITE);
        // Needs isRequired already read, since setTitle also sets the required marker.
        setTitle(mTitle);
        ImageView iconView = (ImageView) findViewById(R.id.iv_title);
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
        mTvContent.setText(typeArray.getString(1));

        boolean isDividerShowing = typeArray.getBoolean(2, false);
        findViewById(R.id.divider).setVisibility(isDividerShowing ? VISIBLE : INVISIBLE);
        typeArray.recycle();

        //初始化粘贴
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(getContent())) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("", getContent()));
                    Toast.makeText(context, "已经复制" + mTitle, Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
    }

    public void setContent(String text) {
        mTvContent.setText(text);
    }

    /**
     * 设置Content的TextColor
     */
    public void setContentTextColor(int color){
            mTvContent.setTextColor(color);
    }

    public String getContent() {
        // Trimmed, so a value of only spaces reads as empty in verify and in the long-press copy.
        return mTvContent.getText().toString().trim();
    }

    public void setTitle(String titleStr){
        this.mTitle = titleStr;
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
        ImageView imageView = (ImageView) findViewById(R.id.iv_required);
        imageView.setVisibility(isRequired ? VISIBLE : GONE);
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setEditable(boolean editable) {
        // Editability shows only through the arrow; the content is never typed into here.
        if (editable){
            mImgArrow.setVisibility(View.VISIBLE);
        }else{
            mImgArrow.setVisibility(View.GONE);
        }
    }

    public void setRequired(boolean isRequired){
        this.isRequired = isRequired;
        // Refreshes the required marker at once.
        setTitle(mTitle);
    }

    public boolean isRequired(){
        return isRequired;
    }

    /**
     * 隐藏箭头
     */
    public void hideArrow(){
        mImgArrow.setVisibility(View.GONE);
    }

    public void setParamsField(String paramsField) {
        this.mParamsField = paramsField;
    }

    public String getParamsField() {
        return mParamsField;
    }

    @Override
    public boolean verify() {
        // Unlike the edit-text field, the overlay flashes here in every mode, and there is no
        // length or format check.
        if (isRequired && TextUtils.isEmpty(getContent().trim())){
            Toast.makeText(getContext(), getResources().getString(R.string.crm_custom_edit_text_error_require,mTitle), Toast.LENGTH_SHORT)
                    .show();
            hintRequiredView();
            return false;
        }
        return true;
    }

    /**
     * 提示必填状态
     */
    public void hintRequiredView(){
        if (mViewHint == null) return;
        android.view.ViewGroup.LayoutParams layoutParams = mViewHint.getLayoutParams();
        // Matches the overlay to the row's height at call time.
        layoutParams.height = getHeight();
        mViewHint.setLayoutParams(layoutParams);

        mViewHint.setVisibility(VISIBLE);
        final ObjectAnimator showAnimation = ObjectAnimator.ofFloat(mViewHint,"alpha",0,1);
        showAnimation.setDuration(100);
        final ObjectAnimator exitAnimation = ObjectAnimator.ofFloat(mViewHint,"alpha",1,0);
        exitAnimation.setDuration(100);
        showAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                exitAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Each call builds new animators, so repeatTimes starts at 0. The sequence is show, hide,
        // show, hide, then GONE: two blinks of 100 ms fades, about 400 ms.
        exitAnimation.addListener(new Animator.AnimatorListener() {
            int repeatTimes = 0;
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (repeatTimes == 1) {
                    mViewHint.setVisibility(GONE);
                }else {
                    showAnimation.start();
                    repeatTimes++;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimation.start();
    }

    /**
     * 显示隐藏分割线
     */
    public void showDivider(boolean isShow){
        // INVISIBLE keeps the divider's space when it is hidden.
        findViewById(R.id.divider).setVisibility(isShow ? VISIBLE : INVISIBLE);
    }
}
