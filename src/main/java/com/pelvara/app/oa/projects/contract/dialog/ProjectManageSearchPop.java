/*
 * Presents a list of ProjectFilter rows in a popup, lets the user edit each one in an editor
 * chosen by its formatType, and turns the filled filters into a JSON request body. Text, number,
 * time-range and contact editors report back through callbacks that write the filter's value and
 * desc and refresh its row. Single and multi selectors return through the host activity instead,
 * which must pass its result into onActivityResult, while selectedFilter remembers which filter
 * was opened. The filters list is edited in place: reset clears it, the OK button hands it to the
 * callback and buildParams reads it.
 */
package com.pelvara.app.oa.projects.contract.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.app.oa.projects.ProjectMutiSelectActivity;
import com.pelvara.app.oa.projects.ProjectSingleActivity;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.app.oa.projects.utils.ProjectTypeUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectManageSearchPop extends PopupWindow {

    /**
     * Host that starts every editor activity and receives the selector results that
     * onActivityResult later consumes.
     */
    private BaseActivity activity;
    /**
     * Holds the caller's list itself; editors write into its elements, and the OK callback
     * receives this same list.
     */
    private List<ProjectFilter> filters;
    private FilterAdapter adapter;
    private RecyclerView recyclerView;
    private Button okButton;
    /**
     * Filter whose single or multi selector is open, kept across the activity round trip; only
     * openSelector sets it.
     */
    private ProjectFilter selectedFilter;

    public ProjectManageSearchPop(final BaseActivity ctx, List<ProjectFilter> filters, final Callback<List<ProjectFilter>> callback) {
        super(ctx);
        activity = ctx;
        this.filters = filters;

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        LayoutInflater inflate = LayoutInflater.from(ctx);
        View view = inflate.inflate(R.layout.popwindow_project_manage, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        okButton = (Button) view.findViewById(R.id.ok);

        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.addItemDecoration(new DividerItemDecoration(ctx, 1));
        adapter = new FilterAdapter(ctx);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.reset).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                reset();
            }
        });
        okButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The callback gets the current filters field, which setFilters may have replaced,
                // and the popup closes whether or not a callback was given.
                if (callback != null) {
                    callback.onResult(ProjectManageSearchPop.this.filters);
                }
                dismiss();
            }
        });

        this.setContentView(view);
        adjustListHeight();
    }

    public void setOkBackground(Drawable drawable){
        if (okButton != null) {
            okButton.setBackground(drawable);
        }
    }

    // Caps the list height at 380dp
    private void adjustListHeight() {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Height goes back to WRAP_CONTENT before measuring, so a later call from setFilters sees
        // the natural height and not an earlier cap; a list that shrinks from 500dp to 200dp
        // returns to 200dp instead of staying at 380dp.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        recyclerView.setLayoutParams(params);
        Utils.measureView(recyclerView);
        // The measured pixels are compared in dp, so the cap is the same on any screen density; a
        // 450dp list is set to 380dp and scrolls.
        if (Utils.pxToDp(recyclerView.getMeasuredHeight()) > 380) {
            params.height = Utils.dpToPx(380.0F);
            recyclerView.setLayoutParams(params);
        }
    }

    /**
     * Replaces the list, then redraws all rows and recomputes the capped height.
     */
    public void setFilters(List<ProjectFilter> filters) {
        this.filters = filters;
        adapter.notifyDataSetChanged();
        adjustListHeight();
    }

    /**
     * 重置筛选器
     */
    public void reset() {
        // Each filter needs a non-null selectedItems, or clear throws NullPointerException. The
        // callback is not invoked here, only on OK.
        for (ProjectFilter filter : filters) {
            filter.value = null;
            filter.selectedItems.clear();
            filter.desc = null;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 拼接筛选类型
     */
    public JSONObject buildParams() {
        // Only filters with a non-empty value are written. Types 1 and 2 become top-level keys
        // named by keyName, while type 3 becomes an id/type/value entry in
        // projectFieldValue.fieldItemList, which is present even when empty.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject fieldValueObject = new JSONObject();
            jsonObject.put("projectFieldValue", fieldValueObject);
            JSONArray fieldItemListArray = new JSONArray();
            fieldValueObject.put("fieldItemList", fieldItemListArray);
            for (ProjectFilter filter : filters) {
                if (!TextUtils.isEmpty(filter.value)) {
                    //标准字段
                    if (filter.fieldType == 1) {
                        if (filter.formatType == 1 ||
                                filter.formatType == 2 ||
                                filter.formatType == 3) {
                            // Text, number and time-range values go in as the raw string; a range
                            // filter holding "*,5000" is sent as that string.
                            jsonObject.put(filter.keyName, filter.value);
                        } else if (filter.formatType == 4 ||
                                filter.formatType == 5) {
                            // Selector filters send the ids from selectedItems as longs, not
                            // value, so a non-empty value with empty selectedItems writes nothing.
                            if (!CollectionUtils.isNullOrEmpty(filter.selectedItems)) {
                                JSONArray selectArray = new JSONArray();
                                for (MutiSelectModel model : filter.selectedItems) {
                                    selectArray.put(StringUtils.toLong(model.getId()));
                                }
                                jsonObject.put(filter.keyName, selectArray);
                            }
                        } else if (filter.formatType == 6) {
                            if (!TextUtils.isEmpty(filter.value)) {
                                // Contact filters send the comma-joined id string built by
                                // openContactPicker as one string.
                                jsonObject.put(filter.keyName, filter.value);
                            }
                        }
                        //自定义字段
                    } else if (filter.fieldType == 2) {
                        if (filter.formatType == 4) {
                            // A custom single selector sends value itself, whereas a custom multi
                            // selector sends the id array.
                            jsonObject.put(filter.keyName, filter.value);
                        } else if (filter.formatType == 5) {
                            if (!CollectionUtils.isNullOrEmpty(filter.selectedItems)) {
                                JSONArray selectArray = new JSONArray();
                                for (MutiSelectModel model : filter.selectedItems) {
                                    selectArray.put(StringUtils.toLong(model.getId()));
                                }
                                jsonObject.put(filter.keyName, selectArray);
                            }
                        }
                    } else if (filter.fieldType == 3) {
                        JSONObject subJson = new JSONObject();
                        // For fieldType 3, formatType goes in as the type and value is sent
                        // unchanged whatever the format.
                        subJson.put("id", filter.id);
                        subJson.put("type", filter.formatType);
                        subJson.put("value", filter.value);
                        fieldItemListArray.put(subJson);
                    }
                }
            }
        } catch (Exception e) {
            // A JSONException ends the loop, and the object built so far is returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads the outer filters field on each call, so a list swapped by setFilters appears after a
     * notify.
     */
    private class FilterAdapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater inflater;

        public FilterAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_project_manage_filter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The click listener is rebuilt on each bind and captures this filter and position,
            // which the editors use to refresh only this row.
            final ProjectFilter filter = filters.get(position);
            holder.titleView.setText(filter.title);
            // An empty desc, as after reset or a cleared time range, hides the second line.
            if (!TextUtils.isEmpty(filter.desc)) {
                holder.descView.setText(filter.desc);
                holder.descView.setVisibility(View.VISIBLE);
            } else {
                holder.descView.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // formatType 1 is text, 2 number, 3 time range, 4 single selector, 5 multi
                    // selector and 6 contacts; any other value leaves the row without an action.
                    if (filter.formatType == 1) {
                        openTextInput(filter, position);
                    } else if (filter.formatType == 2) {
                        openNumberInput(filter, position);
                    } else if (filter.formatType == 3) {
                        openTimeRange(filter, position);
                    } else if (filter.formatType == 4 ||
                            filter.formatType == 5) {
                        openSelector(filter);
                    } else if (filter.formatType == 6) {
                        openContactPicker(filter, position);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.type_text);
        }
    }

    /**
     * 文本输入框
     */
    private void openTextInput(final ProjectFilter filter, final int position) {
        // The editor opens on the current value, and its callback sets desc and value to the same
        // text, so the row shows exactly what buildParams sends.
        Intent intent = CrmUpdateActivity.getIntent(activity, filter.title, -1, false, filter.value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, new CrmUpdateActivity.OnUpdateCallback() {
            @Override
            public void onUpdate(String newText) {
                filter.desc = newText;
                filter.value = newText;
                adapter.notifyItemChanged(position);
            }
        });
        activity.startActivity(intent);
    }

    /**
     * 数字输入框
     */
    private void openNumberInput(final ProjectFilter filter, final int position) {
        // Works like the text input but with a decimal number keyboard; the value stays a string
        // and is sent as typed.
        Intent intent = CrmUpdateActivity.getIntent(activity, filter.title, -1, false, filter.value, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new CrmUpdateActivity.OnUpdateCallback() {
            @Override
            public void onUpdate(String newText) {
                filter.desc = newText;
                filter.value = newText;
                adapter.notifyItemChanged(position);
            }
        });
        activity.startActivity(intent);
    }

    /**
     * 时间范围选择框
     */
    private void openTimeRange(final ProjectFilter filter, final int position) {
        // Current bounds are decoded from value so the picker opens on the previous range, with 0
        // for an open or missing bound.
        long start = parseStart(filter.value);
        long end = parseEnd(filter.value);
        Intent intent = SelectTimeActivity.getIntent(activity, filter.title, start, end, new SelectTimeActivity.OnTimeSelectedCallback() {
            @Override
            public void onTimeSelected(long start, long end) {
                String desc = formatRange(start, end);
                filter.desc = desc;
                // The range is encoded back as "start,end" with * for a 0 bound: start 0 and end
                // 5000 give "*,5000". Both 0 give an empty value, which buildParams skips.
                if (start == 0 && end == 0) {
                    filter.value = "";
                } else if (start == 0) {
                    filter.value = "*" + "," + end;
                } else if (end == 0) {
                    filter.value = start + "," + "*";
                } else {
                    filter.value = start + "," + end;
                }
                adapter.notifyItemChanged(position);
            }
        });
        activity.startActivity(intent);
    }

    /**
     * 联系人选择框
     */
    private void openContactPicker(final ProjectFilter filter, final int position) {
        // Preselects the contacts whose ids are already in value.
        ArrayList<Long> selectedIds = Contact.toIds(filter.value);
        ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(filter.title, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selected, int index) {
                ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(selected);
                // value becomes the comma-joined ids, so 12 and 34 give "12,34", and desc becomes
                // the contact names joined with 、.
                filter.value = StringUtils.joinLongs(selected, ",");
                filter.desc = Contact.buildContactsString(contacts, "、");
                adapter.notifyItemChanged(position);
                return true;
            }
        });
        param.selectedIds = selectedIds;
        ContactBookActivity.runActivity(activity, param);
    }


    /**
     * 下拉选择框
     */
    private void openSelector(ProjectFilter filter) {
        // Stored before launch because the result arrives later through onActivityResult, which
        // has no other way to know the filter.
        selectedFilter = filter;
        // The status filter always uses the single selector preselected by value, whatever its
        // formatType.
        if (TextUtils.equals(filter.keyName, "status")) {
            ProjectSingleHelper.SelectData selectData = new ProjectSingleHelper.SelectData(filter.title, filter.allItems, filter.value);
            ProjectSingleActivity.startAction(activity, selectData, 0x1001);
        } else {
            if (filter.formatType == 4) {
                // Other single selectors preselect the first selected item's id, or nothing when
                // none is selected.
                ProjectSingleHelper.SelectData selectData = new ProjectSingleHelper.SelectData(filter.title, filter.allItems, CollectionUtils.isNullOrEmpty(filter.selectedItems) ? null : filter.selectedItems.get(0).getId());
                ProjectSingleActivity.startAction(activity, selectData, 0x1001);
            } else {
                // The multi selector receives the current selectedItems so they start checked.
                ProjectMutiSelectActivity.startAction(activity, filter.title, filter.allItems, filter.selectedItems, 0x1002);
            }
        }
    }

    private long parseStart(String value) {
        return parseTime(value, 0);
    }

    private long parseEnd(String value) {
        return parseTime(value, 1);
    }

    // Value is "start,end", where "*" marks an open bound
    private long parseTime(String value, int part) {
        // A null or empty value, a string that does not split into exactly two parts, or a "*"
        // part gives 0. For example, "1000,*" yields start 1000 and end 0.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        String[] splits = value.split(",");
        if (splits.length == 2) {
            if (part < 2) {
                String time = splits[part];
                if (TextUtils.equals(time, "*")) {
                    return 0;
                }
                return StringUtils.toLong(time);
            }
        }
        return 0;
    }

    private String formatRange(long start, long end) {
        String startStr = DateUtils.formatDateTime(String.valueOf(start));
        String endStr = DateUtils.formatDateTime(String.valueOf(end));
        // A null result makes the row hide its description. Otherwise only an end gives 早于 plus
        // the end, only a start gives 晚于 plus the start, and both give start 至 end.
        if (start == 0 && end == 0) {
            return null;
        }
        if (start == 0) {
            return "早于" + endStr;
        }
        if (end == 0) {
            return "晚于" + startStr;
        }
        return startStr + "至" + endStr;

    }

    public boolean onActivityResult(int requestCode, Intent data) {
        // Returns true only when a result was applied, and false for other request codes, null
        // data or no opened selector.
        if (requestCode == 0x1002 && data != null) {
            if (selectedFilter != null) {
                // The multi selection replaces selectedItems in place, and value and desc are
                // rebuilt from that list by ProjectTypeUtils.
                List<MutiSelectModel> selectedList = (List<MutiSelectModel>) data.getSerializableExtra("muti_select_data_key");
                selectedFilter.selectedItems.clear();
                selectedFilter.selectedItems.addAll(selectedList);
                selectedFilter.value = ProjectTypeUtils.joinIds(selectedList);
                selectedFilter.desc = ProjectTypeUtils.joinTitles(selectedList);
                // The row is located with indexOf because openSelector keeps no position.
                int position = filters.indexOf(selectedFilter);
                adapter.notifyItemChanged(position);
                return true;
            }
        } else if (requestCode == 0x1001 && data != null) {
            if (selectedFilter != null) {
                String desc = data.getStringExtra("single_select_title_key");
                String value = data.getStringExtra("single_select_id_key");
                selectedFilter.desc = desc;
                selectedFilter.value = value;
                // The single result is also stored as a one-item selectedItems list, so
                // buildParams' id-array path and the next preselection both see it.
                List<MutiSelectModel> selectedList = new ArrayList<>();
                selectedList.add(new MutiSelectModel(value, desc));
                selectedFilter.setSelectedItems(selectedList);
                int position = filters.indexOf(selectedFilter);
                adapter.notifyItemChanged(position);
                return true;
            }
        }
        return false;
    }


}
