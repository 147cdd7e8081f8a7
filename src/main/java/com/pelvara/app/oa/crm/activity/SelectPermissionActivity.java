/*
 * Lets the user pick one of three permission levels for a target, and reports the choice through
 * EventBus rather than as an activity result. The intent supplies the title (description), a
 * targetId and the current level, which checks the matching box. Tapping a row posts a
 * CrmPermissionEvent with the level code 0, 1 or 2, its hint string, the description and the
 * targetId, then finishes. Only subscribers registered on the default EventBus at that moment
 * receive it.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.CrmPermissionEvent;
import com.pelvara.design.OnSingleClickListener;

import de.greenrobot.event.EventBus;

/**
 * 权限选择
 */
public class SelectPermissionActivity extends RootActivity {
    @BindView(R.id.view_divider1)
    View mDivider1;
    @BindView(R.id.view_permission_no)
    View mBtnNo;
    @BindView(R.id.cbNo)
    CheckBox mCbNo;
    @BindView(R.id.view_divider2)
    View mDivider2;
    @BindView(R.id.view_permission_access)
    View mBtnAccess;
    @BindView(R.id.cbAccess)
    CheckBox mCbAccess;
    @BindView(R.id.view_permission_edit)
    View mBtnEdit;
    @BindView(R.id.cbEdit)
    CheckBox mCbEdit;

    // 选择的描述也是事件参数之一
    private String description;
    /**
     * Copied into every posted event; it is 0 when the extra is absent.
     */
    private int targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_permission);
        initToolbar();
        ButterKnife.bind(this);
        Intent intent = getIntent();
        description = intent.getStringExtra("description");
        targetId = intent.getIntExtra("targetId", 0);
        if (!TextUtils.isEmpty(description)) setTitle(description);
        // All boxes are cleared first, so a selected_permission outside 0 to 2 leaves none
        // checked, while a missing extra defaults to 0 and checks the first box.
        clearChecks();

        int selectedPermission = intent.getIntExtra("selected_permission", 0);
        if (selectedPermission == 0) {
            mCbNo.setChecked(true);
        } else if (selectedPermission == 1) {
            mCbAccess.setChecked(true);
        } else if (selectedPermission == 2) {
            mCbEdit.setChecked(true);
        }

        // With targetId 100 the level-0 row and the first divider are hidden, which leaves only
        // levels 1 and 2 to choose.
        if (targetId == 100) {
            mBtnNo.setVisibility(View.GONE);
            mDivider1.setVisibility(View.GONE);
        } else {
            mBtnNo.setVisibility(View.VISIBLE);
            mDivider2.setVisibility(View.VISIBLE);
        }

        // The three row handlers differ only in their code and hint string; each closes the screen
        // right after posting, so exactly one event goes out per tap.
        mBtnNo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPermissionEvent event = new CrmPermissionEvent();
                event.code = 0;
                event.codeDescription = getResources().getString(R.string.crm_permission_no_hint);
                event.description = description;
                event.permissionTargetId = targetId;
                EventBus.getDefault().post(event);
                finish();
            }
        });
        mBtnAccess.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPermissionEvent event = new CrmPermissionEvent();
                event.code = 1;
                event.codeDescription = getResources().getString(R.string.crm_permission_access_hint);
                event.description = description;
                event.permissionTargetId = targetId;
                EventBus.getDefault().post(event);
                finish();
            }
        });
        mBtnEdit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPermissionEvent event = new CrmPermissionEvent();
                event.code = 2;
                event.codeDescription = getResources().getString(R.string.crm_permission_edit_hint);
                event.description = description;
                event.permissionTargetId = targetId;
                EventBus.getDefault().post(event);
                finish();
            }
        });

    }

    private void clearChecks() {
        mCbNo.setChecked(false);
        mCbAccess.setChecked(false);
        mCbEdit.setChecked(false);
    }
}
