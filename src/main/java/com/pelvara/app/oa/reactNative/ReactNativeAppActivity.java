/*
 * Activity that hosts a React Native module. onCreate reads the debug flag and an optional "param"
 * string from its intent, and turns them, with the current user's JSON, into initial props. It
 * then has ReactNativeApplicationLoader load the module named by "module" and starts it through a
 * WBGReactActivityDelegate. Every later lifecycle, key, back, new-intent, activity-result and
 * permission callback goes to that delegate. Two static helpers prepare launches: one restarts
 * this activity from another intent, the other picks between this activity and the download
 * screen.
 */
package com.pelvara.app.oa.reactNative;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.pelvara.app.oa.reactNative.utils.CommonUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.microsoft.codepush.react.ReactNativeSyncManager;
import com.lanritor.contact.UserObj;

/**
 * Description: 拼接react应用的activity
 */

public class ReactNativeAppActivity extends BaseActivity implements DefaultHardwareBackBtnHandler,
        PermissionAwareActivity {

    /**
     * Set in onCreate and nulled in onDestroy; the other overrides assume onCreate has already
     * run.
     */
    private WBGReactActivityDelegate delegate;

    /**
     * 启动RN模块
     */
    public static void startRNActivity(Context context, Intent intent) {
        // Copies only module, debug and param, all as strings, and sets the deep-link flag so debug
        // is read as a string; other extras of the source intent are dropped.
        Intent i = new Intent(context, ReactNativeAppActivity.class);
        i.putExtra("module", intent.getStringExtra("module"));
        i.putExtra("debug", intent.getStringExtra("debug"));
        i.putExtra("is_deep_link_flag", true);
        i.putExtra("param", intent.getStringExtra("param"));
        context.startActivity(i);
    }

    /**
     * 根据调试标记和模块是否已下载，返回启动RN模块所用的Intent
     */
    public static Intent startRNActivity(Context context, Bundle bundle) {
        String module = bundle.getString("module");
        String debug = bundle.getString("debug");
        Intent intent = new Intent();
        // Only the exact string "true" counts as debug, so "TRUE" or a missing value goes on to
        // the bundle check. Without a stored bundle path for the user and module, the download
        // screen is chosen. The returned intent carries only a component and no extras.
        if (TextUtils.equals("true", debug)) {
            intent.setComponent(new ComponentName(context, ReactNativeAppActivity.class));
        } else {
            String moduleVersion = ReactNativeSyncManager.getInstance().getBundlePath(Account.getInstance().getUserId(), module);
            if (TextUtils.isEmpty(moduleVersion)) {
                intent.setComponent(new ComponentName(context, DownloadRNAppActivity.class));
            } else {
                intent.setComponent(new ComponentName(context, ReactNativeAppActivity.class));
            }
        }
        return intent;
    }

    public String getMainComponentName() {
        String result = getIntent().getStringExtra("module");
        // A missing or empty module falls back to "wbgRootApp".
        if (TextUtils.isEmpty(result)) {
            result = "wbgRootApp";
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle props = null;
        boolean debugEnvironment = false;
        // The deep-link flag marks intents built by startRNActivity, whose debug extra is a
        // string. Other callers pass a boolean, and a string there is read as false by
        // getBooleanExtra.
        if (getIntent().hasExtra("is_deep_link_flag")) {
            debugEnvironment = TextUtils.equals(getIntent().getStringExtra("debug"), "true");
        } else {
            debugEnvironment = getIntent().getBooleanExtra("debug", false);
        }
        if (getIntent().hasExtra("param")) {
            String param = getIntent().getStringExtra("param");
            if (!TextUtils.isEmpty(param)) {
                props = CommonUtils.toBundle(param);
            }
        }
        // Covers an absent or empty param and a null result from toBundle, so props is never null
        // below.
        if (props == null) {
            props = new Bundle();
        }
        final UserObj currentUser = UserObj.currentUser();
        // Written after parsing, so a "currentUser" key inside param is overwritten.
        props.putString("currentUser", currentUser.toJSONObject().toString());
        delegate = new WBGReactActivityDelegate(this, ReactNativeApplicationLoader.getInstance().load(this, getMainComponentName(), debugEnvironment), props);
        delegate.startReactApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onDestroy() {
        // The delegate is torn down before the activity's own destroy runs.
        delegate.onDestroy();
        delegate = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate sees only the key code; super runs only when it returns false.
        return delegate.onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!delegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Goes straight to the framework, bypassing the delegate, so React's fallback cannot loop
        // back into onBackPressed.
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!delegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        delegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        delegate.handlePermissionResult(requestCode,permissions, grantResults);
    }
}
