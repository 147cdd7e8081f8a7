/*
 * Debug screen for switching the app's network environment. The release and test buttons save
 * environment 0 or 1. The go button builds an AppSetting from the typed API and MQTT addresses
 * plus fixed file and upload addresses, applies it and saves environment 3. Each path first
 * deletes matching database files, then reloads NetConstants and finishes. The fields are
 * pre-filled with the current API URL and MQTT URI.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.App;

import java.io.File;

/**
 * debug模式下，切换主环境
 */

public class DebugChangeEnvActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.releasebtn) Button releaseBtn;
    @BindView(R.id.testbtn) Button testBtn;
    @BindView(R.id.gobtn) Button goBtn;
    @BindView(R.id.edit_apiserver_port) EditText mApiServerPortEdt ;
    @BindView(R.id.edit_mqtt_ip) EditText mMqttIpEdt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_changeenv_layout);
        ButterKnife.bind(this);
        releaseBtn.setOnClickListener(this);
        testBtn.setOnClickListener(this);
        goBtn.setOnClickListener(this);
        // The fields start with the values in use, so an unchanged go press reapplies the current
        // addresses.
        mApiServerPortEdt.setText(NetConstants.apiUrl);
        mMqttIpEdt.setText(Account.getInstance().getMqttUri());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.releasebtn) {
            clearDatabaseFiles();
            NetConstants.saveEnv(0);
            NetConstants.reload();
            finish();
        } else if (id == R.id.testbtn) {
            clearDatabaseFiles();
            NetConstants.saveEnv(1);
            NetConstants.reload();
            finish();
        } else if (id == R.id.gobtn) {
            // Inputs are trimmed; empty text still passes, and the toast appears only when
            // getText() returns null.
            if( mApiServerPortEdt.getText()!=null && mMqttIpEdt.getText() !=null ){
                String apiS = mApiServerPortEdt.getText().toString().trim();
                String mqttS=  mMqttIpEdt.getText().toString().trim();

                clearDatabaseFiles();
                AppSetting appSetting = new AppSetting();
                appSetting.sslHttpApi = apiS;
                appSetting.sslMqttUri = mqttS;
                appSetting.fileUri = "http://files.test.example/files/";
                appSetting.qiniuUri = "http://static.test.example/files/";
                appSetting.upMaster = "http://up.qiniu.com";
                // The custom setting is applied before saveEnv(3) and reload, so the reload runs
                // with the typed addresses.
                NetConstants.applySetting(appSetting);
                NetConstants.saveEnv(3);
                NetConstants.reload();

                finish();

            }else{
                App.showToast("请输入地址");
            }
        }
    }

    /**
     * Saves environment -1 first; each caller then saves its own choice afterwards, overwriting
     * it.
     */
    private void clearDatabaseFiles() {
        NetConstants.saveEnv(-1);
        // getDatabasePath("test") is used only to find the databases directory through its parent.
        File file = getDatabasePath("test").getParentFile();
        // Returns early when the directory is missing or empty. Otherwise it deletes only regular
        // files whose absolute path contains the given database name, and any exception during
        // deletion is ignored.
        if(!file.exists() || file.listFiles().length == 0){
            return;
        }
        try {
            if (file.isDirectory()) {//判断是否是文件夹
                File[] files = file.listFiles();
                for (File f : files) {
                    if (f != null && f.isFile() && f.getAbsolutePath().contains("weibangong.db")) {
                        f.delete();
                    }
                }
            }
        }catch (Exception e){

        }
    }
}
