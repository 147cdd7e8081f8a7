/*
 * A popup lists filter criteria in a RecyclerView and lets the user edit each one in a separate
 * screen, chosen by the filter's formatType. When OK is pressed it hands the filter list, edited
 * in place, to a callback. Text, number, time and contact editors write value and desc in their
 * own callbacks. Option pickers return through the host activity, which must pass results to
 * handleResult and id/name events to onEvent; selectedFilter records which filter started such a
 * picker. parentKeys links dependent filters, so a dependent row waits for its parent to have a
 * value and is wiped when the parent's single choice changes.
 */
package com.pelvara.app.oa.expense.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.app.oa.expense.NumberRangeActivity;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.ProjectMutiSelectActivity;
import com.pelvara.app.oa.projects.ProjectSingleActivity;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.app.oa.projects.utils.ProjectTypeUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpenseDetailSearchPop extends PopupWindow {

    private RecyclerView recyclerView;
    private Button okButton;
    private FilterAdapter adapter;

    private BaseActivity activity;
    private List<ProjectFilter> filters;

    // filter key -> key of the filter it depends on
    private HashMap<String, String> parentKeys = new HashMap<>();
    /**
     * Filter whose picker was launched last; handleResult, onEvent and applyPreset write into it,
     * so pickOption must have set it before a result arrives.
     */
    private ProjectFilter selectedFilter;

    /**
     * When both preset strings are non-empty, the row titled 所属项目 is overwritten with them on
     * every bind and gets no click handler.
     */
    private String presetValue;
    private String presetDesc;
    /**
     * Set by reset and unset by a single-select result; while false, rows whose parent is an empty
     * relation filter are drawn grey.
     */
    private boolean cleared;

    public ExpenseDetailSearchPop(final BaseActivity activity, List<ProjectFilter> filters, String presetValue, String presetDesc, final Callback<List<ProjectFilter>> callback) {
        super(activity);
        this.activity = activity;
        this.filters = filters;
        this.presetValue = presetValue;
        this.presetDesc = presetDesc;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflated with a null parent because the popup itself becomes the container through
        // setContentView.
        View view = LayoutInflater.from(activity).inflate(R.layout.popwindow_project_manage, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        okButton = (Button) view.findViewById(R.id.ok);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));

        adapter = new FilterAdapter(activity);
        recyclerView.setAdapter(adapter);

        // One listener serves both buttons: reset keeps the popup open, while OK passes the edited
        // list, not a copy, to the callback and then dismisses.
        OnSingleClickListener clickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                int id = v.getId();
                if (id == R.id.reset) {
                    reset();
                } else if (id == R.id.ok) {
                    if (callback != null) {
                        // Reads the field instead of the constructor argument, so a list swapped
                        // in later by setFilters is the one returned.
                        callback.onResult(ExpenseDetailSearchPop.this.filters);
                    }
                    dismiss();
                }
            }
        };
        view.findViewById(R.id.reset).setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        setContentView(view);

        limitHeight();
    }

    /**
     * Besides writing the preset, makes this filter selectedFilter, so a later option result or
     * event would also land on it.
     */
    private void applyPreset(ProjectFilter filter) {
        selectedFilter = filter;
        if (selectedFilter != null) {
            selectedFilter.desc = presetDesc;
            selectedFilter.value = presetValue;
        }
    }

    /**
     * 自定义ok按钮背景
     */
    public void setOkBackground(Drawable drawable) {
        if (okButton != null) {
            okButton.setBackground(drawable);
        }
    }

    /**
     * 当显示条目较多时需要限制pop高度
     */
    private void limitHeight() {
        // Measures the list, converts it to dp and caps it at 380 dp; e.g. rows measuring 500 dp
        // get a fixed 380 dp height and scroll, while 300 dp keeps wrap_content.
        Utils.measureView(recyclerView);
        final ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        int totalHeight = Utils.pxToDp(recyclerView.getMeasuredHeight());
        if (totalHeight > 380) {
            layoutParams.height = Utils.dpToPx(380.0F);
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Replaces the rows and rechecks the height cap for the new content.
     */
    public void setFilters(List<ProjectFilter> filters) {
        this.filters = filters;
        adapter.notifyDataSetChanged();

        limitHeight();
    }

    /**
     * Registers key as depending on parentKey; the dependent row refuses clicks until the parent
     * has a value, and a single-select result on the parent clears the dependent chain. Call
     * before rows are clicked.
     */
    public void putParentKey(String key, String parentKey) {
        parentKeys.put(key, parentKey);
    }

    /**
     * Empties value, selection and desc of every filter in place; allItems, including any added
     * 未归类 or 手动录入 entries, is kept.
     */
    public void reset() {
        cleared = true;
        for (ProjectFilter f : filters) {
            f.value = null;
            f.selectedItems.clear();
            f.desc = null;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * True only for a non-null filter keyed relationObjectIds that has neither a value nor option
     * items; used on a parent to grey out its dependents.
     */
    private boolean isRelationEmpty(ProjectFilter filter) {
        return filter != null && TextUtils.isEmpty(filter.value)
                && TextUtils.equals("relationObjectIds", filter.keyName)
                && CollectionUtils.isNullOrEmptyList(filter.allItems);
    }

    /**
     * Checks whether this filter's parent currently holds "-1", the id given to the appended 未归类
     * and 手动录入 entries.
     */
    private boolean isParentUnclassified(ProjectFilter f) {
        if (!TextUtils.isEmpty(parentKeys.get(f.keyName))) {
            ProjectFilter p = findFilter(parentKeys.get(f.keyName));
            if (p != null && isUnclassified(p.value)) {
                return true;
            }
        }
        return false;
    }

    private boolean isUnclassified(String value) {
        return TextUtils.equals("-1", value);
    }

    /**
     * Linear search returning the first filter with that keyName, or null; a null field matches
     * only a filter whose keyName is also null.
     */
    private ProjectFilter findFilter(String field) {
        for (ProjectFilter f : filters) {
            if (TextUtils.equals(field, f.keyName)) {
                return f;
            }
        }
        return null;
    }

    /**
     * The edit screen is prefilled with the current value; its callback stores the same text as
     * value and desc and refreshes only this row.
     */
    private void editText(final ProjectFilter filter, final int position) {
        Intent intent = CrmUpdateActivity.getIntent(activity, filter.title, -1, false, filter.value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, new CrmUpdateActivity.OnUpdateCallback() {
            @Override
            public void onUpdate(String newValue) {
                filter.desc = newValue;
                filter.value = newValue;

                adapter.notifyItemChanged(position);
            }
        });
        activity.startActivity(intent);
    }

    private void editNumberOrText(final ProjectFilter filter, final int position) {
        // Money uses a min/max screen with value stored as "min,max": "100,500" prefills 100 and
        // 500, and a value without a comma fills only the first box. A result of 100 and 500
        // becomes value "100.0,500.0" and desc "100.0 - 500.0".
        if (TextUtils.equals("expenseMoney", filter.keyName)) {
            String num1 = "";
            String num2 = "";
            if (!TextUtils.isEmpty(filter.value)) {
                String[] numbers = filter.value.split(",");
                num1 = numbers[0];
                if (numbers.length > 1) {
                    num2 = numbers[1];
                }
            }
            NumberRangeActivity.start(activity, filter.title, num1, num2, new NumberRangeActivity.NumberRangeCallback() {
                @Override
                public void onNumberRange(double num1, double num2) {
                    filter.value = num1 + "," + num2;
                    filter.desc = num1 + " - " + num2;

                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onTextRange(String num1, String num2, boolean range) {
                }
            });
            return;
        }
        // Any other formatType 2 filter takes one decimal number, stored verbatim as both value
        // and desc.
        Intent intent = CrmUpdateActivity.getIntent(activity, filter.title, -1, false, filter.value, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new CrmUpdateActivity.OnUpdateCallback() {
            @Override
            public void onUpdate(String newValue) {
                filter.desc = newValue;
                filter.value = newValue;

                adapter.notifyItemChanged(position);
            }
        });
        activity.startActivity(intent);
    }

    private void pickTime(final ProjectFilter filter, final int position) {
        // Both sides come from the "start,end" value string; 0 means that side is open.
        long startTime = parseStartTime(filter.value);
        long endTime = parseEndTime(filter.value);
        SelectTimeActivity.startActivity(activity, filter.title, startTime, endTime, true, new SelectTimeActivity.OnTimeSelectedCallback() {
            @Override
            public void onTimeSelected(long startTime, long endTime) {
                // formatTimeRange returns null when both sides are 0, so the row then hides its
                // desc.
                filter.desc = formatTimeRange(startTime, endTime);
                // Open sides are written as "*" so parseTimePart reads them back as 0; e.g. start
                // 0 and end 5000 give "*,5000", start 5000 and end 0 give "5000,*".
                if (startTime == 0 && endTime == 0) {
                    filter.value = "";
                } else if (startTime == 0) {
                    filter.value = "*," + endTime;
                } else if (endTime == 0) {
                    filter.value = startTime + ",*";
                } else {
                    filter.value = startTime + "," + endTime;
                }

                adapter.notifyItemChanged(position);
            }
        });
    }

    private void pickContacts(final ProjectFilter filter, final int position) {
        // Current ids come from the comma-joined value and are preselected in the contact book.
        ArrayList<Long> ids = Contact.toIds(filter.value);
        ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(
                filter.title, new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> list, int dataSetType) {
                        ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(list);
                        // Chosen ids become the comma-joined value and the contacts' names, joined
                        // with 、, become desc.
                        filter.value = StringUtils.joinLongs(list, ",");
                        filter.desc = Contact.buildContactsString(contacts, "、");
                        adapter.notifyItemChanged(position);
                        return true;
                    }
                });
        param.selectedIds = ids;
        ContactBookActivity.runActivity(activity, param);
    }

    /**
     * selectedFilter is set first because results return asynchronously. The status key and
     * formatType 4 open single select with request 4113, other option filters open multi select
     * with 4114, and those are the codes handleResult checks.
     */
    private void pickOption(ProjectFilter filter) {
        selectedFilter = filter;
        if (TextUtils.equals(filter.keyName, "project")) {
            ApprovalSingleListActivity.runActivity(activity, "expenseProjectSelect",
                    null, filter.value);
        } else if (TextUtils.equals(filter.keyName, "task")) {
            ProjectFilter pf = findFilter("project");
            // A task list depends on the chosen project's id, so without one the user gets a toast
            // and nothing opens, though selectedFilter has already moved.
            if (pf == null || TextUtils.isEmpty(pf.value)) {
                App.showToast("请先选择所属项目");
                return;
            }
            ApprovalSingleListActivity.runActivity(activity, "taskSelect",
                    pf.value, filter.value);
        } else if (TextUtils.equals(filter.keyName, "status")) {
            ProjectSingleHelper.SelectData sd = new ProjectSingleHelper.SelectData(filter.title, filter.allItems, filter.value);
            ProjectSingleActivity.startAction(activity, sd, 4113);
        } else if (filter.formatType == 4) {
            // Unlike status, which preselects by value, formatType 4 preselects the id of the
            // first selected item, if any.
            ProjectSingleHelper.SelectData sd = new ProjectSingleHelper.SelectData(filter.title, filter.allItems, !CollectionUtils.isNullOrEmptyList(filter.selectedItems) ? filter.selectedItems.get(0).getId() : null);
            ProjectSingleActivity.startAction(activity, sd, 4113);
        } else {
            ProjectMutiSelectActivity.startAction(activity, filter.title, filter.allItems, filter.selectedItems, 4114);
        }
    }

    private long parseStartTime(String timeRange) {
        return parseTimePart(timeRange, 0);
    }

    private long parseEndTime(String timeRange) {
        return parseTimePart(timeRange, 1);
    }

    /**
     * E.g. start 0 gives 早于 plus the end date, end 0 gives 晚于 plus the start date, and both set
     * give "start至end".
     */
    private String formatTimeRange(long startTime, long endTime) {
        String st = DateUtils.formatDate(String.valueOf(startTime));
        String et = DateUtils.formatDate(String.valueOf(endTime));
        if (startTime == 0 && endTime == 0) {
            return null;
        }
        if (startTime == 0) {
            return "早于" + et;
        }
        if (endTime == 0) {
            return "晚于" + st;
        }
        return st + "至" + et;
    }

    /**
     * Returns 0 for an empty string, anything not split into exactly two comma parts, or a "*"
     * part; e.g. "*,5000" gives 0 for part 0 and 5000 for part 1, while "100" gives 0 for both.
     */
    private long parseTimePart(String timeRange, int part) {
        long value = 0;
        if (!TextUtils.isEmpty(timeRange)) {
            String[] split = timeRange.split(",");
            if (split.length == 2 && part < 2) {
                String timeStr = split[part];
                if (!TextUtils.equals(timeStr, "*")) {
                    value = StringUtils.toLong(timeStr);
                }
            }
        }
        return value;
    }

    /**
     * The host calls this from its activity result; true means the result was consumed for
     * selectedFilter.
     */
    public boolean handleResult(int requestCode, Intent data) {
        if (requestCode == 4114 && data != null) {
            if (selectedFilter != null) {
                // Multi select replaces the selection with the returned list and derives value and
                // desc from the joined ids and titles.
                List<MutiSelectModel> items = (List<MutiSelectModel>) data.getSerializableExtra("muti_select_data_key");
                selectedFilter.selectedItems.clear();
                selectedFilter.selectedItems.addAll(items);

                selectedFilter.value = ProjectTypeUtils.joinIds(items);
                selectedFilter.desc = ProjectTypeUtils.joinTitles(items);

                adapter.notifyItemChanged(filters.indexOf(selectedFilter));
                return true;
            }
        } else if (requestCode == 4113 && data != null) {
            if (selectedFilter != null) {
                // A single choice turns greying by empty relation parents back on.
                cleared = false;
                String title = data.getStringExtra("single_select_title_key");
                String id = data.getStringExtra("single_select_id_key");
                selectedFilter.desc = title;
                selectedFilter.value = id;

                // Finds the filter that depends on this one; its option list becomes the children
                // of the chosen item, so the next level offers only matching entries.
                ProjectFilter pf = findParentFilter(selectedFilter.keyName);
                if (pf != null) {
                    for (MutiSelectModel m : selectedFilter.allItems) {
                        if (TextUtils.equals(m.getId(), id)) {
                            pf.allItems = m.getChildren();
                            break;
                        }
                    }

                    // Walks down the dependency chain clearing each dependent, e.g. a new category
                    // wipes its subcategory and that subcategory's dependent; only the first level
                    // receives new options.
                    while (pf != null) {
                        pf.value = null;
                        pf.desc = null;
                        pf.setSelectedItems(null);
                        adapter.notifyItemChanged(filters.indexOf(pf));

                        pf = findParentFilter(pf.keyName);
                    }
                }

                // Stored as a one-element selection so reopening a formatType 4 picker preselects
                // this id.
                List<MutiSelectModel> selectedItems = new ArrayList<MutiSelectModel>();
                MutiSelectModel model = new MutiSelectModel(id, title);
                selectedItems.add(model);

                selectedFilter.setSelectedItems(selectedItems);
                adapter.notifyItemChanged(filters.indexOf(selectedFilter));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the filter registered with keyName as its parent, i.e. the dependent, not the
     * parent; with several dependents, HashMap iteration order decides which one.
     */
    private ProjectFilter findParentFilter(String keyName) {
        if (parentKeys.containsValue(keyName)) {
            Set<Map.Entry<String, String>> entries = parentKeys.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (TextUtils.equals(entry.getValue(), keyName)) {
                    return findFilter(entry.getKey());
                }
            }
        }
        return null;
    }

    /**
     * Applies an id/name pick to selectedFilter and refreshes its row only when the id actually
     * changed.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (!TextUtils.equals(selectedFilter.value, event.id)) {
            selectedFilter.value = event.id;
            selectedFilter.desc = event.name;

            adapter.notifyItemChanged(filters.indexOf(selectedFilter));
        }
    }

    /**
     * One row per entry of the current filters list; binding also sets enabled look, preset and
     * click routing.
     */
    private class FilterAdapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater inflater;

        public FilterAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_project_manage_filter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ProjectFilter filter = filters.get(position);
            holder.nameText.setText(filter.title);
            // Title turns grey when the parent holds the "-1" entry.
            holder.nameText.setTextColor(activity.getResources().getColor(isParentUnclassified(filter) ? R.color.color_BBBBBB : R.color.color_333333));

            // This local shadows the field; it is true only for the 所属项目 row when both preset
            // strings are non-empty.
            boolean presetValue = !TextUtils.isEmpty(ExpenseDetailSearchPop.this.presetValue)
                    && !TextUtils.isEmpty(ExpenseDetailSearchPop.this.presetDesc)
                    && "所属项目".equals(filter.title);

            // Greying here also applies while the parent is an empty relation filter, unless reset
            // was used after the last single choice.
            ProjectFilter f = findFilter(parentKeys.get(filter.keyName));
            if (isRelationEmpty(f) && !cleared) {
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.color_BBBBBB));
            }
            // Arrow visibility follows the final title colour, so every grey row hides its arrow.
            holder.arrowIcon.setVisibility(holder.nameText.getCurrentTextColor() == activity.getResources().getColor(R.color.color_BBBBBB) ? View.GONE : View.VISIBLE);

            // Runs on every bind, so the preset wins over any edit to this row and is in place
            // before desc is shown.
            if (presetValue) {
                applyPreset(filter);
            }

            if (TextUtils.isEmpty(filter.desc)) {
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setText(filter.desc);
                holder.descText.setVisibility(View.VISIBLE);
            }

            // The preset row gets no click handler, so it can't be edited.
            View.OnClickListener clickListener = presetValue ? null : new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Dependent rows return silently when greyed by an empty relation parent,
                    // otherwise they ask for the parent, by title or a generic word, until it has
                    // a value.
                    if (!TextUtils.isEmpty(parentKeys.get(filter.keyName))) {
                        ProjectFilter f = findFilter(parentKeys.get(filter.keyName));
                        if (isRelationEmpty(f) && holder.nameText.getCurrentTextColor() == activity.getResources().getColor(R.color.color_BBBBBB)) {
                            return;
                        }
                        if (f == null || TextUtils.isEmpty(f.value)) {
                            App.showToast("请先选择" + (f == null ? "前一项" : f.title));
                            return;
                        }
                    }
                    // Routes by formatType: 1 text, 2 number or money, 3 time range, 4 or 5
                    // options, 6 contacts; any other type does nothing.
                    if (filter.formatType == 1) {
                        editText(filter, position);
                    } else if (filter.formatType == 2) {
                        editNumberOrText(filter, position);
                    } else if (filter.formatType == 3) {
                        pickTime(filter, position);
                    } else if (filter.formatType == 4
                            || filter.formatType == 5) {
                        ProjectFilter parent;
                        if (TextUtils.isEmpty(parentKeys.get(filter.keyName))) {
                            parent = null;
                        } else {
                            parent = findFilter(parentKeys.get(filter.keyName));
                        }
                        // options without a parent filter get an "unclassified" entry at the end
                        if (parent == null && (CollectionUtils.isNullOrEmptyList(filter.allItems)
                                || !CollectionUtils.isNullOrEmptyList(filter.allItems)
                                && !TextUtils.equals("手动录入", filter.allItems.get(filter.allItems.size() - 1).getTitle())
                                && !TextUtils.equals("未归类", filter.allItems.get(filter.allItems.size() - 1).getTitle()))) {
                            // Checking the last title keeps repeated clicks from appending another
                            // entry, since allItems persists across clicks and resets.
                            MutiSelectModel model = new MutiSelectModel();
                            model.setId("-1");
                            model.setTitle("未归类");
                            filter.allItems.add(model);
                        }
                        // A child of a parent set to the "-1" entry opens nothing.
                        if (parent != null && isUnclassified(parent.value)) {
                            return;
                        }
                        // children of the expense category get a "manual entry" option
                        if (parent != null && TextUtils.equals("费用科目", parent.title)
                                && !CollectionUtils.isNullOrEmptyList(filter.allItems)
                                && !TextUtils.equals("手动录入", filter.allItems.get(filter.allItems.size() - 1).getTitle())) {
                            // The same last-title check prevents duplicates; the id is "-1" as
                            // well, so picking it greys this filter's own dependents.
                            MutiSelectModel model = new MutiSelectModel();
                            model.setId("-1");
                            model.setTitle("手动录入");
                            filter.allItems.add(model);
                        }
                        pickOption(filter);
                    } else if (filter.formatType == 6) {
                        pickContacts(filter, position);
                    }
                }
            };

            holder.itemView.setOnClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    /**
     * Caches the title, description and arrow views of one row.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView descText;
        public ImageView arrowIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            descText = (TextView) itemView.findViewById(R.id.type_text);
            arrowIcon = (ImageView) itemView.findViewById(R.id.arrow);
        }
    }
}
