/*
 * Builds the term form in code, fills it from the spec carried by the intent and hands the spec
 * back as the activity result. onCreate reads the extras, settles the counted sum and the spec,
 * then builds the form before filling it, because the edit fields exist only once buildForm has
 * run. The date row opens a picker that writes spec.executeDate and redraws the row. Saving checks
 * the amount, writes the form into the spec and finishes; deleting finishes at once.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * Adds (mode 1) or edits (mode 3) one payment term of a contract being written: amount, execution
 * date and condition. The term goes back under "ContractSpec" (clientId -1 for a new term), or
 * with "delete" true when an edited term is removed. The amount must be above 0 and, with a
 * contract total, the terms may not add up to more than the total.
 */
public class ContractTermsCreateActivity extends BaseActivity {
    /**
     * Only these two modes are handled; edit mode adds the delete menu item and takes the term's
     * own amount out of the counted sum.
     */
    public static final int MODE_CREATE = 1;
    public static final int MODE_EDIT = 3;

    private ContractSpec spec;
    /**
     * Kept as text and parsed only in save; a total of 0 or less turns off both the cap and the
     * percentage.
     */
    private String totalAmount;
    /**
     * Sum of term amounts the caller has already counted, less this term's own amount in edit
     * mode, so save can test the new amount against the total.
     */
    private double countedAmount;
    private int mode;
    private EditText amountEdit;
    private EditText termsEdit;
    private TextView dateView;

    /**
     * createType and number seed a new spec when none is passed; number also names the term in the
     * title and overrides spec.number.
     */
    public static Intent getIntent(Context context, ContractSpec spec, String totalAmount, double countedAmount,
                                   double percent, int mode, int createType, int number) {
        Intent intent = new Intent(context, ContractTermsCreateActivity.class);
        intent.putExtra("ContractSpec", spec);
        intent.putExtra("totalAmount", totalAmount);
        intent.putExtra("countedAmount", countedAmount);
        intent.putExtra("percent", percent);
        intent.putExtra("mode", mode);
        intent.putExtra("createType", createType);
        intent.putExtra("number", number);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a mode extra the screen behaves as a new term.
        mode = getIntent().getIntExtra("mode", MODE_CREATE);
        totalAmount = getIntent().getStringExtra("totalAmount");
        countedAmount = getIntent().getDoubleExtra("countedAmount", 0);
        spec = (ContractSpec) getIntent().getSerializableExtra("ContractSpec");
        // No spec means a new term; clientId -1 marks it as one that has not yet been stored.
        if (spec == null) {
            spec = new ContractSpec();
            spec.clientId = -1;
            spec.type = getIntent().getIntExtra("createType", 0);
            spec.order = getIntent().getIntExtra("number", 0);
        } else if (mode == MODE_EDIT) {
            // The edited term's own amount is part of the counted sum; it is replaced, not added.
            countedAmount -= StringUtils.toDouble(spec.amount);
        }
        // The number extra wins when present; otherwise the spec keeps its own number.
        spec.number = getIntent().getIntExtra("number", spec.number);
        setTitle(getString(R.string.contract_terms) + " " + spec.number);
        // The form goes into the layout's toolbar_content container, and it must be built before
        // the setText calls below or amountEdit and termsEdit would still be null.
        setContentView(R.layout.activity_toolbar_content);
        ((ViewGroup) findViewById(R.id.toolbar_content)).addView(buildForm());
        initToolbar();
        amountEdit.setText(spec.amount);
        termsEdit.setText(spec.payTerms);
        showDate();
    }

    private View buildForm() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp becomes pixels through the density: at density 2 the padding is 32 px.
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        amountEdit = new EditText(this);
        amountEdit.setHint(getString(R.string.contract_terms_amount_hint));
        // Numeric input with a decimal point, so "12.5" can be typed but letters cannot.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEdit.setBackgroundColor(Color.WHITE);
        amountEdit.setPadding(pad, pad, pad, pad);
        layout.addView(amountEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateView = new TextView(this);
        dateView.setBackgroundColor(Color.WHITE);
        dateView.setPadding(pad, pad, pad, pad);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object serves the date and condition rows, each set 1 px below the row above.
        params.topMargin = 1;
        layout.addView(dateView, params);
        termsEdit = new EditText(this);
        termsEdit.setHint(getString(R.string.contract_terms_condition_hint));
        termsEdit.setBackgroundColor(Color.WHITE);
        termsEdit.setPadding(pad, pad, pad, pad);
        layout.addView(termsEdit, params);
        return layout;
    }

    private void showDate() {
        // An executeDate of 0 means no date has been picked, and the hint is shown instead.
        dateView.setText(spec.executeDate == 0 ? getString(R.string.contract_terms_date_hint) : ContractUtils.formatDate(spec.executeDate));
    }

    private void pickDate() {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);
        // An unset date opens the picker at the current time.
        builder.setCurrentDate(spec.executeDate == 0 ? System.currentTimeMillis() : spec.executeDate);
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View button, int year, int month, int day, int hour, int minute, int second, int flag) {
                // The picked fields are turned into milliseconds and stored straight in the spec.
                spec.executeDate = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                showDate();
            }
        });
        builder.build().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save is always shown; delete exists only in edit mode and sits in the overflow menu.
        menu.add(0, R.id.action_create, 0, getString(R.string.save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (mode == MODE_EDIT) {
            menu.add(0, R.id.action_delete, 1, getString(R.string.delete)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            save();
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            // Returns the spec as it was received, since unsaved form edits are not written into
            // it, flagged so the caller removes the term.
            Intent data = new Intent();
            data.putExtra("ContractSpec", spec);
            data.putExtra("delete", true);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String amountText = amountEdit.getText().toString().trim();
        double amount = StringUtils.toDouble(amountText);
        // An empty field or an amount of 0 or less stops the save with a toast.
        if (TextUtils.isEmpty(amountText) || amount <= 0) {
            App.showToast(getString(R.string.contract_terms_amount_empty));
            return;
        }
        double total = StringUtils.toDouble(totalAmount);
        // With total 1000 and 700 already counted, an amount of 400 gives 1100 and is refused,
        // while 300 gives exactly 1000 and passes.
        if (total > 0 && countedAmount + amount > total) {
            App.showToast(getString(R.string.contract_terms_amount_over));
            return;
        }
        // The spec changes only after both checks pass, so a refused save leaves it untouched.
        spec.amount = amountText;
        spec.payTerms = termsEdit.getText().toString().trim();
        if (total > 0) {
            // The share of the total in percent: 300 of 1000 gives 30, formatted by
            // ContractUtils.formatAmount.
            spec.percent = ContractUtils.formatAmount(amount * 100 / total);
        }
        Intent data = new Intent();
        data.putExtra("ContractSpec", spec);
        setResult(RESULT_OK, data);
        finish();
    }
}
