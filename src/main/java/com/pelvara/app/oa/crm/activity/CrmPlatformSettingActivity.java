/*
 * Lets the user arrange the two work modules of a layout received through the intent: which module
 * is the default, which of each module's items are shown and in what order, and which are hidden.
 * onCreate splits each module's items by their hidden flag into a shown list and a hidden list,
 * and each list drives its own RecyclerView. Every hide, restore, drag or default switch first
 * updates these lists or the check marks. submitLayout then writes them back into the same layout
 * object and saves it, and on success posts a change event unless the default was switched.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmPlatformSettingAdapter;
import com.pelvara.app.oa.crm.event.CrmPlatformLayoutChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmPlatformItem;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.DraggableRecyclerView.CustomItemTouchHelperCallback;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户管理平台设置页面
 */

public class CrmPlatformSettingActivity extends RootActivity {

    /**
     * Operation codes passed to submitLayout and carried in the change event; code 1 is the only
     * one for which no event is posted.
     */
    public static final int OPERATION_CHANGE_DEFAULT_MODEL = 1;
    public static final int OPERATION_ADD_ITEM = 2;     // 增加tab
    public static final int OPERATION_DELETE_ITEM = 3;  // 删除tab
    public static final int OPERATION_MOVE_ITEM = 4;    // 上下移动tab

    @BindView(R.id.layout_dashboard)
    View layoutDashboard;
    @BindView(R.id.layout_notification)
    View layoutNotification;
    @BindView(R.id.iv_dashboard_check)
    View ivDashboardCheck;
    @BindView(R.id.iv_notification_check)
    View ivNotificationCheck;
    @BindView(R.id.rv_dashboard_add)
    RecyclerView rvDashboardAdd;
    @BindView(R.id.rv_dashboard_delete)
    RecyclerView rvDashboardDelete;
    @BindView(R.id.rv_notification_add)
    RecyclerView rvNotificationAdd;
    @BindView(R.id.rv_notification_delete)
    RecyclerView rvNotificationDelete;
    @BindView(R.id.layout_dashboard_delete)
    View layoutDashboardDelete;
    @BindView(R.id.layout_notification_delete)
    View layoutNotificationDelete;

    private CrmPlatformSettingAdapter dashboardAddAdapter;
    private CrmPlatformSettingAdapter dashboardDeleteAdapter;
    private CrmPlatformSettingAdapter notificationAddAdapter;
    private CrmPlatformSettingAdapter notificationDeleteAdapter;

    /**
     * Layout read from the intent; submitLayout rewrites its items in place before each save, so
     * every save sends the whole current arrangement of both modules.
     */
    private CrmPlatformLayoutApi platformLayout;
    /**
     * Shown and hidden items per module; the shown lists keep the drag order, and the hidden lists
     * are placed after them when saving.
     */
    private List<CrmPlatformItem> dashboardAddItems = new ArrayList<>();
    private List<CrmPlatformItem> dashboardDeleteItems = new ArrayList<>();
    private List<CrmPlatformItem> notificationAddItems = new ArrayList<>();
    private List<CrmPlatformItem> notificationDeleteItems = new ArrayList<>();
    /**
     * Stays 0 when no module has defaultCheck 1, which leaves both check marks hidden; if both
     * modules have it, the one later in the layout's items wins.
     */
    private int defaultModel;   // 1:工作首页  2：工作提醒

    /**
     * Module ids passed to submitLayout; they must equal the model ids 1 and 2 that
     * splitLayoutItems and submitLayout match against.
     */
    private static int dashboardType = 1;
    private static int notificationType = 2;

