package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.utils.CrmMapUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;

/**
 * The marked place of a customer (or of a clue search). It shows the place and can navigate to
 * it; with the permission to change it, "标记位置" picks a new place through CrmPoiSearchActivity and
 * returns it to the caller under "poidata" with RESULT_OK. Opened in edit mode it starts the pick
 * at once.
 */
public class CustomerLocationActivity extends RootActivity {
    private static final String TITLE = "title";
    private static final String NAME = "name";
    private static final String POI = "poidata";
    private static final String EDIT_MODE = "edit_mode";
    private static final String HAS_OPERATION = "has_operation";
    private static final int REQUEST_PICK = 4150;

    private PoiData poiData;
    private TextView tvTitle;
    private TextView tvAddress;

    /**
     * @param title        the screen title
     * @param name         the name shown above the address (the customer's), may be empty
     * @param poiData      the marked place, or null when none is marked yet
     * @param editMode     start by picking a new place
     * @param hasOperation the user may change the place
     */
    public static Intent buildIntent(Context context, String title, String name, PoiData poiData,
                                     boolean editMode, boolean hasOperation) {
        Intent intent = new Intent(context, CustomerLocationActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(NAME, name);
        intent.putExtra(POI, poiData);
        intent.putExtra(EDIT_MODE, editMode);
        intent.putExtra(HAS_OPERATION, hasOperation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_location);
        initToolbar();
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(TITLE));
        poiData = (PoiData) intent.getSerializableExtra(POI);
        boolean hasOperation = intent.getBooleanExtra(HAS_OPERATION, false);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        String name = intent.getStringExtra(NAME);
        tvTitle.setText(TextUtils.isEmpty(name) ? "" : name);

        View navigate = findViewById(R.id.tv_navigate);
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poiData != null) {
                    CrmMapUtils.navigateToPoi(CustomerLocationActivity.this, poiData);
                }
            }
        });
        View mark = findViewById(R.id.tv_mark);
        mark.setVisibility(hasOperation ? View.VISIBLE : View.GONE);
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPlace();
            }
        });
        showPlace();
        if (intent.getBooleanExtra(EDIT_MODE, false) && hasOperation && savedInstanceState == null) {
            pickPlace();
        }
    }

    private void showPlace() {
        if (poiData == null) {
            tvAddress.setText("尚未标记位置");
            return;
        }
        String address = !TextUtils.isEmpty(poiData.addressDetail) ? poiData.addressDetail : poiData.addressTitle;
        tvAddress.setText(address);
    }

    private void pickPlace() {
        startActivityForResult(CrmPoiSearchActivity.buildIntent(this, poiData == null ? "" : poiData.cityCode), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            PoiData picked = (PoiData) data.getSerializableExtra("poidata");
            if (picked != null) {
                poiData = picked;
                Intent result = new Intent();
                result.putExtra(POI, picked);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }
}
