/*
 * Lets the user choose a begin date and an end date for contract signing, then returns both to the
 * caller. Each of the two items opens the inherited time picker with type 1 or 2. onTimePicked
 * stores the picked value in beginDate or endDate and shows it formatted. Tapping the ok menu item
 * puts both values into the result and finishes the screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

public class ContractSelectTimeActivity extends ContractBaseCreateActivity {

    @BindView(R.id.begin_date)
    GeneralItemView mBeginDate;
    @BindView(R.id.end_date)
    GeneralItemView mEndDate;
    private long beginDate;
    private long endDate;

    /**
     * Request code 1000. Passing 0 for either date leaves that item empty.
     */
    public static void startSelectTime(Activity activity, long beginDate, long endDate) {
        Intent intent = new Intent(activity, ContractSelectTimeActivity.class);
        intent.putExtra("begin_date", beginDate);
        intent.putExtra("end_date", endDate);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_select_time_layout);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getString(R.string.contract_signing_time));
        setItemData(mBeginDate, getString(R.string.contract_begin_date), null, 103, false);
        setItemData(mEndDate, getString(R.string.contract_end_date1), null, 103, false);

        mBeginDate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showTimePicker(1, beginDate);
            }
        });

        mEndDate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showTimePicker(2, endDate);
            }
        });

        // When an extra is absent the default is 0, and 0 is also the value that means no date, so
        // that item's content is not set.
        beginDate = getIntent().getLongExtra("begin_date", 0);
        endDate = getIntent().getLongExtra("end_date", 0);

        if (beginDate != 0) {
            mBeginDate.setContent(DateUtils.formatDate(String.valueOf(beginDate)));
        }

        if (endDate != 0) {
            mEndDate.setContent(DateUtils.formatDate(String.valueOf(endDate)));
        }

    }


    @Override
    protected void onTimePicked(int type, long time) {
        String date = DateUtils.formatDate(String.valueOf(time));
        if (type == 1) {
            beginDate = time;
            mBeginDate.setContent(date);
        } else {
            endDate = time;
            mEndDate.setContent(date);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both values are returned whether or not they were changed. A date never picked or passed
        // in reaches the caller as 0.
        if (item.getItemId() == R.id.ok) {
            Intent intent = new Intent();
            intent.putExtra("select_begin_date", beginDate);
            intent.putExtra("select_end_date", endDate);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
