/*
 * Implements a dropdown or radio element whose value is an Integer index into the model's option
 * items, with null or -1 meaning nothing is chosen. When the listener from createChangeListener
 * fires, a "radio" element opens GeneralSelectActivity, and the result comes back as a SelectEvent
 * matched by key. A "select" element instead shows a wheel picker dialog that is built once and
 * reused. Values also arrive from the bound model, its required or default properties, or a
 * disabled LinkageEvent. initData registers on the EventBus and, 200 ms later, posts a
 * VacationTypeSelectEvent for the selected item; reset unregisters.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.approval.activity.GeneralSelectActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.event.SelectEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.toolbox.VacationTypeSelectEvent;
import com.pelvara.app.oa.core.dialog.ApprovalWheelPickDialog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择
 */
public class SelectElement extends BaseElement {

    /**
     * Stays true until the bound model supplies a value, so the default value is applied only when
     * nothing else set one.
     */
    private boolean defaultPending = true;

    /**
     * Built on first use; its option list and starting index stay fixed after creation.
     */
    private ApprovalWheelPickDialog wheelDialog;

    private List<ElementPropertyItem> items;


    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    @Override
    protected void bindContent(View contentView, Object valueTemp) {
        // A null value clears the text.
        setSelectedText((TextView) contentView, (Integer) valueTemp);
    }

    @Override
    protected void setContentHint(View contentView, String hint) {
        setHintText((TextView) contentView, hint);
    }

