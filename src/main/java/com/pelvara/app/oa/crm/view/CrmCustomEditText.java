/*
 * Renders one labelled form field that keeps its value in an EditText and mirrors it into a
 * TextView for read-only display, switching between the two through setEditable. The constructor
 * reads the styled attributes and inflates a single- or multi-line layout. It then wires the icon,
 * hint, colors, allowed digits, divider and a long-press copy, and maps an integer code to an
 * input type. verify checks the trimmed EditText text against the required flag, mMaxLength and,
 * for phone input, a phone-number rule, and flashes a highlight overlay when a required field is
 * empty in edit mode. getContent, the long-press copy and verify all read the EditText, so setText
 * writes both views to keep them in step.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.selectitem.EditableView;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 自定义文本输入view
 * <p>
 * 有展示模式和编辑模式，EditText.
 */

public class CrmCustomEditText extends RelativeLayout implements CanVerifyView, EditableView {

    private EditText mEditText;
    private TextView mTvContent;
    private ImageView mImgArrow;
    private View mViewHint;
    /**
     * Opaque key kept for callers through setParamsField and getParamsField; nothing in this class
     * reads it.
     */
    private String mParamsField;//参数字段

    private String mTitle;
    private boolean isRequired;
    /**
     * Starts false; decides whether verify flashes the required overlay and whether setEnabled may
     * show the arrow.
     */
    private boolean isEditableMode;
    /**
     * Defaults to Integer.MAX_VALUE when the attribute is absent, so the length check in verify
     * cannot fail; the limit is checked only in verify, not while typing.
     */
    private int mMaxLength;

    public CrmCustomEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by their index in the styleable array, so these numbers must match
        // the declaration order, and every read must come before recycle below.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomEditText);
        isRequired = typeArray.getBoolean(0, false);
        mMaxLength = typeArray.getInt(6, Integer.MAX_VALUE);
        mTitle = typeArray.getString(2);
        Drawable icon = typeArray.getDrawable(3);
        boolean displayMultTextStyle = typeArray.getBoolean(8, false);
        boolean singleTextStyle = typeArray.getBoolean(4, false);
        // The layout must be inflated before any findViewById call. Both layouts must contain
        // et_hint, tv_hint, img_arrow, tv_title, iv_title, iv_required and divider, while
        // layout_hint may be absent.
        if (singleTextStyle) {
            inflate(getContext(), R.layout.view_crm_custom_edit_text_single_line, this);
        } else {
            inflate(getContext(), R.layout.view_crm_custom_edit_text_mult_line, this);
        }
        mEditText = (EditText) findViewById(R.id.et_hint);
        mTvContent = (TextView) findViewById(R.id.tv_hint);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        mViewHint = findViewById(R.id.layout_hint);
        // Sets the title and the required marker from isRequired, which was read above.
        setTitle(mTitle);
        ImageView iconView = (ImageView) findViewById(R.id.iv_title);
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Utils.dpToPx is skipped in the layout editor preview; in a running app the multi-line
        // display style gives the EditText a minimum height of 100dp.
        if (!isInEditMode()) {
            if (displayMultTextStyle) {
                mEditText.setMinHeight(Utils.dpToPx(100.0F));
            }
        }
        // Attribute 5 holds the input-type code that setEditInputType maps; it defaults to 1,
        // plain text.
        setEditInputType(typeArray.getInt(5, 1));
        String contentHint = typeArray.getString(7);
        mEditText.setHint(contentHint);
        // Both views take their hint color from attribute 10, but the fallbacks differ: 999999 for
        // the EditText and cccccc for the display TextView.
        mEditText.setHintTextColor(typeArray.getColor(10, getResources().getColor(R.color.color_999999)));
        mTvContent.setHint(contentHint);
        mTvContent.setTextColor(typeArray.getColor(9, getResources().getColor(R.color.color_333333)));
        mTvContent.setHintTextColor(typeArray.getColor(10, getResources().getColor(R.color.color_cccccc)));
        String digitsVal = typeArray.getString(11);
        // Applied after the input type, so this digits list replaces the key listener that
        // setInputType chose, and only its characters can be typed.
        if (!TextUtils.isEmpty(digitsVal)) {
            mEditText.setKeyListener(DigitsKeyListener.getInstance(digitsVal));
        }
        boolean isDividerShowing = typeArray.getBoolean(1, false);
        // INVISIBLE rather than GONE, so a hidden divider keeps its space.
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

