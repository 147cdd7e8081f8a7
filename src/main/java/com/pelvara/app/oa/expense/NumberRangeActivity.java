package com.pelvara.app.oa.expense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

/**
 * Asks for a number range (a lowest and a highest value) for a filter, e.g. an amount. Where
 * allowed, "为空" asks for the items with no value instead. Confirming hands the range to the
 * callback given to {@code start}: as text (either bound may be left empty, both empty clears the
 * filter) and, where both are given, as numbers. A lowest value above the highest is refused.
 */
public class NumberRangeActivity extends BaseActivity {

    /** Receives the range; override the forms the caller needs. */
    public abstract static class NumberRangeCallback {
        /** Both bounds as numbers (only when both were given). */
        public void onNumberRange(double num1, double num2) {
        }

        /** The bounds as typed; range false means the filter is cleared or asks for empty values. */
        public void onTextRange(String num1, String num2, boolean range) {
        }

        /** The bounds as typed; isNull asks for the items with no value. */
        public void onRangeSelected(String min, String max, boolean isNull) {
        }
    }

    private static NumberRangeCallback pendingCallback;

    private NumberRangeCallback callback;
    private EditText minView;
    private EditText maxView;
    private CheckBox nullView;

    public static void start(Context context, String title, String min, String max, NumberRangeCallback callback) {
        start(context, title, min, max, false, callback);
    }

    public static void start(Context context, String title, String min, String max, boolean allowNull, NumberRangeCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, NumberRangeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        intent.putExtra("allowNull", allowNull);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_range_layout);
        initToolbar();
        callback = pendingCallback;
        pendingCallback = null;
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "数值范围" : title);
        minView = (EditText) findViewById(R.id.et_min);
        maxView = (EditText) findViewById(R.id.et_max);
        nullView = (CheckBox) findViewById(R.id.cb_null);
        minView.setText(getIntent().getStringExtra("min"));
        maxView.setText(getIntent().getStringExtra("max"));
        boolean allowNull = getIntent().getBooleanExtra("allowNull", false);
        nullView.setVisibility(allowNull ? View.VISIBLE : View.GONE);
        nullView.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                minView.setEnabled(!isChecked);
                maxView.setEnabled(!isChecked);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            confirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static Double parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private void confirm() {
        if (nullView.getVisibility() == View.VISIBLE && nullView.isChecked()) {
            if (callback != null) {
                callback.onRangeSelected("", "", true);
                callback.onTextRange("", "", false);
            }
            finish();
            return;
        }
        String min = minView.getText().toString().trim();
        String max = maxView.getText().toString().trim();
        Double minValue = parse(min);
        Double maxValue = parse(max);
        if ((minValue != null && minValue.isNaN()) || (maxValue != null && maxValue.isNaN())) {
            showToast("请输入数字");
            return;
        }
        if (minValue != null && maxValue != null && minValue > maxValue) {
            showToast("最小值不能大于最大值");
            return;
        }
        if (callback != null) {
            callback.onRangeSelected(min, max, false);
            callback.onTextRange(min, max, minValue != null || maxValue != null);
            if (minValue != null && maxValue != null) {
                callback.onNumberRange(minValue, maxValue);
            }
        }
        finish();
    }
}
