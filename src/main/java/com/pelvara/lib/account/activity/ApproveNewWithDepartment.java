/*
 * Builds its layout in code: a hint, a tappable line that opens the department picker and then
 * shows the picked name, a confirm button and a skip link. The picked id and name are held in
 * fields that only onActivityResult sets. Confirm refuses to finish until an id is there. Both
 * buttons end through finishWith, which sets the result and closes the screen.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * Approving a join request first asks which department the new colleague goes to: pick one from
 * the department tree (ChooseDeptActivity), or approve without one ("0", to be set later in the
 * admin console). The choice goes back as result {@link #RESULT_DEPT} with extra "deptid".
 */
public class ApproveNewWithDepartment extends BaseActivity {

    /**
     * Result code that callers such as AuditDetailActivity check before they read "deptid".
     */
    public static final int RESULT_DEPT = 604;
    /**
     * Request code for the picker; onActivityResult ignores results that carry any other request
     * code.
     */
    private static final int REQUEST_CHOOSE_DEPT = 601;
    /** ChooseDeptActivity's result code for a picked department. */
    private static final int RESULT_CHOSEN = 602;

    private TextView chosenView;
    /**
     * Both stay null until a department is picked, and a null deptId is what blocks confirm.
     */
    private String deptId;
    private String deptName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("同意加入");
        int pad = Utils.dpToPx(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView hint = text("请为新成员选择所属部门", 14, "#666666");
        root.addView(hint);

        chosenView = text("选择部门 >", 16, "#333333");
        chosenView.setPadding(0, pad, 0, pad);
        chosenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ApproveNewWithDepartment.this, ChooseDeptActivity.class), REQUEST_CHOOSE_DEPT);
            }
        });
        root.addView(chosenView);

        TextView confirm = text("确定", 16, "#FFFFFF");
        confirm.setGravity(Gravity.CENTER);
        confirm.setBackgroundColor(Color.parseColor("#289BF0"));
        confirm.setPadding(pad, pad / 2 + 4, pad, pad / 2 + 4);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked yet the screen stays open, so the caller never receives a
                // null id.
                if (deptId == null) {
                    showToast("请选择部门");
                    return;
                }
                finishWith(deptId);
            }
        });
        root.addView(confirm);

        TextView skip = text("暂不分配部门，直接同意", 14, "#289BF0");
        skip.setGravity(Gravity.CENTER);
        skip.setPadding(0, pad, 0, pad);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith("0");
            }
        });
        root.addView(skip);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without RESULT_CHOSEN, such as the picker being backed out of, or one without
        // data leaves the earlier choice untouched.
        if (requestCode == REQUEST_CHOOSE_DEPT && resultCode == RESULT_CHOSEN && data != null) {
            deptId = data.getStringExtra("deptid");
            deptName = data.getStringExtra("deptname");
            // A picked department with no name leaves the line blank rather than showing the
            // prompt again.
            chosenView.setText(deptName == null ? "" : deptName);
        }
    }

    private void finishWith(String id) {
        Intent result = new Intent();
        result.putExtra("deptid", id);
        // Skipping sends an empty name, because deptName may still hold a department picked
        // earlier.
        result.putExtra("deptname", "0".equals(id) ? "" : deptName);
        setResult(RESULT_DEPT, result);
        finish();
    }

    /**
     * Text size is in sp and the colour is parsed from a "#RRGGBB" string.
     */
    private TextView text(String s, int sp, String color) {
        TextView view = new TextView(this);
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.parseColor(color));
        return view;
    }
}
