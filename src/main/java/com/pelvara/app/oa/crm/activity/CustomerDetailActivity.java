package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.fragment.CustomerDetailFragment;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * The detail of one customer (gct://crm/customer/detail?id=...): a single CustomerDetailFragment.
 * The fragment loads the customer itself and closes the screen when the id is missing.
 */
public class CustomerDetailActivity extends RootActivity {
    public static final String CUSTOMER_ID = "customerId";
    /** 0 a customer of mine, 1 an open sea customer (the page offers to claim it). */
    public static final String MODE = "mode";
    /** The request code CustomerDetailFragment opens CustomerLocationActivity with. */
    static final int REQUEST_LOCATION = 4139;

    public static Intent buildIntent(Context context, long customerId) {
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtra(CUSTOMER_ID, customerId);
        return intent;
    }

    public static void navToCustomerDetail(Context context, long customerId) {
        context.startActivity(buildIntent(context, customerId));
    }

    public static void navToCustomerDetail(Context context, long customerId, int mode) {
        Intent intent = buildIntent(context, customerId);
        intent.putExtra(MODE, mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_detail);
        if (savedInstanceState != null) {
            // The fragment manager restores the fragment with its arguments.
            return;
        }
        CustomerDetailFragment fragment = new CustomerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("customerId", readCustomerId(getIntent()));
        bundle.putInt("mode", getIntent().getIntExtra(MODE, 0));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commit();
    }

    /**
     * The customer's marked place picked in CustomerLocationActivity (request 4139) is sent to the
     * server by the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
            PoiData poiData = (PoiData) data.getSerializableExtra("poidata");
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_container);
            if (poiData != null && fragment instanceof CustomerDetailFragment) {
                ((CustomerDetailFragment) fragment).updateCustomerLocation(poiData);
            }
        }
    }

    /**
     * The id from buildIntent, or from the deep link's "id" (or "customerId") parameter; -1 when
     * there is none.
     */
    private static long readCustomerId(Intent intent) {
        long id = intent.getLongExtra(CUSTOMER_ID, -1);
        if (id != -1) {
            return id;
        }
        String text = intent.getStringExtra("id");
        if (TextUtils.isEmpty(text)) {
            text = intent.getStringExtra(CUSTOMER_ID);
        }
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        long parsed = StringUtils.toLong(text);
        return parsed == 0 ? -1 : parsed;
    }
}
