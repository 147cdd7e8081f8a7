/*
 * Android fragment-based activity base that forwards each lifecycle, key, back, new-intent,
 * activity-result and permission callback to one ReactActivityDelegate. Subclasses supply the
 * component name, or a whole delegate, by overriding the two factory methods. For lifecycle events
 * the framework method runs first and the delegate second. For key-up, back and new-intent the
 * delegate gets first say, and the framework method runs only when the delegate reports the event
 * unhandled.
 */
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import javax.annotation.Nullable;

public abstract class ReactFragmentActivity extends FragmentActivity implements
        DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Built during field initialization, so createReactActivityDelegate and getMainComponentName
     * run before any subclass constructor body or subclass field initializer.
     */
    private final ReactActivityDelegate reactActivityDelegate = createReactActivityDelegate();

    protected ReactFragmentActivity() {

    }

    /**
     * Main component name handed to the delegate; none by default.
     */
    @Nullable
    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactActivityDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactActivityDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactActivityDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactActivityDelegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reactActivityDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Short-circuit: super.onKeyUp runs only when the delegate returns false for this key.
        return reactActivityDelegate.onKeyUp(keyCode, event)
                || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!reactActivityDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the framework back handling directly, skipping the delegate, so React can fall
        // back to default behaviour without re-entering onBackPressed above.
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!reactActivityDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        // Only the delegate sees the request and its listener; no framework call is made here.
        reactActivityDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        reactActivityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
