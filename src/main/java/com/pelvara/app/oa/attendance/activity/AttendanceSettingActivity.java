/*
 * Attendance management entry screen: the Wi-Fi row opens AttendanceManagerActivity in admin Wi-Fi
 * mode, and the location row opens it in site mode. It inflates the same menu_attendance menu as
 * that screen but never makes any item visible and handles no item itself.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

public class AttendanceSettingActivity extends BaseActivity {

    @BindView(R.id.tv_wifi)
    RelativeLayout mTextViewwifi;

    @BindView(R.id.tv_loaction)
    RelativeLayout mTextViewlocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqinsettingmanager);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("考勤管理");
    }

    /**
     * One handler for both rows, chosen by view id; clicks from other ids do nothing.
     */
    @OnClick({R.id.tv_wifi,R.id.tv_loaction})
    void click(View view){
        switch (view.getId()) {
            case R.id.tv_wifi:
                AttendanceManagerActivity.startAction(this, AttendanceManagerActivity.ADMIN_WIFI_TYPE);
                break;
            case R.id.tv_loaction:
                AttendanceManagerActivity.startAction(this, AttendanceManagerActivity.SHOW_LOCATION);
                break;
        }
    }


    /**
     * Starts this screen with no extras.
     */
    public static void startAction(Context context){
        Intent intent = new Intent(context, AttendanceSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        return true;
    }
}
