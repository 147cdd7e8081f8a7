/*
 * Shows the notifications of one module type in a list hosted by swappable fragments, optionally
 * split into an "all" tab and a "related to me" tab chosen from the toolbar title. onCreate reads
 * the launch extras, picks the data source from the type and builds the title, then switchTab
 * attaches or reveals a fragment and requests the first page. Every load result flows back through
 * showListData or the error callback into currentFragmentView, and the fragments ask for more
 * pages through onLoading and onRefresh. The mark-all-read and clear menu actions stay blocked
 * until the first load finishes, and pending requests are cancelled on destroy.
 */
package com.pelvara.app.oa.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.notification.data.AllReadNotificationDataImpl;
import com.pelvara.app.oa.notification.data.INotificationData;
import com.pelvara.app.oa.notification.data.NotificationDataImpl;
import com.pelvara.app.oa.notification.data.NotificationRequest;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.app.oa.notification.view.IFragmentView;
import com.pelvara.app.oa.notification.view.INotificationTypeListFragment;
import com.pelvara.app.oa.notification.view.NotificationCenterTypeListFragment;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.module.ModuleConstants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 各模块的通知列表
 */
public class NotificationTypeListActivity extends BaseActivity implements INotificationTypeListFragment {

    /**
     * Module code taken from the launch intent; -1 when a normal launch has no "type" extra. The
     * value -12 also changes the menu and adds a placeholder row to the list.
     */
    private int notificationType;

    private NotificationModule.NotificationTab currentTab = NotificationModule.NotificationTab.ALL;
    /**
     * Passed unchanged to every loadNotifications call; deep links may override it in
     * readIntentExtras.
     */
    private boolean unreadOnly = true;
    private boolean showMeRelated = true;
    private TextView titleView;
    /**
     * Each fragment is created once, on its first selection in switchTab, and then only hidden or
     * shown, so each tab keeps its own list between switches.
     */
    private Fragment allFragment, relatedFragment;
    /**
     * Target of every load, error and menu callback; it is whichever fragment switchTab showed
     * last.
     */
    private IFragmentView currentFragmentView;

    private INotificationData notificationData;

    /**
     * Set in onFinish after any load, success or error, and never cleared here, so after the first
     * response the menu actions stay enabled.
     */
    private boolean dataReturned = false; //标识数据已经加载回来

    public NotificationTypeListActivity() {
        PelvaraLog.debug(getClass(), ModuleConstants.MODULE_NAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_type_list_layout);

        // Must run before the data-source choice and initView, because both read notificationType.
        readIntentExtras(getIntent());
        initToolbar();

        // -12: 已读通知列表
        if (notificationType == -12) {
            notificationData = new AllReadNotificationDataImpl();
        } else {
            notificationData = new NotificationDataImpl();
        }

        initView();
    }

