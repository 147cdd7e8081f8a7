/*
 * Shows a prompt asking the user to upgrade now or later, and keeps a static visibility flag that
 * UpgradeManager checks so it does not stack its own dialogs on top. The flag is true from
 * onResume until onStop, onDestroy or a button press. Each button posts an UpgradeAlertEvent on
 * the default EventBus, type 0 for now and type 1 for later, and then finishes.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

public class UpgradeAlertActivity extends BaseActivity {

    /**
     * Static, so it reflects the last instance to resume or stop, not any particular one.
     */
    private static boolean visible = false;
    public static boolean isShowing() {
        return visible;
    }

    public static void launchActivity() {
        Context context = WbgApplicationLike.getApplicationContext();
        Intent intent = new Intent(context, UpgradeAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchMode = true;
        setContentView(R.layout.activity_upgrade_alert);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        visible = false;
    }

    public void upgradeNow(View view) {
        // The id check means only the update-now view triggers this; upgrading goes through the
        // settings screen rather than starting a download here.
        if (view.getId() == R.id.tv_update_now) {
            startActivity(new Intent(this, MeSettingActivity.class));
            visible = false;
            EventBus.getDefault().post(new UpgradeAlertEvent(0));
            finish();
        }
    }

    public void upgradeLater(View view) {
        if (view.getId() == R.id.tv_update_later) {
            visible = false;
            EventBus.getDefault().post(new UpgradeAlertEvent(1));
            finish();
        }
    }

    public static class UpgradeAlertEvent {
        int type;

        public UpgradeAlertEvent(int t) {
            type = t;
        }
    }

}