    /**
     * 初始化输入类型
     */
    private void setEditInputType(int inputType) {
        // Maps the attribute code to InputType flags: 1 text, 2 URI, 3 and 6 password, 4 number, 5
        // decimal number, 7 phone, 8 date/time; any other code leaves TYPE_NULL.
        int type = InputType.TYPE_NULL;
        switch (inputType) {
            case 1:
                type = InputType.TYPE_CLASS_TEXT;
                break;
            case 2:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case 3:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case 4:
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case 5:
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case 6:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case 7:
                type = InputType.TYPE_CLASS_PHONE;
                break;
            case 8:
                type = InputType.TYPE_CLASS_DATETIME;
                break;
        }
        //文本类型允许多行输入
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            type = type | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        mEditText.setInputType(type);
        // Exact equality works because number types never get the multi-line flag, so only codes 4
        // and 5 reach checkNumberInput.
        if (type == InputType.TYPE_CLASS_NUMBER
                || type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            checkNumberInput();
        }
    }

    /**
     * 设置InputType
     */
    public void setInputType(int inputType) {
        // Unlike setEditInputType, the value is applied unchanged, with no multi-line flag added.
        mEditText.setInputType(inputType);
        if (inputType == InputType.TYPE_CLASS_NUMBER
                || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            checkNumberInput();
        }
    }

