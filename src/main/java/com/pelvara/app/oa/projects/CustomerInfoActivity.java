/*
 * Base screen that lists the customers or approval forms linked to an item and lets the user add
 * or unlink them; subclasses supply the permission check, the network save, the start of edit mode
 * and the done action. The "associateType" extra picks the kind, defaulting to customer, and the
 * "mode" extra turns on select mode, where tapping rows toggles ids in selectedIds and the bottom
 * bar offers select-all and unlink. Data arrives through setData or an AssociateEvent. Unlinking
 * and adding both change associateList locally and then call requestNet.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.ApprovalAssociateType;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomerInfoActivity extends BaseActivity {
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.bottom_layout)
    LinearLayout layout;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;
    @BindView(R.id.cancel_btn)
    Button cancel_btn;
    @BindView(R.id.add_txt)
    TextView add_txt;
    @BindView(R.id.bottom_bar)
    FrameLayout cardView;

    /**
     * Fixed at creation from the "mode" extra; it switches rows between checkboxes and detail
     * arrows, and the action item between done and edit.
     */
    protected boolean selectMode;
    /**
     * True only after selectAll; the master checkbox listener uses it to tell a user uncheck apart
     * from one caused by deselecting a single row.
     */
    protected boolean allSelected = false;
    /**
     * Ids of rows picked in select mode; the unlink button is enabled only while this list is
     * non-empty.
     */
    protected List<String> selectedIds = new ArrayList<>();
    protected List<AssociateData> associateList = new ArrayList<>();
    protected MyAdapter adapter;

    /**
     * Refilled on each deleteSelected, so it holds the entries just unlinked when
     * requestNet(false) is called.
     */
    protected ArrayList<AssociateData> removedItems = new ArrayList<>();
    protected View emptyView;
    protected String associateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_customer);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // A missing or empty extra falls back to "customer", so the switches on associateType
        // below never receive null.
        associateType = getIntent().getStringExtra("associateType");
        if (TextUtils.isEmpty(associateType)) {
            associateType = "customer";
        }
        initToolbar();
        setTitle(buildTitle());
        add_txt.setText(getString(R.string.add_associate_with_type, getAssociateTypeName()));
        cardView.setOnClickListener(clickListener);
        cancel_btn.setOnClickListener(clickListener);

        selectMode = getIntent().getBooleanExtra("mode", false);
        // Unchecking clears the selection only when allSelected is true. Deselecting a single row
        // sets allSelected to false before unchecking the box, so the other picks survive.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectAll();
                } else {
                    if (allSelected) {
                        clearSelection();
                    }
                }
            }
        });

        initEmptyView();
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AssociateData associateData = associateList.get(position);
                final String id1 = associateData.id;
                // Toggles the tapped id. Picking the last unselected row checks the master box,
                // whose listener runs selectAll; that rebuilds the ids and refreshes the rows
                // itself, hence the early return. Example: with three rows and two picked, tapping
                // the third makes the count 3 and checks the box.
                if (selectMode) {
                    boolean isAdd = isSelected(id1);
                    if (!isAdd) {
                        selectedIds.add(String.valueOf(id1));
                        if (selectedIds.size() == associateList.size()) {
                            mCheckBox.setChecked(true);
                            return;
                        }
                    } else {
                        selectedIds.remove(String.valueOf(id1));
                        allSelected = false;
                        mCheckBox.setChecked(false);
                    }
                    cancel_btn.setEnabled(selectedIds.size() != 0);
                    adapter.notifyDataSetChanged();

                } else {
                    // Outside select mode a tap opens the item: customers through
                    // ProjectInvokeHelper, and approvals through the reimburse or the general
                    // approval detail screen, chosen by the item's type.
                    if (TextUtils.equals(associateType, "customer")) {
                        ProjectInvokeHelper.openCustomerDetail(CustomerInfoActivity.this, String.valueOf(id1));
                    } else if (TextUtils.equals(associateType, "approval")) {
                        if ("reimburse".equals(associateData.type)) {
                            ReimburseDetailActivity
                                    .navReimburseDetailActivity(CustomerInfoActivity.this, associateData.id, associateData.type);
                        } else {
                            ApprovalDetailActivity
                                    .navApprovalDetailActivity(CustomerInfoActivity.this, associateData.id, associateData.type);
                        }
                    }
                }
            }
        });
        fillView();
    }

    private String buildTitle() {
        return "关联" + getAssociateTypeName();
    }

    /**
     * Maps the kind to the name used in the title, the empty view and the dialogs; any kind other
     * than the two listed keeps the customer name.
     */
    private String getAssociateTypeName() {
        String result = "客户";
        switch (associateType) {
            case "customer":
                result = "客户";
                break;
            case "approval":
                result = "表单";
                break;
        }
        return result;
    }

    /**
     * Sets the first visibility from the current list and mode: the bottom layout shows only in
     * select mode, the add text only outside it.
     */
    public void fillView() {
        emptyView.setVisibility(associateList.size() == 0 ? View.VISIBLE : View.GONE);
        cancel_btn.setEnabled(selectedIds.size() != 0);
        layout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        add_txt.setVisibility(!selectMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the contents in place, so the adapter keeps reading the same list; a null argument
     * empties it. The add bar and its divider follow hasPermission, and the menu is rebuilt so
     * canEdit is checked again.
     */
    public void setData(List<AssociateData> dataList) {
        this.associateList.clear();
        if (dataList != null) {
            this.associateList.addAll(dataList);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(associateList.size() == 0 ? View.VISIBLE : View.GONE);
        boolean confirmAb = hasPermission();
        if (!confirmAb) {
            cardView.setVisibility(View.GONE);
            findViewById(R.id.comment_layout_line).setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.VISIBLE);
            findViewById(R.id.comment_layout_line).setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // The add bar opens the selector only outside select mode; the unlink button asks for
            // confirmation with the count of selected ids before deleteSelected runs.
            if (view == cardView && !selectMode) {
                openAssociateSelector();
            } else if (view == cancel_btn) {
                new MaterialDialog.Builder(CustomerInfoActivity.this)
                        .content(getString(R.string.project_unrelated_toast, selectedIds.size(), getAssociateTypeName()))
                        .positiveText(getString(R.string.confirm))
                        .negativeText(getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                deleteSelected();
                            }
                        })
                        .build()
                        .show();
            }
        }
    };

    /**
     * An unknown kind falls back to the customer selector; the current list is handed over before
     * the selector opens.
     */
    private void openAssociateSelector() {
        AssociateType associateType;
        switch (this.associateType) {
            case "customer":
                associateType = new CustomerAssociateType();
                break;
            case "approval":
                associateType = new ApprovalAssociateType();
                break;
            default:
                associateType = new CustomerAssociateType();
                break;
        }
        associateType.setDataList(associateList);
        associateType.onClick(CustomerInfoActivity.this, associateType, true);
    }

    /**
     * Collects the first row matching each selected id, removes those rows, then resets the
     * selection. The later uncheck of the master box does not run clearSelection again, because
     * allSelected is already false. An emptied list disables the master box, and the change is
     * saved through requestNet(false).
     */
    private void deleteSelected() {
        removedItems.clear();
        for (String selected : selectedIds) {
            for (int i = 0; i < associateList.size(); i++) {
                AssociateData associate = associateList.get(i);
                if (selected.equals(associate.id)) {
                    removedItems.add(associate);
                    break;
                }
            }
        }
        associateList.removeAll(removedItems);
        clearSelection();
        mCheckBox.setChecked(false);
        if (associateList.size() == 0) {
            mCheckBox.setEnabled(false);
        }
        emptyView.setVisibility(associateList.size() == 0 ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
        requestNet(false);
    }

    public abstract void requestNet(boolean isAdd);

    /**
     * Closes the screen when "backDetail" is posted; onBackPressed posts it in select mode, so
     * every registered instance finishes, this one included.
     */
    public void onEventMainThread(String event) {
        if ("backDetail".equals(event)) {
            finish();
        }
    }

    /**
     * A null data list is ignored; otherwise the list is replaced and saved through
     * requestNet(true).
     */
    public void onEventMainThread(AssociateEvent event) {
        List<AssociateData> dataList = event.getType().getData();
        if (dataList == null) {
            return;
        }
        setData(dataList);
        requestNet(true);
    }

    @Override
    public void onBackPressed() {
        if (selectMode) {
            EventBus.getDefault().post("backDetail");
        }
        super.onBackPressed();
    }

    /**
     * 点击完成时回调此方法
     */
    public abstract void finishBackClick();

    /**
     * The hint text is set, but the hint view stays hidden.
     */
    protected void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无" + "关联" + getAssociateTypeName());
        TextView tvHint = (TextView) findViewById(R.id.tv_empty_hint);
        tvHint.setVisibility(View.GONE);
        tvHint.setText("点击下方按钮选择需要关联的" + getAssociateTypeName());
    }

    static class ViewHolder {
        ImageView arrowView;
        CheckBox checkBox;
        TextView titleView;
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return associateList.size();
        }

        @Override
        public Object getItem(int position) {
            return associateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row's position as its id.
            return position;
        }

        /**
         * Reuses a row and its holder when convertView is given. The checkbox is disabled,
         * unclickable and unfocusable so taps reach the ListView's item click handler, which owns
         * the selection; its checked state is redrawn from selectedIds on every bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row;
            if (convertView == null) {
                holder = new ViewHolder();
                row = LayoutInflater.from(CustomerInfoActivity.this).inflate(R.layout.my_task_custom_item, parent, false);
                holder.checkBox = (CheckBox) row.findViewById(R.id.checkbox);
                holder.titleView = (TextView) row.findViewById(R.id.item_txt);
                holder.arrowView = (ImageView) row.findViewById(R.id.arrow);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }
            holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            holder.arrowView.setVisibility(!selectMode ? View.VISIBLE : View.GONE);
            holder.checkBox.setEnabled(false);
            holder.checkBox.setClickable(false);
            holder.checkBox.setLongClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            holder.checkBox.setChecked(isSelected(associateList.get(position).id));
            holder.titleView.setText(associateList.get(position).title);
            return row;
        }
    }

    /**
     * Linear scan with TextUtils.equals, so a null id matches a null entry.
     */
    private boolean isSelected(String id) {
        for (String selectedId : selectedIds) {
            if (TextUtils.equals(id, selectedId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 有编辑权限，且处于编辑模式或有关联数据
     */
    protected boolean canEdit() {
        boolean hasCustomer = selectMode || associateList.size() != 0;
        return hasPermission() && hasCustomer;
    }

    public abstract boolean hasPermission();

    public abstract void startEditMode();

    /**
     * Title of the action item: the done label in select mode, the edit label otherwise.
     */
    public String getRightTitle() {
        return selectMode ? "完成" : "编辑";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);

        menu.findItem(R.id.action_create).setIcon(null);
        // Hidden unless canEdit, so users without permission, or outside select mode with an empty
        // list, see no action.
        menu.findItem(R.id.action_create).setVisible(canEdit());
        menu.findItem(R.id.action_create).setTitle(getRightTitle());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            // In select mode the item acts as done: the subclass handles it first, then the screen
            // closes.
            if (selectMode) {
                finishBackClick();
                finish();
            } else {
                startEditMode();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds selectedIds from every row instead of adding only the missing ones, so no id is
     * listed twice.
     */
    private void selectAll() {
        selectedIds.clear();
        allSelected = true;
        for (AssociateData associateData : associateList) {
            selectedIds.add(associateData.id);
        }
        cancel_btn.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only clears the selection; callers that need the master box unchecked do that themselves.
     */
    private void clearSelection() {
        selectedIds.clear();
        allSelected = false;
        cancel_btn.setEnabled(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
