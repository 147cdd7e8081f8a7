/*
 * Lets the user pick a department and returns it to the caller. loadDepartments posts an empty
 * JSON body to "security/dept/manager", moves a root entry to the front with ensureRootFirst, and
 * shows the items through DeptCHooseAdapter. A tap returns the chosen item's fullname and id under
 * result code 602 and finishes. initToolbar is overridden to set the fixed title and back
 * navigation.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.DeptTree;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

public class ChooseDeptActivity extends BaseActivity {


    @BindView(R.id.listview_deptname) ListView listview_deptname;
    /**
     * Null until the response arrives and the list is empty until then, so taps only happen after
     * it is set. It is the same array the adapter shows, so positions match.
     */
    DeptTree.Item[] mDeptItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_dept);
        ButterKnife.bind(this);
        initToolbar();
        loadDepartments();
    }

    private void loadDepartments() {
        showDialog();
        // The request is tagged with this activity.
        PelvaraRestClient.postRequest("security/dept/manager")
                .setJsonBody("{}")
                .setTag(ChooseDeptActivity.this)
                .enqueue(new WbgResponseCallback<WbgResponse<DeptTree>>() {

                    @Override
                    public void onSuccess(WbgResponse<DeptTree> response) {
                        mDeptItems = response.data.getItems();
                        mDeptItems = ensureRootFirst(mDeptItems);
                        dismissDialog();
                        showDepartments(mDeptItems);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        dismissDialog();
                        Toast.makeText(ChooseDeptActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * If the last item has no parent ids it is moved to the front and the rest shift right by one:
     * [A, B, R] becomes [R, A, B]. The array is changed in place and returned, and it must hold at
     * least one item because the last element is read.
     */
    private DeptTree.Item[] ensureRootFirst(DeptTree.Item[] items) {
        if (items[items.length - 1].getParentIds() == null) {
            DeptTree.Item savedLast = items[items.length - 1];
            System.arraycopy(items, 0, items, 1, items.length - 1);
            items[0] = savedLast;
        }
        return items;
    }

    private void showDepartments(DeptTree.Item[] items) {

        DeptCHooseAdapter deptCHooseAdapter = new DeptCHooseAdapter(getLayoutInflater(),items);

        listview_deptname.setAdapter(deptCHooseAdapter);
    }

    @Override
    protected void initToolbar() {
        toolbar= (Toolbar) findViewById(com.pelvara.lib.design.R.id.toolbar);
        if (toolbar == null) {
            return;
        }

        onToolbarInit(toolbar);
        setSupportActionBar(toolbar);
        // OnSingleClickListener wraps back navigation.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View view = findViewById(com.pelvara.lib.design.R.id.title_bar_line);
        // The title bar divider line is made visible only on API level 19 and below.
        if (view != null && Build.VERSION.SDK_INT <= 19) {
            view.setVisibility(View.VISIBLE);
        }
        setTitle("选择部门");
    }

    @OnItemClick(R.id.listview_deptname)
    public void onItemClick(int position) {
        Intent intent = new Intent();
        intent.putExtra("deptname", mDeptItems[position].getFullname());
        intent.putExtra("deptid", mDeptItems[position].getId());
        // The caller receives result code 602 with "deptname" and "deptid" extras taken from the
        // tapped item.
        setResult(602, intent);
        finish();
    }
}
