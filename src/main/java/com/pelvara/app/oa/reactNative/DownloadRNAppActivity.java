/*
 * Screen shown the first time a React Native module is opened, while it downloads. It asks the
 * sync manager to check the module named by the intent's "module" extra for the current
 * organization and user, and shows the module's icon and readable name when details arrive. On a
 * successful update it hands its own intent to ReactNativeAppActivity and closes itself. A failed
 * update only shows the error as a toast and leaves the screen open.
 */
package com.pelvara.app.oa.reactNative;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.microsoft.codepush.react.RNModule;
import com.microsoft.codepush.react.ReactNativeSyncManager;

/**
 * Description: 首次进入某个模块提示用户正在下载该模块
 */
public class DownloadRNAppActivity extends BaseActivity {
    @BindView(R.id.icon_img)
    SimpleDraweeView mIconImg;
    @BindView(R.id.module_name)
    TextView mModuleNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.react_native_download_activity);
        // Binding must follow setContentView, since the bound views are looked up in that layout
        // and the callback below writes to them.
        ButterKnife.bind(this);
        ReactNativeSyncManager.getInstance().checkModule(this, Account.getInstance().getOrganizationId(), Account
                .getInstance().getUserId(), getIntent().getStringExtra("module"), "4.3.2", new ReactNativeSyncManager
                .DownloadModuleCallback() {
            @Override
            public void onModuleReceived(RNModule rnModule, String message, String moduleName) {
                if (rnModule != null) {
                    showModule(rnModule);
                } else {
                    // With no module details, the module name passed back is both toasted and used
                    // as the label.
                    App.showToast(moduleName);
                    mModuleNameTv.setText(moduleName);
                }
            }

            @Override
            public void onModuleUpdated(boolean isSuccess, String errorMsg) {
                if (isSuccess) {
                    ReactNativeAppActivity.startRNActivity(DownloadRNAppActivity.this, getIntent());
                    finish();
                }else {
                    App.showToast(errorMsg);
                }
            }
        });
    }

    private void showModule(RNModule rnModule) {
        if (rnModule == null) {
            return;
        }
        mIconImg.setImageURI(ImageUtil.buildUrl(rnModule.icon, ImageUtil.ImageType.IAMGAE_SMALL));
        mModuleNameTv.setText(rnModule.readableName);
    }

    @OnClick(R.id.close_btn)
    void onClose(View view) {
        finish();
    }
}
