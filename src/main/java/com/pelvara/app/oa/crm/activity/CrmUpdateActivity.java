/*
 * Single-field editor screen: a caller builds an Intent with getIntent, giving a title, an
 * optional length limit, a required flag, a starting value, an input type and a callback. onCreate
 * reads these and configures the EditText, the remaining-characters hint and, when requested, a
 * checkbox for an explicit empty value. On the confirm menu item the trimmed text is validated,
 * and numeric and phone input are checked further. The callback then receives the result and the
 * screen finishes. The callback travels through App.stashObject and App.takeObject keyed by this
 * class rather than in the Intent, so getIntent must run before the activity starts.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

public class CrmUpdateActivity extends BaseActivity {
    /**
     * Passing -1 as maxLength turns off the length filter, the remaining-count hint and the length
     * check in validate.
     */
    public static final int LENGTH_INFINITE = -1;
    public static final String REQUIRED = "required";
    public static final String VALUE = "value";
    public static final String MAX_LENGTH = "maxLength";
    public static final String DESCRIPTION = "description";
    public static final String INPUT_TYPE = "inputType";

    private EditText editText;
    private TextView hintView;
    private RelativeLayout nullLayout;
    private CheckBox nullCheckBox;
    private String description;
    private boolean required;
    private int maxLength;
    private int inputType;
    private boolean showNull;

    /**
     * Variant without the empty-value checkbox; since it sets no is_show_null extra, onCreate
     * reads the stashed object as OnUpdateCallback.
     */
    public static Intent getIntent(Context context, String description,
                                   int maxLength, boolean required, String value, int inputType
            , OnUpdateCallback callback) {
        Intent intent = new Intent(context, CrmUpdateActivity.class);
        intent.putExtra(DESCRIPTION, description);
        intent.putExtra(MAX_LENGTH, maxLength);
        intent.putExtra(REQUIRED, required);
        intent.putExtra(VALUE, value);
        intent.putExtra(INPUT_TYPE, inputType);
        App.stashObject(CrmUpdateActivity.class, callback);
        return intent;
    }

    /**
     * The is_show_null extra decides which callback type onCreate casts the stashed object to, so
     * isShowNullBox must agree with the callback passed here.
     */
    public static Intent getIntent(Context context, String description,
                                   int maxLength, boolean required, String value, int inputType
            , boolean isShowNullBox, OnUpdateNullCallback callback) {
        Intent intent = new Intent(context, CrmUpdateActivity.class);
        intent.putExtra(DESCRIPTION, description);
        intent.putExtra(MAX_LENGTH, maxLength);
        intent.putExtra(REQUIRED, required);
        intent.putExtra(VALUE, value);
        intent.putExtra(INPUT_TYPE, inputType);
        intent.putExtra("is_show_null", isShowNullBox);
        App.stashObject(CrmUpdateActivity.class, callback);
        return intent;
    }

    private OnUpdateCallback updateCallback;//更新回调
    private OnUpdateNullCallback updateNullCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_update);
        initToolbar();
        // Read first because it chooses which of the two callback fields is filled; the other
        // stays null and is skipped on submit.
        showNull = getIntent().getBooleanExtra("is_show_null", false);
        if (showNull) {
            updateNullCallback = (OnUpdateNullCallback) App.takeObject(CrmUpdateActivity.class);
        } else {
            updateCallback = (OnUpdateCallback) App.takeObject(CrmUpdateActivity.class);
        }
        Intent intent = getIntent();
        description = intent.getStringExtra(DESCRIPTION);
        String value = intent.getStringExtra(VALUE);
        // A missing maxLength defaults to -1, meaning no limit; a missing input type defaults to
        // plain text.
        maxLength = intent.getIntExtra(MAX_LENGTH, -1);
        required = intent.getBooleanExtra(REQUIRED, false);
        inputType = intent.getIntExtra(INPUT_TYPE, InputType.TYPE_CLASS_TEXT);

        setTitle(description);
        editText = (EditText) findViewById(R.id.et_content);
        hintView = (TextView) findViewById(R.id.tv_hint);
        nullLayout = (RelativeLayout) findViewById(R.id.rlNullLayout);
        nullLayout.setVisibility(showNull ? View.VISIBLE : View.GONE);
        nullCheckBox = (CheckBox) findViewById(R.id.select_null_btn);
        // Checking the box clears the text, and the watcher below unchecks it when non-empty text
        // is typed, so the two stay consistent.
        nullCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    editText.setText("");
                }
            }
        });
        editText.setText(value);
        // Only an exact empty string starts checked; a null value leaves the box unchecked.
        nullCheckBox.setChecked(TextUtils.equals("", value));
        // The initial hint is computed here because setText(value) ran before the text watcher was
        // added. For example, maxLength 20 and value " ab " give 20 - 2 = 18, since this count
        // trims the text and the watcher's does not. The filter is set after the value, so a
        // longer starting value is not cut; validate rejects it on submit.
        if (maxLength != LENGTH_INFINITE) {
            int len = maxLength - editText.getText().toString().trim().length();
            hintView.setText("剩余 " + len + " 个字");
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)});
        }
        // A negative type falls back to plain text. Any text-class type also gets the multi-line
        // flag, so TYPE_CLASS_TEXT becomes TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE, while
        // number and phone types are used unchanged.
        final int type = inputType < 0 ? InputType.TYPE_CLASS_TEXT : inputType;
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | type);
        } else {
            editText.setInputType(type);
        }
        // Only the plain number type, or number with the decimal flag and no other flags, gets the
        // leading-dot guard.
        if (type == InputType.TYPE_CLASS_NUMBER
                || type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            rejectLeadingDot();
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (maxLength != LENGTH_INFINITE) {
                    int len = maxLength - s.length();
                    hintView.setText("剩余 " + len + " 个字");
                }
                if (!TextUtils.isEmpty(s.toString())) {
                    nullCheckBox.setChecked(false);
                }
            }
        });
        // Puts the cursor after the starting text; the isEmpty check also covers a null value.
        if (!TextUtils.isEmpty(value)) {
            editText.setSelection(value.length());
        }
    }

    /**
     * Returns false and shows a toast when a required field is empty or a limited field is longer
     * than maxLength; empty content passes when not required.
     */
    private boolean validate(String content) {
        if (TextUtils.isEmpty(content) && required) {
            Toast.makeText(this, getResources().getString(R.string
                    .crm_custom_edit_text_error_require, description), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (maxLength != LENGTH_INFINITE && !TextUtils.isEmpty(content)
                && content.length() > maxLength) {
            Toast.makeText(this, getResources().getString(R.string
                    .crm_custom_edit_text_error_length, description, maxLength), Toast
                    .LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void rejectLeadingDot() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text starting with "." is wiped, for example typing "." into an empty field.
                // The resulting setText("") fires this listener again, but the empty text stops it
                // there.
                if (s.toString().startsWith(".")) {
                    editText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.tv_right) {
            // The number and phone checks below compare the inputType extra as received, and they
            // run on the trimmed text.
            String content = editText.getText().toString().trim();
            if (validate(content)) {
                if (inputType == InputType.TYPE_CLASS_NUMBER
                        || inputType == (InputType.TYPE_CLASS_NUMBER | InputType
                        .TYPE_NUMBER_FLAG_DECIMAL)) {
                    // One trailing dot is dropped, so "12." becomes "12", before the digits-only
                    // test; for the decimal type the value is otherwise passed on as typed.
                    if (content.endsWith(".")) {
                        content = content.substring(0, content.length() - 1);
                    }
                    if (inputType == InputType.TYPE_CLASS_NUMBER && !TextUtils.isDigitsOnly
                            (content)) {
                        Toast.makeText(this, "只允许输入纯数字", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                if (inputType == InputType.TYPE_CLASS_PHONE && !CrmUtils.isPhoneNumber(content)) {
                    Toast.makeText(this, R.string.crm_illegal_phone_hint, Toast.LENGTH_SHORT)
                            .show();
                    return false;
                }
                // onCreate fills only one of the two callback fields, so only the matching
                // callback receives the value. The nullable variant also gets the checkbox state.
                if (updateCallback != null) {
                    updateCallback.onUpdate(content);
                }
                if (updateNullCallback != null) {
                    updateNullCallback.onNullableUpdate(content, nullCheckBox.isChecked());
                }
                // Any failed check above returns false early and keeps the screen open; the screen
                // finishes only after a successful submit.
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public interface OnUpdateCallback {
        void onUpdate(String value);
    }

    public interface OnUpdateNullCallback {
        void onNullableUpdate(String value, boolean isNull);
    }
}