    public SelectElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        items = model.propertiesItems();
    }

    @Override
    protected IChangeDataListener<Integer> createChangeListener() {
        return new RadioOnChangeDateListener();
    }

    @Override
    public void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        // Runs after a 200 ms delay and reads whatever value is set at that time.
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (value != null) {
                    postVacationType((Integer) value, items);
                }
            }
        }, 200L);
    }

    @Override
    public void reset() {
        super.reset();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LinkageEvent event) {
        // Matches either this element's own position, or the key "linkage_key_from_position"
        // together with a label equal to the model's position property.
        if (event.getValue().equals(getPosition()) ||
                (event.getValue().equals("linkage_key_from_position")
                        && event.getLabel().equals(model.propertiesPosition()))) {//通过位置

            Object object = event.getExtra();
            // Only a disabled linkage pushes a value; a String extra that is not numeric makes
            // Integer.valueOf throw NumberFormatException.
            if (!event.isEnabled()) {
                if (object instanceof Integer) {
                    setValueAndNotify((Integer) object, false);
                } else if (object instanceof String) {
                    setValueAndNotify(Integer.valueOf((String) object), false);
                }
            }
        }
    }

    @Override
    protected boolean isArrowVisible() {
        return editable;
    }

    public void onEvent(SelectEvent event) {
        if (event != null && TextUtils.equals(event.getKey(), key)) {
            // Only the first selected entry is used; a missing or empty result clears the value to
            // null.
            if (event.getData() == null || event.getData().size() ==0
                    || event.getData().get(0) == null) {
                setValueAndNotify(null, true);
            } else {
                setValueAndNotify(event.getData().get(0).getIndex(), true);
            }
        }
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        TextView tv = createTextView(context);
        // Allows long option text to wrap onto several lines.
        tv.setSingleLine(false);
        return tv;
    }

    protected void setHintText(TextView tv, String hint) {
        tv.setHint(hint);
    }

    @Override
    public boolean isEmpty() {
        return value == null || ((Integer) value).intValue() == -1;
    }

    protected void setSelectedText(TextView tv, Integer selectedIndex) {
        if (selectedIndex == null) {
            tv.setText(null);
            return;
        }
        // Items are reloaded from the model when they are still null.
        if (items == null && model != null) {
            items = model.propertiesItems();
        }

        // An out-of-range index shows blank text instead of throwing, e.g. index 3 with three
        // items.
        if (items == null || selectedIndex < 0 || selectedIndex >= items.size() || items.get(selectedIndex) == null) {
            tv.setText(null);
            return;
        }
        tv.setText(items.get(selectedIndex).getValue());
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        if (model == null) {
            return;
        }
        // Precedence is the model's own value first, then the required propertiesValue, then the
        // default. A value that is neither String nor Integer still blocks the default without
        // setting anything.
        if (model.getValue() != null) {
            if (model.getValue() instanceof String) {
                // 未选中
                if (TextUtils.isEmpty((String) model.getValue())) {
                    setValueAndNotify(-1, false);
                } else {
                    setValueAndNotify(StringUtils.toInt((String) model.getValue()), false);
                }
            } else if (model.getValue() instanceof Integer) {
                setValueAndNotify((Integer) model.getValue(), false);
            }
            defaultPending = false;
        } else if (required && !TextUtils.isEmpty(model.propertiesValue())) {// 必填情况下通过propertiesValue填充默认值
            setValueAndNotify(StringUtils.toInt(model.propertiesValue()), false);
            defaultPending = false;
        }

        // 应用默认值
        if (isAsteriskShown() && defaultPending) {
            String defVal = this.model.propertiesDefaultValue();
            if (!TextUtils.isEmpty(defVal)) {
                setValueAndNotify(StringUtils.toInt(defVal), false);
            }
        }
    }

    private class RadioOnChangeDateListener implements IChangeDataListener<Integer> {
        @Override
        public void onDataChanged(Integer value) {
            if ("radio".equals(getType())) {
                List<SelectData> data = new ArrayList<>();
                // The current index becomes one checked entry, so the selection screen opens with
                // it marked; a null value sends an empty list.
                if (value != null) {
                    SelectData selectData = new SelectData(value);
                    selectData.setChecked(true);
                    data.add(selectData);
                }
                GeneralSelectActivity.navGeneralSelectActivity(context, items,
                        data, getType(), key, true, name);
            } else if ("select".equals(getType())) {
                int index = 0;

                // With nothing chosen the index starts at 0, and it is set as the value before the
                // dialog shows, e.g. value -1 becomes 0.
                if (SelectElement.this.value != null && ((Integer) SelectElement.this.value).intValue() != -1) {
                    index = (Integer) SelectElement.this.value;
                }
                setValueAndNotify(index, true);

                if (SelectElement.this.wheelDialog == null) {
                    List<String> strings = new ArrayList<>();
                    for (ElementPropertyItem itemP : items) {
                        // Null options are left out of the wheel list.
                        if (itemP != null) {
                            strings.add(itemP.getValue());
                        }
                    }

                    SelectElement.this.wheelDialog = createWheelDialog(strings, index);
                    SelectElement.this.wheelDialog.setCanceledOnTouchOutside(true);
                }
                if (!SelectElement.this.wheelDialog.isShowing()) {
                    SelectElement.this.wheelDialog.show();
                }
            }
        }
    }

    /**
     * 发送所选项对应的请假类型事件
     */
    private void postVacationType(int index, List<ElementPropertyItem> items) {
        List<ElementPropertyItem> strings = items;
        if (strings == null) return;
        // A negative or out-of-range index posts nothing.
        if (index >= 0 && index < strings.size()) {
            ElementPropertyItem msg = strings.get(index);
            EventBus.getDefault().post(new VacationTypeSelectEvent(msg));
        }
    }

    private ApprovalWheelPickDialog createWheelDialog(final List<String> items, final int index) {
        String[] itemArray = new String[items.size()];
        ApprovalWheelPickDialog wheelDialog = new ApprovalWheelPickDialog(context, items.toArray(itemArray), index);
        wheelDialog.setOnItemSetListener(new ApprovalWheelPickDialog.OnItemSetListener() {
            @Override
            public void onItemSet(String txt) {
                // 未选择
                if (txt == null || TextUtils.isEmpty(txt)) {
                    setValueAndNotify(-1, true);
                } else {
                    int val = StringUtils.toInt(txt);
                    setValueAndNotify(val, true);
                    postVacationType(StringUtils.toInt(txt), SelectElement.this.items);
                }
            }
        });
        return wheelDialog;
    }
}
