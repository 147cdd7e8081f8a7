/*
 * Shows five on/off recommendation switches loaded from the server and saves each user toggle back
 * as a separate request. onCreate binds the views, attaches one shared listener to every switch,
 * then starts loadSettings, whose callback hands the server map to bindSettings. The
 * suppressListener flag is raised whenever the code itself changes a switch, so only user toggles
 * reach saveSetting. A failed save flips the switch back. The master switch's checked state
 * decides whether the four child switches are enabled.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.utils.IntelligentAssistantUtils;

import java.util.HashMap;

public class IntelligentAssistantSettingActivity extends RootActivity {

    /** 总开关 */
    @BindView(R.id.switch_all)
    SwitchCompat mSwitchAll;
    /** 附近客户 */
    @BindView(R.id.switch_nearby_customer)
    SwitchCompat mSwitchNearbyCustomer;
    /** 线索 */
    @BindView(R.id.switch_clue)
    SwitchCompat mSwitchClue;
    /** 天气 */
    @BindView(R.id.switch_weather)
    SwitchCompat mSwitchWeather;
    /** 成功经验 */
    @BindView(R.id.switch_success_exp)
    SwitchCompat mSwitchSuccessExp;

    /**
     * Starts true, so toggles made before bindSettings finishes are neither acted on nor sent to
     * the server.
     */
    private boolean suppressListener = true;

    public static Intent buildIntent(Context context) {
        return new Intent(context, IntelligentAssistantSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_assistant_setting);
        ButterKnife.bind(this);
        initViews();
        loadSettings();
    }

    private void initViews() {
        initToolbar();
        setTitle("智能助手");

        mSwitchAll.setOnCheckedChangeListener(checkedChangeListener);
        mSwitchNearbyCustomer.setOnCheckedChangeListener(checkedChangeListener);
        mSwitchClue.setOnCheckedChangeListener(checkedChangeListener);
        mSwitchWeather.setOnCheckedChangeListener(checkedChangeListener);
        mSwitchSuccessExp.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void loadSettings() {
        showLoading();
        IntelligentAssistantUtils.loadRecommendSwitches(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... values) {
                dismissLoading();
                // values[0] is cast without a check to a map from setting key to an integer flag.
                HashMap<String, Integer> stringIntegerHashMap = (HashMap<String, Integer>) values[0];
                bindSettings(stringIntegerHashMap);
            }

            @Override
            public void onFailure(String error) {
                dismissLoading();
                Toast.makeText(IntelligentAssistantSettingActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindSettings(HashMap<String, Integer> bindSettings) {
        suppressListener = true;
        // A switch is on only when its key is present and its value is 1; a missing key or a 0
        // leaves it off.
        mSwitchAll.setChecked(bindSettings.containsKey("isRecommend") && bindSettings.get("isRecommend") == 1);
        mSwitchNearbyCustomer.setChecked(bindSettings.containsKey("isRecommendCustomerLbs") && bindSettings.get("isRecommendCustomerLbs") == 1);
        mSwitchClue.setChecked(bindSettings.containsKey("isRecommendLeads") && bindSettings.get("isRecommendLeads") == 1);
        mSwitchWeather.setChecked(bindSettings.containsKey("isRecommendWeather") && bindSettings.get("isRecommendWeather") == 1);
        mSwitchSuccessExp.setChecked(bindSettings.containsKey("isRecommendCustomerSucexp") && bindSettings.get("isRecommendCustomerSucexp") == 1);

        // Children can be changed only while the master switch is on, for example a map with
        // isRecommend 0 shows every child switch disabled.
        mSwitchNearbyCustomer.setEnabled(mSwitchAll.isChecked());
        mSwitchClue.setEnabled(mSwitchAll.isChecked());
        mSwitchWeather.setEnabled(mSwitchAll.isChecked());
        mSwitchSuccessExp.setEnabled(mSwitchAll.isChecked());
        // Lowered only after every switch is set, so none of the setChecked calls above triggered
        // a save.
        suppressListener = false;
    }

    /**
     * setOrUnset is the state the switch already shows; on failure the switch is set to its
     * negation, which restores the state from before the toggle.
     */
    private void saveSetting(final SwitchCompat switchCompat, String settingName, final boolean setOrUnset) {
        showLoading();
        IntelligentAssistantUtils.updateRecommendSwitch(this, settingName, setOrUnset, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... values) {
                dismissLoading();
            }

            @Override
            public void onFailure(String error) {
                dismissLoading();
                Toast.makeText(IntelligentAssistantSettingActivity.this, error, Toast.LENGTH_SHORT).show();
                // Raised so that the revert below does not call saveSetting again.
                suppressListener = true;
                switchCompat.setChecked(!setOrUnset);
                // The children's enabled state is recomputed only when the reverted switch is the
                // master.
                if (switchCompat == mSwitchAll) {
                    mSwitchNearbyCustomer.setEnabled(mSwitchAll.isChecked());
                    mSwitchClue.setEnabled(mSwitchAll.isChecked());
                    mSwitchWeather.setEnabled(mSwitchAll.isChecked());
                    mSwitchSuccessExp.setEnabled(mSwitchAll.isChecked());
                }
                suppressListener = false;
            }
        });
    }

    /**
     * One listener serves all five switches and picks the server key by comparing buttonView with
     * each field by identity.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Drops changes made by bindSettings and by the revert in saveSetting.
            if (suppressListener) return;
            // The children's enabled state follows the master switch before its save is sent. If
            // that save fails, the master switch is reverted and the children's enabled state
            // follows it back.
            if (buttonView == mSwitchAll) {
                //总开关变化
                mSwitchNearbyCustomer.setEnabled(mSwitchAll.isChecked());
                mSwitchClue.setEnabled(mSwitchAll.isChecked());
                mSwitchWeather.setEnabled(mSwitchAll.isChecked());
                mSwitchSuccessExp.setEnabled(mSwitchAll.isChecked());
                // The master switch is saved under isRecommend; each child below is saved under
                // the same key bindSettings reads for it.
                saveSetting(mSwitchAll, "isRecommend", isChecked);
            } else if (buttonView == mSwitchNearbyCustomer) {
                saveSetting(mSwitchNearbyCustomer, "isRecommendCustomerLbs", isChecked);
            } else if (buttonView == mSwitchClue) {
                saveSetting(mSwitchClue, "isRecommendLeads", isChecked);
            } else if (buttonView == mSwitchWeather) {
                saveSetting(mSwitchWeather, "isRecommendWeather", isChecked);
            } else if (buttonView == mSwitchSuccessExp) {
                saveSetting(mSwitchSuccessExp, "isRecommendCustomerSucexp", isChecked);
            }
        }
    };

}