    /**
     * 检查数字输入规则
     */
    private void checkNumberInput() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empties the field whenever its text begins with a dot. For example, typing "."
                // first or pasting ".5" clears it, so a decimal must start with a digit.
                if (s.toString().startsWith(".")) {
                    mEditText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String getContent() {
        // Trimmed text of the EditText, not the display TextView, so it tracks typing and setText
        // in both modes.
        return mEditText.getText().toString().trim();
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
        // Re-runs setTitle so the required marker shows or hides at once.
        setTitle(mTitle);
    }

    public int maxLength() {
        return mMaxLength;
    }

    public void setTitle(String title) {
        this.mTitle = title;
        // Looked up on each call rather than cached; the call also refreshes iv_required from the
        // current isRequired.
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
        ImageView imageView = (ImageView) findViewById(R.id.iv_required);
        imageView.setVisibility(isRequired ? VISIBLE : GONE);
    }

    /**
     * 设置Content的TextColor
     */
    public void setContentTextColor(int color) {
        mTvContent.setTextColor(color);
        mEditText.setTextColor(color);
    }

    public void setText(String text) {
        // Writes both views so the value shows in whichever mode is active.
        mEditText.setText(text);
        mTvContent.setText(text);
    }

    public void setHint(String text) {
        mEditText.setHint(text);
        mTvContent.setHint(text);
    }

    /**
     * 仅仅是获取EditText的文本
     */
    public String getText() {
        // Raw text without trimming, unlike getContent.
        return mEditText.getText().toString();
    }

    /**
     * 设置状态 设置可编辑或者不可编辑状态
     */
    @Override
    public void setEditable(boolean editableMode) {
        if (this.isEditableMode != editableMode) {
            this.isEditableMode = editableMode;
        }
        // Edit mode shows the EditText and hides both the display text (INVISIBLE, keeping its
        // space) and the arrow. A tap anywhere on the row then focuses the EditText and opens the
        // keyboard.
        if (isEditableMode) {
            mEditText.setVisibility(VISIBLE);
            mTvContent.setVisibility(INVISIBLE);
            mImgArrow.setVisibility(GONE);
            this.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    Utils.showKeyboard(getContext(), mEditText);
                }
            });
        } else {
            // Display mode copies the current EditText text into the TextView, so edits made since
            // setText appear.
            mImgArrow.setVisibility(VISIBLE);
            mEditText.setVisibility(GONE);
            mTvContent.setText(mEditText.getText().toString());
            mTvContent.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean verify() {
        // Checks run in order and stop at the first failure: required and empty, then over
        // mMaxLength, then phone format. Because the text is trimmed, a field holding only spaces
        // counts as empty.
        String content = mEditText.getText().toString().trim();
        if (isRequired && TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), getResources().getString(R.string.crm_custom_edit_text_error_require, mTitle), Toast.LENGTH_SHORT)
                    .show();
            if (isEditableMode) {
                //编辑模式下
                hintRequiredView();
            }
            return false;
        } else if (content.length() > mMaxLength) {//超过字数限制
            Toast.makeText(getContext(), getResources().getString(R.string.crm_custom_edit_text_error_length, mTitle, mMaxLength), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        //验证手机号
        if ((InputType.TYPE_CLASS_PHONE == mEditText.getInputType() && !CrmUtils.isPhoneNumber(content))) {
            Toast.makeText(getContext(), R.string.crm_illegal_phone_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 提示必填状态
     */
    private void hintRequiredView() {
        if (mViewHint == null) return;
        // Stretches the overlay to this view's current height; before layout, getHeight() is 0.
        android.view.ViewGroup.LayoutParams layoutParams = mViewHint.getLayoutParams();
        layoutParams.height = getHeight();
        mViewHint.setLayoutParams(layoutParams);
        mViewHint.setVisibility(VISIBLE);
        final ObjectAnimator showAnimation = ObjectAnimator.ofFloat(mViewHint, "alpha", 0, 1);
        showAnimation.setDuration(100);
        final ObjectAnimator exitAnimation = ObjectAnimator.ofFloat(mViewHint, "alpha", 1, 0);
        exitAnimation.setDuration(100);
        showAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exitAnimation.start();
            }
        });

        // Restarts the fade-in once. The sequence is: show, hide (repeatTimes 0, so restart and
        // count 1), show, hide (repeatTimes 1, so overlay GONE and counter reset). The overlay
        // blinks twice over about 400 ms.
        exitAnimation.addListener(new AnimatorListenerAdapter() {
            int repeatTimes = 0;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (repeatTimes == 1) {
                    mViewHint.setVisibility(GONE);
                    repeatTimes = 0;
                } else {
                    showAnimation.start();
                    repeatTimes++;
                }
            }
        });
        showAnimation.start();
    }

    /**
     * 设置 字段
     */
    public void setParamsField(String paramsField) {
        this.mParamsField = paramsField;
    }

    public String getParamsField() {
        return mParamsField;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The arrow appears only when enabled and in display mode; only the arrow's visibility
        // changes here.
        if (!enabled || isEditableMode) {
            mImgArrow.setVisibility(GONE);
        } else {
            mImgArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏最右侧箭头
     */
    public void hideRightArrow() {
        // Undone by setEditable(false) or setEnabled(true), which show the arrow again.
        mImgArrow.setVisibility(GONE);
    }

    /**
     * 多行输进来获取ETView对象很有用
     */
    public EditText getEditText() {
        // Exposes the inner EditText so callers can add listeners or change its options directly.
        return mEditText;
    }

    /**
     * 获取输入类型
     */
    public int getInputType() {
        return mEditText.getInputType();
    }

    /**
     * 显示隐藏分割线
     */
    public void showDivider(boolean isShow) {
        findViewById(R.id.divider).setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void setMaxLength(int maxLength) {
        // Takes effect at the next verify; text already entered is left as it is.
        this.mMaxLength = maxLength;
    }
}
