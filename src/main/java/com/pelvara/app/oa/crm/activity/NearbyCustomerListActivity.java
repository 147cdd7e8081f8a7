/*
 * Shows nearby customers for the mode passed in the intent. onCreate wires the list and summary
 * line and then calls locate, whose first location fix becomes a PoiData and starts loadCustomers.
 * That query's callback fills the list, the summary text and the empty view. The poiData and total
 * fields are shared between these callbacks and the summary click, which opens the map with the
 * same mode, place, radius and count and does nothing until a fix has arrived.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CustomerListView;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;

import java.util.List;

/**
 * The customers within 5 km of the current place: my customers (all, owned or joint, after the
 * customer list's mode) or, in the subordinate mode, my subordinates' customers. The summary line
 * opens them on the map (whose modes are the customer list's modes: 1 all, 2 owned, 3 joint,
 * 4 subordinates).
 */
public class NearbyCustomerListActivity extends RootActivity {
    private static final String LIST_MODE = "list_mode";
    private static final double RADIUS_KM = 5.0;
    /**
     * Passed together with 0 to both queries as one request. This class never asks for more.
     */
    private static final int LIMIT = 1000;

    private CustomerListView customerListView;
    private TextView summaryView;
    private TextView emptyView;
    private BaiDuLocationUtils locationUtils;
    /**
     * Null until the first location fix. The summary click checks it before opening the map.
     */
    private PoiData poiData;
    private int listMode;
    /**
     * The count reported by the query, or 0 when the first result is not an Integer. It is shown
     * as the larger of itself and the number of loaded customers.
     */
    private int total;

    public static Intent buildIntent(Context context, int listMode) {
        Intent intent = new Intent(context, NearbyCustomerListActivity.class);
        intent.putExtra(LIST_MODE, listMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_simple_list);
        initToolbar();
        setTitle("附近的客户");
        // Without the extra, the list opens in MODE_MY_ALL.
        listMode = getIntent().getIntExtra(LIST_MODE, CustomerListActivity.MODE_MY_ALL);
        summaryView = (TextView) findViewById(R.id.tv_summary);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        customerListView = new CustomerListView(this, recyclerView, "name");
        customerListView.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<CustomerModel> customers = customerListView.getCustomers();
                // Guards against a position outside the current list, such as one reported while
                // the list is being replaced.
                if (position >= 0 && position < customers.size()) {
                    CustomerDetailActivity.navToCustomerDetail(NearbyCustomerListActivity.this,
                            customers.get(position).getId());
                }
            }
        });
        summaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poiData != null) {
                    // With total 0 and 3 loaded customers the map receives 3. With total 12 and 8
                    // loaded it receives 12.
                    startActivity(NearbyCustomerMapActivity.buildIntent(NearbyCustomerListActivity.this,
                            listMode, Math.max(total, customerListView.getCustomers().size()), RADIUS_KM, poiData, null));
                }
            }
        });
        locate();
    }

    private void locate() {
        // The loading indicator shown here is dismissed only in the query callbacks.
        showLoading();
        locationUtils = new BaiDuLocationUtils();
        locationUtils.setCallback(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
            @Override
            public void onLocated(BDLocation location) {
                // Stopping on the first fix keeps later fixes from starting further queries.
                locationUtils.stop();
                poiData = new PoiData();
                poiData.mapVendor = 1;
                poiData.longitude = location.getLongitude();
                poiData.latitude = location.getLatitude();
                poiData.province = location.getProvince();
                poiData.city = location.getCity();
                poiData.district = location.getDistrict();
                poiData.cityCode = location.getCityCode();
                loadCustomers();
            }
        });
        locationUtils.start();
    }

    /**
     * Maps the list mode to the category sent to the nearby query: MODE_MY gives OWNED,
     * MODE_MY_JOINT gives JOINT, and any other mode gives ALL. MODE_SUB never reaches this method
     * because it uses the subordinate query.
     */
    private String category() {
        if (listMode == CustomerListActivity.MODE_MY) {
            return "OWNED";
        } else if (listMode == CustomerListActivity.MODE_MY_JOINT) {
            return "JOINT";
        }
        return "ALL";
    }

    private void loadCustomers() {
        CustomerApiController.CustomerApiCallback callback = new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                total = result[0] instanceof Integer ? (Integer) result[0] : 0;
                // result[1] is cast unchecked to a customer list. A value that is not a List would
                // throw ClassCastException here.
                List<CustomerModel> customers = (List<CustomerModel>) result[1];
                customerListView.setCustomers(customers);
                summaryView.setVisibility(View.VISIBLE);
                // RADIUS_KM is cast to int for the %s, so 5.0 prints as 5. With total 12 and 8
                // customers the line reads 5公里内共有12个客户.
                summaryView.setText(String.format("%s公里内共有%d个客户，在地图上查看", (int) RADIUS_KM,
                        Math.max(total, customerListView.getCustomers().size())));
                emptyView.setText("附近暂无客户");
                // The empty message is visible only when no customer was loaded.
                emptyView.setVisibility(customerListView.getCustomers().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String des) {
                // On failure, the error description is shown as a toast and the list keeps
                // whatever it held.
                dismissLoading();
                Toast.makeText(NearbyCustomerListActivity.this, des, Toast.LENGTH_SHORT).show();
            }
        };
        // The subordinate mode uses its own query, which takes no category.
        if (listMode == CustomerListActivity.MODE_SUB) {
            CustomerApiController.getNearbySubordinateCustomers(this, poiData, RADIUS_KM, "", 0, LIMIT, callback);
        } else {
            CustomerApiController.getNearbyCustomers(this, poiData, RADIUS_KM, "", category(), 0, LIMIT, callback);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping here ends location updates when the screen is destroyed before a fix has
        // arrived.
        if (locationUtils != null) {
            locationUtils.stop();
        }
        super.onDestroy();
    }
}
