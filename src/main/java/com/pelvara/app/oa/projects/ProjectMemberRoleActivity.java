/*
 * Lets the user choose between a plain member role and an admin role and returns the choice to the
 * caller. runActivity stashes two flags, the current admin state and team mode, under this class
 * as key and starts the screen for result with request code 1; onCreate takes them back in that
 * same order, or restores them from saved state after recreation. Tapping either row marks the
 * choice, puts selected_rule into the result intent and finishes. Team mode changes only the
 * labels and descriptions.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

public class ProjectMemberRoleActivity extends BaseActivity {

    @BindView(R.id.mCheck1) ImageView mCheck1;
    @BindView(R.id.mCheck2) ImageView mCheck2;
    @BindView(R.id.mInfoText) TextView mInfoText;
    @BindView(R.id.mText1) TextView mText1;
    @BindView(R.id.mText2) TextView mText2;
    @BindView(R.id.mText3) TextView mText3;
    @BindView(R.id.mText4) TextView mText4;

    /**
     * Whether the member currently holds the admin role; it decides which check mark shows on
     * open.
     */
    boolean isAdminRule;
    /**
     * This default is overwritten in onCreate by the second stashed value or the saved state.
     */
    boolean isTeamMode = true;   // default is team


    public static void runActivity(Activity from, boolean isAdminRule, boolean isTeam) {
        // Both flags share one key, so the stash order here must match the take order in onCreate:
        // admin flag first, then team mode.
        App.stashObject(ProjectMemberRoleActivity.class, isAdminRule);
        App.stashObject(ProjectMemberRoleActivity.class, isTeam);
        Intent intent = new Intent(from, ProjectMemberRoleActivity.class);
        from.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_member_rights);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("选择团队角色");
        if (savedInstanceState != null) {
            isAdminRule = savedInstanceState.getBoolean("isAdminRule");
            // After recreation the stashed values have already been taken, so the flags come from
            // the bundle; team mode falls back to true if absent.
            isTeamMode = savedInstanceState.getBoolean("isTeamMode", true);
        } else {
            isAdminRule = (boolean) App.takeObject(getClass());
            isTeamMode = (boolean) App.takeObject(getClass());
        }

        updateRoleViews(isAdminRule);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAdminRule", isAdminRule);
        outState.putBoolean("isTeamMode", isTeamMode);
    }

    @OnClick(R.id.mMemberRights)
    public void OnClickMemberRights() {
        finishWithRule(false);
    }

    private void finishWithRule(boolean isAdmin) {
        updateRoleViews(isAdmin);
        // Reuses the launching intent as the result, so selected_rule sits beside any extras it
        // already carried.
        Intent intent = getIntent();
        intent.putExtra("selected_rule", isAdmin);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.mAdminRights)
    public void OnClickAdminRights() {
        finishWithRule(true);
    }


    void updateRoleViews(boolean isAdminMode) {
        // Exactly one of the two check marks is visible: mCheck2 for admin, mCheck1 for member.
        mCheck1.setVisibility(isAdminMode ? View.INVISIBLE : View.VISIBLE);
        mCheck2.setVisibility(isAdminMode ? View.VISIBLE : View.INVISIBLE);
        if (isTeamMode) {
            mInfoText.setText("选择该项目的任务、文件、分享的可见范围和编辑权限");
            mText1.setText("团队成员");
            mText2.setText("可查看团队可见项目，成员可共享自己负责的项目给该团队");
            mText3.setText("团队管理员");
            mText4.setText("可查看团队可见项目，管理员可以共享自己负责的项目给该团队；管理员可以更改团队设置");
        } else {
            mInfoText.setText("选择该项目的任务、文件、分享的可见范围和编辑权限");
            mText1.setText("项目成员");
            mText2.setText("可以查看和编辑任务，不能更改团队项目设置");
            mText3.setText("项目管理员");
            mText4.setText("可以查看和编辑任务，删除成员，并更改项目设置");
        }
    }
}
