/*
 * Form element for entering a money amount, held as a String value. Typed amounts reach
 * setValueAndNotify with notification through the view's amount watcher. EventBus linkage events
 * and model binding set the value without notifying. Validation converts the amount to Chinese
 * uppercase money text and checks its characters. initData registers for events and reset
 * unregisters, so the two must be paired.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.view.AmountEditView;
import com.pelvara.app.oa.core.util.Numben2CN;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支持自定义小写转大写
 */

public class AmountEditElement extends BaseElement {
    /**
     * Anchored pattern allowing only 1 to 40 characters from the Chinese numeral and money-unit
     * set; find() therefore acts as a full match.
     */
    private static final Pattern CHINESE_AMOUNT_PATTERN = Pattern
            .compile("^[壹贰叁肆伍陆柒捌玖拾佰仟万亿兆元圆角分零整]{1,40}$");
    /**
     * Cleared once the model supplies a real value, so the default value is not written over it.
     */
    private boolean needDefaultValue = true;

    @Override
    public View createContentView(Context context, LayoutInflater inflater) {
        return createAmountView(context, inflater);
    }

    @Override
    protected void bindContent(View contentView, Object content) {
        onBindText((AmountEditView) contentView, (String) content);
    }

    @Override
    protected void setContentHint(View contentView, String hint) {
        setHintText((AmountEditView) contentView, hint);
    }

    @Override
    protected IChangeDataListener<String> createChangeListener() {
        // No generic change listener; changes arrive through the AmountEditView watcher instead.
        return null;
    }

    public AmountEditElement(Context context, ApprovalOptionsModel model, boolean isApprovalField) {
        super(context, model, isApprovalField);
    }

    @Override
    public void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        super.reset();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听关联改变
     *
     * @param linkageEvent
     */
    public void onEvent(LinkageEvent linkageEvent) {
        // Applies when the event targets this element's position, or when it uses the position-key
        // marker and its label matches the model's properties position; extras that are not
        // Strings are ignored.
        if (linkageEvent.getValue().equals(getPosition())
                || (linkageEvent.getValue().equals("linkage_key_from_position")
                && linkageEvent.getLabel().equals(model.propertiesPosition()))) {
            Object extra = linkageEvent.getExtra();
            if (extra instanceof String) {
                this.setValueAndNotify((String) extra, false);
            }
        }
    }

    //region ContentView 相关

    public AmountEditView createAmountView(Context context, LayoutInflater inflater) {
        AmountEditView amountTextView;
        amountTextView = new AmountEditView(context);
        amountTextView.setTextWatcher(new AmountEditView.AmountWatcherListener() {
            @Override
            public void onBeforeChange(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChange(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onAmountChanged(String amount) {
                // A null or empty amount is stored as an empty string, not null.
                if (amount != null && !TextUtils.isEmpty(amount)) {
                    setValueAndNotify(amount, true);
                } else {
                    setValueAndNotify("", true);
                }
            }
        });
        amountTextView.setLayoutParams(createLayoutParams());
        // Read-only views stay text-selectable so the amount can still be copied.
        amountTextView.setEditable(editable);
        amountTextView.setTextIsSelectable(!editable);
        return amountTextView;
    }

    @Override
    protected boolean isArrowVisible() {
        return false;
    }

    @Override
    protected boolean isDataValid() {
        // An empty value fails without a toast; the caller decides how to report required fields.
        if (TextUtils.isEmpty((CharSequence) getValue())) {
            return false;
        }
        // The value is parsed as a BigDecimal, and the converted text must match the pattern; an
        // empty conversion or any other character shows the field name with a format error.
        String chineseAmount = Numben2CN.toChineseMoney(new BigDecimal((String) getValue()));
        if (!TextUtils.isEmpty(chineseAmount)) {
            Matcher matcher = CHINESE_AMOUNT_PATTERN.matcher(chineseAmount);
            if (matcher.find()) {
                return true;
            } else {
                showToast("\"" + name + "\"" + context.getString(R.string.formate_error_msg));
                return false;
            }
        } else {
            showToast("\"" + name + "\"" + context.getString(R.string.formate_error_msg));
            return false;
        }
    }

    @Override
    public boolean isEmpty() {
        return value == null || TextUtils.isEmpty((CharSequence) value);
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        // A value that is the literal string "null" is treated as absent.
        if (model != null && model.getValue() instanceof String) {
            final String value = (String) model.getValue();
            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {//防止string和null判断
                setValueAndNotify(value, false);
                if (contentView != null) {
                    ((AmountEditView) contentView).setText(value);
                }
                needDefaultValue = false;
            }
        }
        // The default value is applied only for fields showing the required asterisk, and only
        // when the model value was not used.
        if (isAsteriskShown()) {//只有数据必填才展示默认值
            if (needDefaultValue) {
                String defValue = this.model.propertiesDefaultValue();
                if (!TextUtils.isEmpty(defValue)) {
                    setValueAndNotify(defValue, false);

                    if (contentView != null) {
                        ((AmountEditView) contentView).setText(defValue);
                    }
                }
            }
        }
    }
//    endregion ContentView 相关

    //region ContentView 的初始化

    protected void setHintText(AmountEditView etInput, String text) {
        etInput.setHint(text);
    }

    /**
     * Intentionally a no-op; text is pushed into the view directly in onModelBound.
     */
    protected void onBindText(AmountEditView tvContent, String content) {

    }
//    endregion ContentView 的初始化
}
