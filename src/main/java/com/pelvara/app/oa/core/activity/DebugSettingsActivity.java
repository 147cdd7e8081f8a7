/*
 * Debug screen that stores two "1"/"0" string preferences and sets static locationDisabled flags
 * on three location classes. ButterKnife binds the switches after the layout is set; initSwitches
 * then shows the current state and attaches the listeners. startUIDebugActivity opens
 * DebugMainActivity.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.debug.DebugMainActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OAAMapLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OABDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OATencentLocation;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.SimplePrefences;

public class DebugSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.sc_show_upgrade_dialog)
    SwitchCompat mSCShowUpgradeDialog;

    @BindView(R.id.nmap_btn)
    SwitchCompat mNomalMapSC;
    @BindView(R.id.bmap_btn)
    SwitchCompat mBDLocationSC;
    @BindView(R.id.amap_btn)
    SwitchCompat mAMapLocationSC;
    @BindView(R.id.tmap_btn)
    SwitchCompat mTencentLocationSC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        initToolbar();
        setTitle("Debug设置");
        // Binding must follow setContentView so the views exist, and initSwitches must follow
        // binding because it uses the bound fields.
        ButterKnife.bind(this);

        initSwitches();
    }

    private void initSwitches() {
        // Any stored value other than "1", including no value, shows the switch unchecked.
        mSCShowUpgradeDialog.setChecked(TextUtils.equals("1", SimplePrefences.getPreference("com.pelvara.oa.show_upgrade_dialog_ondebug")));
        mSCShowUpgradeDialog.setOnCheckedChangeListener(this);

        // The first switch is on only when none of the three flags is set; each other switch shows
        // its own class's flag.
        mNomalMapSC.setChecked(!OABDLocation.locationDisabled
                && !OAAMapLocation.locationDisabled && !OATencentLocation.locationDisabled);
        mBDLocationSC.setChecked(OABDLocation.locationDisabled);
        mAMapLocationSC.setChecked(OAAMapLocation.locationDisabled);
        mTencentLocationSC.setChecked(OATencentLocation.locationDisabled);

        // Listeners are attached after setChecked, so the initial state does not fire them. Each
        // listener ignores the checked value and writes a fixed combination. This one clears all
        // three flags; the BD switch sets BD only, the AMap switch sets BD and AMap, and the
        // Tencent switch sets all three.
        mNomalMapSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                OABDLocation.locationDisabled = false;
                OAAMapLocation.locationDisabled = false;
                OATencentLocation.locationDisabled = false;
            }
        });

        mBDLocationSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                OABDLocation.locationDisabled = true;
                OAAMapLocation.locationDisabled = false;
                OATencentLocation.locationDisabled = false;
            }
        });

        mAMapLocationSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                OABDLocation.locationDisabled = true;
                OAAMapLocation.locationDisabled = true;
                OATencentLocation.locationDisabled = false;
            }
        });

        mTencentLocationSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                OABDLocation.locationDisabled = true;
                OAAMapLocation.locationDisabled = true;
                OATencentLocation.locationDisabled = true;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Shared listener that acts only for the upgrade-dialog switch; other ids are ignored.
        int id = compoundButton.getId();
        if (id == R.id.sc_show_upgrade_dialog) {
            SimplePrefences.putPreference("com.pelvara.oa.show_upgrade_dialog_ondebug", b ? "1" : "0");
        }
    }

    @OnCheckedChanged(R.id.chuck_btn)
    public void onChuckCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored under the app's package name plus ".chuck_enable".
        SimplePrefences.putPreference(getPackageName() + ".chuck_enable", isChecked ? "1" : "0");
    }

    public void startUIDebugActivity(View view) {
        startActivity(new Intent(this, DebugMainActivity.class));
    }
}
