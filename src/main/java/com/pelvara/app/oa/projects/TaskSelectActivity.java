/*
 * Lets the user pick tasks to associate, or shows the associated tasks read-only. selectedItems is
 * the one selection list. It is seeded from the intent or from saved state, grows and shrinks
 * through the list fragment's check callbacks and the result fragment's delete callback, and
 * reaches the result fragment through its arguments. In editable mode the task list fragment fills
 * the screen, with a category selector in the title and a summary bar that opens the selected
 * list. Back returns from that list, and the confirm item posts the selection on the EventBus and
 * finishes. In read-only mode only the selected list is shown.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.TaskAssociateType;
import com.pelvara.app.oa.projects.adapter.TaskSelectAdapter;
import com.pelvara.app.oa.projects.fragment.SelectResultFragment;
import com.pelvara.app.oa.projects.fragment.SelectTaskListFragment;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Desc: 任务选择
 */
public class TaskSelectActivity extends BaseActivity implements TaskSelectAdapter.ItemCheckListener, SelectResultFragment.ItemDeleteListener {

    /**
     * Category codes given to the title selector and passed on to SelectTaskListFragment.setType
     * when the user switches category.
     */
    public static final int TAB_TYPE_ALL = 1;
    public static final int TAB_TYPE_OWNER = 2;
    public static final int TAB_TYPE_PRINCIPLE = 3;
    public static final int TAB_TYPE_NOTIFY = 4;
    public static final int TAB_TYPE_SUBORDINATE = 5;

    @BindView(R.id.custom_title)
    TextView mTitleView;
    @BindView(R.id.sum_select)
    TextView mTextView;
    @BindView(R.id.sum_layout)
    View mSumLayout;

    SelectTaskListFragment taskListFragment;
    SelectResultFragment resultFragment;

    //已经选择的项目列表
    List<AssociateData> selectedItems = new ArrayList<>();
    //当前是否正在显示已选列表
    boolean showingSelected;
    //是否允许编辑
    boolean editable;

