/*
 * Builds the lists of department ids and user ids that the current account may see, then hands
 * both lists to a listener. loadScope fetches the visible department and employee ids from the
 * server and unpacks them in the request callback. It then passes them to MyAsyncTask, whose
 * background step expands them against ContactDoc, merges department members with the listed
 * employees, removes duplicates and sorts. deliverScope then reports both id lists. The requesting
 * flag, shared by the request callback and the task, blocks a second load until the current one
 * ends.
 */
package com.pelvara.app.oa.crm.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactScopeController {
    private Activity activity;
    private OnContactScopeListener listener;

    /**
     * When true, the account's own user id is added to the user list even if the server did not
     * return it. It is read on the background thread inside computeScope.
     */
    private boolean includeSelf = true;

    /**
     * Set at the start of loadScope and cleared only on a request error or in deliverScope, so a
     * call made while a load is running returns without doing anything.
     */
    private boolean requesting = false;

    public interface OnContactScopeListener {
        void onScopeReady(List<Long> departments, List<Long> users);
    }

    public ContactScopeController(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnContactScopeListener listener) {
        this.listener = listener;
    }

    public void setIncludeSelf(boolean includeSelf) {
        this.includeSelf = includeSelf;
    }

    public void loadScope() {
        if (requesting) {
            return;
        }
        // Set before the request goes out, so repeated calls during the round trip are dropped by
        // the check above.
        requesting = true;
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        PelvaraRestClient.get(activity, "crm-authorize/customer/principalIds", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray errors, String message) {
                if (error != null) {
                    App.showToast(error);
                    if (activity instanceof RootActivity) {
                        ((RootActivity) activity).dismissLoading();
                    }
                    // Only the error path clears the flag here; on success it stays set until the
                    // task delivers its result.
                    requesting = false;
                } else {
                    JSONArray departmentsJSON = null;
                    String[] departmentIds = null;
                    JSONArray employees = null;
                    // A JSONException stops parsing at the failing step and leaves the remaining
                    // values null. If departmentIdFeed is missing, employees is never read. The
                    // task still runs with whatever was collected.
                    try {
                        // 部门
                        departmentsJSON = JSONUtils.getJSONArray(result.getJSONObject("departmentIdFeed"), "items");
                        if (departmentsJSON != null && departmentsJSON.length() > 0) {
                            departmentIds = new String[departmentsJSON.length()];
                            for (int i = 0; i < departmentsJSON.length(); i++) {
                                // Department ids arrive as JSON ints and are turned into strings
                                // so computeScope can compare them with the organization id
                                // string.
                                departmentIds[i] = Integer.toString(departmentsJSON.getInt(i));
                            }
                        }

                        // 人员
                        employees = result.getJSONObject("employeeIdFeed").getJSONArray("items");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyAsyncTask task = new MyAsyncTask();
                    // Packed into one array because execute takes varargs. computeScope reads
                    // element 0 as the department ids and element 1 as the employee array, so the
                    // order here must match.
                    Object[] params = { departmentIds, employees };
                    if (activity instanceof RootActivity) {
                        ((RootActivity) activity).setTask(task);
                    }
                    task.execute(params);

                }
            }
        });
    }

    private class MyAsyncTask extends AsyncTask<Object[], Void, Object[]> {

        @Override
        protected Object[] doInBackground(Object[]... params) {
            return computeScope(params);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            deliverScope(result);
        }

        /**
         * params[0] is the array built in loadScope. This runs on the AsyncTask background thread,
         * so it reads ContactDoc but touches no view.
         */
        protected Object[] computeScope(Object[]... params) {
            Object[] param = params[0];
            String[] middleDepartmentIds = (String[]) param[0];
            JSONArray employees = (JSONArray) param[1];

            // 计算结果
            List<Contact> departments = new ArrayList<>();
            List<Contact> users = new ArrayList<>();

            PelvaraLog.startTiming("get-scope-time");
            // 部门
            if (middleDepartmentIds != null) {
                String myDepartmentId = Account.getInstance().getOrganizationId();
                for (String id : middleDepartmentIds) {
                    // 如果可见部门中含有自己的部门ID那么代表是一个公司范围
                    if (TextUtils.equals(myDepartmentId, id)) {
                        departments.add(ContactDoc.getInstance().getDepart(StringUtils.toLong(myDepartmentId)));
                        departments.addAll(ContactDoc.getInstance().getDepartsByParent(StringUtils.toLong(myDepartmentId)));
                        // 把员工也都看成是同一范围的
                        users.addAll(ContactDoc.getInstance().getFilteredUsers(true, true, true));
                        break;
                    } else {
                        Contact contact = ContactDoc.getInstance().getContact(StringUtils.toLong(id));
                        if (contact != null) {
                            departments.add(contact);
                        }
                    }
                }
            }

            // Checked once, after the department pass; a cancelled task skips deduplication,
            // sorting and member expansion.
            if (isCancelled()) { // 如果取消了直接返回空
                return null;
            }

            // 去重复
            removeDuplicates(departments);

            // 部门排序
            PelvaraLog.startTiming("sort-department-time");
            Contact.sortByPinyinName(departments);
            PelvaraLog.stopTiming("sort-department-time");

            // 员工
            users.addAll(mergeContacts(departments, employees));

            // 加上自己
            if (includeSelf) {
                // Added last, so if the user also came from the server, removeDuplicates keeps
                // this instance, because it keeps the last occurrence of each id.
                users.add(Contact.fromId(Account.getInstance().getUserId()));
            }

            // 去重复
            removeDuplicates(users);

            // 员工排序
            PelvaraLog.startTiming("sort-contact-time");
            Contact.sortByPinyinName(users);
            PelvaraLog.stopTiming("sort-contact-time");
            PelvaraLog.stopTiming("get-scope-time");
            // deliverScope casts index 0 to the department ids and index 1 to the user ids, so
            // this order must stay in step with it.
            return new Object[] { Contact.extractIds(departments), Contact.extractIds(users) };
        }

        /**
         * Runs on the main thread through onPostExecute. A null scope returns early, without
         * clearing requesting or dismissing loading.
         */
        protected void deliverScope(Object[] scope) {
            super.onPostExecute(scope);
            if (scope == null) {
                return;
            }
            List<Long> departmentIds = (List<Long>) scope[0];
            List<Long> userIds = (List<Long>) scope[1];
            if (listener != null) {
                PelvaraLog.startTiming("setScope-time");
                listener.onScopeReady(departmentIds, userIds);
                PelvaraLog.stopTiming("setScope-time");
            }
            if (activity instanceof RootActivity) {
                ((RootActivity) activity).dismissLoading();
            }
            // Cleared after the listener call, so a listener that calls loadScope again from
            // onScopeReady is ignored.
            requesting = false;

        }
    }

    /**
     * 合并部门人员和用户
     */
    private List<Contact> mergeContacts(List<Contact> departments, JSONArray employees) {
        // Expands every department into its member ids and resolves them together with
        // getUsersByIds, then appends each listed employee that getContact finds. The result can
        // hold the same user twice; computeScope removes duplicates afterwards.
        List<Long> memberIds = new ArrayList<>();
        for (Long departId : Contact.extractIds(departments)) {
            memberIds.addAll(ContactDoc.getInstance().getMemberIds(departId));
        }
        List<Contact> results = new ArrayList<Contact>(ContactDoc.getInstance().getUsersByIds(memberIds));
        if (employees != null) {
            for (int i = 0; i < employees.length(); i++) {
                try {
                    Contact contact = ContactDoc.getInstance().getContact(employees.getLong(i));
                    if (contact != null) {
                        results.add(contact);
                    }
                } catch (JSONException e) {
                    // A bad entry is logged and skipped, so the remaining employees still load.
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    /**
     * 联系人列表去重
     */
    private void removeDuplicates(List<Contact> contacts) {
        List<Contact> results = new ArrayList<>();
        LongSparseArray<Contact> sparseArray = new LongSparseArray<>();
        // Walks from the end and inserts each kept contact at the front, so the last occurrence of
        // each id survives and survivors keep their relative order: [A(1), B(2), A'(1)] becomes
        // [B, A']. Contacts whose full name equals the fixed name literal below are dropped
        // wherever they appear.
        for (int i = contacts.size() - 1; i >= 0; i--) {
            Contact contact = contacts.get(i);
            if (sparseArray.indexOfKey(contact.getId()) < 0) {
                if (!TextUtils.equals(contact.getFullName(), "微秘")) {
                    sparseArray.put(contact.getId(), contact);
                    results.add(0, contact);
                }
            }
        }
        // Rewrites the caller's list in place, because computeScope keeps using the same list
        // reference after the call.
        contacts.clear();
        contacts.addAll(results);

    }
}
