/*
 * Edits up to five phone numbers that the account keeps as one comma-separated string. onCreate
 * splits the stored string across five fields in order. Any menu selection joins the non-empty
 * fields back with commas and returns the result to the caller in the "phone" extra with
 * RESULT_OK, then finishes.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;

public class EditProfilePhoneActivity extends BaseActivity {
    private EditText phoneEdit1;
    private EditText phoneEdit2;
    private EditText phoneEdit3;
    private EditText phoneEdit4;
    private EditText phoneEdit5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_phone);
        phoneEdit1 = (EditText) findViewById(R.id.edittext1);
        phoneEdit2 = (EditText) findViewById(R.id.edittext2);
        phoneEdit3 = (EditText) findViewById(R.id.edittext3);
        phoneEdit4 = (EditText) findViewById(R.id.edittext4);
        phoneEdit5 = (EditText) findViewById(R.id.edittext5);

        initToolbar();
        setTitle("添加电话");

        String phone = Account.getInstance().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            // split drops trailing empty parts, while an inner one, as in "111,,222", leaves the
            // second field blank and puts 222 in the third. Parts past the fifth get no field, so
            // they are absent from the joined result.
            String[] phones = phone.split(",");
            if (phones.length > 0) {
                phoneEdit1.setText(phones[0]);
            }
            if (phones.length > 1) {
                phoneEdit2.setText(phones[1]);
            }
            if (phones.length > 2) {
                phoneEdit3.setText(phones[2]);
            }
            if (phones.length > 3) {
                phoneEdit4.setText(phones[3]);
            }
            if (phones.length > 4) {
                phoneEdit5.setText(phones[4]);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_phone, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not just one specific save id, saves the numbers and finishes here.
        if (item != null) {
            String phoneText = joinPhones();
            Intent intent = new Intent();
            intent.putExtra("phone", phoneText);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each non-empty field adds its text and a trailing comma, then the final comma is removed, so
     * blank fields leave no gap. For example, the fields "111", "", "222" build "111,222," and
     * return "111,222", and all-blank fields return an empty string.
     */
    private String joinPhones() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(phoneEdit1.getText().toString())) {
            sb.append(phoneEdit1.getText().toString());
            sb.append(',');
        }
        if (!TextUtils.isEmpty(phoneEdit2.getText().toString())) {
            sb.append(phoneEdit2.getText().toString());
            sb.append(',');
        }
        if (!TextUtils.isEmpty(phoneEdit3.getText().toString())) {
            sb.append(phoneEdit3.getText().toString());
            sb.append(',');
        }
        if (!TextUtils.isEmpty(phoneEdit4.getText().toString())) {
            sb.append(phoneEdit4.getText().toString());
            sb.append(',');
        }
        if (!TextUtils.isEmpty(phoneEdit5.getText().toString())) {
            sb.append(phoneEdit5.getText().toString());
            sb.append(',');
        }

        // The emptiness check stops charAt from reading index -1 when no field had text.
        if (!TextUtils.isEmpty(sb) && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }
}
