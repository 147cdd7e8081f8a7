/*
 * Builds a form row with a title, an optional description, a required star, an arrow icon and two
 * content views: an EditText for input and a TextView for display, only one of which shows at a
 * time. setItemViewType or setEditable picks which one is shown, and setContent writes to both so
 * either reads back the same text until the user edits. The setInputTypeToNumber variants attach
 * text watchers, one for plain decimals and one that keeps a trailing percent sign and limits
 * decimals while editing. Both report each change to an OnEditAfterListener.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.text.Editable;
import android.text.InputFilter;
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.lib.sdk.utils.Callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GeneralItemView extends RelativeLayout {
    private EditText mEdContent;
    private TextView mTvContent;
    private ImageView mImgArrow;
    private TextView tvIsnecessary;
    private TextView tvTitle;
    private TextView tvDesc;

    public GeneralItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GeneralItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Called by both constructors; inflate attaches the layout to this view, so the findViewById
     * lookups below must come after it.
     */
    private void init(Context context) {
        inflate(context, R.layout.project_item_view_layout, this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mEdContent = (EditText) findViewById(R.id.ed_content);
        tvIsnecessary = (TextView) findViewById(R.id.select_star);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        setBackgroundResource(R.drawable.list_item_selector);
    }

    public void setEditable(boolean editable) {
        // Also disables clicks when switching to read-only; setEditType only swaps the content
        // views and leaves the arrow and the enabled state alone.
        setEnabled(editable);
        mImgArrow.setVisibility(editable ? View.VISIBLE : View.GONE);
        mEdContent.setVisibility(editable ? View.VISIBLE : View.GONE);
        mTvContent.setVisibility(editable ? View.GONE : View.VISIBLE);
    }

    public void setEditType(boolean editable) {
        mEdContent.setVisibility(editable ? View.VISIBLE : View.GONE);
        mTvContent.setVisibility(editable ? View.GONE : View.VISIBLE);
    }


    /**
     * 设置输入类型为数字
     */
    public void setInputTypeToNumber(final OnEditAfterListener listener) {
        if (mEdContent == null) return;
        // Each call adds another watcher without removing earlier ones, so calling this twice
        // doubles the callbacks.
        mEdContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEdContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading dot is cleared, and the setText call re-enters this watcher with the
                // empty text.
                if (s.toString().startsWith(".")) {
                    mEdContent.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onAfterEdit();
                }
            }
        });
    }

    /**
     * 设置输入类型及输入小数点后三位
     */
    public void setInputTypeToNumber(final String digits, final OnEditAfterListener listener) {
        if (mEdContent == null) return;
        // Restricts keys to the given characters; unlike the other variant, it leaves the input
        // type unchanged.
        mEdContent.setKeyListener(DigitsKeyListener.getInstance(digits));
        mEdContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().startsWith(".")) {
                    mEdContent.setText("");
                }
                try {
                    String content = mEdContent.getText().toString();
                    // Handles a dot left just before the last character after an edit past the
                    // dot. For example, deleting the 3 from 5.3% leaves 5.%; start 2 is past the
                    // dot at index 1, so the last two characters are dropped to give 5%, and the
                    // cursor is placed before the sign.
                    if (!TextUtils.isEmpty(s.toString()) && s.toString().contains(".") && s.toString().length() > 2
                            && s.toString().charAt(s.toString().length() - 2) == '.' && s.toString().indexOf(".") < start) {//限制输入小数点前的字符长度
                        mEdContent.setText(content.substring(0, content.length() - 2) + "%");
                        mEdContent.setSelection(mEdContent.length() - 1);
                    }
                    // Text without a percent sign gets one appended: whole numbers directly
                    // (typing 5 gives 5%), others after passing through formatPercent. The cursor
                    // goes before the sign so that typing continues in the number.
                    if (!TextUtils.isEmpty(s.toString()) && !s.toString().endsWith("%") && !s.toString().contains("%")) {//打开输入框自动输入%
                        if (TextUtils.isDigitsOnly(content)) mEdContent.setText(content + "%");
                        else mEdContent.setText(ContractUtils.formatPercent(content) + "%");
                        mEdContent.setSelection(mEdContent.length() - 1);
                    } else {
                        // Deleting the last digit leaves only the sign, which clears the field.
                        if (TextUtils.equals("%", s.toString().trim())) {//删除单个百分号%的时候清空整个输入框
                            mEdContent.setText("");
                        }
                    }
                    // Characters typed after the sign are joined onto the number, so 5%3 becomes
                    // 53, reformatted with the sign appended. Each setText here re-enters this
                    // watcher before the current call continues, while s still holds the older
                    // text.
                    if (!TextUtils.isEmpty(s.toString()) && start > s.toString().indexOf("%")) {//在百分号之后键入非空字符,会感觉输入出现问题，所以做了百分号之后输入的特殊处理
                        String[] values = s.toString().split("%");
                        String value = values[0] + values[1];
                        mEdContent.setText(ContractUtils.formatPercent(value) + "%");
                        mEdContent.setSelection(mEdContent.length() - 1);
                    }
                    // Re-read because the steps above may have replaced the text. The count after
                    // the dot includes the percent sign, so 1.23% gives 3 and is kept, while
                    // 1.234% gives 4 and is reformatted.
                    content = mEdContent.getText().toString();
                    int dotIndex = content.indexOf(".");
                    if (dotIndex > 0) {
                        int lenght = content.length() - dotIndex - 1;
                        if (lenght > 3) {
                            mEdContent.setText(ContractUtils.formatPercent(content) + "%");
                            mEdContent.setSelection(mEdContent.length() - 1);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including those made by the rewrites above.
                if (listener != null) {
                    listener.onAfterEdit();
                }
            }
        });
    }

    /**
     * 设置输入长度
     */
    public void setInputLenght(int lenght) {
        if (mEdContent != null) {
            // Replaces any previously set filters with a single length limit.
            mEdContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lenght)});
        }
    }

    /**
     * 设置输入框失去焦点监听
     */
    public void setLoseFocus(OnFocusChangeListener listener) {
        if (mEdContent != null) {
            mEdContent.setOnFocusChangeListener(listener);
        }
    }

    public void showArrow(boolean show) {
        if (mImgArrow != null) {
            mImgArrow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setArrow(@DrawableRes int resid) {
        if (mImgArrow != null) {
            mImgArrow.setImageResource(resid);
        }
    }

    public boolean isNecessary() {
        // There is no separate required flag; the state is read from whether the star is visible.
        return tvIsnecessary != null && tvIsnecessary.getVisibility() == View.VISIBLE;
    }

    public void showNecessaryMark(boolean necessary) {
        if (tvIsnecessary != null) {
            tvIsnecessary.setVisibility(necessary ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(final String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void startAnimator() {
        // Once the helper reports back, the selector background is restored through post, which
        // queues the change on the view's UI thread.
        ProjectUtils.flashBackgroundThen(this, new Callback() {
            @Override
            public void onResult(Object data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.list_item_selector);
                    }
                });
            }
        });
    }

    public void setContent(String content) {
        if (mTvContent != null) {
            mTvContent.setText(content == null ? "" : content);
        }
        if (mEdContent != null) {
            // Both views receive the text so that getContent and getEditContent agree. Null
            // becomes empty, and the cursor moves to the end of non-empty text.
            mEdContent.setText(content == null ? "" : content);
            if (!TextUtils.isEmpty(content)) {
                mEdContent.setSelection(mEdContent.length());
            }
        }
    }

    public void setTvDesc(String desc) {
        // A null or empty description hides the description view.
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvDesc.setVisibility(View.GONE);
        }

    }

    public void setContentHide(String hide) {

        if (mEdContent != null) {
            // Sets the input hint, with null becoming empty.
            mEdContent.setHint(hide == null ? "" : hide);
        }
    }

    public String getContent() {
        // Reads the display TextView, not the input; getEditContent returns the typed text.
        if (mTvContent != null) {
            return mTvContent.getText().toString();
        }
        return "";
    }

    public String getEditContent() {
        if (mEdContent != null) {
            return mEdContent.getText().toString();
        }
        return "";
    }

    public void setItemViewType(@ItemViewType int type) {
        // 100 shows the input without an arrow; 101 shows the display text without an arrow; 102
        // shows the display text with an arrow; 103 does the same with the date arrow icon. Other
        // values change nothing.
        switch (type) {
            case 100:
                setEditType(true);
                showArrow(false);
                break;
            case 101:
                setEditType(false);
                showArrow(false);
                break;
            case 102:
                setEditType(false);
                showArrow(true);
                break;
            case 103:
                setEditType(false);
                showArrow(true);
                setArrow(R.drawable.contract_date_arrow_icon);
                break;
        }
    }

    /**
     * Limits setItemViewType arguments to the four codes at compile time, and is kept only in
     * source.
     */
    @IntDef({100, 101, 102, 103})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemViewType {
    }

    public interface OnEditAfterListener {
        /**
         * Called from afterTextChanged after every change to the input.
         */
        void onAfterEdit();
    }
}
