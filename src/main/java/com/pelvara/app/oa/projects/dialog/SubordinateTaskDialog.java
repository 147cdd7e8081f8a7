/*
 * A filter dialog that slides in from the right and collects a created-at range, a due-date range,
 * a title, a role and a set of principal users for a subordinate task list. The four date fields
 * share one TimePickerDialog, and pickTarget records which field a picked time goes to. Confirming
 * checks both ranges, turns the fields into a string map for SubTaskDataListener, saves them into
 * subData and dismisses. show and reset rewrite every field from subData, so subData holds the
 * last submitted filter and principalIds holds the selection being edited.
 */
package com.pelvara.app.oa.projects.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.CreateTaskUserAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.view.MyGridView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubordinateTaskDialog extends Dialog {

    @BindView(R.id.create_start_time)
    TextView create_start_time;
    @BindView(R.id.create_end_time)
    TextView create_end_time;

    @BindView(R.id.end_start_time)
    TextView end_start_time;

    @BindView(R.id.end_end_time)
    TextView end_end_time;

    @BindView(R.id.btn_reset)
    Button btn_reset;

    @BindView(R.id.btn_ok)
    Button btn_ok;

    @BindView(R.id.et_name)
    EditText taskName;

    @BindView(R.id.users_grid)
    MyGridView mUsersGrid;

    @BindView(R.id.radio_leader)
    RadioButton radio_leader;

    @BindView(R.id.radio_create)
    RadioButton radio_create;

    /**
     * Milliseconds for each range end; 0 means unset, and unset ends are left out of validation
     * and of the submitted params.
     */
    private long createStartMillis;
    private long createEndMillis;
    private long dueStartMillis;
    private long dueEndMillis;
    private CreateTaskUserAdapter userAdapter;
    /**
     * Users offered by the principal grid when setUserIds gave no ids; it is read when onCreate
     * builds the adapter.
     */
    private ArrayList<UserObj> selectedUsers = new ArrayList<>();
    /**
     * Principals being edited: the picker replaces them, show and reset reload them from subData,
     * and they are cleared after a submit.
     */
    private List<Long> principalIds = new ArrayList<Long>();
    /**
     * The subordinates the principal picker offers; empty means the picker is not limited.
     */
    private final List<Long> userIds = new ArrayList<Long>();
    /**
     * Last submitted filter. It is created in onCreate, which runs inside the first show before
     * restoreFromData reads it.
     */
    private SubSelectedData subData;
    private TimePickerDialog timePicker;
    /**
     * 0 means no field; 1 and 2 are the created-at start and end, 3 and 4 are the due-date start
     * and end.
     */
    private int pickTarget = 0;
    private Activity activity;
    public SubTaskDataListener dataListener;

    public SubordinateTaskDialog(Activity activity, List<Long> principalIds, SubTaskDataListener listener) {
        super(activity, R.style.myalertdialog);
        this.activity = activity;
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.AnimationSlideLeftRight);
        // These ids seed selectedUsers and the principalIds field. onCreate copies them into
        // subData, so the first show keeps them.
        if (principalIds != null) {
            this.principalIds.addAll(principalIds);
            selectedUsers.addAll(ContactDoc.getInstance().getUsersByIds(principalIds));
        }
        this.dataListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subordinate_task_dialog);
        ButterKnife.bind(this);

        // If setUserIds supplied ids before the first show, only those users can be picked;
        // otherwise the grid starts from the users given to the constructor.
        List<UserObj> pickable = userIds.isEmpty() ? selectedUsers : ContactDoc.getInstance().getUsersByIds(userIds);
        userAdapter = new CreateTaskUserAdapter(activity, pickable, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> idList, int type) {
                // Replaces the working principals with the picked ids and redraws the grid; the
                // type argument is not used, and returning true accepts the selection.
                principalIds.clear();
                principalIds.addAll(idList);
                ArrayList<UserObj> users = ContactDoc.getInstance().getUsersByIds(idList);
                userAdapter.setUserList(users);
                return true;
            }
        });
        mUsersGrid.setAdapter(userAdapter);

        // Seeded with the constructor ids so the restoreFromData call inside the first show keeps
        // them. Role and dates start at their defaults of 1 and 0.
        subData = new SubSelectedData();
        subData.principals.addAll(principalIds);

        // All three picker callbacks, including the negative button, convert the picked values to
        // milliseconds and store them in the current target. The last argument lm is not passed to
        // toMillis.
        timePicker = new TimePickerDialog.Builder(getContext()).addFlags(7).setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int y, int m, int d, int fh, int lh, int fm, int lm) {
                long date = TimePickerDialog.toMillis(y, m, d, fh, lh, fm);
                setPickedTime(date + "");
            }
        }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int y, int m, int d, int fh, int lh, int fm, int lm) {
                long date = TimePickerDialog.toMillis(y, m, d, fh, lh, fm);
                setPickedTime(date + "");
            }
        }).setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int y, int m, int d, int fh, int lh, int fm, int lm) {
                long date = TimePickerDialog.toMillis(y, m, d, fh, lh, fm);
                setPickedTime(date + "");
            }
        }).build();

        //设置点击事件
        create_start_time.setOnClickListener(timeClickListener);
        create_end_time.setOnClickListener(timeClickListener);
        end_start_time.setOnClickListener(timeClickListener);
        end_end_time.setOnClickListener(timeClickListener);
        // One listener handles the four time fields and both buttons by comparing the clicked
        // view.
        btn_ok.setOnClickListener(timeClickListener);
        btn_reset.setOnClickListener(timeClickListener);
    }

    private View.OnClickListener timeClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == create_start_time) {
                pickTarget = 1;
                timePicker.show();
            } else if (v == create_end_time) {
                pickTarget = 2;
                timePicker.show();
            } else if (v == end_start_time) {
                pickTarget = 3;
                timePicker.show();
            } else if (v == end_end_time) {
                pickTarget = 4;
                timePicker.show();
            } else if (v == btn_ok) {
                // If a range runs backwards, a toast is shown and the dialog stays open with
                // nothing submitted.
                if (!isTimeRangeValid()) {
                    Toast.makeText(activity, "\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u5c0f\u4e8e\u8d77\u59cb\u65f6\u95f4", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dataListener != null) {
                    dataListener.onFilterSubmitted(buildFilterParams());
                }
                dismiss();
            } else if (v == btn_reset) {
                // Reset discards the saved filter, not just the visible fields, so the dialog will
                // not reopen with the previous values either.
                subData = new SubSelectedData();
                restoreFromData();
            }
        }
    };

    /**
     * The time comes as a decimal string, is parsed back into a long, stored in the field chosen
     * by pickTarget and shown formatted. With pickTarget 0 nothing changes. pickTarget is not
     * cleared after a pick, so another picker callback writes to the same field.
     */
    private void setPickedTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            if (pickTarget == 1) {
                createStartMillis = Long.valueOf(time);
                create_start_time.setText(DateUtils.formatChineseDate(Long.valueOf(time)));
            } else if (pickTarget == 2) {
                createEndMillis = Long.valueOf(time);
                create_end_time.setText(DateUtils.formatChineseDate(Long.valueOf(time)));
            } else if (pickTarget == 3) {
                dueStartMillis = Long.valueOf(time);
                end_start_time.setText(DateUtils.formatChineseDate(Long.valueOf(time)));
            } else if (pickTarget == 4) {
                dueEndMillis = Long.valueOf(time);
                end_end_time.setText(DateUtils.formatChineseDate(Long.valueOf(time)));
            }
        }
    }

    /**
     * 判断时间区域是否合法
     */
    private boolean isTimeRangeValid() {
        // A range is checked only when both ends are set, and equal ends pass. Start 2000 with end
        // 1000 fails; start 2000 with end 0 passes.
        if (createStartMillis != 0 && createEndMillis != 0) {
            if (createStartMillis > createEndMillis) {
                return false;
            }
        }

        if (dueStartMillis != 0 && dueEndMillis != 0) {
            if (dueStartMillis > dueEndMillis) {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds a key only for values that are set. For example, with only the created-at start at
     * 1000, no title and the leader role, the map is createdAtBegin=1000, createdAtAreaType=-1 and
     * role=1. An area type of -1 is added when either end of its range is set.
     */
    private Map<String, String> buildFilterParams() {
        Map<String, String> params = new HashMap<>();
        if (createStartMillis != 0) {
            params.put("createdAtBegin", String.valueOf(createStartMillis));
        }
        if (createEndMillis != 0) {
            params.put("createdAtEnd", String.valueOf(createEndMillis));
        }
        if (dueStartMillis != 0) {
            params.put("dueDateBegin", String.valueOf(dueStartMillis));
        }
        if (dueEndMillis != 0) {
            params.put("dueDateEnd", String.valueOf(dueEndMillis));
        }
        if(createStartMillis!=0||createEndMillis!=0){
            params.put("createdAtAreaType",String.valueOf(-1));
        }
        if(dueStartMillis!=0||dueEndMillis!=0){
            params.put("dueDateAreaType",String.valueOf(-1));
        }
    if (!("").equals(taskName.getText().toString())) {
            params.put("titles",taskName.getText().toString());
        }
        params.put("role",radio_leader.isChecked()?String.valueOf(1):String.valueOf(2));
        if (principalIds.size() > 0) {
            params.put("principals", joinIds(principalIds));
        }

        // Saves the submitted values so the next show restores them. The principals must be copied
        // before principalIds is cleared, or the saved list would be empty.
        subData.createdAtBegin = createStartMillis;
        subData.createdAtEnd = createEndMillis;
        subData.dueDateBegin = dueStartMillis;
        subData.dueDateEnd = dueEndMillis;
        subData.title=taskName.getText().toString();
        subData.role=radio_leader.isChecked()?1:2;
        subData.principals.clear();
        subData.principals.addAll(principalIds);
        principalIds.clear();
        return params;
    }

    /**
     * Limits the principal picker to these users. Takes effect when the dialog is first shown.
     */
    public void setUserIds(List<Long> ids) {
        userIds.clear();
        if (ids != null) {
            userIds.addAll(ids);
        }
    }

    @Override
    public void show() {
        // super.show comes first because on the first show it runs onCreate, which binds the views
        // and creates subData that restoreFromData uses.
        super.show();
        restoreFromData();
    }

    /**
     * Rewrites every field and working value from subData. The date text uses a different
     * DateUtils formatter from the one setPickedTime uses. A role of 2 checks the creator button
     * and any other value checks the leader button.
     */
    private void restoreFromData() {
        taskName.setText(subData.title);
        create_start_time.setText(subData.createdAtBegin != 0 ? DateUtils.formatChineseDayTimeSmart(String.valueOf(subData.createdAtBegin)) : "");
        create_end_time.setText(subData.createdAtEnd != 0 ? DateUtils.formatChineseDayTimeSmart(String.valueOf(subData.createdAtEnd)) : "");
        end_start_time.setText(subData.dueDateBegin != 0 ? DateUtils.formatChineseDayTimeSmart(String.valueOf(subData.dueDateBegin)) : "");
        end_end_time.setText(subData.dueDateEnd != 0 ? DateUtils.formatChineseDayTimeSmart(String.valueOf(subData.dueDateEnd)) : "");
        pickTarget = 0;

        principalIds.clear();
        principalIds.addAll(subData.principals);
        createStartMillis = subData.createdAtBegin;
        createEndMillis = subData.createdAtEnd;
        dueStartMillis = subData.dueDateBegin;
        dueEndMillis = subData.dueDateEnd;
        if(subData.role==2){
            radio_create.setChecked(true);
            radio_leader.setChecked(false);
        }else{
            radio_leader.setChecked(true);
            radio_create.setChecked(false);
        }
        refreshUsers(ContactDoc.getInstance().getUsersByIds(principalIds));
    }

    /**
     * The first id is written bare and each later id gets a principals= prefix, joined by
     * ampersands, with the trailing ampersand removed. For example, [5, 7, 9] gives
     * 5&principals=7&principals=9, and an empty list gives an empty string.
     */
    private String joinIds(List<Long> ids) {
        StringBuilder builder = new StringBuilder("");
        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                if (i == 0) {
                    builder.append(String.valueOf(ids.get(i)));
                    builder.append("&");
                } else {
                    builder.append("principals=");
                    builder.append(String.valueOf(ids.get(i)));
                    builder.append("&");
                }
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Does nothing until onCreate has created the adapter.
     */
    public void refreshUsers(ArrayList<UserObj> users) {
        if (userAdapter != null) {
            userAdapter.setUserList(users);
        }
    }

    /**
     * Replaces the users offered when no setUserIds ids were given; these are used when onCreate
     * builds the adapter.
     */
    public void loadUsers(ArrayList<Long> ids) {
        selectedUsers.clear();
        selectedUsers.addAll(ContactDoc.getInstance().getUsersByIds(ids));
    }

    public interface SubTaskDataListener {
        void onFilterSubmitted(Map<String, String> params);
    }

    /**
     * Saved filter values: an empty title, role 1 and zero dates mean nothing is set.
     */
    static class SubSelectedData {
        public String title="";
        public List<Long> principals = new ArrayList<>();
        public int role=1;
        public long createdAtBegin;
        public long createdAtEnd;
        public long dueDateBegin;
        public long dueDateEnd;
    }
}