    /**
     * chosen.getData() is cast to Serializable for the extra, so it must be a serializable list or
     * the cast throws.
     */
    public static void runActivity(Context context, AssociateType chosen, boolean editable) {
        Intent intent = new Intent(context, TaskSelectActivity.class);
        intent.putExtra("intent.chosen", (Serializable) chosen.getData());
        intent.putExtra("intent.flag.editable", editable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_report);
        ButterKnife.bind(this);
        initToolbar();
        // After recreation the saved selection replaces the intent's original list, so edits
        // survive a configuration change.
        List<AssociateData> chosen = (List<AssociateData>) (null != savedInstanceState
                ? savedInstanceState.getSerializable("state.selected")
                : getIntent().getSerializableExtra("intent.chosen"));
        if (null != chosen) {
            selectedItems.addAll(chosen);
        }
        // Only restored from saved state; a fresh launch starts on the task list.
        if (null != savedInstanceState) {
            showingSelected = savedInstanceState.getBoolean("state.showing.selected", false);
        }
        editable = getIntent().getBooleanExtra("intent.flag.editable", false);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state.selected", (Serializable) selectedItems);
        outState.putBoolean("state.showing.selected", showingSelected);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only mode adds no menu items at all.
        if (!editable) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        MenuItem item = menu.findItem(R.id.ok);
        item.setIcon(R.drawable.ic_check_black);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item is disabled here; its visibility is handled in onPrepareOptionsMenu.
        searchItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (editable) {
            menu.findItem(R.id.ok).setVisible(true);
            // Search is hidden while the selected list is shown; showSelectedResult and
            // showTaskList invalidate the menu so this reruns.
            menu.findItem(R.id.action_search).setVisible(!showingSelected);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            //向上发送事件
            submitSelection();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mTextView.setTextColor(getResources().getColor(R.color.project_green));
        FragmentManager fm = getSupportFragmentManager();
        // Fragments are looked up by tag first, so a recreated activity reuses the ones the
        // FragmentManager restored instead of adding duplicates.
        taskListFragment = (SelectTaskListFragment) fm.findFragmentByTag("tasks");
        if (null == taskListFragment) {
            taskListFragment = new SelectTaskListFragment();
        }
        resultFragment = (SelectResultFragment) fm.findFragmentByTag("result");
        if (null == resultFragment) {
            resultFragment = new SelectResultFragment();
        }
        // Read-only mode goes straight to the selected list; the task list fragment is never
        // added.
        if (!editable) {
            setTitle("关联任务");
            showSelectedResult();
        } else {
            setTitle("");
            if (!taskListFragment.isAdded()) {
                fm.beginTransaction().add(R.id.list_container, taskListFragment, "tasks").commit();
            }
            //设置任务类别切换器
            final ArrayList<CategorySelector.CategoryItem> items = new ArrayList<>(5);
            items.add(new CategorySelector.CategoryItem(TAB_TYPE_ALL, "我的任务"));
            items.add(new CategorySelector.CategoryItem(TAB_TYPE_OWNER, "我验收的任务"));
            items.add(new CategorySelector.CategoryItem(TAB_TYPE_PRINCIPLE, "我负责的任务"));
            items.add(new CategorySelector.CategoryItem(TAB_TYPE_NOTIFY, "抄送我的任务"));
            items.add(new CategorySelector.CategoryItem(TAB_TYPE_SUBORDINATE, "下属的任务"));
            // Each category switch updates the title text and reloads the list for the new type.
            final CategorySelector selector = new CategorySelector(this, mTitleView, items, new CategorySelector.OnTypeChangedListener() {
                @Override
                public void onTypeChanged(final int type, final String typeName) {
                    mTitleView.setText(typeName);
                    selectType(type);
                }
            });

            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(selector.getSelectedName());
            //点击进入已选择列表界面
            mSumLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showSelectedResult();
                }
            });
            updateSelectedCount();
            // Reopens the selected list if it was showing before recreation.
            if (showingSelected) {
                showSelectedResult();
            }
        }
    }

    /**
     * 转到已选界面
     */
    private void showSelectedResult() {
        setTitle("已选任务");
        mTitleView.setVisibility(View.GONE);
        showingSelected = true;
        mSumLayout.setVisibility(View.GONE);
        invalidateOptionsMenu();
        if (!resultFragment.isAdded()) {
            //初始化已选结果界面的参数
            Bundle args = new Bundle();
            args.putBoolean("argus." + "flag.editable", editable);
            args.putSerializable("argus." + "data", (Serializable) selectedItems);
            resultFragment.setArguments(args);
            //执行界面的切换
            getSupportFragmentManager().beginTransaction().add(R.id.list_container, resultFragment, "result").commit();
        }
    }

    /**
     * 转到任务列表界面
     */
    private void showTaskList() {
        showingSelected = false;
        mSumLayout.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
        setTitle("");
        // Removing the result fragment means the next showSelectedResult adds it again with fresh
        // arguments built from the current selection.
        getSupportFragmentManager().beginTransaction().remove(resultFragment).show(taskListFragment).commit();
        //刷新item列表
        taskListFragment.notifyDataChanged();
        //标题
        mTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the selection in a TaskAssociateType and posts it as an AssociateEvent on the default
     * EventBus.
     */
    private void submitSelection() {
        TaskAssociateType type = new TaskAssociateType();
        type.setDataList(selectedItems);
        AssociateEvent event = new AssociateEvent(type);
        EventBus.getDefault().post(event);
    }

    private void selectType(final int type) {
        taskListFragment.setType(type);
        taskListFragment.loadTasks(0);
    }

    private void updateSelectedCount() {
        // For example, three selected items give "已选择3个任务".
        mTextView.setText(String.format(Locale.getDefault(), "已选择%d个任务", selectedItems.size()));
    }

    @Override
    public void onBackPressed() {
        // In editable mode, back from the selected list returns to the task list instead of
        // closing the screen.
        if (editable && showingSelected) {
            showTaskList();
        } else {
            super.onBackPressed();
        }
    }

    //选择列表中删除指定项目的item
    public void deleteItem(String itemId){
        for (Iterator<AssociateData> it = selectedItems.iterator(); it.hasNext(); ) {
            AssociateData item = it.next();
            if (TextUtils.equals(itemId, item.id)) {
                it.remove();
                break;
            }
        }
    }

    @Override
    public void onItemChecked(TaskListItem item, boolean add) {
        if (add) {
            selectedItems.add(item.toAssociateData());
        } else {
            deleteItem(String.valueOf(item.id));
        }
        updateSelectedCount();
    }

    @Override
    public boolean isTaskChecked(TaskListItem item) {
        String itemId = String.valueOf(item.id);
        for (AssociateData checked : selectedItems) {
            if (TextUtils.equals(itemId, checked.id)) {
                item.isFromControl = checked.isFromControl;
                item.isCanDelete = checked.isCanDelete;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemDelete(String itemId) {
        deleteItem(itemId);
        updateSelectedCount();
    }
}