    /**
     * The extra key must match the one read in onCreate, which reads the model back with
     * getSerializableExtra.
     */
    public static Intent buildIntent(Context context, CrmPlatformLayoutApi model) {
        Intent intent = new Intent(context, CrmPlatformSettingActivity.class);
        intent.putExtra("platform_model", model);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_platform_setting);
        ButterKnife.bind(this);
        platformLayout = (CrmPlatformLayoutApi) getIntent().getSerializableExtra("platform_model");
        // Without a layout or any modules there is nothing to edit, so the screen closes before
        // any list or view is set up.
        if (platformLayout == null || !ArrayUtils.isNotEmpty(platformLayout.items)) {
            finish();
            return;
        }
        // The lists must be filled before setupViews, which hands them to the adapters and decides
        // from them whether the hidden sections are shown.
        splitLayoutItems();
        setupViews();
    }


    /**
     * Picks modules by id 1 and 2 and ignores other ids; a module that is absent leaves its
     * temporary list null when it reaches distributeItems.
     */
    private void splitLayoutItems() {
        List<CrmPlatformItem> tmpDashboardItems = null;
        List<CrmPlatformItem> tmpNotificationItems = null;
        for (CrmPlatformLayoutApi.CrmPlatformLayoutModel item : platformLayout.items) {
            if (item.id == 1) {
                tmpDashboardItems = item.item;
                if (item.defaultCheck == 1) defaultModel = 1;
            } else if (item.id == 2) {
                tmpNotificationItems = item.item;
                if (item.defaultCheck == 1) defaultModel = 2;
            }
        }
        distributeItems(tmpDashboardItems, dashboardAddItems, dashboardDeleteItems);
        distributeItems(tmpNotificationItems, notificationAddItems, notificationDeleteItems);
    }

    private void setupViews() {
        initToolbar();
        setTitle("工作看板设计");
        // From here on the check marks hold the default choice, because submitLayout derives each
        // defaultCheck from their visibility.
        ivDashboardCheck.setVisibility(defaultModel == 1 ? View.VISIBLE : View.GONE);
        ivNotificationCheck.setVisibility(defaultModel == 2 ? View.VISIBLE : View.GONE);
        rvDashboardAdd.setLayoutManager(new LinearLayoutManager(this));
        rvDashboardDelete.setLayoutManager(new LinearLayoutManager(this));
        rvNotificationAdd.setLayoutManager(new LinearLayoutManager(this));
        rvNotificationDelete.setLayoutManager(new LinearLayoutManager(this));

        rvDashboardAdd.setNestedScrollingEnabled(false);
        rvDashboardDelete.setNestedScrollingEnabled(false);
        rvNotificationAdd.setNestedScrollingEnabled(false);
        rvNotificationDelete.setNestedScrollingEnabled(false);
        dashboardAddAdapter = new CrmPlatformSettingAdapter(this, dashboardAddItems, 1, true);
        dashboardDeleteAdapter = new CrmPlatformSettingAdapter(this, dashboardDeleteItems, 2, false);
        notificationAddAdapter = new CrmPlatformSettingAdapter(this, notificationAddItems, 1, true);
        notificationDeleteAdapter = new CrmPlatformSettingAdapter(this, notificationDeleteItems, 2, false);
        rvDashboardAdd.setAdapter(dashboardAddAdapter);
        rvDashboardDelete.setAdapter(dashboardDeleteAdapter);
        rvNotificationAdd.setAdapter(notificationAddAdapter);
        rvNotificationDelete.setAdapter(notificationDeleteAdapter);
        layoutDashboard.setOnClickListener(singleClickListener);
        layoutNotification.setOnClickListener(singleClickListener);

        // One decoration instance is added to all four lists.
        DividerItemDecoration dashboardDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvDashboardAdd.addItemDecoration(dashboardDivider);
        rvDashboardDelete.addItemDecoration(dashboardDivider);
        rvNotificationAdd.addItemDecoration(dashboardDivider);
        rvNotificationDelete.addItemDecoration(dashboardDivider);
        // Only the shown lists get drag-to-reorder, with swipe turned off; the hidden lists keep
        // the order in which items were hidden.
        attachDragHelper(rvDashboardAdd, dashboardAddAdapter);
        attachDragHelper(rvNotificationAdd, notificationAddAdapter);
        // A hidden section is shown only while its list has items.
        layoutDashboardDelete.setVisibility(ArrayUtils.isNotEmpty(dashboardDeleteItems) ? View.VISIBLE : View.GONE);
        layoutNotificationDelete.setVisibility(ArrayUtils.isNotEmpty(notificationDeleteItems) ? View.VISIBLE : View.GONE);
        // Hiding an item flags it hidden, appends it to the end of the hidden list, reveals that
        // section and saves. The flag must be set before submitLayout, which saves the item
        // objects as they are.
        dashboardAddAdapter.setOperationListener(new CrmPlatformSettingAdapter.OperationListener() {
            @Override
            public void onOperation(int position) {
                dashboardAddItems.get(position).hidden = 1;
                moveItem(dashboardAddItems, dashboardAddAdapter, dashboardDeleteItems, dashboardDeleteAdapter, position);
                layoutDashboardDelete.setVisibility(View.VISIBLE);
                submitLayout(dashboardType, OPERATION_DELETE_ITEM);
            }
        });

        // Fires after a drag ends and saves the new order of the shown list.
        dashboardAddAdapter.setMoveCompletedListener(new CrmPlatformSettingAdapter.MoveCompletedListener() {
            @Override
            public void onMoveCompleted() {
                submitLayout(dashboardType, OPERATION_MOVE_ITEM);
            }
        });

        // Restoring an item clears its flag and appends it to the end of the shown list; the
        // hidden section disappears once its last item leaves.
        dashboardDeleteAdapter.setOperationListener(new CrmPlatformSettingAdapter.OperationListener() {
            @Override
            public void onOperation(int position) {
                dashboardDeleteItems.get(position).hidden = 0;
                moveItem(dashboardDeleteItems, dashboardDeleteAdapter, dashboardAddItems, dashboardAddAdapter, position);
                layoutDashboardDelete.setVisibility(ArrayUtils.isNotEmpty(dashboardDeleteItems) ? View.VISIBLE : View.GONE);
                submitLayout(dashboardType, OPERATION_ADD_ITEM);
            }
        });

        // Same hide, reorder and restore handling as the dashboard lists, applied to the
        // notification module.
        notificationAddAdapter.setOperationListener(new CrmPlatformSettingAdapter.OperationListener() {
            @Override
            public void onOperation(int position) {
                notificationAddItems.get(position).hidden = 1;
                moveItem(notificationAddItems, notificationAddAdapter, notificationDeleteItems, notificationDeleteAdapter, position);
                layoutNotificationDelete.setVisibility(View.VISIBLE);
                submitLayout(notificationType, OPERATION_DELETE_ITEM);
            }
        });

        notificationAddAdapter.setMoveCompletedListener(new CrmPlatformSettingAdapter.MoveCompletedListener() {
            @Override
            public void onMoveCompleted() {
                submitLayout(notificationType, OPERATION_MOVE_ITEM);
            }
        });

        notificationDeleteAdapter.setOperationListener(new CrmPlatformSettingAdapter.OperationListener() {
            @Override
            public void onOperation(int position) {
                notificationDeleteItems.get(position).hidden = 0;
                moveItem(notificationDeleteItems, notificationDeleteAdapter, notificationAddItems, notificationAddAdapter, position);
                layoutNotificationDelete.setVisibility(ArrayUtils.isNotEmpty(notificationDeleteItems) ? View.VISIBLE : View.GONE);
                submitLayout(notificationType, OPERATION_ADD_ITEM);
            }
        });
    }

    /**
     * A tap on the module that is already checked returns without saving. The check marks must be
     * toggled before submitLayout, because it reads their visibility to set defaultCheck.
     */
    private View.OnClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_dashboard:
                    if (ivDashboardCheck.getVisibility() == View.VISIBLE) return;
                    ivDashboardCheck.setVisibility(View.VISIBLE);
                    ivNotificationCheck.setVisibility(View.GONE);
                    submitLayout(dashboardType, OPERATION_CHANGE_DEFAULT_MODEL);
                    break;
                case R.id.layout_notification:
                    if (ivNotificationCheck.getVisibility() == View.VISIBLE) return;
                    ivNotificationCheck.setVisibility(View.VISIBLE);
                    ivDashboardCheck.setVisibility(View.GONE);
                    submitLayout(notificationType, OPERATION_CHANGE_DEFAULT_MODEL);
                    break;
            }
        }
    };

    /**
     * Splits one module's items by flag: hidden == 1 goes to the hidden list and any other value
     * to the shown list, keeping input order within each. Returns without adding anything when the
     * input is reported empty.
     */
    private void distributeItems(List<CrmPlatformItem> wholeItems, List<CrmPlatformItem> showItems, List<CrmPlatformItem> hideItems) {
        if (!ArrayUtils.isNotEmpty(wholeItems)) return;
        for (CrmPlatformItem item : wholeItems) {
            if (item.hidden == 1) hideItems.add(item);
            else showItems.add(item);
        }
    }

    /**
     * Builds a new list of the shown items followed by the hidden ones. For example, shown [A, C]
     * and hidden [B] give [A, C, B].
     */
    private List<CrmPlatformItem> mergeItems(List<CrmPlatformItem> addItems, List<CrmPlatformItem> removeItems) {
        List<CrmPlatformItem> mergedList = new ArrayList<>();
        CollectionUtils.addAllNonNull(mergedList, addItems);
        CollectionUtils.addAllNonNull(mergedList, removeItems);
        return mergedList;
    }

    private void attachDragHelper(RecyclerView recyclerView, ItemTouchHelperAdapter adapter) {
        CustomItemTouchHelperCallback itemTouchHelperCallback = new CustomItemTouchHelperCallback(adapter);
        itemTouchHelperCallback.setSwipeEnabled(false);
        itemTouchHelperCallback.setDragEnabled(true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Removes the item at position and appends it to the target, notifying each adapter of the
     * exact change. For example, with three target items the moved one lands at index 3, and the
     * insertion is signalled there.
     */
    private void moveItem(List<CrmPlatformItem> sourceItems, RecyclerView.Adapter sourceAdapter,
                          List<CrmPlatformItem> targetItems, RecyclerView.Adapter targetAdapter,
                          int position) {
        CrmPlatformItem movedItem = sourceItems.remove(position);
        sourceAdapter.notifyItemRemoved(position);
        targetItems.add(movedItem);
        targetAdapter.notifyItemInserted(targetItems.size() - 1);
    }

    /**
     * Rewrites both modules in the layout from the current lists and check marks, not just the
     * module for moduleId, then saves the whole layout. moduleId only chooses which model goes
     * into the success event; if no model carries the matching id, the event holds null.
     */
    private void submitLayout(final int moduleId, final int operation) {
        CrmPlatformLayoutApi.CrmPlatformLayoutModel selected = null;
        for (CrmPlatformLayoutApi.CrmPlatformLayoutModel model : platformLayout.items) {
            if (model.id == 1) {
                model.defaultCheck = ivDashboardCheck.getVisibility() == View.VISIBLE ? 1 : 0;
                model.item = mergeItems(dashboardAddItems, dashboardDeleteItems);
                if (moduleId == dashboardType) selected = model;
            } else if (model.id == 2) {
                model.defaultCheck = ivNotificationCheck.getVisibility() == View.VISIBLE ? 1 : 0;
                model.item = mergeItems(notificationAddItems, notificationDeleteItems);
                if (moduleId == notificationType) selected = model;
            }
        }

        // Copied into a final local so the anonymous callback can read it.
        final CrmPlatformLayoutApi.CrmPlatformLayoutModel mSelect = selected;
        CrmPlatformApiController.saveLayoutPreference(this, platformLayout, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... obj) {
                // Default switches post no event; other operations announce the changed module and
                // the operation code.
                if (operation != OPERATION_CHANGE_DEFAULT_MODEL)
                    EventBus.getDefault().post(new CrmPlatformLayoutChangedEvent(mSelect, operation));
            }

            @Override
            public void onFailure(String error) {
                // On failure only a toast is shown; the lists and check marks keep the local
                // change.
                Toast.makeText(CrmPlatformSettingActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
