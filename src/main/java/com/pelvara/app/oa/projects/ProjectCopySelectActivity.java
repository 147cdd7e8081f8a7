/*
 * Lets the user choose which parts of a project go into a copy: task board, members, files and
 * basic info, plus a principals option on the members row. Permission bits and a role range from
 * the intent decide which rows are clickable, and rows that are not are toggled once from their
 * default and disabled. The OK button packs every checked state into a bundle, opens
 * ProjectSubCreateActivity and finishes 500 ms later. The screen is registered on EventBus from
 * onCreate to onDestroy and closes on project events of type 2 or 9.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.ProjectSelectCopyItemView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.qiyu.wbg.ContextUtil;

public class ProjectCopySelectActivity extends BaseActivity {
    @BindView(R.id.task_board_layout)
    ProjectSelectCopyItemView taskBoardLayout;
    @BindView(R.id.member_layout)
    ProjectSelectCopyItemView memberLayout;
    @BindView(R.id.file_layout)
    ProjectSelectCopyItemView fileLayout;
    @BindView(R.id.info_layout)
    ProjectSelectCopyItemView infoLayout;

    /**
     * One listener dispatches by view id; rows that never receive it, the disabled ones, cannot be
     * toggled by tapping.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.task_board_layout) {
                taskBoardLayout.toggle();
            } else if (view.getId() == R.id.member_layout) {
                memberLayout.toggle();
            } else if (view.getId() == R.id.file_layout) {
                fileLayout.toggle();
            } else if (view.getId() == R.id.info_layout) {
                infoLayout.toggle();
            } else if (view.getId() == R.id.ok_btn) {
                // 提交
                submitCopy();
            }
        }
    };

    /**
     * 打开设置副本页面
     *
     * @param projectId      当前项目ID
     */
    public static void startAction(Context context, String projectId, long userPermission, int roleRange) {
        // userPermission and roleRange are read back in onCreate, and projectId is read back in
        // submitCopy.
        Intent intent = new Intent(context, ProjectCopySelectActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("userPermission", userPermission);
        intent.putExtra("roleRange", roleRange);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.project_copy_select_layout);
        // Registration is undone in onDestroy, so events stop reaching a destroyed screen.
        de.greenrobot.event.EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        initToolbar();
        setTitle(getString(R.string.project_copy));

        long userPermission = getIntent().getLongExtra("userPermission", 0);
        // The task board is selectable only with both watch permissions and roleRange 0; a missing
        // roleRange extra also counts as 0.
        if (ProjectUtils.hasWatchTaskPermission(userPermission) &&
                ProjectUtils.hasWatchTaskboardPermission(userPermission) &&
                getIntent().getIntExtra("roleRange", 0) == 0) {
            taskBoardLayout.setOnClickListener(clickListener);
        } else {

            taskBoardLayout.toggle();
            taskBoardLayout.setEnable(false);
            taskBoardLayout.setItemIcon(R.drawable.project_copy_task_board_enable_icon);
            // The principals option is disabled whenever the task board cannot be chosen.
            memberLayout.setPrincipalEnable(false);
        }
        memberLayout.setOnClickListener(clickListener);
        // Files are selectable only with the online-disk watch permission; otherwise the row is
        // toggled, disabled and given a different icon.
        if (!ProjectUtils.hasWatchOnlineDiskPermission(userPermission)) {
            fileLayout.toggle();
            fileLayout.setEnable(false);
            fileLayout.setItemIcon(R.drawable.project_copy_file_enable_icon);
        } else {
            fileLayout.setOnClickListener(clickListener);
        }

        infoLayout.setOnClickListener(clickListener);
        findViewById(R.id.ok_btn).setOnClickListener(clickListener);

        // The principals option starts visible and unchecked.
        memberLayout.setPrincipalVisible(true);
        memberLayout.setPrincipalCheck(false);
        // The two listeners mirror each other, so principals are enabled only while both task
        // board and members are checked: for example, members checked with the task board
        // unchecked leaves it disabled.
        taskBoardLayout.setOnChecked(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                memberLayout.setPrincipalEnable(memberLayout.isChecked() && isChecked);

            }
        });
        memberLayout.setOnChecked(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                memberLayout.setPrincipalEnable(taskBoardLayout.isChecked() && isChecked);
            }
        });
    }

    /**
     * Null events are ignored, and only types 2 and 9 close the screen.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (null == event) {
            return;
        }
        if (event.type == 2 || event.type == 9) {
            // 关闭页面
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);

    }

    // 提交，生成副本
    private void submitCopy() {
        // Each row's checked state, plus the principals check, goes to ProjectSubCreateActivity
        // together with the projectId string from the intent.
        Bundle bundle = new Bundle();
        bundle.putBoolean("containTaskBoard", taskBoardLayout.isChecked());
        bundle.putBoolean("containMembers", memberLayout.isChecked());
        bundle.putBoolean("containOnlineDisk", fileLayout.isChecked());
        bundle.putBoolean("containBasinInfo", infoLayout.isChecked());
        bundle.putBoolean("containTaskPrincipals", memberLayout.isPrincipalCheckd());
        startActivity(ProjectSubCreateActivity.getIntent(this, getIntent().getStringExtra
                ("projectId"), bundle));
        overridePendingTransition(ContextUtil.getAnimId("push_up_in"), ContextUtil.getAnimId("no_anim"));
        // Finishing is delayed by 500 ms, so this screen stays under the new one while its push-up
        // animation starts.
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500L);
    }

    @Override
    public void finish() {
        super.finish();
        // No animation is used for leaving, which also covers the delayed finish from submitCopy.
        overridePendingTransition(ContextUtil.getAnimId("no_anim"), ContextUtil.getAnimId("no_anim"));
    }
}
