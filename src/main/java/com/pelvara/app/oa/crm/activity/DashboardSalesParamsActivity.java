/*
 * Lets the user pick the sales-ranking scope and a year and month, and reports each accepted
 * choice to a SalesParamCallback. The callback is not put in the intent: buildIntent stashes it
 * with App.stashObject under this class, and readIntentExtras takes it back. The scope is chosen
 * in CrmDictsActivity, whose answer returns as an OnSelectDictEvent with request code 4151. The
 * month comes from a TimePickerDialog whose positive button refuses months later than the current
 * one.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 销售龙虎榜条件选择界面
 */
public class DashboardSalesParamsActivity extends RootActivity {

    /**
     * Read-only field that shows the scope label and opens the scope list when clicked.
     */
    @BindView(R.id.layout_scope)
    CrmCustomEditText mLayoutScope;
    @BindView(R.id.layout_time)
    CrmCustomEditText mLayoutTime;

    /**
     * The accepted year and month. The time label is rebuilt from these whenever the picker is
     * cancelled, dismissed or confirmed.
     */
    private int year;
    private int month;
    /**
     * Upper bound for picked months, read from the device clock once in readIntentExtras.
     */
    private int maxYear;
    private int maxMonth;

    /**
     * 1 or 2, matching the DictItem ids in showScopeDialog. Any other value shows an empty label.
     */
    private int scopeType;

    /**
     * Receives each accepted scope and time. It may be null, and every call checks for that.
     */
    private SalesParamCallback callback;

    public interface SalesParamCallback extends Serializable {
        void onSelectScope(int scopeType);

        void onSelectTime(int year, int month);
    }

    public static Intent buildIntent(Context context, int year, int month, int scopeType,
                                     SalesParamCallback callback) {
        Intent intent = new Intent(context, DashboardSalesParamsActivity.class);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("scope_type", scopeType);
        App.stashObject(DashboardSalesParamsActivity.class, callback);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_sales_params);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        readIntentExtras();
        // Must run after readIntentExtras, because the labels read year, month and scopeType.
        initViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing extras give a year and month of 0 and a scope of 1.
        year = intent.getIntExtra("year", 0);
        month = intent.getIntExtra("month", 0);

        maxYear = TimeUtils.getDateField(Calendar.YEAR,
                System.currentTimeMillis());
        maxMonth = TimeUtils.getDateField(Calendar.MONTH,
                System.currentTimeMillis());

        scopeType = intent.getIntExtra("scope_type", 1);
        callback = (SalesParamCallback) App.takeObject(DashboardSalesParamsActivity.class);
    }

    private void initViews() {
        initToolbar();
        setTitle("销售龙虎榜");
        mLayoutScope.setEditable(false);
        mLayoutTime.setEditable(false);
        mLayoutScope.setOnClickListener(clickListener);
        mLayoutTime.setOnClickListener(clickListener);

        mLayoutScope.setText(scopeLabel(scopeType));
        mLayoutTime.setText(year + "年" + month + "月");
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.layout_scope:
                    showScopeDialog();
                    break;
                case R.id.layout_time:
                    showTimePicker();
                    break;
                default:
            }
        }
    };

    private void showScopeDialog() {
        // Offers the two scope choices and preselects the one whose id equals scopeType. An
        // unknown scopeType opens the list with nothing selected.
        ArrayList<DictItem> values = new ArrayList<>();
        values.add(new DictItem("签约人", 2));
        values.add(new DictItem("负责人", 1));
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        for (DictItem item : values){
            if(item.getId() == scopeType){
                selectedItems.add(item);
                break;
            }
        }
        // The choice comes back through onEvent, matched by request code 4151.
        startActivity(CrmDictsActivity.getIntent(this, selectedItems, values, true,
                "销售龙虎榜", false, 4151));
    }

    private void showTimePicker() {
        // The picker starts at the accepted year and month. Its date-changed callback only
        // previews the label, and cancel or the negative button restore the label from the stored
        // fields.
        TimePickerDialog yearMonthDialog = new TimePickerDialog.Builder(this)
                .addFlags(3)
                .setCurrentDate(TimePickerDialog.toMillis(year, month + 1, 0, 0, 0, 0))
                .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int meridiem) {
                        mLayoutTime.setText(year + "年" + month + "月");
                    }
                })
                .setCancelCallback(new TimePickerDialog.CancelCallback() {
                    @Override
                    public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int meridiem) {
                        mLayoutTime.setText(DashboardSalesParamsActivity.this.year + "年" +
                                DashboardSalesParamsActivity.this.month + "月");
                    }
                })
                .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int meridiem) {
                        mLayoutTime.setText(DashboardSalesParamsActivity.this.year + "年" +
                                DashboardSalesParamsActivity.this.month + "月");
                    }
                })
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int meridiem) {
                        // A year after maxYear, or maxYear with a month after maxMonth, is refused
                        // with a toast and the stored values stay. Any other choice is stored and
                        // reported to the callback.
                        if (year > maxYear || (year == maxYear && month > maxMonth)) {
                            Toast.makeText(DashboardSalesParamsActivity.this, "不能选择未来时间", Toast.LENGTH_SHORT).show();
                        } else {
                            DashboardSalesParamsActivity.this.year = year;
                            DashboardSalesParamsActivity.this.month = month;
                            if (callback != null) {
                                callback.onSelectTime(DashboardSalesParamsActivity.this.year, DashboardSalesParamsActivity.this.month);
                            }
                        }
                        // Runs on both branches, so after a refused choice the label snaps back to
                        // the stored month.
                        mLayoutTime.setText(DashboardSalesParamsActivity.this.year + "年" +
                                DashboardSalesParamsActivity.this.month + "月");
                    }
                })
                .build();
        yearMonthDialog.show();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEvent(OnSelectDictEvent event) {
        // Only answers to the scope request are handled. An empty selection leaves the scope
        // unchanged, and otherwise the first selected item wins.
        if (event.requestCode == 4151) {
            if (ArrayUtils.isNotEmpty(event.selectedItems)) {
                scopeType = event.selectedItems.get(0).getId();
                mLayoutScope.setText(scopeLabel(scopeType));
                if (callback != null) {
                    callback.onSelectScope(scopeType);
                }
            }
        }
    }

    /**
     * Maps 2 and 1 to their sort labels. Any other value yields an empty string.
     */
    private String scopeLabel(int scopeType) {
        String scopeLabel = "";
        if (scopeType == 2) {
            scopeLabel = "按签约人排序";
        } else if (scopeType == 1) {
            scopeLabel = "按负责人排序";
        }
        return scopeLabel;
    }
}
