/*
 * Lets the user edit a contact's full name, job title, departments and join date. Each change is
 * sent to the server as a one-field PUT. onCreate looks up the UserObj from the id passed by
 * actionUserDetailsEdit and fills four TextViews. Each row's click opens either a text dialog, the
 * department chooser or the date picker. Every edit ends in updateField, which PUTs the field to
 * contacts/<sId> and on success shows the value as formatted by formatValue. The date picker
 * shares the pickedYear/Month/Day fields: setPickerDateFromString seeds them, dateChangedCallback
 * moves them and saveJoinDate reads them.
 */
package com.lanritor.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsEditActivity extends BaseActivity {
    /**
     * Intent key for the user id, passed as a String; onCreate reads it back with
     * getSerializableExtra and casts it.
     */
    public static final String EXTRA_USER = "user";
    private UserObj user;

    private TextView nameView;
    private TextView departmentView;
    private TextView positionView;
    private TextView joinTimeView;
    /**
     * Departments shown in departmentView; they also supply the preselected ids for the chooser
     * and the ids sent by buildDepartmentIdsArray, and updateDepartments replaces them.
     */
    private List<DepartObj> departments;
    /**
     * The picked month is 1-based (3 for March), unlike Calendar.MONTH, which is why
     * setPickerDateFromString adds 1.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;
    private Dialog datePickerDialog;

    /**
     * Limits are checked against the trimmed input length in showEditDialog and are inclusive.
     */
    private final int maxNameLength = 16;
    private final int maxJobTitleLength = 20;
    public static final int ENTRYDATE = 1;
    /**
     * JSON keys used in the PUT body built by updateField.
     */
    public static final String COLUMN_JOBTITLE = "jobTitle";
    public static final String COLUMN_FULLNAME = "fullname";
    public static final String COLUMN_ALLDEPARTMENTIDS = "allDepartmentIds";

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    public static void actionUserDetailsEdit(Context context, String userId) {
        Intent intent = new Intent(context, UserDetailsEditActivity.class);
        intent.putExtra(EXTRA_USER, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_details_edit_layout);
        // fromUserId parses the string id to a long and looks the user up in ContactDoc.
        if (getIntent().hasExtra(EXTRA_USER)) {
            user = UserObj.fromUserId((String) getIntent().getSerializableExtra(EXTRA_USER));
        }
        initToolbar();
        initViews();
    }

    private void initViews() {
        setTitle(R.string.contact_edit_str);
        findViewById(R.id.btn_name).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Field type 1 means name and 2 means job title; showEditDialog's switch uses it
                // to pick the length limit and the JSON key.
                showEditDialog(new EditText(UserDetailsEditActivity.this), nameView, 1);
            }
        });
        findViewById(R.id.btn_department).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                chooseDepartments();
            }
        });
        findViewById(R.id.btn_position).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showEditDialog(new EditText(UserDetailsEditActivity.this), positionView, 2);
            }
        });
        findViewById(R.id.btn_intime).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showDatePicker();
            }
        });

        nameView = (TextView) findViewById(R.id.textview_name);
        departmentView = (TextView) findViewById(R.id.textview_department);
        positionView = (TextView) findViewById(R.id.textview_position);
        joinTimeView = (TextView) findViewById(R.id.textview_intime);
        nameView.setText(user.getFullName());
        // The initial department list is every department ContactDoc reports as containing this
        // user.
        departments = ContactDoc.getInstance().getDepartsContaining(user.getId());
        departmentView.setText(Contact.buildContactsString(departments));
        positionView.setText(user.getJobTitle());
        // getJoinAt is the join timestamp as a string, or empty when unset; the formatted text is
        // what showDatePicker later parses with a yyyy-MM-dd pattern.
        joinTimeView.setText(DateUtils.formatDate(user.getJoinAt()));
    }

    private void showDatePicker() {
        // The picker is seeded from the displayed text, not from the model; if the text is empty
        // or doesn't parse, the picked fields keep their previous values (0 before the first
        // successful parse).
        String date = joinTimeView.getText().toString();
        setPickerDateFromString(date);
        // The dialog is rebuilt on each open, so it always shows the picked fields set above.
        if (datePickerDialog == null || !datePickerDialog.isShowing()) {
            datePickerDialog = createDatePickerDialog();
            datePickerDialog.setCanceledOnTouchOutside(true);
        }
        // Guards against opening a second copy when the row is clicked while the dialog is already
        // up.
        if (!datePickerDialog.isShowing()) {
            datePickerDialog.show();
        }
    }

    private void chooseDepartments() {
        ChooseParentOrgActivity.Param param = new ChooseParentOrgActivity.Param();
        param.multiSelect = true;
        param.selectable = true;
        // Multi-select, with the current departments preselected by id.
        param.selectedIds = Contact.extractIds(departments);
        param.callback = new ChooseParentOrgActivity.ISelectDeparts() {
            @Override
            public boolean onSelect(List<Long> result) {
                // The chooser hands back the selected ids; updateDepartments refreshes the list
                // and sends them.
                updateDepartments(result);
                return true;
            }
        };
        ChooseParentOrgActivity.runActivity(this, param);
    }

    /**
     * Only records the year, month and day as the wheels move; the time arguments are ignored and
     * nothing is saved until the positive button.
     */
    private TimePickerDialog.DateChangedCallback dateChangedCallback = new TimePickerDialog.DateChangedCallback() {
        @Override
        public void onDateSet(int y, int m, int d, int h, int mi, int s, int ah) {
            pickedYear = y;
            pickedMonth = m;
            pickedDay = d;
        }
    };

    protected Dialog createDatePickerDialog() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        int curYear = cal.get(Calendar.YEAR);

        // The third setDate argument is the gap between this year and the picked year, e.g. 2024 −
        // 2015 = 9.
        return new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDate(pickedYear, 50, curYear - pickedYear)
                .setMonth(pickedMonth)
                .setDay(pickedDay)
                .setDateChangedCallback(dateChangedCallback)
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View button, int y, int m, int d, int h, int mi, int s, int ah) {
                        // The button's own date arguments are ignored; saveJoinDate uses the
                        // fields kept up to date by dateChangedCallback.
                        saveJoinDate();
                    }
                })
                .build();
    }

    private void saveJoinDate() {

        // Fields are joined without zero padding, e.g. 2015, 3 and 7 give "2015-3-7". A parse
        // failure or a date later than now returns early, so nothing is sent.
        String formatDate = pickedYear + "-" + pickedMonth + "-" + pickedDay;
        long timestamp = 0;
        try {
            timestamp = StringUtils.parseDateDash(formatDate);
            if (timestamp > System.currentTimeMillis()) {
                Toast.makeText(this, R.string.in_time_remind_text, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // Dropped so the next showDatePicker builds a fresh dialog.
        datePickerDialog = null;
        // The timestamp is sent as a Long; both formatValue's Long branch and the joinTimeView
        // check in onSuccess depend on that.
        updateField("joinedAt", timestamp, joinTimeView);
    }

    private void setPickerDateFromString(String date) {
        try {
            if (!TextUtils.isEmpty(date)) {
                // Quoted dashes are literals; "2015-03-07" yields year 2015, Calendar.MONTH 2
                // (stored as 3) and day 7.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd");
                Date d = sdf.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                pickedYear = calendar.get(Calendar.YEAR);
                pickedMonth = calendar.get(Calendar.MONTH) + 1;
                pickedDay = calendar.get(Calendar.DATE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list and its text change before the request, so departmentView shows the new selection
     * whether or not the PUT succeeds.
     */
    void updateDepartments(List<Long> result) {
        departments = ContactDoc.getInstance().getDepartsByIds(result);
        departmentView.setText(Contact.buildContactsString(departments));
        updateField(COLUMN_ALLDEPARTMENTIDS, buildDepartmentIdsArray(), departmentView);
    }

    /**
     * Collects the server ids of the current departments, in list order; an empty list gives [].
     */
    private JSONArray buildDepartmentIdsArray() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < departments.size(); i++) {
            array.put(departments.get(i).getSId());
        }
        return array;
    }

    private void showEditDialog(final EditText editText, final TextView textView, final int fieldType) {
        if (fieldType == 5) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // The dialog starts with the row's current text, so confirming without changes resends the
        // same value.
        editText.setText(textView.getText());
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("请输入");
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setView(editText);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed before the length check, so "  Ann  " becomes "Ann" with length 3.
                String value = editText.getText().toString().trim();
                boolean send = true;
                String fieldName = "";
                switch (fieldType) {
                    case 1:
                        // 16 characters pass; 17 shows a toast built from name_hint, the number 16
                        // and size_hint, and nothing is sent.
                        if (value.length() <= maxNameLength) {
                            // The model is updated before the request and is not rolled back if
                            // the request fails.
                            user.setName(value);
                            fieldName = COLUMN_FULLNAME;
                        } else {
                            send = false;
                            Toast.makeText(UserDetailsEditActivity.this,
                                    getResources().getString(R.string.name_hint) + maxNameLength
                                            + getResources().getString(R.string.size_hint), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        if (value.length() <= maxJobTitleLength) {
                            // setJobTitle ignores an empty string, so clearing the title leaves
                            // the model unchanged while "" is still sent.
                            user.setJobTitle(value);
                            fieldName = COLUMN_JOBTITLE;
                        } else {
                            send = false;
                            Toast.makeText(UserDetailsEditActivity.this,
                                    getResources().getString(R.string.position_hint) + maxJobTitleLength
                                            + getResources().getString(R.string.size_hint), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Any other field type sends nothing.
                    default:
                        send = false;
                        break;
                }
                if (send) {
                    updateField(fieldName, value, textView);
                }
            }
        });
        dialog.setNegativeButton("取消", null);
        AlertDialog adialog = dialog.create();
        // Once the dialog is showing, the cursor moves to the end of the prefilled text and the
        // soft keyboard is requested.
        adialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Editable text = editText.getText();
                Selection.setSelection(text, text.length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        adialog.show();
    }

    private void updateField(String field, final Object value, final TextView textView) {
        // The progress shown here is dismissed in both callbacks.
        showDialog();
        JSONObject object = new JSONObject();
        try {
            object.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body holds a single key, e.g. {"jobTitle":"Engineer"}, and is sent to contacts/
        // followed by the user's server id.
        PelvaraRestClient.put(this, "contacts/" + user.getSId(), null, object.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                Toast.makeText(UserDetailsEditActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                // Only the join date is written to the model here; name and title are set in
                // showEditDialog before the request, and departments in updateDepartments.
                if (textView == joinTimeView) {
                    user.setJoinAt(String.valueOf(value));
                }
                textView.setText(formatValue(value));
            }
        });
    }

    /**
     * A String is returned as is. A JSONArray is ignored in favour of the already replaced
     * departments list. A Long is formatted from its decimal string. Any other type gives null,
     * and a thrown exception gives "".
     */
    private String formatValue(Object value) {
        String ret = null;
        try {
            if (value instanceof String) {
                ret = (String) value;
            } else if (value instanceof JSONArray) {
                ret = Contact.buildContactsString(departments);
            } else if (value instanceof Long) {
                ret = DateUtils.formatDate(String.valueOf(((Long) value).longValue()));
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return "";
        }

        return ret;
    }

}
