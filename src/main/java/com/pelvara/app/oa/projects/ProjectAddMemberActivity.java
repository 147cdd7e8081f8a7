/*
 * Lets the user add people to a project under one of two choices. runActivity hands the
 * ProjectMemberController over through App.stashObject, keyed by this class, and onCreate takes it
 * back, closing at once if there is none. Each of the two rows built by addOption carries its own
 * type and role string into pickMembers. pickMembers opens the controller's contact picker and
 * passes the chosen ids, type and role to addMembers, and the screen closes when that reports
 * true.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.contact.ContactBookParam;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;

import java.util.List;

/**
 * Adds members to a project: the user picks the role the new members get (project leader or
 * member), then picks the people in the contact book; they are added through the member
 * controller, which tells the other screens.
 */
public class ProjectAddMemberActivity extends BaseActivity {
    /** type sent with the added ids: 0 leaders, 1 members. */
    private static final int TYPE_LEADER = 0;
    private static final int TYPE_MEMBER = 1;

    /**
     * Set in onCreate from the stashed object, and every later step uses it, so onCreate finishes
     * before building any rows when it is null.
     */
    private ProjectMemberController controller;

    public static void runActivity(Activity activity, ProjectMemberController controller) {
        // The controller is not put into the Intent; it is stashed under this class so that
        // onCreate can take it back with the same key.
        App.stashObject(ProjectAddMemberActivity.class, controller);
        activity.startActivity(new Intent(activity, ProjectAddMemberActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = (ProjectMemberController) App.takeObject(ProjectAddMemberActivity.class);
        if (controller == null) {
            finish();
            return;
        }
        setTitle("添加成员");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addOption(layout, "添加为项目负责人", TYPE_LEADER, "-1");
        addOption(layout, "添加为项目成员", TYPE_MEMBER, "-2");
        setContentView(layout);
    }

    private void addOption(LinearLayout layout, String title, final int type, final String role) {
        TextView row = new TextView(this);
        float density = getResources().getDisplayMetrics().density;
        // The padding is 16 dp converted to pixels by the screen density; at density 2.0 each side
        // gets (int) 32.0 = 32 px.
        row.setPadding((int) (16 * density), (int) (16 * density), (int) (16 * density), (int) (16 * density));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setBackgroundColor(Color.WHITE);
        row.setText(title);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMembers(type, role);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One pixel of space is left below each white row.
        params.bottomMargin = 1;
        layout.addView(row, params);
    }

    private void pickMembers(final int type, final String role) {
        controller.openMemberPicker(this, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selectedIds, int nCallerData) {
                // A null or empty selection sends no request and adds nobody.
                if (selectedIds == null || selectedIds.isEmpty()) {
                    return true;
                }
                // The progress dialog stays up until addMembers calls back and is dismissed on
                // both outcomes. Only a true result closes the screen, so a false or null result
                // leaves the user here to try again.
                showDialog();
                controller.addMembers(selectedIds, type, role, new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean ok) {
                        dismissDialog();
                        if (Boolean.TRUE.equals(ok)) {
                            finish();
                        }
                    }
                });
                return true;
            }
        });
    }
}