    private void readIntentExtras(Intent intent) {
        unreadOnly = intent.getBooleanExtra("unreadOnly", true);
        // Deep links carry the type as a string mapped by getModuleCode, and unreadOnly as a
        // string parsed by Boolean.valueOf. That yields false for a missing value or anything but
        // "true" (any case), which overrides the value read above.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            notificationType = NotificationUtils.getModuleCode(intent.getStringExtra("type"));
            unreadOnly = Boolean.valueOf(intent.getStringExtra("unreadOnly"));
        } else {
            notificationType = intent.getIntExtra("type", -1);
        }
        showMeRelated = intent.getBooleanExtra("showMeRelated", true);
    }

    public void initView() {
        setTitle(R.string.notification_center_title);
        final String title = getIntent().getStringExtra("title");

        String finalTitle = title;
        // A null or empty "title" extra falls back to the module's own title.
        if(TextUtils.isEmpty(title)){
            finalTitle = NotificationUtils.getModuleTitle(notificationType);
        }
        if (!showMeRelated) {
            setTitle(finalTitle);
        } else {
            setCustomTitle(finalTitle);
            // Binds the selector to the titleView that setCustomTitle has just looked up, so the
            // title itself acts as the tab picker.
            CategorySelector categorySelector = new CategorySelector(this, titleView,
                    buildCategoryItems(finalTitle), new CategorySelector.OnTypeChangedListener() {
                @Override
                public void onTypeChanged(int index, String value) {
                    setCustomTitle(value);
                    // The index maps through NotificationTab.valueOf, matching the item order in
                    // buildCategoryItems: ALL first, then ME_RELATED.
                    switchTab(NotificationModule.NotificationTab.valueOf(index));

                }
            });
            categorySelector.selectIndex(0);
        }

        switchTab(NotificationModule.NotificationTab.ALL);
    }

    private List<CategorySelector.CategoryItem> buildCategoryItems(String finalTitle) {
        // The first entry repeats the empty-title fallback; the second is the fixed label for the
        // related tab.
        String[] titles = new String[]{TextUtils.isEmpty(finalTitle) ? NotificationUtils.getModuleTitle(notificationType) : finalTitle, "与我相关"};
        List<CategorySelector.CategoryItem> categoryItems
                = new ArrayList<>(titles.length);
        categoryItems.add(new CategorySelector.CategoryItem(
                NotificationModule.NotificationTab.ALL.value(), titles[0]));
        categoryItems.add(new CategorySelector.CategoryItem(
                NotificationModule.NotificationTab.ME_RELATED.value(), titles[1]));
        return categoryItems;
    }

    /**
     * 切换Tab - 与我相关 与 全部
     */
    private void switchTab(NotificationModule.NotificationTab tab) {
        currentTab = tab;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any tab other than ALL is handled as the related tab.
        if (tab != NotificationModule.NotificationTab.ALL) {
            if (relatedFragment == null) {
                relatedFragment = NotificationCenterTypeListFragment.newInstance(NotificationModule.NotificationTab.ME_RELATED, this);
                ft.add(R.id.container, relatedFragment);
            }
            // The hide is skipped while the other fragment is not yet attached, for example on the
            // very first switch.
            if (allFragment != null && allFragment.isAdded()) {
                ft.hide(allFragment);
            }
            ft.show(relatedFragment);
            currentFragmentView = (IFragmentView) relatedFragment;
        } else {
            if (allFragment == null) {
                allFragment = NotificationCenterTypeListFragment.newInstance(NotificationModule.NotificationTab.ALL, this);
                ft.add(R.id.container, allFragment);
            }
            if (relatedFragment != null && relatedFragment.isAdded()) {
                ft.hide(relatedFragment);
            }
            ft.show(allFragment);
            currentFragmentView = (IFragmentView) allFragment;
        }

        // After commit, showLoading and the first-page load go to the fragment just selected.
        ft.commit();
        currentFragmentView.showLoading();
        // Offset 0 with cursor "0" makes the response count as a refresh, which replaces the list.
        loadData(0, "0");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mark) {
            // Consumes nothing and only shows a toast while no load has finished yet.
            if (!dataReturned) {
                App.showToast("数据未返回，暂时无法操作~");
                return false;
            }
            markAllRead();
            return true;
        } else if (item.getItemId() == R.id.clear) {
            if (!dataReturned) {
                App.showToast("数据未返回，暂时无法操作~");
                return false;
            }
            deleteAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem clear = menu.findItem(R.id.clear);
        // Type -12 shows only the clear item. Every other type hides clear, whatever unreadOnly
        // is, and shows mark.
        if (notificationType == -12) {
            setMenuItemVisible(clear, true);
        } else {
            if (!unreadOnly) {
                setMenuItemVisible(clear, false);
            } else {
                setMenuItemVisible(clear, false);
            }
            menu.findItem(R.id.mark).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private boolean isMeRelatedTab() {
        return currentTab == NotificationModule.NotificationTab.ME_RELATED;
    }

    private void showListData(NotificationListData data, boolean isRefresh) {
        if (data != null) {
            // A null items field becomes an empty list, so the later add and size calls cannot
            // fail.
            List<NotificationData> list = data.items != null ? data.items : new ArrayList<NotificationData>();
            if (isMeRelatedTab()) {
                // Related filtering runs on the client, over the page the server returned.
                list = filterRelated(data.items);
            }

            // 在指定的模块类型且是第一页时，插入空的item
            if (notificationType == -12 && isRefresh) {
                NotificationData dummy = new NotificationData();
                dummy.objectType = "302";
                dummy.unread = "0";
                list.add(0, dummy);
            }

            currentFragmentView.setNotifications(list, isRefresh);

            // A size of 1 here means only the placeholder is present. For example, a first page
            // with 0 items gives [placeholder], so the empty state is shown and paging is turned
            // off.
            if (list.size() == 1 && notificationType == -12 && isRefresh) {
                currentFragmentView.showEmpty();
                currentFragmentView.setLoadMore(false);
            } else {
                currentFragmentView.setLoadMore(true);
            }

        } else {
            // Null data shows the empty state and leaves the load-more setting as it was.
            currentFragmentView.showEmpty();
        }
    }

    /**
     * 前端过滤提与我相关的数据
     */
    private List<NotificationData> filterRelated(List<NotificationData> data) {
        // Always returns a new list; a null input gives an empty one.
        List<NotificationData> result = new ArrayList<>();
        if (data == null)
            return result;
        for (NotificationData nd : data) {
            if (NotificationUtils.isMe(nd)) {
                result.add(nd);
            }
        }
        return result;
    }

    private void markAllRead() {
        notificationData.markAllRead(currentTab.value(), notificationType,
                new NotificationRequest<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            PelvaraLog.info(TAG, "%s notifications marked read");
                        } catch (Exception e) {
                            PelvaraLog.logException(e);
                        }
                        // The copy is shallow, so setting unread below also changes the item
                        // objects the fragment already holds.
                        List<NotificationData> result = getCurrentItems();
                        for (NotificationData notifcationData : result) {
                            if (!"0".equals(notifcationData.unread)) {
                                notifcationData.unread = "0";
                            }
                        }
                        // Pushes the updated items back as a refresh, then posts event code 3 on
                        // the default EventBus.
                        currentFragmentView.setNotifications(result, true);
                        EventBus.getDefault().post(new OnSimpleEvent(3));
                    }
                });
    }

    private void deleteAll() {
        notificationData.clearRead(currentTab.value(), notificationType,
                new NotificationRequest<String>() {
                    @Override
                    public void onSuccess(String data) {
                        PelvaraLog.info(TAG, "%s notifications delete");
                        // After the server clears the items, the current tab reloads from the
                        // first page.
                        currentFragmentView.showLoading();
                        loadData(0, "0");
                    }
                });
    }

    private List<NotificationData> getCurrentItems() {
        return new ArrayList<>(currentFragmentView.getNotifications());
    }

    /**
     * 自定义toolbar标题
     */
    public void setCustomTitle(CharSequence title) {
        // Looks the view up on every call. Without a custom_title view in the layout, the plain
        // toolbar title is used instead.
        titleView = (TextView) findViewById(R.id.custom_title);
        if (titleView != null) {
            showView(titleView);
            titleView.setText(title);
            // Blanks the native title so the text does not appear twice.
            super.setTitle("");
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void onLoading(final int offset, final String cursor, NotificationModule.NotificationTab tab) {
        // The tab argument is ignored; loadData always uses currentTab.
        loadData(offset, cursor);
    }

    @Override
    public void onRefresh(final int offset, final String cursor, NotificationModule.NotificationTab tab) {
        // Same path as paging; refresh versus append is decided from offset and cursor in
        // loadData.
        loadData(offset, cursor);
    }

    private void loadData(final int offset, final String cursor) {
        try {
            notificationData.loadNotifications(offset, cursor, currentTab.value(), notificationType, unreadOnly,
                    new NotificationRequest<NotificationListData>() {
                        @Override
                        public void onSuccess(NotificationListData data) {
                            // A load counts as a refresh when offset is 0 or cursor is "0". For
                            // example, offset 20 with cursor "abc" appends, while offset 20 with
                            // cursor "0" replaces.
                            showListData(data, offset == 0
                                    || TextUtils.equals(cursor, "0"));
                        }

                        @Override
                        public void onError(String traceId, String msg) {
                            currentFragmentView.showLoadError(msg);
                            // If items are already shown, the error is only a toast and the list
                            // stays.
                            if (CollectionUtils.sizeOf(getCurrentItems()) != 0) {
                                App.showToast(msg);
                            } else {
                                // 在指定的模块类型且是第一页时，插入空的item
                                if (notificationType == -12) {
                                    NotificationData dummy = new NotificationData();
                                    dummy.objectType = "302";
                                    dummy.unread = "0";
                                    List<NotificationData> list = new ArrayList<>();
                                    list.add(0, dummy);
                                    currentFragmentView.setNotifications(list, true);
                                }
                                currentFragmentView.showError(msg);
                            }
                        }

                        @Override
                        public void onFinish() {
                            dataReturned = true;
                            // Runs after both success and error, so the loading indicator is
                            // hidden either way.
                            currentFragmentView.hideLoading();
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request are caught and logged here.
            PelvaraLog.error(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked for null, then any requests still outstanding on the data source are cancelled.
        if (notificationData != null)
            notificationData.cancelRequests();
    }

}
