/*
 * Lets an administrator view, set or clear another user's department management range. onCreate
 * starts two independent requests: loadMyDeparts fetches the departments the current account
 * manages and flattens them into an indented tree in allDeparts, while loadManagerRange fetches
 * the target user's current range into selectedDeparts and sets hasRange through showRange.
 * Tapping the range row opens ChooseParentOrgActivity preloaded with allDeparts, and its callback
 * replaces selectedDeparts. The toolbar confirm item sends the selection through saveSettings,
 * which picks PUT or POST from hasRange, and the cancel row clears the role and resets the screen
 * state.
 */
package com.lanritor.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSetAdminActivity extends BaseActivity implements View.OnClickListener{
    public static final String INTENT_USER = "user";
    /**
     * Resolved from the id extra in onCreate; every request builds its URL or body from
     * user.getId().
     */
    private UserObj user;

    private View rangeRow, cancelRow, cancelAdmin;
    private TextView manageLabel, nameView;
    /**
     * True once the server reported a non-empty range or a save succeeded; saveSettings uses it to
     * choose between updating an existing range with PUT and creating the role with POST.
     */
    private boolean hasRange;
    /**
     * Departments currently chosen for the user; null means there is nothing to save, which
     * saveSettings rejects with a toast. Set by loadManagerRange and by the chooser callback, and
     * cleared by showRange(false).
     */
    private ArrayList<DepartObj> selectedDeparts;
    /**
     * Flattened depth-first list built by loadMyDeparts; it stays null until that request
     * succeeds, and onClick refuses to open the chooser until then.
     */
    private ArrayList<DepartObj> allDeparts;

    /**
     * The id travels as a String extra and onCreate reads it back with getSerializableExtra and a
     * String cast, so both sides must keep the String type.
     */
    public static void runActivity(Context context, String userId) {
        Intent intent = new Intent(context, ContactSetAdminActivity.class);
        intent.putExtra(INTENT_USER, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_set_admin);
        initToolbar();
        initViews();

        user = UserObj.fromUserId((String)getIntent().getSerializableExtra(INTENT_USER));
        nameView.setText(user.getFullName());

        // 加载我的管理范围
        loadMyDeparts();
        // 加载用户的管理范围
        loadManagerRange();
    }

    private void initViews() {
        setTitle("资料设置");
        rangeRow = findViewById(R.id.range_row);
        cancelRow = findViewById(R.id.cancelRow);
        cancelAdmin = findViewById(R.id.cancel_admin);
        nameView = (TextView) findViewById(R.id.name);
        manageLabel = (TextView) findViewById(R.id.manageLabel);

        rangeRow.setOnClickListener(this);
        cancelAdmin.setOnClickListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The contact_ok menu item is relabelled each time the menu is prepared, so on this screen
        // it reads as the confirm action that triggers saveSettings.
        menu.findItem(R.id.next_step).setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.next_step) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if(view == rangeRow) {
            if(allDeparts == null) {
                App.showToast("正在获取部门数据，请稍后...");
                return;
            }
            ChooseParentOrgActivity.Param param = new ChooseParentOrgActivity.Param();
            param.preloadedDeparts = allDeparts; // 预加载通讯录
            param.multiSelect = true;
            param.selectable = true;
            // Passes the ids of the current selection so the chooser opens with them marked; when
            // nothing is selected yet, selectedIds is left unset.
            if(selectedDeparts != null) {
                ArrayList<Long> selectedIds = new ArrayList<>();
                for (DepartObj depart : selectedDeparts) {
                    selectedIds.add(depart.getId());
                }
                param.selectedIds = selectedIds;
            }
            param.callback = new ChooseParentOrgActivity.ISelectDeparts() {
                @Override
                public boolean onSelect(List<Long> selectedId) {
                    // Rebuilds the selection from scratch by matching each returned id against
                    // allDeparts; ids with no match are dropped, and the label joins the matched
                    // names in the order of the returned ids, with the same separator showRange
                    // uses.
                    selectedDeparts = new ArrayList<>();
                    StringBuilder builder = new StringBuilder();
                    for (Long id : selectedId) {
                        for (DepartObj depart : allDeparts) {
                            if(depart.getId() == id.longValue()) {
                                selectedDeparts.add(depart);
                                if(builder.length() > 0) builder.append("、");
                                builder.append(depart.getFullName());
                                break;
                            }
                        }
                    }
                    manageLabel.setText(builder.toString());
                    return true;
                }
            };
            ChooseParentOrgActivity.runActivity(this, param);
        } else if(view == cancelAdmin) {
            cancelAdminRole();
        }
    }

    /**
     * Records whether the user has a saved range and updates the rows: true shows the cancel row
     * and writes the joined department names, false also drops selectedDeparts so a later save
     * needs a fresh choice. departs is only read when visible is true, so callers pass null
     * otherwise.
     */
    private void showRange(boolean visible, List<DepartObj> departs) {
        hasRange = visible;
        if(visible) {
            cancelRow.setVisibility(View.VISIBLE);
            // 显示设置
            StringBuilder builder = new StringBuilder();
            for(DepartObj depart : departs) {
                if (builder.length() > 0) {
                    builder.append("、");
                }
                builder.append(depart.getFullName());
            }
            manageLabel.setText(builder.toString());
        }else {
            selectedDeparts = null;
            cancelRow.setVisibility(View.INVISIBLE);
            manageLabel.setText("");
        }
    }

    private void cancelAdminRole() {
        App.showProgress("请稍候");
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject output, JSONArray rows, String requestId) {
                App.hideProgress();
                // On success the screen returns to the no-range state, so the next save goes
                // through POST; on failure the error is shown and the activity closes.
                if(error == null) {
                    showRange(false, null);
                }else {
                    App.showToast(error);
                    finish();
                }
            }
        };
        String url = "security/employee/role";
        // The body carries only the user id and roleTemplate 1, without the roleRanges array that
        // saveSettings sends to the same path.
        String body = String.format(
                "{\n" +
                "    \"userIds\": [%d],\n" +
                "    \"roleTemplate\": 1\n" +
                "  }"
                , user.getId());
        PelvaraRestClient.put(this, url, null, body, httpResult);
    }

    private void loadManagerRange() {
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject output, JSONArray rows, String requestId) {
                if(error == null) {
                    ArrayList<DepartObj> arr = new ArrayList<>();
                    JSONArray items = JsonHelp.getJSONArray(output, "items");
                    for(int i = 0; i < items.length(); ++i) {
                        JSONObject object = JsonHelp.getJSONObject(items, i + "");
                        AddressBookModel book = Convert.fromJson(object.toString(), AddressBookModel.class);
                        DepartObj depart = new DepartObj();
                        depart.initWithData(book);
                        arr.add(depart);
                    }
                    // The loaded range becomes the starting selection; an empty list switches to
                    // the no-range state, which sets selectedDeparts back to null.
                    selectedDeparts = arr;
                    if(arr.size() > 0) {
                        showRange(true, arr);
                    }else {
                        showRange(false, null);
                    }
                }else
                    App.showToast(error);
            }
        };
        String url = "security/dept/manager/range/" + user.getId();
        // The same viewRoles value is sent by loadMyDeparts, which builds it with JSONObject
        // instead of a literal string.
        String body = "{\"viewRoles\": [1]}";
        PelvaraRestClient.post(this, url, null, body, httpResult);
    }

    private void loadMyDeparts() {
        App.showProgress("请稍候");
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject output, JSONArray rows, String requestId) {
                App.hideProgress();
                if(error == null) {
                    ArrayList<DepartObj> arr = new ArrayList<>();
                    JSONArray items = JsonHelp.getJSONArray(output, "items");
                    for(int i = 0; i < items.length(); ++i) {
                        JSONObject object = JsonHelp.getJSONObject(items, i + "");
                        AddressBookModel book = Convert.fromJson(object.toString(), AddressBookModel.class);
                        DepartObj depart = new DepartObj();
                        depart.initWithData(book);
                        arr.add(depart);
                    }
                    // Grouping must run first because getRootDeparts reads departsByParent without
                    // a null check; reversing these two calls would fail on a null map.
                    groupByParent(arr);
                    allDeparts = getRootDeparts();
                }else {
                    App.showToast(error);
                    finish();
                }
            }
        };
        String url = "security/dept/manager/my";
        JSONObject object = new JSONObject();
        JSONArray viewRoles = new JSONArray();
        JsonHelp.addInt(viewRoles, 1);
        JsonHelp.putObject(object, "viewRoles", viewRoles);
        PelvaraRestClient.post(this, url, null, object.toString(), httpResult);
    }

    /**
     * Needs a resolved user and a non-null selection; an empty but non-null selection still goes
     * out with an empty roleRanges array. Example: departments 12 and 40 produce roleRanges
     * [12,40].
     */
    private    void saveSettings() {
        if(user == null) return;
        if(selectedDeparts == null) {
            App.showToast("请选择管理范围");
            return;
        }
        App.showProgress("请稍候");
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray rows, String takenMillis) {
                App.hideProgress();
                if(error == null) {
                    // Success shows the saved selection and sets hasRange, so a second save from
                    // this screen takes the PUT path.
                    showRange(true, selectedDeparts);
                    App.showToast("设置成功");
                }else{
                    new MaterialDialog.Builder(ContactSetAdminActivity.this)
                            .content(error).negativeText("").positiveText("我知道了").build().show();
                }
            }
        };
        String url, body;

        StringBuilder builder = new StringBuilder();
        for(DepartObj depart : selectedDeparts) {
            if(builder.length() > 0) builder.append(",");
            builder.append(depart.getId());
        }
        body = String.format("{\n" +
                        "        \"userIds\": [%d],\n" +
                        "        \"roleRanges\": [%s],\n" +
                        "        \"roleTemplate\": 1\n" +
                        "    }"
                ,user.getId(), builder.toString()
        );

        // Both endpoints receive the same body; only the path and the HTTP method depend on
        // whether a range already exists.
        if(hasRange) {
            url = "security/employee/role/range";
            PelvaraRestClient.put(this, url, null, body, httpResult);
        }else {
            url = "security/employee/role";
            PelvaraRestClient.post(this, url, null, body, httpResult);
        }

    }

    /* helper */

    LongSparseArray<ArrayList<DepartObj>> departsByParent;

    /**
     * Buckets departments by parent id into departsByParent, replacing any earlier map, with each
     * bucket keeping input order. Example: A (parent 0), B (parent A's id) and C (parent 0) give 0
     * → [A, C] and A's id → [B].
     */
    private void groupByParent(List<DepartObj> departs) {
        departsByParent = new LongSparseArray<>();
        for(DepartObj depart : departs) {
            Long parentId = depart.getParentId();
            if(departsByParent.indexOfKey(parentId) >= 0) {
                ArrayList<DepartObj> departGroup = departsByParent.get(parentId);
                departGroup.add(depart);
            }else {
                ArrayList<DepartObj> departGroup = new ArrayList<>();
                departGroup.add(depart);
                departsByParent.put(parentId, departGroup);
            }
        }
    }

    /**
     * Returns the stored bucket itself, not a copy, so the sort in collectDeparts reorders the
     * list held in the map; an unknown id or a missing map yields a new empty list.
     */
    private ArrayList<DepartObj> getChildDeparts(Long departId) {
        if(departsByParent != null &&
                departsByParent.indexOfKey(departId) >= 0) {
            return departsByParent.get(departId);
        }
        return new ArrayList<>();
    }

    /**
     * Must run after groupByParent. When the organization id appears as a parent key the walk
     * starts from the organization id; otherwise it starts from 0.
     */
    private ArrayList<DepartObj> getRootDeparts() {
        Long orgId = StringUtils.toLong(Account.getInstance().getOrganizationId());
        // If orgId is not a parent key the walk starts at 0; if 0 is absent as well,
        // collectDeparts finds no bucket and the result is empty.
        boolean as0 = departsByParent.indexOfKey(orgId) < 0;
        return collectDeparts(as0 ? Long.valueOf(0) : orgId, 0);
    }

    /**
     * Depth-first pre-order walk: each child is added, tagged with its depth in nLevel, then
     * followed by its own subtree. With the groupByParent example and A sorted before C, starting
     * from 0 gives A (level 0), B (level 1), C (level 0). nLevel is written onto the shared
     * DepartObj instances that getLevelName reads for indentation.
     */
    private ArrayList<DepartObj> collectDeparts(Long departId, int nLevel) {
        ArrayList<DepartObj> departs = new ArrayList<>();
        ArrayList<DepartObj> children = getChildDeparts(departId);
        Contact.sortDepartByWeight(children);
        for(int i = 0; i < children.size(); ++i) {
            DepartObj depart = children.get(i);
            depart.nLevel = nLevel;
            departs.add(depart);
            // collect children
            departs.addAll(collectDeparts(depart.getId(), nLevel + 1));
        }
        return departs;
    }
}
