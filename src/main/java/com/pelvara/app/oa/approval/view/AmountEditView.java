/*
 * Wraps an inflated layout that holds an EditText for a money amount and a TextView showing the
 * result of Numben2CN.toChineseMoney for that amount. The inner AmountWatcher, attached once in
 * initView, trims each edit to at most 11 integer digits, a value no greater than MAX_AMOUNT, and
 * two decimals. It then reports the text through AmountWatcherListener.onAmountChanged and
 * refreshes the TextView. Most public methods forward to the EditText or the TextView. The
 * optional listener also receives the raw before-change and on-change callbacks.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.Numben2CN;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;

public class AmountEditView extends FrameLayout {

    /**
     * Upper bound for the typed amount, 10,000,000,000. It has 11 integer digits, which matches
     * the 11-digit length check in afterTextChanged.
     */
    private static final double MAX_AMOUNT = 10000000000.0;
    private EditText mEditView;
    private TextView mTextView;
    private TextWatcher mTextWatcher = new AmountWatcher();
    private AmountWatcherListener mListener;
    private View mRootView;
    private Context mContext;

    public AmountEditView(Context context) {
        super(context);
        initView(context);
    }

    public AmountEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mRootView = View.inflate(mContext, R.layout.amount_view_layout, null);
        mEditView = (EditText) mRootView.findViewById(R.id.edit_textview);
        mTextView = (TextView) mRootView.findViewById(R.id.view);
        if (mTextWatcher != null) {
            mEditView.addTextChangedListener(mTextWatcher);
        }
        // -1 is MATCH_PARENT, so the inflated layout fills this FrameLayout.
        this.mRootView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.addView(this.mRootView);
    }

    public void setTextIsSelectable(boolean selectable) {
        if (mTextView != null) {
            mTextView.setTextIsSelectable(selectable);
        }
    }

    public void setTextWatcher(AmountWatcherListener listener) {
        mListener = listener;
    }

    public Editable getText() {
        if (mEditView != null) {
            return mEditView.getText();
        }
        return null;
    }

    public CharSequence getTextOnView() {
        if (mTextView != null) {
            return mTextView.getText();
        }
        return null;
    }

    public void setText(String amount) {
        if (mEditView != null) {
            mEditView.setText(amount);
            mEditView.setSelection(mEditView.getText().length());
        }
    }

    public EditText getEditView() {
        return mEditView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setHint(String hintText) {
        if (mTextView != null) {
            mTextView.setHint(hintText);
        }
    }

    /**
     * Returns the inflated content layout, not the window root that View.getRootView normally
     * gives.
     */
    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setEditable(boolean editable) {
        // TYPE_NULL keeps the soft keyboard from entering text. Editable mode accepts digits and a
        // decimal point.
        mEditView.setInputType(editable ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_NULL);
    }

    /**
     * The touch listener and focus clearing go to the inner EditText, because that view takes the
     * input.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mEditView.setOnTouchListener(onTouchListener);
    }

    @Override
    public void clearFocus() {
        mEditView.clearFocus();
    }

    public void requestEditFocus() {
        mEditView.requestFocus();
    }

    public void setSelection(int index) {
        mEditView.setSelection(index);
    }

    /**
     * Attached to mEditView in initView. It reads mListener at each callback, so setTextWatcher
     * can be called at any time.
     */
    class AmountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the cursor at the end, so new typing lands at the end, where the
            // fixed-position deletes in afterTextChanged act on it.
            mEditView.setSelection(s.length());
            if (mListener != null) {
                mListener.onBeforeChange(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mListener != null) {
                mListener.onChange(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // 限制金额上限、去掉多余的前导0、最多保留两位小数
            if (!TextUtils.isEmpty(s.toString())) {
                Double num = StringUtils.toDouble(s.toString());
                // intLen is the number of integer digits: the index of the dot, or the whole
                // length when there is no dot.
                int dot = s.toString().indexOf(".");
                int intLen = dot >= 0 ? dot : s.length();
                // Each delete on s runs this watcher again before returning, so the limits are
                // reached step by step. For example, if the text becomes 123456789012, intLen is
                // 12 and index 11 is deleted. The rerun then sees 12345678901, which is above
                // MAX_AMOUNT with intLen 11, so it deletes index 10 and leaves 1234567890.
                if (intLen > 11) {
                    s.delete(11, 12);
                    Toast.makeText(mContext, mContext.getString(R.string.amount_error), Toast.LENGTH_SHORT).show();
                } else if (num > MAX_AMOUNT) {
                    if (intLen == 11) {
                        s.delete(10, 11);
                    } else if (intLen > 11) {
                        s.delete(11, 12);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.amount_error), Toast.LENGTH_SHORT).show();
                }
                String editable = s.toString();
                // Only the exact text 00 is reduced to 0. Text such as 05 keeps its leading zero
                // here.
                if (editable.startsWith("0") && editable.length() > 1 && "0".equals(editable.substring(1))) {
                    s.delete(0, 1);
                }
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // posDot > 0 skips text that starts with the dot. With 1.234 the dot is at index 1
                // and three decimals follow, so index 4 is deleted, giving 1.23.
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
            // The listener receives the text as it stands after this pass's trimming. An empty
            // field clears the TextView instead of being converted.
            String amount = s.toString();
            if (mListener != null) {
                mListener.onAmountChanged(amount);
            }
            if (!TextUtils.isEmpty(amount)) {
                Double num = StringUtils.toDouble(amount);
                String amountInCN = Numben2CN.toChineseMoney(new BigDecimal(num));
                mTextView.setText(amountInCN);
            } else {
                mTextView.setText("");
            }
        }
    }

    public interface AmountWatcherListener {
        void onBeforeChange(CharSequence s, int start, int count,
                            int after);

        void onChange(CharSequence s, int start, int before, int count);

        void onAmountChanged(String amount);
    }
}
