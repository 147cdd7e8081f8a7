/*
 * Implements a form field built on an EditText whose behaviour depends on the field type: number,
 * url, textarea or plain text. Values arrive in three ways: bound from the model in onModelBound,
 * pushed by LinkageEvent through EventBus, or typed by the user through the shared text watcher.
 * Each of these paths stores the value with setValueAndNotify, and then asks for formula
 * recalculation or child-form totals. initData registers the element on the default EventBus and
 * reset unregisters it and detaches the watcher, so these two calls must be paired.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.event.ChildFormSumEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.util.FormUtil;
import com.pelvara.lib.sdk.text.EditInputFilter;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：编辑框
 */
public class TextEditElement extends BaseElement {

    /**
     * A single watcher instance is kept so that reset can remove the same object that
     * applyEditMode attached.
     */
    private TextWatcher textWatcher = new BaseTextWatcher();
    /**
     * Last text seen by the watcher; a repeated identical text is ignored so that it does not
     * re-notify or re-post events.
     */
    private String lastText;
    /**
     * Stays true until onModelBound receives a usable model value; only while it is true may the
     * default value fill an asterisk-marked field.
     */
    private boolean valuePending = true;
    /**
     * When set through the four-argument constructor, createEditText installs an EditInputFilter
     * on the new field.
     */
    boolean inputFilterEnabled = false;

    @Override
    public View createContentView(Context context, LayoutInflater inflater) {
        return createEditText(context, inflater);
    }

    @Override
    protected void bindContent(View contentView, Object value) {
        // The view argument is not used; the value is only broadcast on EventBus as a map under
        // "moneyNumber", via postMoneyValue.
        postMoneyValue((EditText) contentView, (String) value);
    }

    @Override
    protected void setContentHint(View contentView, String hint) {
        setHintText((EditText) contentView, hint);
    }

