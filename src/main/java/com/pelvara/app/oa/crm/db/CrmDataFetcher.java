/*
 * Fetches CRM base data from the server and stores it locally. A needsSync flag, true at start and
 * set again on connectivity change or by refresh, lets syncIfNeeded request the customer and
 * opportunity dictionaries once per setting, while FetchCustomerDictsEvent requests customer
 * dictionaries every time. A newer customer dictionary response is written on a background task
 * into SyncVersionManager and CustomerDictsManager. Change events are then posted on the UI
 * thread, and CustomerDictsManager reloads its caches when it receives them. The singleton
 * registers itself on the default EventBus when it is first built.
 */
package com.pelvara.app.oa.crm.db;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.FetchCrmDataEvent;
import com.pelvara.app.oa.crm.event.FetchCustomerDictsEvent;
import com.pelvara.app.oa.crm.event.OnCustomerDictsChangedEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnSyncAllDataEvent;
import com.pelvara.app.oa.crm.model.CustomerDictResponseModel;
import com.pelvara.lib.sdk.listener.receiver.event.OnConnectivityChangeEvent;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

/**
 * fetch the base data
 */
public final class CrmDataFetcher {

    private boolean needsSync = true;

    public static volatile CrmDataFetcher instance;

    private CrmDataFetcher() {
        EventBus.getDefault().register(this);
    }

    public static CrmDataFetcher getInstance() {
        if (instance == null) {
            synchronized (CrmDataFetcher.class) {
                if (instance == null) {
                    instance = new CrmDataFetcher();
                }
            }
        }

        return instance;
    }

    public void onReset() {
    }

    /**
     * Only marks the data as stale; nothing is fetched until a FetchCrmDataEvent arrives or
     * refresh is called.
     */
    public void onEventMainThread(OnConnectivityChangeEvent onConnectivityChangeEvent) {
        needsSync = true;
    }

    public void onEventMainThread(FetchCrmDataEvent e) {
        syncIfNeeded();
    }

    public void onEventMainThread(FetchCustomerDictsEvent e) {
        fetchCustomerDicts();
    }

    public void refresh() {
        needsSync = true;
        syncIfNeeded();
    }

    public void syncIfNeeded() {
        if (needsSync) {
            // The flag is cleared before the requests start, so a failed request is not retried by
            // later FetchCrmDataEvents until connectivity changes or refresh is called.
            needsSync = false;
            fetchCustomerDicts();
            fetchOpportunityDicts();
        }
    }

    private void fetchCustomerDicts() {
        String defaultStatua = SyncVersionManager.getInstance().getVersion("customer_status_default");
        // A missing default status also reads as "0", and the dictionary version is then reset, so
        // any response above version 0 is saved; e.g. stored version 5 with no default status
        // becomes 0, and a version-5 response is saved again.
        if ("0".equals(defaultStatua)) {
            SyncVersionManager.getInstance().setVersion("customer_dict", "0");
        }
        CustomerApiController.getCustomerDict(App.application, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                CustomerDictResponseModel model = (CustomerDictResponseModel) data[0];
                String dictVersionStr = SyncVersionManager.getInstance().getVersion("customer_dict");
                long dictVersion = StringUtils.toLong(dictVersionStr);
                // Only a strictly newer version is stored, and an equal one skips the save; the
                // sync event below is posted either way.
                if (model.version > dictVersion) {
                    saveCustomerDicts(model);
                }
                // 发送同步事件
                EventBus.getDefault().post(new OnSyncAllDataEvent(2));
            }

            @Override
            public void onError(String e) {
                App.showToast(e);
            }
        });
    }

    /**
     * 保存客户字典数据
     *
     * @param model 需要保存的数据
     */
    private void saveCustomerDicts(final CustomerDictResponseModel model) {
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Version entries are written before the dictionary rows; if any step throws, the
                // writes already made stay and the task result is false.
                try {
                    // 保存客户默认状态
                    SyncVersionManager.getInstance().setVersion("customer_status_default", String.valueOf(model.statusDefault));
                    // 保存客户字典版本号
                    SyncVersionManager.getInstance().setVersion("customer_dict", String.valueOf(model.version));
                    // 保存客户分类名称
                    SyncVersionManager.getInstance().setVersion("customer_category_name", model.categoryName);
                    // 保存客户级别名称
                    SyncVersionManager.getInstance().setVersion("customer_level_name", model.levelName);
                    // 保存客户状态名称
                    SyncVersionManager.getInstance().setVersion("customer_status_name", model.statusName);
                    // 保存客戶来源名称
                    SyncVersionManager.getInstance().setVersion("customer_source_name", model.sourceName);
                    // 保存客户字典
                    CustomerDictsManager manager = CustomerDictsManager.getInstance();
                    // Empties customer_dicts so that only the four lists saved next remain.
                    manager.reloadDicts();
                    manager.setLevelItems(model.levelList);
                    manager.setSourceItems(model.sourceList);
                    manager.setCategoryItems(model.categoryList);
                    manager.setStatusItems(model.statusList);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // The callable catches every Exception and returns a Boolean, so a result is
                // always set; change events go out only after a successful save, on the UI thread.
                if (task.getResult()) {
                    // 保存成功后发送事件
                    EventBus.getDefault().post(new OnCustomerDictsChangedEvent());
                    EventBus.getDefault().post(new OnMyCustomerChangedEvent());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void fetchOpportunityDicts() {
        OpportunityApiController.fetchFeedRule(App.application, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailed(String e) {
                App.showToast(e);
            }
        });
    }
}
