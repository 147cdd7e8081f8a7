/*
 * Registers on the default EventBus in initData and unregisters in reset, so only elements between
 * those calls receive picker answers. A tap passes copies of the current choices to
 * GeneralSelectActivity, together with the field's options, type, key, editability and name. That
 * activity posts a SelectEvent back. onEvent keeps only events whose key matches this element's
 * key and stores their data as the new value. onModelBound turns the stored value, whether JSON
 * text or a list, into SelectData entries, and bindContent writes them out as text.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.approval.activity.GeneralSelectActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.event.SelectEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.lib.sdk.convert.Convert;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A multiple-choice field ("checkbox") of an approval form. Its value is the chosen options (index
 * into the field's items, and the text typed into an option that takes one); a tap opens the
 * option picker, whose answer arrives as a SelectEvent with this element's key.
 */
public class CheckBoxElement extends BaseElement<List<SelectData>, TextView> {

    public CheckBoxElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
    }

    /**
     * Null when there is no model; bindContent then shows nothing.
     */
    private List<ElementPropertyItem> items() {
        return model == null ? null : model.propertiesItems();
    }

    @Override
    public void initData() {
        super.initData();
        // The check keeps initData from registering the element twice when it runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void reset() {
        super.reset();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected TextView createContentView(Context context, LayoutInflater inflater) {
        TextView tv = createTextView(context);
        tv.setSingleLine(false);
        return tv;
    }

    @Override
    protected IChangeDataListener<List<SelectData>> createChangeListener() {
        return new IChangeDataListener<List<SelectData>>() {
            @Override
            public void onDataChanged(List<SelectData> changedData) {
                // Fresh copies are sent, so edits in the picker leave the element's value alone
                // until an answer arrives.
                List<SelectData> selected = new ArrayList<>();
                if (value != null) {
                    for (SelectData data : value) {
                        selected.add(new SelectData(data.getIndex(), data.getContent()).setChecked(true));
                    }
                }
                GeneralSelectActivity.navGeneralSelectActivity(context, items(), selected,
                        getType(), key, editable, name);
            }
        };
    }

    /** The chosen options' texts joined by "、"; typed text follows its option. */
    @Override
    protected void bindContent(TextView contentView, List<SelectData> selected) {
        List<ElementPropertyItem> items = items();
        if (selected == null || selected.isEmpty() || items == null) {
            contentView.setText(null);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (SelectData data : selected) {
            // Choices whose index falls outside the options, or that point to a null option, are
            // skipped. For example, options [A, B, C] with choices index 0 content "x" and index 2
            // give "A x、C".
            if (data == null || data.getIndex() < 0 || data.getIndex() >= items.size() || items.get(data.getIndex()) == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append("、");
            }
            text.append(items.get(data.getIndex()).getValue());
            if (!TextUtils.isEmpty(data.getContent())) {
                text.append(" ").append(data.getContent());
            }
        }
        contentView.setText(text.toString());
    }

    @Override
    protected void setContentHint(TextView contentView, String placeholder) {
        contentView.setHint(placeholder);
    }

    /**
     * The model's value may be a list of options (index and content) or the same list as JSON
     * text; "" and "[]" mean none chosen.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onModelBound(ApprovalOptionsModel model) {
        // With no model value, the element keeps whatever value it already had.
        if (model == null || model.getValue() == null) {
            return;
        }
        Object raw = model.getValue();
        List<SelectData> selected = new ArrayList<>();
        // Only text starting with "[" is parsed, so "" and any other text leave the list empty.
        if (raw instanceof String) {
            String json = ((String) raw).trim();
            if (json.startsWith("[")) {
                List<SelectData> parsed = Convert.fromJson(json, new TypeToken<List<SelectData>>() {
                }.getType());
                if (parsed != null) {
                    for (SelectData data : parsed) {
                        if (data != null) {
                            // Parsed entries are marked checked, like the entries created by the
                            // picker.
                            selected.add(data.setChecked(true));
                        }
                    }
                }
            }
        } else if (raw instanceof List) {
            for (Object item : (List<Object>) raw) {
                if (item instanceof SelectData) {
                    selected.add((SelectData) item);
                } else if (item instanceof Map) {
                    // Maps are converted through the SelectData map constructor; items of any
                    // other kind are dropped.
                    selected.add(new SelectData((Map<String, Object>) item));
                }
            }
        }
        // Bound with false here, whereas a picker answer in onEvent passes true.
        setValueAndNotify(selected, false);
    }

    public void onEvent(SelectEvent event) {
        if (event != null && TextUtils.equals(event.getKey(), key)) {
            // The event's list is copied, so the element's value does not share the list the
            // picker built.
            setValueAndNotify(new ArrayList<>(event.getData()), true);
        }
    }

    /** Nothing chosen (the form's "empty" check). */
    @Override
    public boolean isEmpty() {
        return value == null || value.isEmpty();
    }

    @Override
    protected boolean isArrowVisible() {
        // The arrow shows only when the picker can change the choices.
        return editable;
    }
}
