/*
 * Shows a drop-down popup where the user edits a shared list of Filter rows, and sends each tapped
 * row to the picker that matches its type or key. Results come back in two ways: picker callbacks
 * update the filter directly, and the dictionary and scene pickers post EventBus events that this
 * controller's onEvent methods pass on to the window. Three pieces of state are shared by all
 * paths: the filters list (which the adapter also holds), selectedScene, and filterChanged. Any
 * edit that differs from the previous value sets filterChanged, and refreshState then drops the
 * selected scene and clears the scene row; choosing a scene resets the flag. The constructor
 * registers with EventBus, so unregister must be called when the screen is finished with the
 * controller.
 */
package com.pelvara.app.oa.crm.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.pelvara.app.oa.crm.activity.CrmDictsActivity;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.SceneManagerListActivity;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.app.oa.crm.adapter.FilterAdapter;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.event.OnSelectSceneEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选
 */
public class CrmFilterController {

    private Context context;
    private CrmFilterWindow filterWindow;
    /**
     * The same list object is handed to the adapter and to the confirm listener, so picker edits
     * change the caller's list directly.
     */
    private List<Filter> filters;
    /**
     * Set by any picker that produces a different value. It is reset only when a scene is chosen,
     * so after one manual edit every later refreshState clears the scene again. The clear button
     * does not reset it.
     */
    private boolean filterChanged;
    private CustomerSceneModel selectedScene;
    private OnConfirmListener confirmListener;

    public CrmFilterController(Context context, List<Filter> filters) {
        this.context = context;
        this.filters = filters;
        // The filters field must be assigned before this line, because the window's constructor
        // gives that field to its adapter.
        this.filterWindow = new CrmFilterWindow(context);
        // From here on, this instance receives every OnSelectDictEvent and OnSelectSceneEvent
        // posted on the default bus until unregister is called.
        EventBus.getDefault().register(this);
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        filterWindow.setOnDismissListener(listener);
    }

    public void show(View showView) {
        filterWindow.showAsDropDown(showView);
    }

    /**
     * Replaces the list and pushes it to the adapter; refreshAdapter also re-runs refreshState,
     * which can clear the scene row if filterChanged is still set.
     */
    public void updateFilters(List<Filter> filters) {
        this.filters = filters;
        filterWindow.refreshAdapter();
    }

