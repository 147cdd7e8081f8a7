/*
 * Links another approval record to a form field and shows that record's number as the field's
 * text. The chosen record arrives through an EventBus NcAssociateEvent and is stored as a map with
 * "id", "type", "number" and "title" keys. When backfileType is 3, the element then fetches the
 * linked record's detail. It may ask the user to pick one subform row, then posts LinkageEvents
 * that fill other fields by position label. initData registers with EventBus and reset
 * unregisters, so events are only handled between those two calls.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalAssociateSelectActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.event.NcAssociateEvent;
import com.pelvara.app.oa.approval.view.ConstraintHeightListView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssociateElement extends BaseElement {

    /**
     * Items from the last accepted NcAssociateEvent, passed back to the select screen so it opens
     * with the current choice; cleared when the period dialog is cancelled.
     */
    private List<ApprovalListItem> selectedItems;
    /**
     * Relation types read from the model and passed unchanged to ApprovalAssociateSelectActivity
     * to filter selectable records.
     */
    private List<String> relationTypes;
    /**
     * Backfill mode from the model: 2 means fixed backfill, where this field is filled by other
     * elements and cannot be picked; 3 means the linked record's detail is loaded and copied into
     * other fields.
     */
    private int backfileType;
    /**
     * Keywords of other elements whose NcAssociateEvents this element also accepts, but only in
     * mode 2.
     */
    private List<String> relationPositions;
    /**
     * Cached result of backfileType == 2; it hides the arrow, blocks the picker and disables
     * tap-to-open.
     */
    private boolean fixedBackfill;
    /**
     * String form of the detail's balance, set in loadDetail before the linkage events are sent
     * and then added to mainData under "balance".
     */
    private String balance;

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context, inflater);
    }

    /**
     * The data is expected to be the element's map value; null, or a map without "number", clears
     * the text.
     */
    @Override
    protected void bindContent(View contentView, @Nullable Object data) {
        setNumberText((TextView) contentView, (Map) data);
    }

    @Override
    protected void setContentHint(View contentView, String text) {
        setHintText((TextView) contentView, text);
    }

    /**
     * The relation lists are read once here, so later changes to the model's properties are not
     * picked up.
     */
    public AssociateElement(Context context, final ApprovalOptionsModel model, boolean isParentOpen) {
        super(context, model, isParentOpen);
        selectedItems = new ArrayList<>();
        relationTypes = model.propertiesRelationType();
        backfileType = model.propertiesBackfileType();
        relationPositions = model.propertiesRelationPosition();
        fixedBackfill = backfileType == 2;
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tapping the row opens the linked record only when the field is read-only and not fixed
     * backfill; editable fields open the picker through the change listener instead.
     */
    @Override
    protected void initView() {
        super.initView();
        if (!editable && !fixedBackfill) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both "id" and "type" must be present, so a map-mode value holding only
                    // "number" is not clickable.
                    if (value == null || !((Map) value).containsKey("id") || !((Map) value).containsKey("type")) {
                        return;
                    }
                    ApprovalDetailActivity.navApprovalDetailActivity(context,
                            (String) ((Map) value).get("id"), (String) ((Map) value).get("type"));
                }
            });
        }
    }

    /**
     * Accepts an event when its keyword equals this element's id. It also accepts one whose
     * keyword is listed in relationPositions while backfileType is 2; all others are ignored. For
     * example, keyword "x" listed in relationPositions with backfileType 3 is dropped.
     */
    public void onEvent(final NcAssociateEvent event) {
        if (event.getItems() == null) {
            return;
        }
        // getKeyword() is dereferenced directly, so events reaching this check must carry a
        // non-null keyword.
        if (!event.getKeyword().equals(model.getId())) {
            if (!relationPositions.contains(event.getKeyword())) {
                return;
            } else {
                if (backfileType != 2) {
                    return;
                }
            }
        }

        // The selection is replaced rather than merged, so it holds exactly the items of this
        // event.
        selectedItems.clear();
        selectedItems.addAll(event.getItems());
        HashMap<String, String> newValue = new HashMap<>();
        // List mode keeps only the first item and may load its detail. Map mode stores just the
        // "number" from "billno". An empty selection clears the value and the linked fields.
        if (!event.isMapMode() && !event.getItems().isEmpty()) {
            ApprovalListItem item = event.getItems().get(0);
            newValue.put("id", item.id);
            newValue.put("type", item.type);
            newValue.put("number", item.number);
            newValue.put("title", item.title);
            setValueAndNotify(newValue, false);
            loadDetail(item.id, item.type);
        } else if (event.isMapMode() && !event.getParams().isEmpty()) {
            // Using a null default means a missing "billno" stores a null number instead of the
            // text "null".
            newValue.put("number", java.util.Objects.toString(event.getParams().get("billno"), null));
            setValueAndNotify(newValue, false);
        } else {
            // The empty map makes isEmpty() true. Each open position then gets a LinkageEvent with
            // a null value, so fields filled earlier are cleared.
            setValueAndNotify(newValue, false);
            List<String> positions = model.propertiesRelationOpenPosition();
            for (int i = 0; i < positions.size(); i++) {
                LinkageEvent linkageEvent = new LinkageEvent(model.getKey(), "linkage_key_from_position", null, false);
                linkageEvent.setLabel(positions.get(i));
                EventBus.getDefault().post(linkageEvent);
            }
        }
    }

    @Override
    protected boolean isArrowVisible() {
        return !fixedBackfill;
    }

    /**
     * Each data-change request opens the selection screen in single-select mode with the current
     * selection, except in fixed backfill mode.
     */
    @Override
    protected IChangeDataListener<Map<String, String>> createChangeListener() {
        return new IChangeDataListener<Map<String, String>>() {
            @Override
            public void onDataChanged(Map<String, String> extra) {
                if (!fixedBackfill) {
                    ApprovalAssociateSelectActivity.runActivity(context, true, model.getId(), relationTypes, selectedItems);
                }
            }
        };
    }

    /**
     * Delegates to the base element's one-argument createTextView.
     */
    protected TextView createTextView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    protected void setHintText(TextView textView, String text) {
        textView.setHint(text);
    }

    /**
     * Both a null value and the empty map set when a selection is cleared count as empty.
     */
    @Override
    public boolean isEmpty() {
        return value == null || ((Map) value).isEmpty();
    }

    /**
     * A preset value is only taken if it is a Map. Only its String-to-String entries are copied,
     * so a numeric id, for example, is dropped.
     */
    @Override
    protected void onModelBound(final ApprovalOptionsModel model) {
        if (model == null) return;
        if (model.getValue() != null && model.getValue() instanceof Map) {
            Map result = (Map) model.getValue();
            HashMap<String, String> newValue = new HashMap<>();
            Set<Map.Entry<String, String>> set = result.entrySet();
            for (Map.Entry entry : set) {
                if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
                    newValue.put((String) entry.getKey(), (String) entry.getValue());
                }
            }
            setValueAndNotify(newValue, false);
        }
    }

    /**
     * Shows only the number; id, type and title stay in the value for navigation and submission.
     */
    protected void setNumberText(TextView textView, @Nullable Map<String, String> value) {
        if (value == null || !value.containsKey("number")) {
            textView.setText("");
            return;
        }
        textView.setText(value.get("number"));
    }

    /**
     * Runs only in mode 3 with a non-empty id and type. It requests the path "type/id": type
     * "leave" and id "42" give "leave/42". The request is tagged with this element.
     */
    private void loadDetail(final String objectId, final String objectType) {
        if (backfileType != 3
                || TextUtils.isEmpty(objectId)
                || TextUtils.isEmpty(objectType)) {
            return;
        }


        // The progress dialog needs a BaseActivity context; onFinish dismisses it whether the call
        // succeeded or failed.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }

        PelvaraRestClient.getRequest(String.format(
                "%s/%s", objectType, objectId))
                .setTag(this)
                .enqueue(new
                        WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                            @Override
                            public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                                super.onSuccess(response);
                                if (response == null || response.data == null) {
                                    return;
                                }
                                ApprovalDetailModel data = response.data;
                                // Only the first category is used as the detail form; a missing or
                                // empty category list sends no linkage events.
                                if (data.categories != null && !data.categories.isEmpty()) {
                                    balance = data.balance + "";
                                    showPeriodPicker(data.categories.get(0));
                                }
                            }

                            @Override
                            public void onError(String code, String msg) {
                                super.onError(code, msg);
                                App.showToast(msg);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (context instanceof BaseActivity) {
                                    ((BaseActivity) context).dismissDialog();
                                }
                            }
                        });
    }

    /**
     * Finds the first "subform" child of the detail form. If this element links subform or control
     * fields and that subform has more than two children, the user picks a row. Otherwise row 1 is
     * used at once.
     */
    private void showPeriodPicker(final ApprovalOptionsModel model) {
        if (model == null || model.getChildren() == null || model.getChildren().isEmpty()) {
            return;
        }
        ApprovalOptionsModel findSubForm = null;
        for (ApprovalOptionsModel child : model.getChildren()) {
            if ("subform".equals(child.getType())) {
                findSubForm = child;
                break;
            }
        }
        if ((this.model.propertiesRelationEleOpenSubKey().size() > 0 || this.model.propertiesRelationControlEle().size() > 0)
                && findSubForm != null && findSubForm.getChildren().size() > 2) {
            // The only button is labelled cancel and clears selectedItems without sending events;
            // outside touches do not close the dialog.
            MaterialDialog materialDialog = new MaterialDialog.Builder(context).title("提示").customView(R.layout.dialog_vacate_period_duplicate, false).positiveText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    selectedItems.clear();
                }
            }).build();
            materialDialog.setCanceledOnTouchOutside(false);
            materialDialog.show();
            View view = materialDialog.getCustomView();
            if (view != null) {
                ConstraintHeightListView titleList = (ConstraintHeightListView) view.findViewById(R.id.title_list);
                ((TextView) view.findViewById(R.id.title)).setText("请选择要关联的时间段");
                view.findViewById(R.id.content).setVisibility(View.GONE);
                List<ApprovalOptionsModel> subFormItems = new ArrayList<>();
                if (findSubForm.getChildren() != null) {
                    subFormItems = findSubForm.getChildren();
                }
                // The subform's first child is left out of the list, so list position p stands for
                // subform child p + 1. With four children the list shows three rows, and tapping
                // row 0 sends index 1.
                MyAdapter myAdapter = new MyAdapter(context, subFormItems.subList(1, subFormItems.size()));
                titleList.setAdapter(myAdapter);
                titleList.setDivider(null);
                titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        sendLinkageEvents(model, position + 1);
                        materialDialog.dismiss();
                    }
                });
            }
        } else {
            sendLinkageEvents(model, 1);
        }
    }

    /**
     * Re-notifies the current value, then splits the detail form into three maps. mainData holds
     * plain top-level fields by key. controlData holds each "control" field's map, keeping only
     * String keys. subData holds the plain fields of the chosen subform row. Values are then
     * posted to each configured open position.
     */
    private void sendLinkageEvents(ApprovalOptionsModel model, int index) {
        setValueAndNotify(value, false);
        List<String> relationEleOpenPosition = this.model.propertiesRelationOpenPosition();
        List<String> relationEleOpenKey = this.model.propertiesRelationEleOpenKey();
        List<Pair<String, String>> controlEles = this.model.propertiesRelationControlEle();
        List<String> relationEleOpenSubKey = this.model.propertiesRelationEleOpenSubKey();
        if (model == null || model.getChildren() == null || model.getChildren().isEmpty()) {
            return;
        }
        List<ApprovalOptionsModel> children = model.getChildren();
        Map<String, Object> mainData = new HashMap<>();
        Map<String, Object> subData = new HashMap<>();
        Map<String, Object> controlData = new HashMap<>();
        mainData.put("balance", balance);
        for (ApprovalOptionsModel child : children) {
            if ("subform".equals(child.getType())) {
                List<ApprovalOptionsModel> subFormItems = child.getChildren();
                // Subforms with fewer than two children, or without a child at the given index,
                // are skipped, so their fields stay out of subData and controlData.
                if (subFormItems.size() < 2 || subFormItems.size() <= index) {
                    continue;
                }
                ApprovalOptionsModel targetChild = subFormItems.get(index);
                for (ApprovalOptionsModel item : targetChild.getChildren()) {
                    if ("control".equals(item.getType())) {
                        //图表控件
                        if (item.getValue() instanceof Map) {
                            Map origin = (Map) item.getValue();
                            Map<String, Object> map = new HashMap<>();
                            Set<Map.Entry<String, Object>> set = origin.entrySet();
                            for (Map.Entry entry : set) {
                                if (entry.getKey() instanceof String) {
                                    map.put((String) entry.getKey(), entry.getValue());
                                }
                            }
                            controlData.put(item.getKey(), map);
                        }
                        continue;
                    }
                    subData.put(item.getKey(), item.getValue());
                }
            } else {
                if ("control".equals(child.getType())) {
                    //图表控件
                    if (child.getValue() instanceof Map) {
                        Map<String, Object> map = new HashMap<>();
                        Map origin = (Map) child.getValue();
                        Set<Map.Entry<String, Object>> set = origin.entrySet();
                        for (Map.Entry entry : set) {
                            if (entry.getKey() instanceof String) {
                                map.put((String) entry.getKey(), entry.getValue());

                            }
                        }
                        controlData.put(child.getKey(), map);
                    }
                    continue;
                }
                mainData.put(child.getKey(), child.getValue());
            }
        }
        // The open positions form three ranges in order: first the open keys from mainData, then
        // the (control key, field) pairs, then the sub keys from subData. With two open keys and
        // one control pair, i = 0 and 1 read main, i = 2 reads the control map, and i = 3 reads
        // sub key 0.
        for (int i = 0; i < relationEleOpenPosition.size(); i++) {
            String label = relationEleOpenPosition.get(i);
            Object value = null;
            if (i < relationEleOpenKey.size()) {
                value = mainData.get(relationEleOpenKey.get(i));
            } else if (i < relationEleOpenKey.size() + controlEles.size()) {
                //图表内对应字段
                Pair<String, String> item = controlEles.get(i - relationEleOpenKey.size());
                // A missing control map or a null pair part throws NullPointerException here, and
                // the target is then filled with an empty string.
                try {
                    value = ((Map) (controlData.get(item.first))).get(item.second);
                } catch (NullPointerException e) {
                    value = "";
                }
            } else {
                //明细表对应字段
                value = subData.get(relationEleOpenSubKey.get(i - relationEleOpenKey.size() - controlEles.size()));
            }
            // Each event names this element as its source and the position label as its target; a
            // missing key posts a null value.
            LinkageEvent linkageEvent = new LinkageEvent(this.model.getKey(), "linkage_key_from_position", value, false);
            linkageEvent.setLabel(label);
            EventBus.getDefault().post(linkageEvent);
        }

    }

    /**
     * Lists the subform rows for the period picker. Each row shows the begin and end times taken
     * from its first "control" child.
     */
    class MyAdapter extends BaseAdapter {
        private List<ApprovalOptionsModel> items;
        private LayoutInflater inflater;

        MyAdapter(Context context, List<ApprovalOptionsModel> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are reused through ViewHolder, but the title TextView is looked up again on every
         * call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (items == null) return null;
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_period_duplicate, parent, false);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.timeText = (TextView) convertView.findViewById(R.id.form_title);
            ApprovalOptionsModel targetModel = null;
            // A row without a "control" child shows empty text.
            for (ApprovalOptionsModel m : items.get(position).getChildren()) {
                if ("control".equals(m.getType())) {
                    targetModel = m;
                    break;
                }
            }
            if (targetModel == null) {
                vh.timeText.setText("");
                return convertView;
            }
            // Both times are read as long values from strings in the control map and formatted as
            // "MM-dd HH:mm-MM-dd HH:mm". A non-map value, a missing key or non-numeric text leaves
            // the TextView unchanged.
            try {
                Map map = (Map) targetModel.getValue();
                long start = Long.parseLong((String) map.get("overtimebegintime"));
                long end = Long.parseLong((String) map.get("overtimeendtime"));
                String time = DateUtils.formatWithPattern(start, "MM-dd HH:mm") + "-"
                        + DateUtils.formatWithPattern(end, "MM-dd HH:mm");
                vh.timeText.setText(time);
            } catch (ClassCastException | NumberFormatException | NullPointerException e) {
                return convertView;
            }
            return convertView;
        }

        private class ViewHolder {
            TextView timeText;
        }
    }


}
