/*
 * Lets the user pick a punch-in range from a list and hands the choice back to the screen that
 * opened it. The incoming "position" extra is given to DistanceSelecteAdapter. A tap returns the
 * item's string under "data" and finishes the activity.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.DistanceSelecteAdapter;
import com.pelvara.design.app.BaseActivity;

public class AttendanceDistanceSelectActivity extends BaseActivity {
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Used when the starting intent has no "position" extra.
     */
    private int distancePosition = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_select_layout);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("打卡范围");
        distancePosition = getIntent().getIntExtra("position",distancePosition);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DistanceSelecteAdapter adapter = new DistanceSelecteAdapter(this,distancePosition);
        adapter.setOnItemClickListener(new DistanceSelecteAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, String data) {
                Intent intent = new Intent(AttendanceDistanceSelectActivity.this, AttendanceSiteCreateOrEditActivity.class);
                intent.putExtra("data",data);
                // The constant is sent as the result code in place of RESULT_OK, so the caller
                // must compare resultCode with KAOQIN_DISTANCE_SELECTED_CODE before reading
                // "data".
                setResult(AttendanceSiteCreateOrEditActivity.KAOQIN_DISTANCE_SELECTED_CODE,intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}
