/*
 * Loads a range of contacts and departments for outdoor plans and stores it in the shared
 * PlanRangeUtil instance. loadRange uses the admin endpoint when the account is a field-location
 * admin, and the range endpoint otherwise. Both responses are split into user ids and department
 * ids, resolved through ContactDoc, and written to PlanRangeUtil. The notify flag decides whether
 * the PlanAccountCallback hears onStart, onSuccess6 and onFinish3; loadPlanAccounts loads without
 * notifying. The getters hold no state of their own and read from PlanRangeUtil.
 */
package com.pelvara.app.oa.outdoor.util;

import com.pelvara.app.oa.outdoor.model.AdminPlanAccountRequest;
import com.pelvara.app.oa.outdoor.model.PlanContact;
import com.pelvara.app.oa.outdoor.model.RangeInfo;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanAccountUtils {
    private PlanAccountCallback callback;

    public PlanAccountUtils(PlanAccountCallback callback) {
        this.callback = callback;
    }

    public void loadPlanAccounts() {
        loadRange(false);
    }

    /**
     * With notify false every callback is skipped, but the request and the PlanRangeUtil update
     * still happen.
     */
    public void loadRange(final boolean notify) {
        if (Account.getInstance().isFieldLocationAdmin()) {
            loadAdminRangeFromServer(notify);
        } else {
            loadRangeFromServer(notify);
        }
    }

    /**
     * 普通用户获取下属列表
     */
    private void loadRangeFromServer(final boolean notify) {
        if (notify && callback != null)
            callback.onStart();
        PelvaraRestClient.getRequest("outdoorPlanConfig/range").setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<RangeInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<RangeInfo> response) {
                        super.onSuccess(response);
                        if (response != null && response.data != null) {
                            List<PlanContact> inferiorInfo = response.data.inferiorInfo;
                            // A null or empty list is replaced by an empty one, so the lookups
                            // below still run and PlanRangeUtil is still updated.
                            if (CollectionUtils.isNullOrEmptyList(inferiorInfo)) {
                                inferiorInfo = new ArrayList<>();
                            }
                            List<Long> ids = new ArrayList<>();
                            List<Long> departIds = new ArrayList<>();
                            for (PlanContact item : inferiorInfo) {
                                // Entries are split by isContact: contacts go to ids and
                                // everything else to departIds, each parsed from its string id
                                // with StringUtils.toLong.
                                if (item.isContact()) {
                                    ids.add(StringUtils.toLong(item.id));
                                } else {
                                    departIds.add(StringUtils.toLong(item.id));
                                }
                            }
                            PlanRangeUtil.getInstance().setContacts(ContactDoc.getInstance().getContactsByIds(ids));
                            PlanRangeUtil.getInstance().setDeparts(ContactDoc.getInstance().getDepartsByIds(departIds));

                            // onSuccess6 fires only when data arrived, and after PlanRangeUtil has
                            // been updated, so the getters already return the new range.
                            if (notify && callback != null) {
                                callback.onSuccess6();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish3 is sent from onFinish rather than onSuccess, so it does not
                        // depend on the response carrying data.
                        if (notify && callback != null) {
                            callback.onFinish3();
                        }
                    }
                });
    }

    /**
     * 外勤管理员 获取指定的部门和人员
     */
    private void loadAdminRangeFromServer(final boolean notify) {
        // The body is {"viewRoles": [...]} only when the profile has a roles list; otherwise an
        // empty object {} is posted. The roles list itself is not sent, only the value of
        // getRolesFieldLocationAdimin.
        List<String> roles = Account.getInstance().getProfile().roles;
        JSONObject obj = new JSONObject();
        JSONArray viewArr = new JSONArray();
        if (roles != null) {
            try {
                viewArr.put(Account.getInstance().getRolesFieldLocationAdimin());
                obj.put("viewRoles", viewArr);
            } catch (JSONException e) {
                // On a JSONException the stack trace is printed and the request still goes ahead
                // with whatever obj already holds.
                e.printStackTrace();
            }
        }
        if (notify && callback != null)
            callback.onStart();
        PelvaraRestClient.postRequest("security/employee/manager/dept/user/ids").setTag(this)
                .setJsonBody(obj.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<AdminPlanAccountRequest>>() {
                    @Override
                    public void onSuccess(WbgResponse<AdminPlanAccountRequest> response) {
                        super.onSuccess(response);
                        if (response != null && response.data != null) {
                            List<Long> inferiorInfo = response.data.ids;
                            if (CollectionUtils.isNullOrEmptyList(inferiorInfo)) {
                                inferiorInfo = new ArrayList<>();
                            }
                            List<Long> ids = new ArrayList<>();
                            List<Long> departIds = new ArrayList<>();
                            // Each id is typed by looking up its Contact: users go to ids,
                            // departments to departIds, and ids that are neither are dropped.
                            for (Long item : inferiorInfo) {
                                Contact contact = ContactDoc.getInstance().getContact(item);
                                if (contact.isUser()) {
                                    ids.add(item);
                                } else if (contact.isDepart()) {
                                    departIds.add(item);
                                }
                            }
                            PlanRangeUtil.getInstance().setContacts(ContactDoc.getInstance().getContactsByIds(ids));
                            PlanRangeUtil.getInstance().setDeparts(ContactDoc.getInstance().getDepartsByIds(departIds));

                            if (notify && callback != null) {
                                callback.onSuccess6();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (notify && callback != null) {
                            callback.onFinish3();
                        }
                    }
                });
    }

    public List<Contact> getContacts() {
        return PlanRangeUtil.getInstance().getContacts();
    }

    public List<DepartObj> getDepartments() {
        return PlanRangeUtil.getInstance().getDeparts();
    }

    public boolean hasSelectedRange() {
        return !PlanRangeUtil.getInstance().isEmpty();
    }

    /**
     * onStart comes before a request, onSuccess6 after a successful store, and onFinish3 at the
     * end of each request. None of them is sent unless loadRange was called with notify true.
     */
    public interface PlanAccountCallback {
        void onStart();

        void onFinish3();

        void onSuccess6();
    }
}
