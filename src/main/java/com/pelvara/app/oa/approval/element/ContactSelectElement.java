/*
 * Shows a list of contact id strings as text and, when the element is editable, lets a tap open a
 * contact or department picker chosen by getType(); each confirmed pick is written back as string
 * ids. A read-only element instead opens NotifyDetailActivity with the current value and name.
 * onModelBound turns the model value into a clean list, and for "scopeList" it can fill in a
 * default scope. Between initData and reset the element is registered with EventBus, so it
 * receives contact book changes and linkage events that can overwrite the value.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalContactBook;
import com.pelvara.app.oa.approval.activity.NotifyDetailActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Form element whose value is a List<String> of contact ids; getType() chooses which contact
 * picker a tap opens.
 */
public class ContactSelectElement extends BaseElement {

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        // The inflater is not used; the overload below delegates to the base
        // createTextView(context).
        return createTextView(context, inflater);
    }

    @Override
    protected void bindContent(View view, Object data) {
        // data is cast to List<String>; setListText shows empty text for null.
        setListText((TextView)view, (List<String>)data);
    }

    @Override
    protected void setContentHint(View view, String hintText) {
        setHintText((TextView)view, hintText);
    }

    public ContactSelectElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
    }

    @Override
    protected void initView() {
        super.initView();
        // For "scopeList" this hides unitView and shows the element_notify_hint text; other types
        // keep the layout super.initView() produced.
        applyScopeListLayout();
        if (!editable) {
            // Only read-only elements get this listener; the editable path opens the picker
            // through the change listener instead.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NotifyDetailActivity.class);
                    // The value is cast to Serializable before it is put in the intent; lists
                    // built in this class are ArrayLists.
                    intent.putExtra("_intent_data", (Serializable) getValue());
                    intent.putExtra("_intent_title", name == null ? "" : name);
                    context.startActivity(intent);
                }
            });
        }
    }


    private void applyScopeListLayout() {
        if ("scopeList".equals(getType())) {
            unitView.setVisibility(View.GONE);
            ((TextView)rootView.findViewById(R.id.element_notify_hint)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        // Registration must be paired with the unregister in reset, or the bus keeps delivering
        // events to this element.
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected IChangeDataListener<List<String>> createChangeListener() {
        return new ContactSelectOnchangeDataListener();
    }

    protected TextView createTextView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    protected void setHintText(TextView view, String hintText) {
        view.setHint(hintText);
    }

    @Override
    public boolean isEmpty() {
        // A non-null list with no ids also counts as empty.
        return value == null || ((List) value).isEmpty();
    }

    protected void setListText(TextView view, List<String> data) {
        if (data == null) {
            view.setText("");
            return;
        }
        // The string ids are converted to longs first, and Contact builds the display text from
        // them.
        view.setText(Contact.buildIdsString(Contact.toLongIds(data)));
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel model) {
        if (model == null)
            return;

        // Non-string and empty entries are dropped before the value is set without notifying; for
        // example, ["12", "", 5, "7"] becomes ["12", "7"].
        if (model.getValue() instanceof List) {
            List<String> list = new ArrayList<>();
            for (Object o : (List) model.getValue()) {
                if (o instanceof String) {
                    String s = (String) o;
                    if (!TextUtils.isEmpty(s)) {
                        list.add(s);
                    }
                }
            }
            setValueAndNotify(list, false);
        } else if (model.getValue() instanceof String) {
            // A single id string is wrapped in a one-element list, so "12" becomes ["12"]; an
            // empty string leaves the current value untouched.
            String s = (String) model.getValue();
            if (!TextUtils.isEmpty(s)) {
                List<String> list = new ArrayList<>();
                list.add(s);
                setValueAndNotify(list, false);
            }
        } else if (value != null && !((List) value).isEmpty()) { //恢复list
            setValueAndNotify(value, false);
        }

        // The default scope applies only when editable, the type is "scopeList" and the model
        // value is null or an empty list; a non-empty model value or a single string skips it.
        if (editable && (model.getValue() == null || (model.getValue() instanceof List && ((List) model.getValue()).isEmpty()))) {
            if ("scopeList".equals(getType())) { //默认可见范围
                if (this.model != null) {
                    List<Long> defScope = this.model.propertiesDefaultScope(true);
                    if (defScope != null && defScope.size() != 0) {
                        setValueAndNotify(Contact.toStringIds(defScope), false);
                    }
                }
            }
        }
    }

    @Override
    protected boolean isArrowVisible() {
        return true;
    }

    /**
     * Ignores the data it is passed and opens the picker for getType(); each confirmed selection
     * is stored as string ids with notification.
     */
    private class ContactSelectOnchangeDataListener implements IChangeDataListener<List<String>> {
        @Override
        public void onDataChanged(List<String> data) {
            /**
             * 选择器回调
             */
            ContactBookParam.ISelect selectListener = new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> list, int i) {
                    // Picked ids come back as longs and are stored as strings, this time with
                    // notification.
                    setValueAndNotify(Contact.toStringIds(list), true);
                    return true;
                }
            };
            String type = getType();
            //单选处理
            boolean singleSelect = false;
            if ((model != null) && (model.propertiesSelectType() != null)) {
                // Only the select type "0" means single selection; a null or any other value gives
                // multi-select where the type supports it.
                singleSelect = "0".equals(model.propertiesSelectType());
            }
            if ("contactSelect".equals(type)) {
                // In multi mode the same single-user param is switched to multi-select and
                // preselected with the current ids.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("通讯录", selectListener);
                param.bGlobalSearch = false;
                if(singleSelect) {
                    ContactBookActivity.runActivity(context, param);
                } else {
                    param.bMultiSelect = true;
                    if (value != null) {
                        param.selectedIds = Contact.toLongIds((List) value);
                    }
                    ContactBookActivity.runActivity(context, param);
                }
            } else if ("departmentSelect".equals(type)) {
                // The single and multi department branches build the same param and differ only in
                // bMultiSelect; both open ApprovalContactBook with users not selectable.
                if(singleSelect) {
                    ContactBookParam param = ContactBookParam.buildDefaultParam();
                    param.title = "选择部门";
                    param.parentId = -21;
                    param.bSelectMode = true;
                    param.bUserSelectable = false;
                    param.bGlobalSearch = false;
                    param.selectDone = selectListener;
                    param.bMultiSelect = false;
                    if (value != null) {
                        param.selectedIds = Contact.toLongIds((List) value);
                    }
                    ApprovalContactBook.runActivity(context, param);
                } else {
                    ContactBookParam param = ContactBookParam.buildDefaultParam();
                    param.title = "选择部门";
                    param.parentId = -21;
                    param.bSelectMode = true;
                    param.bUserSelectable = false;
                    param.bGlobalSearch = false;
                    param.selectDone = selectListener;
                    param.bMultiSelect = true;
                    if (value != null) {
                        param.selectedIds = Contact.toLongIds((List) value);
                    }
                    ApprovalContactBook.runActivity(context, param);
                }
            } else if ("org".equals(type)) {
                if(singleSelect) {
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("通讯录", selectListener);
                    param.bDepartSelectable = true;
                    ContactBookActivity.runActivity(context, param);
                } else {
                    // With no value, an empty list is preselected.
                    ContactBookParam param = ContactBookParam.buildMultiSelectParam("通讯录", value == null ? new ArrayList<Long>() : Contact.toLongIds((List) value), selectListener);
                    param.parentId = -1;
                    ContactBookActivity.runActivity(context, param);
                }
            } else if ("scopeList".equals(type)) {
                // "scopeList" is always multi-select, whatever the select type.
                ContactBookParam param = ContactBookParam.buildMultiSelectParam("通讯录", value == null ? new ArrayList<Long>() : Contact.toLongIds((List) value), selectListener);
                param.parentId = -1;
                ContactBookActivity.runActivity(context, param);
            }
        }
    }

    //通讯录变化时刷新选择
    public void onEventMainThread(OnContactBookChanged event) {
        // The selection is rebuilt from the model value's string entries and set with
        // notification; ElementChangedEvent is posted afterwards even when the model or its value
        // is null.
        if (this.model != null) {
            // Unlike onModelBound, empty strings are kept here.
            if (this.model.getValue() != null && this.model.getValue() instanceof List) {
                List<String> list = new ArrayList<>();
                for (Object o : (List) this.model.getValue()) {
                    if (o instanceof String) {
                        list.add((String) o);
                    }
                }
                setValueAndNotify(list, true);
            }
        }
        EventBus.getDefault().post(ElementChangedEvent.buildDataChangedEvent());
    }

    public void onEvent(LinkageEvent event) {
        // The event applies when its value equals this element's position, or when its value is
        // "linkage_key_from_position" and its label equals the model's propertiesPosition();
        // otherwise it is ignored.
        if (!event.getValue().equals(getPosition())) {
            if (!event.getValue().equals("linkage_key_from_position") || !event.getLabel().equals(model.propertiesPosition())) {
                return;
            }
        }
        Object object = event.getExtra();
        // Only a disabled event changes the value: a String extra becomes a one-element list, a
        // List keeps its strings, and any other extra, null included, clears the selection.
        if (!event.isEnabled()) {
            List<String> list = new ArrayList<>();
            if (object instanceof String) {
                list.add((String) object);
            } else if (object instanceof List) {
                for (Object o : (List) object) {
                    if (o instanceof String) {
                        list.add((String) o);
                    }
                }
            }
            setValueAndNotify(list, false);
        }
    }
}