    public TextEditElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
    }

    public TextEditElement(Context context, ApprovalOptionsModel model, boolean editable, boolean inputFilterEnabled) {
        super(context, model, editable);
        this.inputFilterEnabled = inputFilterEnabled;
    }

    @Override
    public void initData() {
        super.initData();
        // Registration lets onEvent receive LinkageEvent; it is undone in reset.
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        super.reset();
        if (contentView != null) {
            ((EditText) contentView).removeTextChangedListener(textWatcher);
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(final LinkageEvent event) {
        // Because && binds tighter than ||, this matches either an event aimed at this position,
        // or a "linkage_key_from_position" event whose label equals this model's position.
        if (event.getValue().equals(getPosition())
                || event.getValue().equals("linkage_key_from_position")
                && event.getLabel().equals(model.propertiesPosition())) {
            Object object = event.getExtra();
            if (object == null) {
                // A null extra restores the model's default value instead of clearing the field.
                setValueAndNotify(model.propertiesDefaultValue(), false);
                showValue();
            } else if (object instanceof String) {
                String s = (String) object;
                if ("number".equals(getType()) && s.contains("%")) {
                    // A percent value is turned into a fraction for number fields, e.g. "50%"
                    // becomes "50", which parses to 0.5 and is stored as "0.5".
                    s = s.substring(0, s.indexOf("%"));
                    s = Double.parseDouble(s) / 100.0 + "";
                }
                setValueAndNotify(s, false);
                showValue();
            } else if (object instanceof Map) {
                // Only the map's "name" entry is used; a map without a String name leaves the
                // value unchanged.
                Map map = (Map) object;
                Object name = map.get("name");
                if (name instanceof String) {
                    setValueAndNotify((String) name, false);
                    showValue();
                }
            }
            // Recalculation is requested after every matching event, even when the extra had an
            // unusable type.
            EventBus.getDefault().post(MathEvent.buildCalculate(key));
            if (model.propertiesInformula()) {
                EventBus.getDefault().post(new ChildFormSumEvent(model.propertiesPosition()));
            }
        }
    }

    private void showValue() {
        if (contentView != null) {
            // Thousand separators are only added for display; afterTextChanged strips the commas
            // again before the value is stored.
            if ("number".equals(getType()) && !isAsteriskShown() && model.propertiesIsThousandth()) {
                ((EditText) contentView).setText(StringUtils.addThousandsSeparator((String) value));
            } else {
                ((EditText) contentView).setText((CharSequence) value);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs after super.initView so that contentView and rootView are available to
        // applyEditMode.
        applyEditMode((EditText) contentView);
    }

    public EditText createEditText(Context context, LayoutInflater inflater) {

        EditText editText = new EditText(this.context);
        editText.setId(R.id.edit_textview);
        // The background is removed and the padding is trimmed so that the text lines up with the
        // element's own layout.
        editText.setBackgroundDrawable(null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(this.context.getResources().getDimensionPixelOffset(R.dimen.approval_left_margin), 0, this.context.getResources().getDimensionPixelOffset(R.dimen.approval_right_container_margin), 0);

        editText.setPadding(0, editText.getPaddingTop(), editText.getPaddingRight(), 0);
        editText.setLayoutParams(layoutParams);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#999999"));
        editText.setSingleLine(false);
        if (this.inputFilterEnabled) {
            editText.setFilters(new InputFilter[]{new EditInputFilter()});
        }
        return editText;
    }

    /**
     * 配置编辑框属性
     *
     * @param editText
     */
    private void applyEditMode(final EditText editText) {
        if ("number".equals(getType())) {
            View sumIcon = rootView.findViewById(R.id.sum_icon);
            if (sumIcon != null) {
                // This initial visibility is kept only when model is null; otherwise the sum icon
                // shows exactly when the field takes part in a formula.
                int visibility = 8;
                if (model != null) {
                    visibility = model.propertiesInformula() ? View.VISIBLE : View.GONE;
                }
                sumIcon.setVisibility(visibility);
            }
            // Signed decimal input lets negative and fractional amounts be typed.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setSingleLine(false);
        } else if ("url".equals(getType())) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            editText.setSingleLine(false);
            // Read-only url fields are styled like a link and open the stored value in a viewer
            // when tapped.
            if (!editable) {
                editText.setTextColor(context.getResources().getColor(R.color.official_blue));
                editText.setClickable(true);
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty((CharSequence) value)) {
                            try {
                                String url = (String) value;
                                // A value without a scheme separator gets an http prefix so that
                                // Uri.parse yields a browsable address.
                                if (!url.contains("://")) {
                                    url = "http://" + url;
                                }
                                Uri uri = Uri.parse(url);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(it);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else if ("textarea".equals(getType())) {
            //如果为多行输入框
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
        }
        if (!editable) {
            // TYPE_NULL stops the soft keyboard from opening, while setTextIsSelectable still
            // allows copying.
            editText.setInputType(InputType.TYPE_NULL);
            editText.setSingleLine(false);
            // 只读状态允许选择文字
            editText.setTextIsSelectable(true);
            // This filter is skipped when the model is marked forbidden.
            if (!model.propertiesForbidden()) {
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    public CharSequence filter(CharSequence source,
                                               int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty field accepts the incoming text, so the first setText can fill
                        // it.
                        if (dest.length() == 0) {
                            return null;
                        }
                        // Once there is content, every edit is replaced by the text it would
                        // overwrite. For example, typing into "abc" at positions 1 to 1 returns an
                        // empty slice, so nothing is inserted.
                        return dest.subSequence(dstart, dend);
                    }
                }});
            }
        } else {
            // Only editable fields feed typed text back into the value; read-only fields never get
            // the watcher.
            editText.addTextChangedListener(textWatcher);
            if (model.propertiesReasonHidden()) {
                TextView notifyHint = (TextView) rootView.findViewById(R.id.element_notify_hint);
                notifyHint.setText(context.getString(R.string.notifyperson_invisible));
                notifyHint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a right margin and a bottom gap under the element's container.
        layoutParams.setMargins(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.approval_right_container_margin),
                context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp));
        return layoutParams;
    }

    protected void postMoneyValue(EditText editText, String text) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("moneyNumber", text);
        EventBus.getDefault().post(map);
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        if (model == null) {
            return;
        }

        // A value that is neither a String nor a Map leaves content empty.
        String content = "";
        if (model.getValue() instanceof String) {
            content = (String) model.getValue();
        } else if (model.getValue() instanceof Map) {
            content = (String) ((Map) (model.getValue())).get("name");
        }

        // The literal text "null" is treated like a missing value.
        if (model.getValue() != null && !"null".equals(content)) {
            if (!editable && contentView != null) {
                // The surrounding form's type decides whether the vacate variant of the
                // hidden-reason rule applies.
                ApprovalOptionsModel tmpModel = FormUtil.currentFormOptions(context);
                boolean isVacate = false;
                if (tmpModel != null) {
                    isVacate = TextUtils.equals(tmpModel.getType(), "vacate");
                }
                // For read-only fields with a hidden reason, the text is greyed out, a lock icon
                // is placed on the left, and the real content is replaced by a fixed privacy
                // placeholder.
                if (model.propertiesReasonHidden(isVacate)) {
                    ((EditText) contentView).setTextColor(Color.parseColor("#999999"));
                    Drawable iconDrawable = context.getResources().getDrawable(R.drawable.approval_lock);
                    if (iconDrawable != null) {
                        // The icon bounds are set explicitly, since setCompoundDrawables does not
                        // size the drawable itself.
                        iconDrawable.setBounds(0, 0, Utils.dpToPx(11),
                                Utils.dpToPx(14));
                        ((EditText) contentView).setCompoundDrawables(iconDrawable, null, null, null);
                        ((EditText) contentView).setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.approval_5dp));
                    }
                    content = "因个人隐私，隐藏不可见";
                    setValueAndNotify(content, false);
                } else {
                    setValueAndNotify(content, false);
                }
            } else {
                setValueAndNotify(content, false);
            }
            // Marks the value as supplied, which prevents the default-value step below from
            // overwriting it.
            valuePending = false;
        } else {
            // Only a still-null value is reset to "", so a value set earlier, e.g. by linkage,
            // survives binding an empty model.
            if (null == value) {
                setValueAndNotify("", false);
            }
        }
        // The default fills the field only if no model value was bound and the default is
        // non-empty.
        if (isAsteriskShown() && valuePending) {
            String defaultValue = model.propertiesDefaultValue();
            if (!TextUtils.isEmpty(defaultValue)) {
                setValueAndNotify(defaultValue, false);
            }
        }

        showValue();
        // Fields used in child-form sums announce their position so that the totals include the
        // bound value.
        if (model.propertiesInformula() || model.propertiesInFormulaMore()) {
            EventBus.getDefault().post(new ChildFormSumEvent(model.propertiesPosition()));
        }
    }

    protected void setHintText(EditText editText, String hintText) {
        // Read-only fields get no hint, so their empty state shows nothing.
        if (editable) {
            editText.setHint(hintText);
        }
    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as empty.
        return value == null || TextUtils.isEmpty(((String) value).trim());
    }

    @Override
    protected boolean isDataValid() {
        if (value == null || TextUtils.isEmpty(((String) value).trim())) {
            showToast("\"" + name + "\"" + context.getString(R.string.eleent_required_msg));
            return false;
        }
        // Amount fields allow at most two decimal places: "1.689" splits into "1" and "689", and
        // the three digits fail, while "12" or "1.6" pass.
        if ("number".equals(getType()) && model != null && model.propertiesIsAmount()) {
            String[] split = ((String) value).split("\\.");
            if (split.length > 1) {
                String s = split[1];
                if (s != null && s.length() > 2) {
                    showToast("金额格式有误，如1.68");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected IChangeDataListener<String> createChangeListener() {
        return null;
    }

    private class BaseTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable clears the stored value.
            if (s == null) {
                setValueAndNotify("", true);
                return;
            }
            // The comparison uses the raw text, with any separators, because that is what the
            // field holds.
            if (lastText != null && lastText.equals(s.toString())) return;
            lastText = s.toString();
            String text = s.toString();
            if ("number".equals(getType()) && !isAsteriskShown() && model.propertiesIsThousandth()) {
                // Removes display separators, e.g. "1,234.5" is stored as "1234.5".
                text = text.replace(",", "");
            }
            setValueAndNotify(text, true);
            // Each accepted change requests recalculation of formulas keyed on this element.
            EventBus.getDefault().post(MathEvent.buildCalculate(key));
            // 编辑金额时实时刷新子表总金额
            if (model.propertiesInformula() || model.propertiesInFormulaMore()) {
                EventBus.getDefault().post(new ChildFormSumEvent(model.propertiesPosition()));
            }
        }
    }
}