    // 注销EventBus
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private class CrmFilterWindow extends PopupWindow {

        private View contentView;
        private TextView clearButton;
        private TextView cancelButton;
        private Button confirmButton;
        private RecyclerView filterList;
        private FilterAdapter adapter;
        /**
         * The filter whose dictionary picker is open. The selection comes back later through
         * OnSelectDictEvent, which carries no filter, so this field tells onDictsSelected where to
         * apply it. It is not cleared after use.
         */
        private Filter pendingFilter;

        public CrmFilterWindow(final Context context) {
            super(context);
            setFocusable(true);
            // A non-null, fully transparent background lets the focusable popup be dismissed by
            // touches outside it while showing no color of its own.
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            setAnimationStyle(R.style.PopupFromTop);
            // 加载布局
            contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_filter, null);
            // 初始化View
            clearButton = (TextView) contentView.findViewById(R.id.btn_clear);
            cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
            confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
            filterList = (RecyclerView) contentView.findViewById(R.id.rv_filter_list);
            // Recycler View
            filterList.setLayoutManager(new LinearLayoutManager(CrmFilterController.this.context));
            adapter = new FilterAdapter(CrmFilterController.this.context, filters);
            filterList.setAdapter(adapter);

            setContentView(contentView);
            // 设置PopupWindow宽高
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setHeight(height);

            // The list is measured once, at construction, so later filter updates that make the
            // list taller do not re-apply the cap.
            Utils.measureView(filterList);

            // 列表高度不超过380dp
            ViewGroup.LayoutParams params = filterList.getLayoutParams();
            // Converts the measured pixel height to dp for the comparison and back again for the
            // cap. For example, 1200 px at density 3 is 400 dp, which exceeds 380, so the height
            // becomes 380 dp, or 1140 px.
            int displayHeight = Utils.pxToDp(filterList.getMeasuredHeight());
            if (displayHeight > 380) {
                params.height = Utils.dpToPx(380.0F);
                filterList.setLayoutParams(params);
            }

            adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Filter filter = filters.get(position);
                    if (filter.type == 1) { // 场景
                        openSceneManager();
                    } else {
                        // The "scope" key is tested before the type, so that filter always opens
                        // the department/person picker whatever its type; types not handled here
                        // do nothing on tap.
                        if (TextUtils.equals(filter.key, "scope")) { // 可见范围
                            selectDepartments(filter, position);
                        } else if (filter.type == 2) { // 选人
                            selectUsers(filter, position);
                        } else if (filter.type == 3) { // 输入
                            editText(filter, position);
                        } else if (filter.type == 5) { // 多状态
                            selectDicts(filter);
                        } else if (filter.type == 4) { // 选时间
                            selectTime(filter, position);
                        }
                    }
                }
            });

            clearButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Clears the values and hides the clear button, but leaves filterChanged as it
                    // was.
                    FilterUtils.clearAll(filters);
                    selectedScene = null;
                    adapter.notifyDataSetChanged();
                    clearButton.setVisibility(View.GONE);
                }
            });
            confirmButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (confirmListener != null) {
                        // The listener gets the live list, not a copy, and the popup closes
                        // whether or not a listener is set.
                        confirmListener.onConfirm(filters);
                    }
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismiss();
                }
            });
        }

        private void openSceneManager() {
            // Passes the selected scene's id so the scene list can mark it, or -1 when none is
            // selected; the choice comes back through OnSelectSceneEvent.
            Intent intent = SceneManagerListActivity.buildIntent(context, selectedScene == null ? -1 : selectedScene.id);
            context.startActivity(intent);
        }

        private void selectDepartments(final Filter filter, final int position) {
            // The cast requires the controller's context to be an Activity. loadScope leads to
            // onScopeReady, and the contact picker is built from the department and user ids it
            // receives.
            ContactScopeController controller = new ContactScopeController((Activity) CrmFilterController.this.context);
            controller.setIncludeSelf(false);
            controller.setListener(new ContactScopeController.OnContactScopeListener() {
                @Override
                public void onScopeReady(List<Long> departIds, List<Long> userIds) {
                    // The picker is prefilled from the comma-separated ids in filter.value. This
                    // path sets filterChanged when the ids differ, so changing the scope drops a
                    // selected scene.
                    final ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", Contact.toIds(filter.value), new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> ids, int type) {
                            if (!CrmUtils.sameIds(Contact.toIds(filter.value), ids)) {
                                filterChanged = true;
                            }
                            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(ids);
                            filter.value = StringUtils.joinLongs(ids, ",");
                            filter.desc = Contact.buildContactsString(contacts, "、");
                            adapter.notifyItemChanged(position);
                            refreshState();
                            return true;
                        }
                    });

                    // Departments, when there are any, form one collapsed section titled "部门"
                    // ahead of the grouped user sections. Global search is turned off, so only
                    // these sections can be picked from.
                    ArrayList<ContactSection> sourceSections = new ArrayList<>();
                    ArrayList<ContactSection> departSections = new ArrayList<>();
                    if (!departIds.isEmpty()) {
                        ContactSection section = new ContactSection();
                        section.collapsed = true;
                        section.title = "部门";
                        section.contacts = ContactDoc.getInstance().getContactsByIds(departIds);
                        departSections.add(section);
                    }

                    ArrayList<ContactSection> groupSections = new ArrayList<>();
                    ContactDoc.groupIntoSections(ContactDoc.getInstance().getContactsByIds(userIds), groupSections);

                    sourceSections.addAll(departSections);
                    sourceSections.addAll(groupSections);
                    param.sourceSections = sourceSections;
                    param.bGlobalSearch = false;
                    ContactBookActivity.runActivity(context, param);
                }
            });
            controller.loadScope();
        }

        private void selectUsers(final Filter filter, final int position) {
            // The ids are captured before the picker opens, and the callback compares against this
            // snapshot rather than re-reading filter.value.
            final List<Long> ids = Contact.toIds(filter.value);
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(filter.title, new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> ids0, int type) {
                    if (!CrmUtils.sameIds(ids, ids0)) {
                        filterChanged = true;
                    }
                    ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(ids0);
                    // value stores the ids joined with "," for the query, and desc stores the
                    // contact names joined with "、" for display.
                    filter.value = StringUtils.joinLongs(ids0, ",");
                    filter.desc = Contact.buildContactsString(contacts, "、");
                    adapter.notifyItemChanged(position);
                    refreshState();
                    return true;
                }
            });
            param.selectedIds = ids;
            ContactBookActivity.runActivity(context, param);
        }

        private void editText(final Filter filter, final int position) {
            Intent intent = CrmUpdateActivity.getIntent(context, filter.title, 5000, false, filter.value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, new CrmUpdateActivity.OnUpdateCallback() {
                @Override
                public void onUpdate(String desc) {
                    // The change is detected by comparing desc, which is safe here because this
                    // path always writes the same text to desc and value.
                    if (!TextUtils.equals(filter.desc, desc)) {
                        filterChanged = true;
                    }
                    filter.desc = desc;
                    filter.value = desc;
                    adapter.notifyItemChanged(position);
                    refreshState();
                }
            });
            context.startActivity(intent);
        }

        private void selectDicts(Filter filter) {
            pendingFilter = filter;
            // The casts require selectedItems and allItems to be ArrayList instances. Because the
            // context is also cast to Activity, the dictionary picker must be started from an
            // Activity.
            Intent intent = CrmDictsActivity.getIntent(context, (ArrayList<DictItem>) filter.selectedItems, (ArrayList<DictItem>) filter.allItems, false, filter.title, false, -1);
            ((Activity) context).startActivityForResult(intent, 4135);
        }

        private void selectTime(final Filter filter, final int position) {
            final long startTime = parseStartTime(filter.value);
            final long endTime = parseEndTime(filter.value);
            Intent intent = SelectTimeActivity.getIntent(context, filter.title, startTime, endTime, new SelectTimeActivity.OnTimeSelectedCallback() {
                @Override
                public void onTimeSelected(long newStartTime, long newEndTime) {
                    if (startTime != newStartTime || endTime != newEndTime) {
                        filterChanged = true;
                    }
                    // value encodes the range as "start,end" in milliseconds, with "*" for an open
                    // end. For example, start 0 and end 5000 give "*,5000"; both 0 give an empty
                    // string, which parseTimeMillis reads back as 0 and 0.
                    filter.desc = formatTimeRange(newStartTime, newEndTime);
                    if (newStartTime == 0 && newEndTime == 0) {
                        filter.value = "";
                    } else if (newStartTime == 0) {
                        filter.value = "*," + newEndTime;
                    } else if (newEndTime == 0) {
                        filter.value = newStartTime + ",*";
                    } else {
                        filter.value = newStartTime + "," + newEndTime;
                    }
                    adapter.notifyItemChanged(position);
                    refreshState();
                }
            });
            context.startActivity(intent);
        }

        private long parseStartTime(String time) {
            return parseTimeMillis(time, 0);
        }

        private long parseEndTime(String time) {
            return parseTimeMillis(time, 1);
        }

        /**
         * index 0 reads the start and 1 reads the end. Anything other than exactly two
         * comma-separated parts, or a "*" part, gives 0. For example, "*,5000" gives start 0 and
         * end 5000, while a bare "5000" gives 0 for both.
         */
        private long parseTimeMillis(String time, int type) {
            long millis = 0;
            if (!TextUtils.isEmpty(time)) {
                String[] timeSplit = time.split(",");
                if (timeSplit.length == 2 && type < 2) {
                    String part = timeSplit[type];
                    if (!TextUtils.equals(part, "*")) {
                        millis = StringUtils.toLong(part);
                    }
                }
            }
            return millis;
        }


        /**
         * Every picker path ends here. The clear button is shown only when at least one filter has
         * a value. When a real change was made, the scene is dropped and the first type-1 row (the
         * scene row) is cleared, so the visible scene never claims to match edited filters.
         */
        private void refreshState() {
            if (FilterUtils.isAllEmpty(filters)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            if (filterChanged) {
                selectedScene = null;
            } else {
                // Nothing changed since the scene was applied, so the scene and its row are kept.
                return;
            }
            if (ArrayUtils.isNotEmpty(filters)) {
                for (int i = 0, size = filters.size(); i < size; i++) {
                    Filter filter = filters.get(i);
                    if (filter.type == 1) {
                        filters.get(i).clear();
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }

        private void onDictsSelected(List<DictItem> selectedItems) {
            // A dictionary event that arrives before any dictionary picker was opened from this
            // window is ignored.
            if (pendingFilter == null) {
                return;
            }
            if (!CrmUtils.sameDictItems(pendingFilter.selectedItems, selectedItems)) {
                filterChanged = true;
            }
            pendingFilter.setSelectedItems(selectedItems);
            pendingFilter.desc = joinNames(selectedItems);
            pendingFilter.value = joinIds(selectedItems);
            // indexOf relies on equals; if updateFilters has since replaced the list, the index
            // can be -1, and then only refreshState runs.
            int index = filters.indexOf(pendingFilter);
            if (index != -1) {
                adapter.notifyItemChanged(index);
            }
            refreshState();
        }

        private String joinNames(List<DictItem> selectedDicts) {
            if (!ArrayUtils.isNotEmpty(selectedDicts)) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (DictItem i : selectedDicts) {
                builder.append(i.getName()).append('、');
            }
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }

        /**
         * Joins the item ids with commas, for example items 3 and 8 give "3,8"; an empty or null
         * list gives an empty string.
         */
        private String joinIds(List<DictItem> selectedDicts) {
            if (!ArrayUtils.isNotEmpty(selectedDicts)) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (DictItem i : selectedDicts) {
                builder.append(i.getId()).append(',');
            }
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == ',') {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }

        // 格式化时间段，如果两个参数有一个是0，则显示  xx之后 或 xx之前
        private String formatTimeRange(long startTime, long endTime) {
            String startTime0 = DateUtils.formatDate(String.valueOf(startTime));
            String endTime0 = DateUtils.formatDate(String.valueOf(endTime));
            String result = null;
            if (startTime == 0 && endTime == 0) {
                result = null;
            } else if (startTime == 0) {
                result = "早于" + endTime0;
            } else if (endTime == 0) {
                result = "晚于" + startTime0;
            } else {
                result = startTime0 + "至" + endTime0;
            }
            return result;
        }

        private void onSceneSelected(CustomerSceneModel model) {
            selectedScene = model;
            // filterChanged is reset before refreshAdapter because refreshAdapter runs
            // refreshState, which would otherwise clear the scene just chosen.
            filterChanged = false;
            FilterUtils.applyScene(filters, model);
            refreshAdapter();
        }

        private void refreshAdapter() {
            adapter.setFilters(filters);
            adapter.notifyDataSetChanged();
            refreshState();
        }
    }


    // EventBus
    public void onEvent(OnSelectDictEvent e) {
        filterWindow.onDictsSelected(e.selectedItems);
    }

    // EventBus
    public void onEvent(OnSelectSceneEvent e) {
        filterWindow.onSceneSelected(e.model);
    }

    public interface OnConfirmListener {
        void onConfirm(List<Filter> filters);
    }

}
